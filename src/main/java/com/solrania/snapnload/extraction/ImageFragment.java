package com.solrania.snapnload.extraction;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.solrania.snapnload.BaseFragment;
import com.solrania.snapnload.R;

/**
 * Shows one bitmap (a snapshot of the form) over the whole screen.
 */
public class ImageFragment extends BaseFragment {
    /**
     * Held in a field, not in the arguments, so a large photo never goes into saved state. A
     * fragment recreated by the system shows an empty screen.
     */
    private Bitmap bitmap;

    public static ImageFragment newInstance(Bitmap bitmap) {
        ImageFragment fragment = new ImageFragment();
        fragment.bitmap = bitmap;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.true_black));
        // Clickable, so touches do not reach the fragment underneath.
        imageView.setClickable(true);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }
}
