/*
 * Wraps an Android ProgressDialog in a builder-style API. create builds the dialog on the SDK's
 * current activity, the setters store a field and rewrite the message, and show and dismiss pass
 * straight through. The dialog cannot be cancelled by a back press.
 */
package com.lanbero.gamesdk.common.utils.loading;

import android.app.ProgressDialog;

import com.lanbero.gamesdk.common.AppSDK;

/**
 * A progress dialog on the SDK's activity that shows its label and, once set, the progress as a
 * percentage of the max.
 */
public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final ProgressDialog dialog;
    private       String         label    = "";
    private       int            max      = 100;
    /**
     * -1 means no progress yet, so only the label is shown until setProgress gives a value of zero
     * or more.
     */
    private       int            progress = -1;

    private KProgressHUD() {
        dialog = new ProgressDialog(AppSDK.getInstance().getActContext());
        dialog.setCancelable(false);
    }

    public static KProgressHUD create() {
        return new KProgressHUD();
    }

    public KProgressHUD setStyle(Style style) {
        // The spinner style is set for every value; style only decides whether the dialog is
        // indeterminate.
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return update();
    }

    public KProgressHUD setMaxProgress(int max) {
        this.max = max;
        return update();
    }

    public KProgressHUD setProgress(int progress) {
        this.progress = progress;
        return update();
    }

    private KProgressHUD update() {
        // Example: label "Loading", max 200 and progress 50 give "Loading 25%". Integer division
        // rounds down, so 1 of 3 shows 33%. Math.max treats a max of 0 as 1, which keeps the
        // division from failing.
        dialog.setMessage(progress < 0 ? label : label + " " + progress * 100 / Math.max(max, 1) + "%");
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
