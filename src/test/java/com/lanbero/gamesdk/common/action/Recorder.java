/*
 * A test response that appends every action it receives to public lists, kept apart by dispatch
 * kind. registerAction is empty, so tests register it under names of their choice through
 * ActionCenter or listen. The lists are never cleared, so tests compare against sizes read
 * beforehand.
 */
package com.lanbero.gamesdk.common.action;

import com.lanbero.TestApp;

import java.util.ArrayList;
import java.util.List;

/** A response that records what reaches it; one instance per class, like every response. */
public class Recorder extends ActionResponse {
    public final List<String> names = new ArrayList<>();
    public final List<Action> actions = new ArrayList<>();
    public final List<String> nativeNames = new ArrayList<>();
    public final List<Action> nativeActions = new ArrayList<>();

    public Recorder() throws SingletonException {
    }

    /**
     * Returns the single instance; calling new Recorder() once it exists throws.
     */
    public static Recorder get() throws Exception {
        return getInstance(Recorder.class);
    }

    /** Registers the recorder for native names and returns it. */
    public static Recorder listen(String... nativeNames) throws Exception {
        for (String name : nativeNames) {
            // Adding the same instance under a name it already holds still delivers each action
            // once.
            ActionCenter.getInstance().addAction(name, get());
        }
        return get();
    }

    /** The last native action of that name, or null. */
    public Action last(String name) {
        return TestApp.last(nativeActions, name);
    }

    @Override
    public void onAction(Action action) {
        names.add(action.action);
        actions.add(action);
    }

    @Override
    public void onNativeAction(Action action) {
        nativeNames.add(action.action);
        nativeActions.add(action);
    }

    @Override
    public void registerAction() {
    }
}
