// Stand-in of the Bukkit API's Listener, written for TutorialBook.
package org.bukkit.event;

public interface Listener {
}
