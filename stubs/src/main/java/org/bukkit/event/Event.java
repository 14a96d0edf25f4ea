// Stand-in of the Bukkit API's Event, written for TutorialBook.
package org.bukkit.event;

public abstract class Event {
}
