// Stand-in for the Paper server API: the tick-driven task scheduler (safe to call from any thread).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A zero period becomes one tick, as on the Paper server, but here a negative period also
        // repeats every tick, where Paper runs the task once.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    public synchronized void cancelTask(int taskId) {
        tasks.stream().filter(t -> t.getTaskId() == taskId).forEach(BukkitTask::cancel);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.getOwner() == plugin).forEach(BukkitTask::cancel);
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        // A delay of 0 or 1 both mean the next tick.
        BukkitTask scheduled = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Non-API: runs one tick, each due task in the order it falls due, then by id. */
    public void tick() {
        List<BukkitTask> due;
        synchronized (this) {
            currentTick++;
            tasks.removeIf(BukkitTask::isCancelled);
            due = new ArrayList<>();
            for (BukkitTask task : tasks) {
                if (task.nextRun <= currentTick) {
                    due.add(task);
                }
            }
            due.sort(Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingInt(BukkitTask::getTaskId));
        }
        for (BukkitTask task : due) {
            if (task.isCancelled()) {
                continue;
            }
            try {
                task.task.run();
            } catch (Throwable t) {
                System.out.println("[Server] Task #" + task.getTaskId() + " for " + task.getOwner().getName()
                        + " generated an exception: " + t);
                t.printStackTrace();
            }
            synchronized (this) {
                if (task.period < 0) {
                    task.cancel();
                } else {
                    task.nextRun = currentTick + task.period;
                }
            }
        }
    }
}
