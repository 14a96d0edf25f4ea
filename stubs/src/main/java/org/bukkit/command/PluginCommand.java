// Stand-in of the Bukkit API's PluginCommand, written for TutorialBook: a command declared in
// plugin.yml, run through the executor its plugin sets.
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String usage, Plugin owner) {
        super(usage);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** False when nothing can run it; an executor that returns false gets the usage text sent. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor == null || !Bukkit.getPluginManager().isPluginEnabled(owner)) return false;
        if (!executor.onCommand(sender, this, label, args) && !getUsage().isEmpty()) {
            sender.sendMessage(getUsage().replace("<command>", label));
        }
        return true;
    }
}
