// Stand-in for the Paper server API: one scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * A class here, unlike Bukkit's interface, and lacking isSync.
 */
public class BukkitTask {
    private final int id;
    private final Plugin owner;
    final Runnable task;
    final long period;
    long nextRun;
    private volatile boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable task, long nextRun, long period) {
        this.id = id;
        this.owner = owner;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return id;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
