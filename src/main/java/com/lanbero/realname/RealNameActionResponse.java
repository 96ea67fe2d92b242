/*
 * A singleton action response for the real-name flow, registered under "real_name_show_auth". Each
 * matching action opens a new RealNameAuthDialog, which is given the action so it can reply with
 * the action's name and tag.
 */
package com.lanbero.realname;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.realname.dialog.RealNameAuthDialog;

/**
 * Opens the real-name dialog for the game's "real_name_show_auth"; the dialog answers that action.
 */
public class RealNameActionResponse extends ActionResponse {
    public RealNameActionResponse() throws SingletonException {
        super();
    }

    /**
     * Returns null if the base lookup throws.
     */
    public static RealNameActionResponse getInstance() {
        RealNameActionResponse instance = null;
        try {
            instance = getInstance(RealNameActionResponse.class);
        } catch (Exception e) {
        }
        return instance;
    }

    @Override
    public void onAction(final Action action) {
        if ("real_name_show_auth".equals(action.action)) {
            // Creates a new dialog for each action. It is built and shown on the UI thread, as
            // Android requires for views.
            AppSDK.getInstance().actContext.runOnUiThread(() -> new RealNameAuthDialog(action).show());
        }
    }

    @Override
    public void onNativeAction(Action action) {
    }

    @Override
    public void registerAction() {
        ActionCenter.getInstance().addAction("real_name_show_auth", getInstance());
    }
}
