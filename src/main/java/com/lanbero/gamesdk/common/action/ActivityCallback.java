/*
 * Lets a module follow the game activity's lifecycle, permission, result and key events.
 */
package com.lanbero.gamesdk.common.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Implemented by responses that follow the game activity's lifecycle.
 */
public interface ActivityCallback {
    void onCreate(Bundle savedInstanceState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * A true return keeps GameActivity from passing the key on to the platform's default handling.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onDestroy();

    void onPause(Activity activity);

    void onResume(Activity activity);
}
