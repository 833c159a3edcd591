/*
 * Stand-in for com.tooltip.Tooltip (Android Tooltip library, not served by Maven), written from
 * the app's calls: a PopupWindow with a rounded TextView above or below an anchor view. The style
 * gives the text appearance and, as android:colorBackground, the bubble colour.
 */
package com.tooltip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {
    private final Builder b;
    private final PopupWindow popup;

    private Tooltip(Builder b) {
        this.b = b;
        Context context = b.anchor.getContext();
        TextView view = new TextView(context);
        view.setTextAppearance(b.style);
        view.setText(b.text);
        int pad = Math.round(b.padding);
        view.setPadding(pad, pad, pad, pad);
        TypedArray a = context.obtainStyledAttributes(b.style, new int[]{android.R.attr.colorBackground});
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(a.getColor(0, Color.DKGRAY));
        a.recycle();
        bubble.setCornerRadius(b.cornerRadius);
        // The bubble is a plain rounded rectangle with nothing pointing at the anchor, unlike the
        // Tooltip library, whose tooltip draws an arrow towards the anchor view.
        view.setBackground(bubble);
        if (b.dismissOnClick) view.setOnClickListener(v -> dismiss());
        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(b.cancelable);
    }

    private void show() {
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (b.anchor.getWidth() - content.getMeasuredWidth()) / 2;
        // Only above (TOP) or below is placed here; the Tooltip library also shows the bubble
        // beside the anchor for START, END, LEFT and RIGHT.
        int y = b.gravity == Gravity.TOP ? -(b.anchor.getHeight() + content.getMeasuredHeight()) : 0;
        popup.showAsDropDown(b.anchor, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private final View anchor;
        private final int style;
        private boolean cancelable;
        private boolean dismissOnClick;
        private float cornerRadius;
        private float padding;
        private int gravity = Gravity.BOTTOM;
        private CharSequence text;

        public Builder(View anchor, int styleRes) {
            this.anchor = anchor;
            this.style = styleRes;
        }

        /** A touch outside the tooltip closes it. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** A tap on the tooltip closes it. */
        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Builder setPadding(float padding) {
            this.padding = padding;
            return this;
        }

        /** Gravity.TOP shows it above the anchor, anything else below. */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            tooltip.show();
            return tooltip;
        }
    }
}
