// Stand-in of the progressionAPI plugin's TutorialEntry, written for TutorialBook.
package de.branotor.progressionapi.tutorial;

import java.util.List;

public class TutorialEntry {

    private final String category;
    private final String title;
    private final List<String> lines;

    public TutorialEntry(String category, String title, List<String> lines) {
        this.category = category;
        this.title = title;
        this.lines = lines;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getLines() {
        return lines;
    }
}
