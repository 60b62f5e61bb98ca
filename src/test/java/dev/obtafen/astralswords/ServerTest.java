package dev.obtafen.astralswords;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.ModrinthStub;

/**
 * Starts the stand-in server in a fresh folder with the plug-in as built in target/classes, the
 * way the server loads it, and drives it through the console. The plug-in's static state (trust,
 * triggers, cooldown opt-outs, crafting flags) lives as long as the test JVM, so each test uses
 * its own player names and puts back the flags it turns.
 */
public abstract class ServerTest {
    /** Modrinth's version list, served on this machine; the update check reads the URL once a JVM. */
    protected static final Path VERSIONS;
    protected static HttpServer modrinth;

    static {
        try {
            VERSIONS = Files.createTempFile("versions", ".json");
            VERSIONS.toFile().deleteOnExit();
            modrinth = ModrinthStub.start(0, "astralswords", VERSIONS);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("astralswords.modrinth.api",
                "http://127.0.0.1:" + modrinth.getAddress().getPort() + "/v2/project/");
    }

    @TempDir
    protected Path folder;
    protected Server server;

    @BeforeEach
    void startServer() throws IOException {
        // The running version, so the check at each enable finds no update.
        Files.writeString(VERSIONS, "[{\"version_number\":\"1.0.0\"}]");
        server = Host.start(folder.toFile(), new File("target/classes"));
    }

    @AfterEach
    void stopServer() {
        server.shutdown();
    }

    /** Runs console lines, one after another. */
    protected void run(String... lines) {
        for (String line : lines) {
            Host.console().run(line);
        }
    }

    protected Player join(String name, boolean op) {
        run("join " + name + (op ? " op" : ""));
        return server.getPlayer(name);
    }

    /** Runs ticks until the player has more than count lines (the update check answers late), up to 5 s. */
    protected void awaitMessages(Player player, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000;
                player.getMessages().size() <= count && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            run("wait 1");
        }
    }

    protected static String last(Player player) {
        List<String> messages = player.getMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    protected List<String> consoleMessages() {
        return server.getConsoleSender().getMessages();
    }
}
