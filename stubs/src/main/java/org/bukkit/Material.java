// Stand-in of the Bukkit API's Material, written for TutorialBook: only the item the plugin makes.
package org.bukkit;

public enum Material {
    WRITTEN_BOOK
}
