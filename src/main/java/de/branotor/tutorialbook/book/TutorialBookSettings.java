/*
 * Reads the book configuration once through fromConfig and exposes the result as public final
 * fields. fromConfig reads each key with a default and clamps numeric limits into fixed ranges. It
 * also trims and lower-cases filter and order names, and reduces colour values to single code
 * characters before passing everything to the private constructor. A few keys have an alternate
 * spelling or section that is read only when the primary key yields nothing. At render time
 * colorPrefix, defaultTextPrefix, providerColor and categoryColor resolve colours, falling back to
 * the default text colour for null or unknown names.
 */
package de.branotor.tutorialbook.book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class TutorialBookSettings {

    public final String title;
    public final String author;
    public final int customModelData;

    public final boolean includeToc;
    public final boolean includeCategoryPages;

    public final int maxPages;
    public final int maxPageChars;
    public final int maxLinesPerPage;
    public final int maxVisibleCharsPerLine;

    public final Set<String> providerWhitelist;
    public final Set<String> providerBlacklist;
    public final Set<String> categoryWhitelist;
    public final Set<String> categoryBlacklist;

    public final List<String> entryWhitelist;
    public final List<String> entryBlacklist;

    public final List<String> providerOrder;
    public final List<String> categoryOrder;
    public final String entryOrderMode;
    public final Map<String, List<String>> entryOrderByCategory;

    public final String defaultTextColorCode; // nur Ziffer 0-9a-f
    public final Map<String, String> providerColorCodes; // provider(lower) -> code
    public final Map<String, String> categoryColorCodes; // category(lower) -> code

    private TutorialBookSettings(
            String title,
            String author,
            int customModelData,
            boolean includeToc,
            boolean includeCategoryPages,
            int maxPages,
            int maxPageChars,
            int maxLinesPerPage,
            int maxVisibleCharsPerLine,
            Set<String> providerWhitelist,
            Set<String> providerBlacklist,
            Set<String> categoryWhitelist,
            Set<String> categoryBlacklist,
            List<String> entryWhitelist,
            List<String> entryBlacklist,
            List<String> providerOrder,
            List<String> categoryOrder,
            String entryOrderMode,
            Map<String, List<String>> entryOrderByCategory,
            String defaultTextColorCode,
            Map<String, String> providerColorCodes,
            Map<String, String> categoryColorCodes
    ) {
        this.title = title;
        this.author = author;
        // Negative model data from the config is stored as 0, e.g. -5 becomes 0.
        this.customModelData = Math.max(0, customModelData);

        this.includeToc = includeToc;
        this.includeCategoryPages = includeCategoryPages;

        this.maxPages = maxPages;
        this.maxPageChars = maxPageChars;
        this.maxLinesPerPage = maxLinesPerPage;
        this.maxVisibleCharsPerLine = maxVisibleCharsPerLine;

        this.providerWhitelist = providerWhitelist;
        this.providerBlacklist = providerBlacklist;
        this.categoryWhitelist = categoryWhitelist;
        this.categoryBlacklist = categoryBlacklist;

        this.entryWhitelist = entryWhitelist;
        this.entryBlacklist = entryBlacklist;

        this.providerOrder = providerOrder;
        this.categoryOrder = categoryOrder;
        this.entryOrderMode = entryOrderMode;
        this.entryOrderByCategory = entryOrderByCategory;

        this.defaultTextColorCode = defaultTextColorCode;
        this.providerColorCodes = providerColorCodes;
        this.categoryColorCodes = categoryColorCodes;
    }

    public static TutorialBookSettings fromConfig(FileConfiguration cfg) {
        String title = cfg.getString("book.title", "Tutorial");
        String author = cfg.getString("book.author", "TutorialBook");
        int customModelData = cfg.getInt("book.custom_model_data", 0);
        // The hyphenated key is read only when the underscore key gave zero or less, e.g.
        // custom_model_data absent and custom-model-data: 1001 gives 1001; a negative fallback is
        // still floored to 0 by the constructor.
        if (customModelData <= 0 && cfg.contains("book.custom-model-data")) {
            customModelData = cfg.getInt("book.custom-model-data", 0);
        }

        boolean includeToc = cfg.getBoolean("book.include_toc", true);
        boolean includeCategoryPages = cfg.getBoolean("book.include_category_pages", true);

        // Each limit is clamped into its range, e.g. max_pages 250 becomes 100 and 0 becomes 1,
        // and max_page_chars 1000 becomes 850.
        int maxPages = clamp(cfg.getInt("book.max_pages", 100), 1, 100);
        int maxPageChars = clamp(cfg.getInt("book.max_page_chars", 230), 120, 850);

        // Same clamping for line layout, e.g. max_lines_per_page 20 becomes 14 and
        // max_visible_chars_per_line 10 becomes 15.
        int maxLines = clamp(cfg.getInt("book.max_lines_per_page", 13), 5, 14);
        int maxVisible = clamp(cfg.getInt("book.max_visible_chars_per_line", 38), 15, 60);

        // Provider and category filters are stored trimmed, lower-cased and de-duplicated, with
        // blank and null entries dropped.
        Set<String> pW = toLowerSet(cfg.getStringList("filters.providers.whitelist"));
        Set<String> pB = toLowerSet(cfg.getStringList("filters.providers.blacklist"));
        Set<String> cW = toLowerSet(cfg.getStringList("filters.categories.whitelist"));
        Set<String> cB = toLowerSet(cfg.getStringList("filters.categories.blacklist"));

        // Entry filters, unlike the provider and category filters, keep their original case, order
        // and duplicates.
        List<String> eW = cfg.getStringList("filters.entries.whitelist");
        List<String> eB = cfg.getStringList("filters.entries.blacklist");

        // The Entry-Filter section is consulted only when the filters.entries list is empty and
        // the alternate path really holds a list, so a non-empty primary list always wins.
        if ((eW == null || eW.isEmpty()) && cfg.isList("Entry-Filter.entries.whitelist")) {
            eW = cfg.getStringList("Entry-Filter.entries.whitelist");
        }
        if ((eB == null || eB.isEmpty()) && cfg.isList("Entry-Filter.entries.blacklist")) {
            eB = cfg.getStringList("Entry-Filter.entries.blacklist");
        }

        List<String> providerOrder = toLowerList(cfg.getStringList("order.providers"));
        List<String> categoryOrder = toLowerList(cfg.getStringList("order.categories"));
        // An absent, null or whitespace-only mode falls back to "title"; any other value is stored
        // trimmed and lower-cased without checking it against known modes.
        String entryOrderMode = safeLower(cfg.getString("order.entries.mode", "title"));
        if (entryOrderMode.isEmpty()) entryOrderMode = "title";

        Map<String, List<String>> entryOrderByCategory = new HashMap<>();
        // Each child key of by_category names a category whose list becomes its entry order; keys
        // are lower-cased, so two keys differing only in case collapse and the later one iterated
        // overwrites the earlier.
        ConfigurationSection eOrderSec = cfg.getConfigurationSection("order.entries.by_category");
        if (eOrderSec != null) {
            for (String cat : eOrderSec.getKeys(false)) {
                if (cat == null) continue;
                String k = cat.trim().toLowerCase(Locale.ROOT);
                if (k.isEmpty()) continue;
                entryOrderByCategory.put(k, toLowerList(eOrderSec.getStringList(cat)));
            }
        }

        // Colors
        String defColor = normalizeColor(cfg.getString("colors.default_text", "0"));

        // Provider keys are trimmed and lower-cased, matching the normalisation providerColor
        // applies to its lookup key, so "Vanilla" in the config is found by a lookup for
        // "VANILLA"; unrecognised colour values are stored as "0".
        Map<String, String> provColors = new HashMap<>();
        ConfigurationSection provSec = cfg.getConfigurationSection("colors.providers");
        if (provSec != null) {
            for (String k : provSec.getKeys(false)) {
                String v = provSec.getString(k);
                if (k == null || v == null) continue;
                String key = k.trim().toLowerCase(Locale.ROOT);
                if (key.isEmpty()) continue;
                provColors.put(key, normalizeColor(v));
            }
        }

        // Category colours follow the same rules as provider colours, in their own map read by
        // categoryColor.
        Map<String, String> catColors = new HashMap<>();
        ConfigurationSection catSec = cfg.getConfigurationSection("colors.categories");
        if (catSec != null) {
            for (String k : catSec.getKeys(false)) {
                String v = catSec.getString(k);
                if (k == null || v == null) continue;
                String key = k.trim().toLowerCase(Locale.ROOT);
                if (key.isEmpty()) continue;
                catColors.put(key, normalizeColor(v));
            }
        }

        return new TutorialBookSettings(
                title, author, customModelData,
                includeToc, includeCategoryPages,
                maxPages, maxPageChars, maxLines, maxVisible,
                pW, pB, cW, cB,
                eW, eB,
                providerOrder, categoryOrder, entryOrderMode, entryOrderByCategory,
                defColor, provColors, catColors
        );
    }

    /**
     * Any input normalizeColor does not recognise yields black, e.g. colorPrefix("gold") is "§6"
     * and colorPrefix("pink") is "§0".
     */
    public String colorPrefix(String code) {
        return "§" + normalizeColor(code);
    }

    public String defaultTextPrefix() {
        return "§" + normalizeColor(defaultTextColorCode);
    }

    /**
     * Returns the bare code character, not a prefix; pass it to colorPrefix to get a usable
     * prefix. A null or unconfigured provider gets the default text colour.
     */
    public String providerColor(String providerIdOrNameLower) {
        if (providerIdOrNameLower == null) return defaultTextColorCode;
        String k = providerIdOrNameLower.trim().toLowerCase(Locale.ROOT);
        String v = providerColorCodes.get(k);
        return v == null ? defaultTextColorCode : v;
    }

    public String categoryColor(String categoryLower) {
        if (categoryLower == null) return defaultTextColorCode;
        String k = categoryLower.trim().toLowerCase(Locale.ROOT);
        String v = categoryColorCodes.get(k);
        return v == null ? defaultTextColorCode : v;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Used for the filter sets: null and blank items are skipped and the rest trimmed and
     * lower-cased, and a null list yields an empty set.
     */
    private static Set<String> toLowerSet(List<String> list) {
        Set<String> out = new HashSet<>();
        if (list == null) return out;
        for (String s : list) {
            if (s == null) continue;
            String t = s.trim().toLowerCase(Locale.ROOT);
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    /**
     * Same normalisation as toLowerSet but keeps order and duplicates, which the order lists
     * depend on.
     */
    private static List<String> toLowerList(List<String> list) {
        List<String> out = new ArrayList<>();
        if (list == null) return out;
        for (String s : list) {
            if (s == null) continue;
            String t = s.trim().toLowerCase(Locale.ROOT);
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    private static String safeLower(String s) {
        if (s == null) return "";
        return s.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Maps one configured colour to a single character in 0-9 or a-f; null, blank or unknown input
     * falls back to "0".
     */
    private static String normalizeColor(String raw) {
        if (raw == null) return "0";
        String s = raw.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) return "0";

        // accept "6" or "§6" or "gold"
        if (s.startsWith("§") && s.length() >= 2) s = s.substring(1);

        // A single valid code character is returned unchanged; because the input was lower-cased
        // first, "A" also resolves to "a".
        if (s.length() == 1 && isColorCode(s.charAt(0))) return s;

        // Named colours use the standard Minecraft colour names, with both gray and grey spellings
        // accepted.
        switch (s) {
            case "black": return "0";
            case "dark_blue": return "1";
            case "dark_green": return "2";
            case "dark_aqua": return "3";
            case "dark_red": return "4";
            case "dark_purple": return "5";
            case "gold": return "6";
            case "gray":
            case "grey": return "7";
            case "dark_gray":
            case "dark_grey": return "8";
            case "blue": return "9";
            case "green": return "a";
            case "aqua": return "b";
            case "red": return "c";
            case "light_purple": return "d";
            case "yellow": return "e";
            case "white": return "f";
        }

        return "0";
    }

    private static boolean isColorCode(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f');
    }
}
