/*
 * Runs the plugin end to end on a server rooted in a temporary folder. start optionally registers
 * the sample tutorial providers, then loads Main, whose enabling writes config.yml and builds the
 * book. stop shuts the server down after each test. Tests act through join and dispatch, then
 * check what players received, the output lines, the config file and the book Main holds.
 */
package de.branotor.tutorialbook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.branotor.progressionapi.tutorial.TutorialEntry;
import de.branotor.progressionapi.tutorial.TutorialProviders;
import de.branotor.tutorialbook.book.TutorialBookBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

/** Each job as the stand-in server runs it: plugin.yml, Main.onEnable, its command and listener. */
class TutorialBookJobsTest {

    @TempDir
    File folder;
    /**
     * Set only by start, which every test calls first; stop calls server.stop with no null check.
     */
    StandInServer server;
    Main plugin;

    void start(boolean withProgressionApi) throws Exception {
        server = new StandInServer(folder);
        // Providers must exist before load, since the book is built while enabling: with them the
        // index counts two providers, and without them the plugin disables itself.
        if (withProgressionApi) server.provideProgressionApi(StandInServer.readTutorials(new File("stubs/tutorials.yml")));
        plugin = (Main) server.load(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * getItemMeta hands out a copy, so an edit reaches the item only when it is written back with
     * setItemMeta.
     */
    static BookMeta meta(ItemStack item) {
        return (BookMeta) item.getItemMeta();
    }

    @Test
    void enableWritesConfigAndBuildsBookFromProviders() throws Exception {
        start(true);
        assertTrue(new File(folder, "plugins/TutorialBook/config.yml").isFile());
        BookMeta book = meta(plugin.getBookClone());
        assertEquals("Tutorial", book.getTitle());
        // The key is built by hand, so renaming the namespace or key in the plugin makes this
        // lookup return null.
        assertEquals("tutorial_book", book.getPersistentDataContainer()
                .get(new NamespacedKey("tutorialbook", "item_id"), PersistentDataType.STRING));
        assertTrue(book.getPages().get(0).contains("Provider: 2"));
        assertTrue(String.join("", book.getPages()).contains("Quests annehmen"));
        assertTrue(server.output.contains("[INFO] [TutorialBook] TutorialBook enabled."));
    }

    @Test
    void withoutProgressionApiDisablesItselfAndRegistersNothing() throws Exception {
        start(false);
        // After this log line nothing of the plugin runs: /tb sends nothing, joining gives no book
        // and no config.yml is written.
        assertTrue(server.output.contains("[SEVERE] [TutorialBook] progressionAPI fehlt -> TutorialBook deaktiviert."));
        StandInPlayer alex = server.join("alex");
        server.dispatch(alex, "/tb");
        assertTrue(alex.received.isEmpty());
        assertFalse(new File(folder, "plugins/TutorialBook/config.yml").exists());
    }

    @Test
    void tbGivesPlayersIndependentCopiesAndRefusesTheConsole() throws Exception {
        start(true);
        StandInPlayer alex = server.player("alex");
        server.dispatch(alex, "/tb");
        ItemStack first = alex.received.get(0);
        assertEquals(plugin.getBookClone(), first);
        assertTrue(server.output.contains("[alex] §aTutorialBook erhalten."));

        // Retitling the first copy must not reach the plugin's book: the second /tb still hands
        // out Tutorial.
        BookMeta changed = meta(first);
        changed.setTitle("Geändert");
        first.setItemMeta(changed);
        server.dispatch(alex, "/tb");
        assertEquals("Tutorial", meta(alex.received.get(1)).getTitle());

        server.dispatch(server.console, "/tb");
        assertEquals("[CONSOLE] Nur als Spieler nutzbar.", server.output.get(server.output.size() - 1));
    }

    @Test
    void reloadNeedsPermissionAndRebuildsFromConfigAndProviders() throws Exception {
        start(true);
        // The config now holds only a title, and a third provider is registered after enabling;
        // the book shows neither until a reload rebuilds it.
        Files.writeString(new File(folder, "plugins/TutorialBook/config.yml").toPath(), "book: {title: Neu}");
        TutorialProviders.register(new StandInServer.Provider("extra", "Extra", List.of(new TutorialEntry("Extra", "Mehr", List.of("x")))));
        StandInPlayer alex = server.player("alex");

        server.dispatch(alex, "/tb reload");
        assertTrue(server.output.contains("[alex] §cKeine Rechte."));
        // The refused reload leaves the held book as it was.
        assertEquals("Tutorial", meta(plugin.getBookClone()).getTitle());

        alex.op = true;
        server.dispatch(alex, "/tb reload");
        assertTrue(server.output.contains("[alex] §aTutorialBook neu gebaut (Config neu geladen)."));
        BookMeta book = meta(plugin.getBookClone());
        assertEquals("Neu", book.getTitle());
        assertTrue(book.getPages().get(0).contains("Provider: 3"));
    }

    @Test
    void firstJoinGivesTheBookOnce() throws Exception {
        start(true);
        // The first join gives one book equal to the held one and sets the BYTE flag; the second
        // join sees the flag and adds nothing.
        StandInPlayer alex = server.join("alex");
        assertEquals(List.of(plugin.getBookClone()), alex.received);
        assertTrue(alex.getPersistentDataContainer().has(plugin.receivedKey(), PersistentDataType.BYTE));
        server.join("alex");
        assertEquals(1, alex.received.size());
    }

    @Test
    void plainBookHasIndexAndOnePagePerEntry() throws Exception {
        start(true);
        List<String> pages = meta(TutorialBookBuilder.build()).getPages();
        // 6 pages are the index plus one per entry (Basics 3, Mining 1, Quests 1); within Basics,
        // title order puts Belohnungen on page 1 and Essen on page 3.
        assertEquals(6, pages.size());
        assertTrue(pages.get(0).contains("Provider: 2\n\n- Basics (3)\n- Mining (1)\n- Quests (1)"));
        assertTrue(pages.get(1).startsWith("Basics\nBelohnungen\n\n"));
        assertTrue(pages.get(3).startsWith("Basics\nEssen\n\n"));
        // An entry with a null title and no lines still gets its own page, so 6 becomes 7.
        TutorialProviders.register(new StandInServer.Provider("x", "X", List.of(new TutorialEntry("Basics", null, List.of()))));
        assertEquals(7, meta(TutorialBookBuilder.build()).getPages().size());
    }
}
