/*
 * Shows a message dialog built from an action's extra and reports which control the player tapped.
 * onCreate fills the texts and wires three controls through bind. Each control closes the dialog
 * and hands the same Action to the callback, its boolean "action" entry now overwritten with the
 * tapped control's name.
 */
package com.lanbero.gamesdk.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanbero.gamesdk.common.ActionCallback;
import com.lanbero.gamesdk.common.R;
import com.lanbero.gamesdk.common.action.Action;

/**
 * A message dialog drawn from the action's extra: title, message, the action button with
 * actionText when "action" is true, a cancel button when "cancel" is true and a close control
 * when closeState is 0. A tap closes it and answers the callback with the action, its extra
 * "action" set to "action", "cancel" or "close".
 */
public class CustomDialog extends Dialog {
    private final Action         action;
    private final ActionCallback callback;

    public CustomDialog(Context context, Action action, ActionCallback callback) {
        super(context);
        this.action = action;
        this.callback = callback;
        // Back presses and outside taps can't close it, so the only way out is one of the controls
        // below.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        ((TextView) findViewById(R.id.title)).setText(SafeMap.transformTo(action.extra, "title", ""));
        ((TextView) findViewById(R.id.message)).setText(SafeMap.transformTo(action.extra, "message", ""));
        TextView actionBtn = findViewById(R.id.actionBtn);
        actionBtn.setText(SafeMap.transformTo(action.extra, "actionText", ""));
        bind(actionBtn, SafeMap.transformTo(action.extra, "action", false), "action");
        bind(findViewById(R.id.cancelBtn), SafeMap.transformTo(action.extra, "cancel", false), "cancel");
        // closeState 0, also the default, shows the close control; any other value hides it.
        bind(findViewById(R.id.closeBtn), SafeMap.transformTo(action.extra, "closeState", 0) == 0, "close");
    }

    /**
     * A hidden control still gets the listener but cannot be tapped while GONE.
     */
    private void bind(View view, boolean shown, final String answer) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> {
            dismiss();
            action.extra.put("action", answer);
            callback.onActionCallback(action);
        });
    }
}
