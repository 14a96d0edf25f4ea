// Stand-in of the Bukkit API's PersistentDataHolder, written for TutorialBook.
package org.bukkit.persistence;

public interface PersistentDataHolder {

    PersistentDataContainer getPersistentDataContainer();
}
