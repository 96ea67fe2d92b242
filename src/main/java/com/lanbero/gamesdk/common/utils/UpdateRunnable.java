/*
 * Captures a type code and three long counters at construction, so that run, whenever a thread or
 * handler executes it, passes them unchanged to the manager's d method.
 */
package com.lanbero.gamesdk.common.utils;

public final class UpdateRunnable implements Runnable {

    public final UpdateManger$2 manager;

    public final int type;

    public final long current;

    public final long total;

    public final long elapsed;

    public UpdateRunnable(UpdateManger$2 manager, int type, long current, long total, long elapsed) {
        this.manager = manager;
        this.type = type;
        this.current = current;
        this.total = total;
        this.elapsed = elapsed;
    }

    @Override
    public final void run() {
        manager.d(type, current, total, elapsed);
    }

}
