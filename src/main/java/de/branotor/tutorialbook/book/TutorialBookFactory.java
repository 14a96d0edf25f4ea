/*
 * Builds the tutorial written book from settings and the registered tutorial providers. buildBook
 * filters providers by whitelist or blacklist and orders them. It then groups allowed entries by
 * category, orders categories and entries, and emits an optional contents page, optional category
 * header pages and entry pages, all capped at maxPages. Entry text is rewritten so a §r reset
 * falls back to the default prefix, wrapped by visible width with color codes not counted, and
 * split into pages by line count and character count. The book is tagged in its persistent data so
 * it can be recognized as this item.
 */
package de.branotor.tutorialbook.book;

import de.branotor.progressionapi.tutorial.TutorialEntry;
import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressionapi.tutorial.TutorialProviders;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.persistence.PersistentDataType;

public final class TutorialBookFactory {

    /**
     * The namespace is fixed rather than bound to a plugin instance, so every build tags the item
     * under the same key.
     */
    private static final NamespacedKey BOOK_ID_KEY =
            new NamespacedKey("tutorialbook", "item_id");

    private static final String BOOK_ID_VALUE = "tutorial_book";

    private TutorialBookFactory() {}

    public static ItemStack buildBook(TutorialBookSettings s) {
        // Null settings are replaced by settings read from an empty configuration, which gives
        // whatever defaults fromConfig applies.
        if (s == null) s = TutorialBookSettings.fromConfig(new YamlConfiguration());

        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();

        meta.setTitle(s.title);
        meta.setAuthor(s.author);

        // Item-Kennung des Buchs
        meta.getPersistentDataContainer().set(BOOK_ID_KEY, PersistentDataType.STRING, BOOK_ID_VALUE);

        // optional: CustomModelData
        if (s.customModelData > 0) {
            // A value of zero or below leaves the model data unset.
            meta.setCustomModelData(s.customModelData);
        }

        List<TutorialProvider> providers = TutorialProviders.getAll();
        // Filtering runs before ordering, so only kept providers are sorted. Both the entry
        // collection and the contents page use this filtered list.
        providers = filterProviders(providers, s);
        providers = orderProviders(providers, s);

        // Entries nach Kategorie gruppieren (Whitelist/Blacklist anwenden)
        // Categories that differ only in case share a group under the first-seen spelling, so
        // orderCategories, which matches case-insensitively, finds every group.
        Map<String, List<TutorialEntry>> byCategoryRaw = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (TutorialProvider p : providers) {
            List<TutorialEntry> entries = safe(p.getEntries());
            for (TutorialEntry e : entries) {
                // Null entries are skipped. A missing or blank category falls under "Allgemein",
                // and a blank title skips the entry lists in allowEntry.
                if (e == null) continue;

                String cat = safeStr(e.getCategory(), "Allgemein");
                if (!allowCategory(cat, s)) continue;

                String title = safeStr(e.getTitle(), "");
                if (!allowEntry(cat, title, s)) continue;

                byCategoryRaw.computeIfAbsent(cat, k -> new ArrayList<>()).add(e);
            }
        }

        // byCategoryRaw's own order is not used; the order is decided only here, and the
        // LinkedHashMap keeps it for both the TOC and the pages.
        List<String> orderedCategories = orderCategories(byCategoryRaw.keySet(), s);

        // Map in gewünschter Reihenfolge bauen
        LinkedHashMap<String, List<TutorialEntry>> byCategory = new LinkedHashMap<>();
        for (String cat : orderedCategories) {
            List<TutorialEntry> list = byCategoryRaw.get(cat);
            if (list != null) byCategory.put(cat, list);
        }

        List<String> pages = new ArrayList<>();

        // TOC (Seite 1)
        if (s.includeToc) {
            // The contents page counts against maxPages and is added before any content, so it
            // stays first.
            pages.add(fixColors(buildToc(providers, byCategory, s), s));
        }

        // Inhaltsseiten
        for (Map.Entry<String, List<TutorialEntry>> cat : byCategory.entrySet()) {
            // Stops before starting a new category once the cap is reached. For example, with a
            // contents page and maxPages 1, no content page is added.
            if (pages.size() >= s.maxPages) break;

            String catName = cat.getKey();
            // categoryColor is looked up by the lowercased name, in both the pages and the
            // contents page.
            String catLower = catName.toLowerCase(Locale.ROOT);
            String catColor = "§" + s.categoryColor(catLower);

            List<TutorialEntry> entries = cat.getValue();
            // Entries are sorted in place after the contents page was built, which is fine there
            // because that page reads only list sizes.
            sortEntries(entries, catName, s);

            // Optional: Kategorie-Seite (nur Header)
            if (s.includeCategoryPages && pages.size() < s.maxPages) {
                // The header page shows the category in its color and bold, then the entry count
                // after the default prefix.
                String page = catColor + "§l" + catName + "\n\n"
                        + s.defaultTextPrefix() + "Einträge: " + entries.size() + "\n";
                pages.add(fixColors(page, s));
            }

            for (TutorialEntry e : entries) {
                if (pages.size() >= s.maxPages) break;

                List<String> lines = new ArrayList<>();

                // Entry Header: Kategorie-Farbe + Bold
                lines.add(catColor + "§l" + safeStr(e.getTitle(), "Ohne Titel"));
                lines.add("");

                // Null lines are dropped. Each kept line goes through fixLine here and again in
                // paginateLines; fixLine strips the prefix after §r before adding it, so repeating
                // its §r rewrite gives the same text.
                for (String l : safe(e.getLines())) {
                    if (l == null) continue;
                    lines.add(fixLine(l, s));
                }

                // Only the pages still free are passed on, so the result always fits. For example,
                // maxPages 50 with 48 used leaves 2 pages for this entry and drops its remaining
                // text.
                List<String> entryPages = paginateLines(lines, s.maxPages - pages.size(), s);
                for (String entryPage : entryPages) {
                    pages.add(fixColors(entryPage, s));
                    // This inner break ends only this entry; the checks in the outer loops then
                    // stop further entries and categories.
                    if (pages.size() >= s.maxPages) break;
                }
            }
        }

        meta.setPages(pages);
        book.setItemMeta(meta);

        return book;
    }

    // =========================================================
    // REIHENFOLGE / FILTER
    // =========================================================

    private static List<TutorialProvider> filterProviders(List<TutorialProvider> providers, TutorialBookSettings s) {
        if (providers == null) return List.of();

        List<TutorialProvider> out = new ArrayList<>();
        for (TutorialProvider p : providers) {
            if (p == null) continue;

            String id = safeStr(p.getProviderId(), "").toLowerCase(Locale.ROOT);
            String name = safeStr(p.getProviderName(), "").toLowerCase(Locale.ROOT);

            // A non-empty whitelist decides alone and the blacklist is ignored. A provider matches
            // a list if either its id or its name is in it. Id and name are trimmed and
            // lowercased, so only list items stored in lowercase can match.
            boolean allowed = true;
            if (!s.providerWhitelist.isEmpty()) {
                allowed = s.providerWhitelist.contains(id) || s.providerWhitelist.contains(name);
            } else if (!s.providerBlacklist.isEmpty()) {
                allowed = !s.providerBlacklist.contains(id) && !s.providerBlacklist.contains(name);
            }

            if (allowed) out.add(p);
        }
        return out;
    }

    private static List<TutorialProvider> orderProviders(List<TutorialProvider> providers, TutorialBookSettings s) {
        if (providers == null) return List.of();
        // Without an order list, the filtered providers keep their registration order.
        if (s == null || s.providerOrder == null || s.providerOrder.isEmpty()) return providers;

        List<TutorialProvider> out = new ArrayList<>(providers);

        // Maps each distinct token to its list position, and the first occurrence wins. Because i
        // advances even for duplicates, ["a", "a", "b"] gives a=0 and b=2. Blank tokens are
        // skipped before i advances.
        Map<String, Integer> idx = new HashMap<>();
        int i = 0;
        for (String token : s.providerOrder) {
            if (token == null) continue;
            String t = token.trim().toLowerCase(Locale.ROOT);
            if (t.isEmpty()) continue;
            idx.putIfAbsent(t, i++);
        }

        out.sort((a, b) -> {
            int ra = providerRank(a, idx);
            int rb = providerRank(b, idx);
            // Lower rank sorts first. Unlisted providers all rank MAX_VALUE, so they follow every
            // listed one, alphabetically by name or, lacking a name, by id.
            if (ra != rb) return Integer.compare(ra, rb);

            // fallback
            String an = safeStr(a.getProviderName(), a.getProviderId());
            String bn = safeStr(b.getProviderName(), b.getProviderId());
            return String.CASE_INSENSITIVE_ORDER.compare(an, bn);
        });

        return out;
    }

    private static int providerRank(TutorialProvider p, Map<String, Integer> idx) {
        if (p == null || idx == null || idx.isEmpty()) return Integer.MAX_VALUE;

        String id = safeStr(p.getProviderId(), "").toLowerCase(Locale.ROOT);
        String name = safeStr(p.getProviderName(), "").toLowerCase(Locale.ROOT);

        Integer rId = idx.get(id);
        Integer rName = idx.get(name);

        // A provider listed under both its id and its name takes the earlier position. For
        // example, id at 3 and name at 1 gives rank 1.
        int r = Integer.MAX_VALUE;
        if (rId != null) r = Math.min(r, rId);
        if (rName != null) r = Math.min(r, rName);
        return r;
    }

    private static List<String> orderCategories(Set<String> categories, TutorialBookSettings s) {
        if (categories == null || categories.isEmpty()) return List.of();

        // normalize
        Map<String, String> lowerToOriginal = new HashMap<>();
        // Keys are the trimmed, lowercased names. The first spelling seen for each key is kept and
        // returned, so byCategoryRaw.get still finds its group. Blank names are dropped.
        for (String c : categories) {
            if (c == null) continue;
            String lc = c.trim().toLowerCase(Locale.ROOT);
            if (lc.isEmpty()) continue;
            lowerToOriginal.putIfAbsent(lc, c);
        }

        List<String> out = new ArrayList<>();
        Set<String> usedLower = new HashSet<>();

        // Configured tokens come first, in their listed order. A token with no matching category
        // is skipped, and usedLower stops a repeated token from adding the same category twice.
        if (s != null && s.categoryOrder != null && !s.categoryOrder.isEmpty()) {
            for (String token : s.categoryOrder) {
                if (token == null) continue;
                String t = token.trim().toLowerCase(Locale.ROOT);
                if (t.isEmpty()) continue;

                String orig = lowerToOriginal.get(t);
                if (orig != null && usedLower.add(t)) {
                    out.add(orig);
                }
            }
        }

        // Rest alphabetisch dazu
        List<String> rest = new ArrayList<>();
        // Categories not named in the order follow alphabetically, ignoring case. For example,
        // order ["faq"] with Basics, FAQ and Crafting gives FAQ, Basics, Crafting.
        for (Map.Entry<String, String> e : lowerToOriginal.entrySet()) {
            if (usedLower.contains(e.getKey())) continue;
            rest.add(e.getValue());
        }
        rest.sort(String.CASE_INSENSITIVE_ORDER);

        out.addAll(rest);
        return out;
    }

    private static void sortEntries(List<TutorialEntry> entries, String categoryName, TutorialBookSettings s) {
        // Lists with zero or one entry need no sorting.
        if (entries == null || entries.size() < 2) return;

        // Default: Titel
        if (s == null) {
            entries.sort(Comparator.comparing(e -> safeStr(e.getTitle(), ""), String.CASE_INSENSITIVE_ORDER));
            return;
        }

        // A null or blank mode counts as "title".
        String mode = (s.entryOrderMode == null) ? "title" : s.entryOrderMode.trim().toLowerCase(Locale.ROOT);
        if (mode.isEmpty()) mode = "title";

        String catLower = safeStr(categoryName, "").toLowerCase(Locale.ROOT);
        // The custom title order for this category is looked up by its lowercased name.
        List<String> custom = (s.entryOrderByCategory == null) ? null : s.entryOrderByCategory.get(catLower);
        boolean hasCustom = custom != null && !custom.isEmpty();

        // Without a custom order, "none" keeps provider order and every other mode sorts by title,
        // ignoring case.
        if (!hasCustom) {
            if ("none".equals(mode)) return; // exakt Original
            entries.sort(Comparator.comparing(e -> safeStr(e.getTitle(), ""), String.CASE_INSENSITIVE_ORDER));
            return;
        }

        // Maps each trimmed, lowercased title to its first index in the custom list. Blank items
        // are skipped but still take up an index.
        Map<String, Integer> customIdx = new HashMap<>();
        for (int i = 0; i < custom.size(); i++) {
            String t = custom.get(i);
            if (t == null) continue;
            String lt = t.trim().toLowerCase(Locale.ROOT);
            if (lt.isEmpty()) continue;
            customIdx.putIfAbsent(lt, i);
        }

        // Positions are recorded by identity before sorting, so the comparator can fall back to
        // the original order. Two distinct entries with equal contents still get separate
        // positions.
        Map<TutorialEntry, Integer> origPos = new IdentityHashMap<>();
        for (int i = 0; i < entries.size(); i++) origPos.put(entries.get(i), i);

        String finalMode = mode;
        entries.sort((a, b) -> {
            int ra = entryRank(a, customIdx);
            int rb = entryRank(b, customIdx);
            if (ra != rb) return Integer.compare(ra, rb);

            // gleiche Rank => Fallback
            boolean aCustom = ra != Integer.MAX_VALUE;
            boolean bCustom = rb != Integer.MAX_VALUE;

            // Equal ranks with a custom match mean both entries carry the same listed title, so
            // they keep their original order.
            if (aCustom || bCustom) {
                // beide im Custom-Sortierprofil mit gleichem Rang: keep original
                return Integer.compare(origPos.getOrDefault(a, 0), origPos.getOrDefault(b, 0));
            }

            // Both entries unlisted: "custom_keep" and "none" keep the original order, and other
            // modes sort by title. For example, custom ["b"] with entries c, a, b gives b, a, c in
            // title mode and b, c, a in custom_keep.
            if ("custom_keep".equals(finalMode) || "none".equals(finalMode)) {
                return Integer.compare(origPos.getOrDefault(a, 0), origPos.getOrDefault(b, 0));
            }

            // title fallback
            return String.CASE_INSENSITIVE_ORDER.compare(safeStr(a.getTitle(), ""), safeStr(b.getTitle(), ""));
        });
    }

    private static int entryRank(TutorialEntry e, Map<String, Integer> idx) {
        if (e == null || idx == null || idx.isEmpty()) return Integer.MAX_VALUE;
        // The title is trimmed and lowercased and must equal a custom item exactly; partial
        // matches get no rank.
        String t = safeStr(e.getTitle(), "").toLowerCase(Locale.ROOT);
        Integer r = idx.get(t);
        return (r == null) ? Integer.MAX_VALUE : r;
    }

    // =========================================================
    // FILTER (KATEGORIE / ENTRY)
    // =========================================================

    private static boolean allowCategory(String category, TutorialBookSettings s) {
        // A non-empty whitelist wins. A category then passes only if its lowercased name contains
        // some item as a substring, so "craft" admits "Crafting Basics". Blacklist items reject by
        // substring in the same way. Items are compared as stored, without lowercasing.
        String c = safeStr(category, "").toLowerCase(Locale.ROOT);

        if (!s.categoryWhitelist.isEmpty()) {
            for (String w : s.categoryWhitelist) {
                if (c.contains(w)) return true;
            }
            return false;
        }

        if (!s.categoryBlacklist.isEmpty()) {
            for (String b : s.categoryBlacklist) {
                if (c.contains(b)) return false;
            }
        }

        return true;
    }

    private static boolean allowEntry(String category, String title, TutorialBookSettings s) {
        String c = safeStr(category, "").toLowerCase(Locale.ROOT);
        String t = safeStr(title, "").toLowerCase(Locale.ROOT);

        // Entries with a blank title pass both lists; they later show the header "Ohne Titel".
        if (t.isEmpty()) return true;

        // The blacklist is consulted only when the whitelist is null or empty.
        if (s.entryWhitelist != null && !s.entryWhitelist.isEmpty()) {
            return matchesAny(c, t, s.entryWhitelist);
        }
        if (s.entryBlacklist != null && !s.entryBlacklist.isEmpty()) {
            return !matchesAny(c, t, s.entryBlacklist);
        }
        return true;
    }

    private static boolean matchesAny(String categoryLower, String titleLower, List<String> patterns) {
        for (String raw : patterns) {
            if (raw == null) continue;
            String p = raw.trim().toLowerCase(Locale.ROOT);
            if (p.isEmpty()) continue;

            // A "category|title" pattern needs both substrings to match, and an empty side matches
            // anything. For example, "basics|" admits every title in a category containing
            // "basics", and "|jump" admits matching titles in any category. A pattern without a
            // bar tests the title only.
            if (p.contains("|")) {
                // The split limit of 2 keeps any further bars inside the title part.
                String[] parts = p.split("\\|", 2);
                String pc = parts[0].trim();
                String pt = parts[1].trim();

                if (!pc.isEmpty() && !categoryLower.contains(pc)) continue;
                if (!pt.isEmpty() && !titleLower.contains(pt)) continue;

                return true;
            } else {
                if (titleLower.contains(p)) return true;
            }
        }
        return false;
    }

    // =========================================================
    // TOC / PAGINATION + FARBEN
    // =========================================================

    private static String buildToc(List<TutorialProvider> providers,
                                   Map<String, List<TutorialEntry>> byCategory,
                                   TutorialBookSettings s) {
        // The contents page holds a bold heading and the provider count. After that comes either a
        // hint when no providers are left, or a colored category list with entry counts followed
        // by a colored provider list.
        StringBuilder sb = new StringBuilder();

        sb.append("§").append(s.defaultTextColorCode).append("§lTutorialBook\n\n");
        sb.append(s.defaultTextPrefix()).append("Provider: ").append(providers.size()).append("\n\n");

        // providers is the filtered list, so this branch also runs when the whitelist or blacklist
        // removed every provider.
        if (providers.isEmpty()) {
            sb.append("§cKeine Provider registriert.\n");
            sb.append(s.defaultTextPrefix()).append("Check:\n- Plugins laufen?\n- Provider registriert?");
            return sb.toString();
        }

        sb.append("§").append(s.defaultTextColorCode).append("§lKategorien\n");

        // Kategorien: je eigene Farbe
        for (String cat : byCategory.keySet()) {
            String catColor = "§" + s.categoryColor(cat.toLowerCase(Locale.ROOT));
            sb.append(catColor).append("- ").append(cat).append(" ")
                    .append(s.defaultTextPrefix()).append("(").append(byCategory.get(cat).size()).append(")\n");
        }

        sb.append("\n").append("§").append(s.defaultTextColorCode).append("§lProvider\n");

        // Provider: eigene Farbe über providerColor
        for (TutorialProvider p : providers) {
            String idL = safeStr(p.getProviderId(), "").toLowerCase(Locale.ROOT);
            String nameL = safeStr(p.getProviderName(), "").toLowerCase(Locale.ROOT);

            // bevorzugt id, fallback name
            String provColor = "§" + s.providerColor(idL);
            // When the id lookup yields the default color code, the name is tried instead. For
            // example, a provider with no id-specific color but a name color gets the name color.
            if (provColor.equals("§" + s.defaultTextColorCode)) {
                provColor = "§" + s.providerColor(nameL);
            }

            // The display falls back to the id when the name is blank.
            sb.append(provColor).append("- ").append(safeStr(p.getProviderName(), p.getProviderId())).append("\n");
        }

        sb.append("\n").append(s.defaultTextPrefix()).append("/tb reload = Config neu laden");

        return sb.toString();
    }

    private static List<String> paginateLines(List<String> lines, int remainingPages, TutorialBookSettings s) {
        List<String> out = new ArrayList<>();
        // With no pages left, the result is empty and the entry is dropped.
        if (remainingPages <= 0) return out;

        StringBuilder page = new StringBuilder();
        int lineCount = 0;

        // default prefix / default color
        page.append(s.defaultTextPrefix());

        for (String l : lines) {
            // Lines are wrapped to maxVisibleCharsPerLine before counting, so one long source line
            // can take several maxLinesPerPage slots.
            String fixed = fixLine(l, s); // sorgt dafür, dass r-Reset wieder default nutzt
            List<String> wrapped = wrapLinePreserveColorPrefix(fixed, s.maxVisibleCharsPerLine, s);

            for (String w : wrapped) {
                String toAdd = w + "\n";

                // The page is closed before adding a line that would exceed the line count or the
                // character limit. For example, with maxLinesPerPage 14 the 15th line starts page
                // two. Because the check comes first, an oversized line still lands alone on a
                // fresh page.
                if (lineCount >= s.maxLinesPerPage || (page.length() + toAdd.length() > s.maxPageChars)) {
                    out.add(page.toString());
                    // Returning here drops the rest of the entry once the allowed number of pages
                    // is filled.
                    if (out.size() >= remainingPages) return out;

                    page = new StringBuilder();
                    page.append(s.defaultTextPrefix()); // default direkt wieder setzen
                    lineCount = 0;
                }

                page.append(toAdd);
                lineCount++;
            }
        }

        // The last partial page is added only while the page budget still has room.
        if (page.length() > 0) {
            if (out.size() < remainingPages) out.add(page.toString());
        }

        return out;
    }

    private static String fixColors(String text, TutorialBookSettings s) {
        if (text == null) return s.defaultTextPrefix();
        // Puts the default prefix once after every §r, also where fixLine put it already, so text
        // after a reset continues in the default color.
        String t = text.replace("§r" + s.defaultTextPrefix(), "§r").replace("§r", "§r" + s.defaultTextPrefix());
        // The default prefix is prepended unless the text already starts with it, also when the
        // text starts with another code. For example, "§cX" becomes the prefix followed by "§cX",
        // and the later §c then sets the color.
        if (!t.startsWith("§")) t = s.defaultTextPrefix() + t;
        else if (!t.startsWith(s.defaultTextPrefix())) {
            t = s.defaultTextPrefix() + t;
        }
        return t;
    }

    private static String fixLine(String line, TutorialBookSettings s) {
        if (line == null) return s.defaultTextPrefix();
        // Unlike fixColors, this leaves a line that already starts with any § code without a
        // prefix at its start.
        String l = line.replace("§r" + s.defaultTextPrefix(), "§r").replace("§r", "§r" + s.defaultTextPrefix());
        if (!l.startsWith("§")) l = s.defaultTextPrefix() + l;
        return l;
    }

    private static List<String> wrapLinePreserveColorPrefix(String line, int maxVisible, TutorialBookSettings s) {
        if (line == null) return List.of(s.defaultTextPrefix());

        // The leading § pairs are split off and repeated at the start of every wrapped piece, so a
        // colored line stays colored on each of its lines.
        String prefix = leadingColorCodes(line);
        String content = line.substring(prefix.length());

        // If the leading codes contain no color, such as a lone §l, the default prefix is put in
        // front so every piece still starts in a color.
        if (!startsWithColor(prefix)) {
            prefix = s.defaultTextPrefix() + prefix;
        }

        if (visibleLength(content) <= maxVisible) {
            return List.of(prefix + content);
        }

        List<String> out = new ArrayList<>();
        // Splitting on single spaces turns double spaces into empty words, which are joined back
        // with a space and so keep the gap.
        String[] words = content.split(" ");
        StringBuilder cur = new StringBuilder();

        for (String w : words) {
            if (cur.length() == 0) {
                cur.append(w);
            } else {
                String test = cur + " " + w;
                if (visibleLength(test) <= maxVisible) {
                    cur.append(" ").append(w);
                } else {
                    out.add(prefix + cur);
                    cur = new StringBuilder(w);
                }
            }

            // harte Trennung für extrem lange Wörter
            while (visibleLength(cur.toString()) > maxVisible) {
                // Each cut piece holds at most maxVisible visible characters and becomes its own
                // line, while the remainder stays in cur. For example, maxVisible 5 and
                // "abcdefghijk" yields "abcde", then "fghij", and "k" carries on.
                String cut = cutVisible(cur.toString(), maxVisible);
                out.add(prefix + cut);
                cur = new StringBuilder(cur.substring(cut.length()));
            }
        }

        if (cur.length() > 0) out.add(prefix + cur);
        return out;
    }

    private static boolean startsWithColor(String prefix) {
        if (prefix == null) return false;
        // Walks the § pairs and returns true if any of them is a hex color code from 0-9 or a-f.
        // Format codes such as l are stepped over.
        for (int i = 0; i + 1 < prefix.length(); i++) {
            if (prefix.charAt(i) == '§') {
                char c = Character.toLowerCase(prefix.charAt(i + 1));
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')) return true;
                i++;
            }
        }
        return false;
    }

    private static String leadingColorCodes(String s) {
        // Takes consecutive § pairs from the start. A lone § as the last character is not
        // included.
        int i = 0;
        while (i + 1 < s.length() && s.charAt(i) == '§') i += 2;
        return s.substring(0, i);
    }

    /**
     * A § and the character after it count as zero, while a § at the very end counts as one.
     */
    private static int visibleLength(String s) {
        if (s == null) return 0;
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§' && i + 1 < s.length()) {
                i++;
                continue;
            }
            len++;
        }
        return len;
    }

    /**
     * Code pairs are copied before the limit check, so codes right after the last visible
     * character stay in the cut. For example, "ab§cd" with limit 2 gives "ab§c", and the caller's
     * substring leaves "d".
     */
    private static String cutVisible(String s, int maxVisible) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder();
        int vis = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§' && i + 1 < s.length()) {
                out.append(c).append(s.charAt(i + 1));
                i++;
                continue;
            }
            if (vis >= maxVisible) break;
            out.append(c);
            vis++;
        }
        return out.toString();
    }

    private static <T> List<T> safe(List<T> list) {
        return (list == null) ? List.of() : list;
    }

    /**
     * Trims the text and treats blank as missing. def is returned as given, which may itself be
     * null.
     */
    private static String safeStr(String s, String def) {
        if (s == null) return def;
        String t = s.trim();
        return t.isEmpty() ? def : t;
    }
}
