package de.branotor.tutorialbook.listener;

import de.branotor.tutorialbook.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class FirstJoinBookListener implements Listener {

    private final Main plugin;

    public FirstJoinBookListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        PersistentDataContainer data = p.getPersistentDataContainer();

        // The key marks a player who got the book already, so only the first join gives it.
        if (data.has(plugin.receivedKey(), PersistentDataType.BYTE)) {
            return;
        }

        // Marked only when the book fit, so a full inventory gets it at a later join.
        if (p.getInventory().addItem(plugin.getBookClone()).isEmpty()) {
            data.set(plugin.receivedKey(), PersistentDataType.BYTE, (byte) 1);
        }
    }
}
