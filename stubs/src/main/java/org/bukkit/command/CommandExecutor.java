// Stand-in of the Bukkit API's CommandExecutor, written for TutorialBook.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
