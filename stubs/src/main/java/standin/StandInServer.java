// Stand-in server for TutorialBook, not a Bukkit/Paper server: it does the server's part of the
// plugin's jobs. It can provide a plugin named progressionAPI with tutorials from a YAML file, loads
// a plugin from its plugin.yml, lets players join and run commands, and prints every message, log
// line and received item.
package standin;

import de.branotor.progressionapi.tutorial.TutorialEntry;
import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressionapi.tutorial.TutorialProviders;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

    /** A tutorial provider with fixed values, as a plugin that supplies tutorials registers one. */
    public record Provider(String getProviderId, String getProviderName, List<TutorialEntry> getEntries)
            implements TutorialProvider {
    }

    public final File folder;
    public final PluginManager pluginManager = new PluginManager();
    public final List<String> output = new ArrayList<>();
    public final CommandSender console = new Console();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setPluginManager(pluginManager);
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                print("[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public synchronized void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** Enables a plugin named progressionAPI and registers the providers, as their plugins would. */
    public void provideProgressionApi(List<? extends TutorialProvider> providers) {
        pluginManager.enablePlugin(new Plugin() {
            @Override
            public String getName() {
                return "progressionAPI";
            }

            @Override
            public void onEnable() {
                providers.forEach(TutorialProviders::register);
            }

            @Override
            public void onDisable() {
                TutorialProviders.getAll().forEach(TutorialProviders::unregister);
            }
        });
    }

    /** One provider per top-level key: the key is its id, with a name and entries. */
    public static List<Provider> readTutorials(File file) {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        List<Provider> providers = new ArrayList<>();
        for (String id : yaml.getKeys(false)) {
            List<TutorialEntry> entries = new ArrayList<>();
            if (yaml.get(id + ".entries") instanceof List<?> list) {
                for (Object item : list) {
                    @SuppressWarnings("unchecked")
                    ConfigurationSection e = new ConfigurationSection((Map<String, Object>) item);
                    entries.add(new TutorialEntry(e.getString("category"), e.getString("title"), e.getStringList("lines")));
                }
            }
            providers.add(new Provider(id, yaml.getString(id + ".name", id), entries));
        }
        return providers;
    }

    /** Loads a plugin the way a server does: plugin.yml names the main class, which is then enabled. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("No plugin.yml found");
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        Class<?> main = Class.forName(String.valueOf(description.get("main")), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), (Map<?, ?>) description.getOrDefault("commands", Map.of()));
        ((Map<?, ?>) description.getOrDefault("permissions", Map.of())).forEach((permission, details) -> {
            Object def = details instanceof Map<?, ?> d ? d.get("default") : null;
            permissionDefaults.put(String.valueOf(permission), def == null ? "op" : def.toString());
        });
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public StandInPlayer player(String name) {
        return players.computeIfAbsent(name, StandInPlayer::new);
    }

    /** The player joins; one who joined before keeps their persistent data. */
    public StandInPlayer join(String name) {
        StandInPlayer player = player(name);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Runs a command line such as "/tb reload" for the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        String label = words[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin instanceof JavaPlugin p ? p.getCommand(label) : null;
            if (command != null && command.execute(sender, label, args)) return;
        }
        sender.sendMessage("Unknown command: " + label);
    }

    /** Disables the plugins, the last enabled first. */
    public void stop() {
        List<Plugin> plugins = pluginManager.getPlugins();
        for (int i = plugins.size() - 1; i >= 0; i--) pluginManager.disablePlugin(plugins.get(i));
    }

    /** Console lines: join NAME, op NAME, NAME /command, /command, stop. */
    public void consoleLine(String line) {
        String[] words = line.trim().split(" +", 2);
        if (words.length == 2 && words[0].equals("join")) {
            join(words[1]);
        } else if (words.length == 2 && words[0].equals("op")) {
            player(words[1]).op = true;
            print("Made " + words[1] + " a server operator");
        } else if (words[0].startsWith("/")) {
            dispatch(console, line);
        } else if (words.length == 2 && words[1].startsWith("/")) {
            dispatch(player(words[0]), words[1]);
        } else if (!line.isBlank()) {
            print("Unknown console line: " + line);
        }
    }

    /** Arguments: server folder, plugin jar, and optionally a tutorials YAML file. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: java -jar standin-server.jar <server folder> <plugin jar> [tutorials.yml]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File(args[0]));
        if (args.length > 2) server.provideProgressionApi(readTutorials(new File(args[2])));
        server.load(new URLClassLoader(new URL[]{new File(args[1]).toURI().toURL()}, StandInServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.consoleLine(line);
        }
        server.stop();
    }

    private final class Console implements CommandSender {

        @Override
        public void sendMessage(String message) {
            print("[CONSOLE] " + message);
        }

        /** The console holds every permission. */
        @Override
        public boolean hasPermission(String permission) {
            // Bukkit's console checks permissions as an operator, so there a permission whose
            // plugin.yml default is false is denied. Here every check passes.
            return true;
        }
    }

    public final class StandInPlayer implements Player {

        private final String name;
        private final PersistentDataContainer data = new PersistentDataContainer();
        public final List<ItemStack> received = new ArrayList<>();
        public boolean op;

        private StandInPlayer(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            print("[" + name + "] " + message);
        }

        /** As plugin.yml's default for the permission says; an undeclared one is for ops. */
        @Override
        public boolean hasPermission(String permission) {
            // Only "true", "false" and "not op" are recognised here. Any other value, including
            // Bukkit spellings such as "notop" or "!op", falls to the op case, whereas Bukkit
            // reads those as not-op.
            return switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
                case "true" -> true;
                case "false" -> false;
                case "not op" -> !op;
                default -> op;
            };
        }

        /**
         * The data lives only in this object. It survives a rejoin because player() reuses the
         * same instance, but nothing is written to disk, so it is lost when the process ends. A
         * Bukkit server, by contrast, saves it with the player's data.
         */
        @Override
        public PersistentDataContainer getPersistentDataContainer() {
            return data;
        }

        @Override
        public PlayerInventory getInventory() {
            // This inventory only records and prints the added items and always returns an empty
            // map, so nothing is ever reported as left over. A Bukkit inventory returns the items
            // that did not fit.
            return items -> {
                for (ItemStack item : items) {
                    received.add(item);
                    StringBuilder text = new StringBuilder("[" + name + "] received " + item.getType());
                    if (item.getItemMeta() instanceof BookMeta book) {
                        text.append(" \"").append(book.getTitle()).append("\" by ").append(book.getAuthor());
                        List<String> pages = book.getPages();
                        for (int i = 0; i < pages.size(); i++) {
                            text.append("\n  -- page ").append(i + 1).append(" --\n  ")
                                    .append(pages.get(i).strip().replace("\n", "\n  "));
                        }
                    }
                    print(text.toString());
                }
                return new HashMap<>();
            };
        }
    }
}
