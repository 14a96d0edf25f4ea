/*
 * Runs the plugin only when the progressionAPI plugin is loaded, then reads the config into
 * settings and builds one cached book item. The command executor and the join listener each
 * receive this instance. loadSettingsAndRebuild must run before getBookClone or settings() are
 * used, and each later call replaces both the settings and the cached book.
 */
package de.branotor.tutorialbook;

import de.branotor.tutorialbook.book.TutorialBookFactory;
import de.branotor.tutorialbook.book.TutorialBookSettings;
import de.branotor.tutorialbook.command.TutorialCommand;
import de.branotor.tutorialbook.listener.FirstJoinBookListener;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {

    private ItemStack cachedBook;
    private TutorialBookSettings settings;
    private NamespacedKey receivedKey;

    @Override
    public void onEnable() {
        // The lookup is by plugin name. If it fails, the plugin disables itself and returns before
        // any key, config, command or listener is set up.
        if (Bukkit.getPluginManager().getPlugin("progressionAPI") == null) {
            getLogger().severe("progressionAPI fehlt -> TutorialBook deaktiviert.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // The key is created before the listener is registered, so it is already set when events
        // arrive.
        receivedKey = new NamespacedKey(this, "tutorialbook_received");

        // saveDefaultConfig writes the bundled config only when no file exists, so the reload that
        // follows reads the file on disk.
        saveDefaultConfig();
        loadSettingsAndRebuild();

        // getCommand returns null when tb is not declared in the plugin description, and then no
        // executor is attached.
        if (getCommand("tb") != null) {
            getCommand("tb").setExecutor(new TutorialCommand(this));
        }

        Bukkit.getPluginManager().registerEvents(new FirstJoinBookListener(this), this);

        getLogger().info("TutorialBook enabled.");
    }

    @Override
    public void onDisable() {
        getLogger().info("TutorialBook disabled.");
    }

    public void loadSettingsAndRebuild() {
        reloadConfig();
        settings = TutorialBookSettings.fromConfig(getConfig());
        cachedBook = TutorialBookFactory.buildBook(settings);
        getLogger().info("TutorialBook rebuilt (Config neu geladen).");
    }

    /**
     * Callers get a copy, so changing or handing out the item leaves the cache untouched. A fresh
     * book is built only when nothing is cached.
     */
    public ItemStack getBookClone() {
        return cachedBook == null
                ? TutorialBookFactory.buildBook(settings)
                : cachedBook.clone();
    }

    public TutorialBookSettings settings() {
        return settings;
    }

    public NamespacedKey receivedKey() {
        return receivedKey;
    }
}
