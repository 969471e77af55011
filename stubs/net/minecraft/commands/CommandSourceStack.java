// Stand-in for the game's command source; keeps and prints replies.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import java.util.List;
import java.util.function.Supplier;

public record CommandSourceStack(MinecraftServer getServer, int level, List<Component> replies) {
    public boolean hasPermission(int required) { return level >= required; }

    /**
     * Ignores toOps; the game also tells other operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean toOps) {
        Component reply = message.get();
        replies.add(reply);
        System.out.println("reply: " + reply);
    }
}
