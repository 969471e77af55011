// Stand-in for the loader's event; carries a new command dispatcher.
package net.neoforged.neoforge.event;

import net.minecraft.commands.Commands;
import net.neoforged.bus.api.Event;

public final class RegisterCommandsEvent extends Event {
    private final Commands.Dispatcher dispatcher = new Commands.Dispatcher();

    public Commands.Dispatcher getDispatcher() { return dispatcher; }
}
