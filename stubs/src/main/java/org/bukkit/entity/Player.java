// Stand-in of the Bukkit API's Player, written for TutorialBook; the stand-in server implements it.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataHolder;

public interface Player extends CommandSender, PersistentDataHolder {

    PlayerInventory getInventory();
}
