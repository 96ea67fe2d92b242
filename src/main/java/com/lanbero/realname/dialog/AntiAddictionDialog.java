/*
 * A blocking notice dialog. The constructor takes the text from an AlertInfo and the close setting
 * from the action's extra, and onCreate inflates the layout and fills it in.
 */
package com.lanbero.realname.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.realname.R;

/**
 * Shows an AlertInfo's title and message; the close control is left out when the action's
 * isHiddenClose is true, so the player cannot go on.
 */
public class AntiAddictionDialog extends Dialog {
    private final AlertInfo info;
    private final boolean   isHiddenClose;

    public AntiAddictionDialog(Action action, AlertInfo info) {
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        // Not cancelable, so a back press does nothing; in this class only the close button
        // dismisses it.
        setCancelable(false);
        this.info = info;
        // Read once, at construction; a missing or non-boolean value leaves the close button
        // visible.
        isHiddenClose = SafeMap.transformTo(action.extra, "isHiddenClose", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anti_addiction);
        ((TextView) findViewById(R.id.title)).setText(info.getTitle());
        ((TextView) findViewById(R.id.message)).setText(info.getMsg());
        View close = findViewById(R.id.closeBtn);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        close.setVisibility(isHiddenClose ? View.GONE : View.VISIBLE);
        close.setOnClickListener(v -> dismiss());
    }
}
