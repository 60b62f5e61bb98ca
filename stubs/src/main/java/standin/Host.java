// Stand-in server host: starts a server in process, for tests.
package standin;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public final class Host {
    private static Server server;
    private static Console console;

    private Host() {
    }

    /**
     * Starts a server in the folder with these plug-ins (jars, or folders such as target/classes):
     * loads and enables them. A server started before is shut down and replaced.
     */
    public static Server start(File serverFolder, File... plugins) {
        if (server != null) {
            server.shutdown();
        }
        server = new Server(serverFolder);
        Bukkit.setServer(server);
        for (File plugin : plugins) {
            server.loadPlugin(plugin);
        }
        server.enablePlugins();
        console = new Console(server);
        return server;
    }

    /** The console of the server started last. */
    public static Console console() {
        return console;
    }
}
