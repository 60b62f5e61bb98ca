/*
 * Asks the Modrinth API for a project's versions on a new thread that the constructor starts,
 * compares the first returned version with the plugin's own version, and stores the outcome as a
 * CheckResult plus the latest version's number, name and id. Those fields are written on the
 * background thread; the callback is then scheduled onto the main server thread, so callers should
 * read the results and send reminders from the callback. The reminder methods print nothing unless
 * the stored result is UPDATE_AVAILABLE, and calling them before the check has finished sees the
 * initial NO_UPDATE.
 */
package dev.obtafen.astralswords;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class ModrinthVersionChecker {

    // A run or a test may point the check at another server with this system property.
    private static final String MODRINTH_API_URL = System.getProperty("astralswords.modrinth.api", "https://api.modrinth.com/v2/project/");
    private static final String MODRINTH_VERSION_PAGE_BASE = "https://modrinth.com/plugin/astralswords/version/";
    private static final String USER_AGENT = "AstralSwords/VersionChecker";

    private final Plugin plugin;
    private final String projectId;
    /**
     * Taken from the plugin metadata at construction; the other three stay null until a response
     * is parsed.
     */
    private String currentVersion;
    private String latestVersion;
    private String versionName;
    private String versionId;

    public enum CheckResult {
        NO_UPDATE,
        UPDATE_AVAILABLE,
        FAIL_API,
        FAIL_NOVERSION,
        FAIL_BADID;
    }

    /**
     * Called once per check, on the main thread, whatever the outcome, including failures.
     */
    public interface CheckCallback {
        void onFinish(ModrinthVersionChecker versionChecker);
    }

    /**
     * Starts as NO_UPDATE, so a read made before the check finishes looks the same as having no
     * update.
     */
    private CheckResult result = CheckResult.NO_UPDATE;
    private final CheckCallback callback;

    public ModrinthVersionChecker(Plugin plugin, String projectId, CheckCallback callback) {
        this.plugin = plugin;
        this.projectId = projectId;
        this.callback = callback;
        this.currentVersion = plugin.getPluginMeta().getVersion();
        // All fields are assigned before start, so the new thread sees them; the HTTP call never
        // blocks the caller.
        new Thread(this::runVersionCheck).start();
    }

    private void runVersionCheck() {
        this.checkForNewVersion();

        if (this.callback != null) {
            // runTask moves the callback onto the main server thread, where the Bukkit API, such
            // as messaging players, is meant to be used.
            new BukkitRunnable() {
                public void run() {
                    ModrinthVersionChecker.this.callback.onFinish(ModrinthVersionChecker.this);
                }
            }.runTask(this.plugin);
        }
    }

    /**
     * Runs synchronously on the calling thread and can block for up to the network timeouts;
     * returns true only when a newer version is found.
     */
    public boolean checkForNewVersion() {
        try {
            URL url = URI.create(MODRINTH_API_URL + projectId + "/version").toURL();

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", USER_AGENT);
            // Connecting and each read wait at most 5000 ms; a timeout throws and ends in FAIL_API
            // through the catch below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            if (connection.getResponseCode() != 200) {
                plugin.getLogger().warning("Failed to check for updates: HTTP " + connection.getResponseCode());
                this.result = CheckResult.FAIL_API;
                return false;
            }

            StringBuilder response = new StringBuilder();
            // Lines are joined without separators, which does not affect parsing the JSON.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }

            // parse returns null for unparseable text; a valid JSON value that is not an array
            // throws ClassCastException instead and lands in the catch as FAIL_API.
            JSONArray versions = (JSONArray) JSONValue.parse(response.toString());
            if (versions == null || versions.isEmpty()) {
                plugin.getLogger().warning("No versions found for project ID: " + projectId);
                this.result = CheckResult.FAIL_NOVERSION;
                return false;
            }

            // The first array element is taken as the latest. If version_number is missing,
            // latestVersion is null, isNewerVersion throws on split, and the outer catch records
            // FAIL_API.
            JSONObject latestVersionObj = (JSONObject) versions.get(0);
            this.latestVersion = (String) latestVersionObj.get("version_number");
            this.versionName = (String) latestVersionObj.get("name");
            this.versionId = (String) latestVersionObj.get("id");

            if (isNewerVersion(currentVersion, latestVersion)) {
                this.result = CheckResult.UPDATE_AVAILABLE;
                return true;
            }

            this.result = CheckResult.NO_UPDATE;
            return false;

        } catch (Exception e) {
            // Every failure path here, including I/O, timeouts and bad casts, is reported as
            // FAIL_API.
            plugin.getLogger().log(Level.WARNING, "Error checking for updates", e);
            this.result = CheckResult.FAIL_API;
            return false;
        }
    }

    public String getModrinthVersionUrl() {
        // Without a parsed version id, the link falls back to the general project page.
        if (versionId == null) {
            return "https://modrinth.com/plugin/astralswords";
        }
        return MODRINTH_VERSION_PAGE_BASE + versionId;
    }

    public void sendVersionReminder(Player player) {
        if (result != CheckResult.UPDATE_AVAILABLE) {
            return;
        }

        String modrinthUrl = getModrinthVersionUrl();

        player.sendMessage(Component.text("=========================================").color(NamedTextColor.GOLD));
        player.sendMessage(Component.text("A new version of AstralSwords is available!").color(NamedTextColor.AQUA));
        player.sendMessage(Component.text("Current version: ").color(NamedTextColor.WHITE)
                .append(Component.text(currentVersion).color(NamedTextColor.RED)));
        player.sendMessage(Component.text("Latest version: ").color(NamedTextColor.WHITE)
                .append(Component.text(latestVersion).color(NamedTextColor.GREEN)));
        player.sendMessage(Component.empty());

        // A clickable line that opens the version page, with hover text naming the latest version.
        Component downloadButton = Component.text("[Download from Modrinth]")
                .color(NamedTextColor.GREEN)
                .decorate(TextDecoration.BOLD)
                .clickEvent(ClickEvent.openUrl(modrinthUrl))
                .hoverEvent(HoverEvent.showText(
                        Component.text("Click to open the Modrinth page for v" + latestVersion)
                                .color(NamedTextColor.YELLOW)));

        player.sendMessage(downloadButton);
        player.sendMessage(Component.text("=========================================").color(NamedTextColor.GOLD));
    }

    public void sendConsoleReminder() {
        if (result != CheckResult.UPDATE_AVAILABLE) {
            return;
        }

        plugin.getLogger().info("=========================================");
        plugin.getLogger().info("A new version of AstralSwords is available!");
        plugin.getLogger().info("Current version: " + currentVersion);
        plugin.getLogger().info("Latest version: " + latestVersion);
        plugin.getLogger().info("Download it at: " + getModrinthVersionUrl());
        plugin.getLogger().info("=========================================");
    }

    public void broadcastVersionReminder(String permission) {
        // The console gets one reminder per broadcast, whether or not any player qualifies.
        sendConsoleReminder();

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission(permission)) {
                sendVersionReminder(player);
            }
        }
    }

    /**
     * Compares dot-separated numeric parts left to right, treating missing parts as 0. Example:
     * current 1.2 and latest 1.2.1 give [1,2] against [1,2,1]; at index 2 current is 0 and latest
     * is 1, so it returns true. Current 1.10 and latest 1.9 return false because 10 is greater
     * than 9, and 1.0 against 1.0.0 compares equal and returns false.
     */
    private boolean isNewerVersion(String currentVersion, String latestVersion) {
        if (currentVersion.equals(latestVersion)) {
            return false;
        }

        try {
            String[] currentParts = currentVersion.split("\\.");
            String[] latestParts = latestVersion.split("\\.");

            int maxLength = Math.max(currentParts.length, latestParts.length);

            for (int i = 0; i < maxLength; i++) {
                int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                int latestPart = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;

                if (latestPart > currentPart) {
                    return true;
                } else if (latestPart < currentPart) {
                    return false;
                }
            }

            return false;
        } catch (NumberFormatException e) {
            // Any non-numeric part, such as 1.2-beta, makes parseInt throw; then 1.3 compared with
            // 1.2-beta gives true, since '3' sorts after '2'.
            plugin.getLogger().warning("Could not parse version numbers, using string comparison");
            // The strings are known to differ here; the later one in string order counts as newer.
            return latestVersion.compareTo(currentVersion) > 0;
        }
    }

    // Getters
    public CheckResult getResult() {
        return result;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionId() {
        return versionId;
    }
}
