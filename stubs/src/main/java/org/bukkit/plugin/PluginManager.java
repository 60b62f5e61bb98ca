// Stand-in for the Paper server API: loads plug-ins, keeps their permissions and dispatches events.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPluginLoader;

public class PluginManager {
    private final JavaPluginLoader loader;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    public PluginManager(Server server) {
        this.loader = new JavaPluginLoader(server);
    }

    /** Loads a jar, or a folder, holding plugin.yml; throws when it cannot. */
    public Plugin loadPlugin(File file) {
        Plugin plugin = loader.loadPlugin(file);
        plugins.put(plugin.getName().toLowerCase(), plugin);
        return plugin;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase());
    }

    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    public void enablePlugin(Plugin plugin) {
        loader.enablePlugin(plugin);
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            loader.disablePlugin(plugin);
            plugin.getServer().getScheduler().cancelTasks(plugin);
            handlers.removeIf(h -> h.plugin() == plugin);
        }
    }

    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            disablePlugin(all[i]);
        }
    }

    /**
     * Replaces an existing permission of the same name; Paper throws instead.
     */
    public void addPermission(Permission permission) {
        permissions.put(permission.getName().toLowerCase(), permission);
    }

    /** The permission a plugin.yml declares, or null. */
    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase());
    }

    /**
     * No enabled check here; Paper throws when a plugin that is not enabled registers a listener.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
    }

    /** Runs every handler that accepts the event, LOWEST to MONITOR, then in registration order. */
    public void callEvent(Event event) {
        List<Handler> run = new ArrayList<>(handlers);
        run.sort(Comparator.comparing(h -> h.info().priority()));
        for (Handler handler : run) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.info().ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("[Server] Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getName() + " v" + handler.plugin().getPluginMeta().getVersion() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }
}
