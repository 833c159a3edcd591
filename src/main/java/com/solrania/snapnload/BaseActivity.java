package com.solrania.snapnload;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solrania.snapnload.integration.DomainKnowledgeInterface;
import com.solrania.snapnload.integration.SnapAndLoadLib;

/**
 * Common parent of the library's activities: a loading dialog, and confirmation and alert dialogs
 * whose positive button calls onDialogPositiveClick with the Action they were shown for.
 */
public class BaseActivity extends AppCompatActivity {
    private AlertDialog loadingDialog;
    private TextView loadingMessageView;
    private String loadingMessage = "";

    public void showBaseLoadingDialog() {
        if (isFinishing()) return;
        if (loadingDialog == null) {
            int gap = getResources().getDimensionPixelSize(R.dimen.sn_margin);
            LinearLayout content = new LinearLayout(this);
            content.setPadding(gap, gap, gap, gap);
            content.addView(new ProgressBar(this));
            loadingMessageView = new TextView(this);
            loadingMessageView.setPadding(gap, 0, 0, 0);
            loadingMessageView.setGravity(Gravity.CENTER_VERTICAL);
            content.addView(loadingMessageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            loadingDialog = new AlertDialog.Builder(this).setView(content).setCancelable(false).create();
        }
        loadingMessageView.setText(loadingMessage);
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void showBaseLoadingDialog(String message) {
        setBaseLoadingDialogMessage(message);
        showBaseLoadingDialog();
    }

    public void hideBaseLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * Sets the text of the loading dialog, also while it is showing.
     */
    public void setBaseLoadingDialogMessage(String message) {
        loadingMessage = message;
        if (loadingMessageView != null) loadingMessageView.setText(message);
    }

    /**
     * Asks Yes / No; Yes calls onDialogPositiveClick(action).
     */
    protected void onShowConfirmation(Action action, String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> onDialogPositiveClick(action))
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Tells something with a single OK, which calls onDialogPositiveClick(action).
     */
    protected void onAlertConfirmation(Action action, String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> onDialogPositiveClick(action))
                .show();
    }

    /**
     * Called when the user accepts a dialog of onShowConfirmation or onAlertConfirmation.
     */
    protected void onDialogPositiveClick(Action action) {
    }

    /**
     * The host app's subtitle when SnapAndLoadLib was initialised, else the app's name.
     */
    protected String getToolbarSubtitle(Context context) {
        DomainKnowledgeInterface domainKnowledgeInterface = SnapAndLoadLib.getDomainKnowledgeInterface();
        if (domainKnowledgeInterface != null) {
            return domainKnowledgeInterface.getToolbarSubtitle();
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    @Override
    protected void onDestroy() {
        hideBaseLoadingDialog();
        super.onDestroy();
    }
}
