// Stand-in of the Bukkit API's CommandSender, written for TutorialBook.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
