// Stand-in for the Paper server API: a task that can schedule and cancel itself.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Only the synchronous run methods exist here, and Bukkit's asynchronous variants are absent.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized BukkitTask runTask(Plugin plugin) {
        checkNotScheduled();
        return task = plugin.getServer().getScheduler().runTask(plugin, this);
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        checkNotScheduled();
        return task = plugin.getServer().getScheduler().runTaskLater(plugin, this, delay);
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNotScheduled();
        return task = plugin.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public synchronized void cancel() {
        getTask().cancel();
    }

    public synchronized boolean isCancelled() {
        return getTask().isCancelled();
    }

    public synchronized int getTaskId() {
        return getTask().getTaskId();
    }

    private BukkitTask getTask() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        return task;
    }

    private void checkNotScheduled() {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
    }
}
