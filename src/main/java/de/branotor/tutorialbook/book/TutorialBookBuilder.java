/*
 * Builds a written book from the entries of every registered tutorial provider, with no filtering,
 * colors or page limit. Entries are first grouped by category, ignoring case. The first page then
 * lists the provider count and each category with its entry count. After that, each entry gets one
 * page holding its category, title and lines, with no splitting of long text.
 */
package de.branotor.tutorialbook.book;

import de.branotor.progressionapi.tutorial.TutorialEntry;
import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressionapi.tutorial.TutorialProviders;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public final class TutorialBookBuilder {
	
    private TutorialBookBuilder() {
    }

    public static ItemStack build() {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();

        meta.setTitle("Tutorial");
        meta.setAuthor("TutorialBook");

        List<TutorialProvider> providers = TutorialProviders.getAll();

        // Entries nach Kategorie gruppieren
        Map<String, List<TutorialEntry>> byCat = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        // The TreeMap iterates categories alphabetically, ignoring case. Names that differ only in
        // case merge under the first spelling seen, so "Basics" followed by "basics" both land in
        // "Basics".
        for (TutorialProvider prov : providers) {
            for (TutorialEntry e : prov.getEntries()) {
                byCat.computeIfAbsent(e.getCategory(), k -> new ArrayList<>()).add(e);
            }
        }

        List<String> pages = new ArrayList<>();

        // Seite 1: Index
        StringBuilder toc = new StringBuilder();
        toc.append("TutorialBook\n\n");
        // This counts every provider, including those that contributed no entries.
        toc.append("Provider: ").append(providers.size()).append("\n\n");
        for (String cat : byCat.keySet()) {
            toc.append("- ").append(cat).append(" (").append(byCat.get(cat).size()).append(")\n");
        }
        pages.add(toc.toString());

        // Inhaltsseiten: Kategorie + Titel + Text
        for (Map.Entry<String, List<TutorialEntry>> catEntry : byCat.entrySet()) {
            // Each page header uses the group key, so an entry filed as "basics" shows "Basics" if
            // that spelling was seen first.
            String cat = catEntry.getKey();
            List<TutorialEntry> entries = catEntry.getValue();
            // Sorts the grouped list in place by title, case-insensitive, with missing titles first.
            entries.sort(Comparator.comparing(TutorialEntry::getTitle, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));

            for (TutorialEntry e : entries) {

                StringBuilder sb = new StringBuilder();
                sb.append(cat).append("\n");
                sb.append(e.getTitle()).append("\n\n");

                for (String line : e.getLines()) {
                    sb.append(line).append("\n");
                }

                pages.add(sb.toString());
            }
        }

        // With no providers or no entries, the book holds only the index page.
        meta.setPages(pages);
        book.setItemMeta(meta);

        return book;
    }
}
