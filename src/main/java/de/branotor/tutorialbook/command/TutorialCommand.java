/*
 * Handles the tutorial command: a "reload" first argument, matched case-insensitively and guarded
 * by a permission, reloads the settings and rebuilds the book. Any other call from a player hands
 * out a copy of the book. Non-player senders get only an error message, and every path returns
 * true, so Bukkit never prints usage text.
 */
package de.branotor.tutorialbook.command;

import de.branotor.tutorialbook.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class TutorialCommand implements CommandExecutor {

    private final Main plugin;

    public TutorialCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The reload branch runs before the player check, so the console can also trigger it.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("tutorialbook.reload")) {
                sender.sendMessage("§cKeine Rechte.");
                return true;
            }
            plugin.loadSettingsAndRebuild();
            sender.sendMessage("§aTutorialBook neu gebaut (Config neu geladen).");
            return true;
        }

        if (sender instanceof Player p) {
            // addItem returns what did not fit, so a full inventory gets no book and no success
            // message.
            if (!p.getInventory().addItem(plugin.getBookClone()).isEmpty()) {
                p.sendMessage("§cInventar voll.");
                return true;
            }
            p.sendMessage("§aTutorialBook erhalten.");
            return true;
        }

        sender.sendMessage("Nur als Spieler nutzbar.");
        return true;
    }
}
