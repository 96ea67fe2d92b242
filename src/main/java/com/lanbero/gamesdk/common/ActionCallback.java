/*
 * Declares the single method through which the game receives SDK replies and unprompted actions.
 */
package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;

/**
 * The game's one entry point for everything the SDK answers or sends on its own.
 */
public interface ActionCallback {
    void onActionCallback(Action action);
}
