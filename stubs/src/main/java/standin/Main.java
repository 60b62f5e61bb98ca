// Stand-in server host: the runnable server, started in a folder with plug-in jars in ./plugins/.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public final class Main {
    private Main() {
    }

    /** 20 ticks a second; console lines from standard input run between ticks; stop or end of input ends it. */
    public static void main(String[] args) throws InterruptedException {
        File folder = new File("").getAbsoluteFile();
        Server server = new Server(folder);
        Bukkit.setServer(server);
        server.loadPlugins(new File(folder, "plugins"));
        server.enablePlugins();
        Console console = new Console(server);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.out.println("[Server] Console input failed: " + e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        while (!server.isStopping()) {
            server.tick();
            long nextTick = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(50);
            String line;
            while (!server.isStopping()
                    && (line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS)) != null) {
                try {
                    console.run(line);
                } catch (RuntimeException e) {
                    System.out.println("Console line failed: " + e);
                    e.printStackTrace();
                }
            }
        }
        System.exit(0);
    }
}
