// Stand-in of the Bukkit API's Plugin, written for TutorialBook.
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    void onEnable();

    void onDisable();
}
