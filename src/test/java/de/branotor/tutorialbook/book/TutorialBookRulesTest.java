/*
 * Checks how settings read from YAML shape the book: filters, order, wrapping, page limits,
 * colours, custom model data and clamped numbers. Each test parses an inline YAML string with
 * settings, builds a book, and mostly compares shown, which reduces the pages to the given texts
 * in order of appearance. The provider registry is static, so register and unregister reset it
 * around every test, also removing providers a test adds.
 */
package de.branotor.tutorialbook.book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.branotor.progressionapi.tutorial.TutorialEntry;
import de.branotor.progressionapi.tutorial.TutorialProviders;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

/** The rules of buildBook and fromConfig, over the sample tutorials in stubs/tutorials.yml. */
class TutorialBookRulesTest {

    /**
     * The five entry titles of the sample tutorials; shown reports which of them a book keeps.
     */
    static final String[] TITLES = {"Erste Schritte", "Essen", "Erze finden", "Quests annehmen", "Belohnungen"};

    @BeforeEach
    void register() {
        StandInServer.readTutorials(new File("stubs/tutorials.yml")).forEach(TutorialProviders::register);
    }

    @AfterEach
    void unregister() {
        TutorialProviders.getAll().forEach(TutorialProviders::unregister);
    }

    static TutorialBookSettings settings(String yaml) {
        YamlConfiguration config = new YamlConfiguration();
        config.loadFromString(yaml);
        return TutorialBookSettings.fromConfig(config);
    }

    static BookMeta book(String yaml) {
        return (BookMeta) TutorialBookFactory.buildBook(settings(yaml)).getItemMeta();
    }

    /** The given texts that the book shows, in the order it shows them. */
    static List<String> shown(String yaml, String... texts) {
        String book = String.join("\n", book(yaml).getPages());
        // Each text is placed by its first occurrence, so a name that is also listed on the index
        // page is ordered by its index position.
        return Arrays.stream(texts).filter(book::contains).sorted(Comparator.comparingInt(book::indexOf)).toList();
    }

    @Test
    void providerAndCategoryFilters() {
        // Naming quests in both lists still keeps the quests provider's two entries, while
        // blacklisting its display name Quest Tutorials hides them.
        assertEquals(List.of("Belohnungen", "Quests annehmen"),
                shown("filters: {providers: {whitelist: [quests], blacklist: [quests]}}", TITLES));
        assertEquals(List.of("Erste Schritte", "Essen", "Erze finden"),
                shown("filters: {providers: {blacklist: [Quest Tutorials]}}", TITLES));
        // Category patterns match as parts of the name in any case: ning keeps Mining though mine
        // matches nothing, and asic drops Basics.
        assertEquals(List.of("Erze finden"), shown("filters: {categories: {whitelist: [mine, ning]}}", TITLES));
        assertEquals(List.of("Erze finden", "Quests annehmen"), shown("filters: {categories: {blacklist: [asic]}}", TITLES));
    }

    @Test
    void entryPatternsAndFallback() {
        // 'basics|e' keeps only the three Basics entries, although Erze finden and Quests annehmen
        // contain e too, so the part before the bar narrows by category. '|erz', with nothing
        // before the bar, drops Erze finden.
        assertEquals(List.of("Belohnungen", "Erste Schritte", "Essen"),
                shown("filters: {entries: {whitelist: ['basics|e']}}", TITLES));
        assertEquals(List.of("Belohnungen", "Essen", "Quests annehmen"),
                shown("filters: {entries: {blacklist: ['|erz', schritte]}}", TITLES));
        // Entry-Filter is read when filters is absent; with both present, filters wins, keeping
        // Erze finden rather than Essen.
        assertEquals(List.of("Essen"), shown("Entry-Filter: {entries: {whitelist: [essen]}}", TITLES));
        assertEquals(List.of("Erze finden"),
                shown("{filters: {entries: {whitelist: [erze]}}, Entry-Filter: {entries: {whitelist: [essen]}}}", TITLES));
    }

    @Test
    void ordering() {
        assertEquals(List.of("Quest Tutorials", "Survival Guide"),
                shown("order: {providers: [Quests]}", "Survival Guide", "Quest Tutorials"));
        // Listed categories lead in the given order and are matched in any case; unlisted Basics
        // follows, with its entries by title.
        assertEquals(List.of("Quests annehmen", "Erze finden", "Belohnungen", "Erste Schritte", "Essen"),
                shown("order: {categories: [quests, MINING]}", TITLES));
        String[] basics = {"Erste Schritte", "Essen", "Belohnungen"};
        // Basics entries come from two providers: title mode sorts them, none keeps the order the
        // providers give, and custom_keep puts listed ones first and keeps that order for the
        // rest.
        assertEquals(List.of("Belohnungen", "Erste Schritte", "Essen"), shown("order: {entries: {mode: title}}", basics));
        assertEquals(List.of("Erste Schritte", "Essen", "Belohnungen"), shown("order: {entries: {mode: none}}", basics));
        assertEquals(List.of("Essen", "Erste Schritte", "Belohnungen"),
                shown("order: {entries: {mode: custom_keep, by_category: {Basics: [essen]}}}", basics));
        // Without a mode, the listed entry still leads but the rest fall back to title order; the
        // category key matches in any case.
        assertEquals(List.of("Essen", "Belohnungen", "Erste Schritte"),
                shown("order: {entries: {by_category: {basics: [essen]}}}", basics));
        TutorialProviders.register(new StandInServer.Provider("x", "X", List.of(new TutorialEntry("Basics", null, List.of()))));
        // A null title shows as Ohne Titel and sorts ahead of Belohnungen.
        assertEquals(List.of("Ohne Titel", "Belohnungen", "Erste Schritte", "Essen"), shown("", "Ohne Titel", "Essen", "Belohnungen", "Erste Schritte"));
    }

    @Test
    void wrappingAndPageLimits() {
        List<String> lines = new ArrayList<>(List.of("§e" + "wort ".repeat(20).trim(), "§b" + "y".repeat(40)));
        for (int i = 1; i <= 12; i++) lines.add("zeile " + i + " mit etwas text");
        TutorialProviders.register(new StandInServer.Provider("long", "Long", List.of(new TutorialEntry("Lang", "Langer Eintrag", lines))));
        String only = "filters: {providers: {whitelist: [long]}}, ";

        // With 15 visible characters per line, the run of 40 y needs at least three lines (15, 15,
        // 10). zeile 12 mit etwas text (23 characters) breaks after mit.
        List<String> pages = book("{" + only + "book: {include_toc: false, max_visible_chars_per_line: 15, max_lines_per_page: 5}}").getPages();
        String all = String.join("", pages);
        assertEquals(20, all.split("wort", -1).length - 1);
        assertTrue(all.contains("zeile 12 mit"));
        for (String page : pages) {
            assertTrue(page.split("\n").length <= 5, page);
            for (String line : page.split("\n")) {
                // Colour codes take no visible width, and each wrapped piece repeats its line's
                // code.
                assertTrue(line.replaceAll("§.", "").length() <= 15, line);
                if (line.contains("wort")) assertTrue(line.contains("§ewort"), line);
                if (line.contains("y")) assertTrue(line.contains("§by"), line);
            }
        }

        pages = book("{" + only + "book: {include_toc: false, max_page_chars: 120, max_lines_per_page: 14}}").getPages();
        // The limit holds on the raw page length, § codes and newlines included.
        assertTrue(pages.stream().allMatch(p -> p.length() <= 120));
        assertTrue(String.join("", pages).contains("zeile 12 mit"));

        pages = book("book: {max_pages: 4, max_lines_per_page: 5}").getPages();
        // The sample book needs more than four pages, so it is cut to four and keeps the index
        // first.
        assertEquals(4, pages.size());
        assertTrue(pages.get(0).contains("Kategorien"));
    }

    @Test
    void colours() {
        String toc = book("colors: {default_text: A, categories: {BASICS: gold}, providers: {quests: '§9', survival: pink}}")
                .getPages().get(0);
        // A one-letter colour reads as its code (A gives §a), gold gives §6, a raw §9 is kept and
        // pink gives §0; the count after a category returns to the default colour.
        assertTrue(toc.startsWith("§a"));
        assertTrue(toc.contains("§6- Basics §a(3)"));
        assertTrue(toc.contains("§a- Mining"));
        assertTrue(toc.contains("§9- Quest Tutorials"));
        assertTrue(toc.contains("§0- Survival Guide"));
    }

    @Test
    void tocHintWithoutProviders() {
        unregister();
        List<String> pages = book("").getPages();
        assertEquals(1, pages.size());
        assertTrue(pages.get(0).contains("§cKeine Provider registriert."));
    }

    @Test
    void customModelDataAndClampedNumbers() {
        // custom_model_data wins when positive; 0 falls back to custom-model-data, and a negative
        // value leaves none set.
        assertEquals(7, book("book: {custom_model_data: 0, custom-model-data: 7}").getCustomModelData());
        assertEquals(3, book("book: {custom_model_data: 3, custom-model-data: 7}").getCustomModelData());
        assertFalse(book("book: {custom_model_data: -2}").hasCustomModelData());

        TutorialBookSettings high = settings("book: {max_pages: 250, max_page_chars: 900, max_lines_per_page: 20, max_visible_chars_per_line: 61}");
        assertEquals(List.of(100, 850, 14, 60), List.of(high.maxPages, high.maxPageChars, high.maxLinesPerPage, high.maxVisibleCharsPerLine));
        TutorialBookSettings low = settings("book: {max_pages: 0, max_page_chars: 50, max_lines_per_page: 1, max_visible_chars_per_line: 5}");
        assertEquals(List.of(1, 120, 5, 15), List.of(low.maxPages, low.maxPageChars, low.maxLinesPerPage, low.maxVisibleCharsPerLine));
    }
}
