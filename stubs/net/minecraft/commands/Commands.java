// Stand-in for the game's command helper and command library.
package net.minecraft.commands;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public final class Commands {
    public static Literal literal(String name) { return new Literal(name, source -> true, null); }

    public record Context(CommandSourceStack getSource) {}

    public record Literal(String name, Predicate<CommandSourceStack> requires, ToIntFunction<Context> executes) {
        public Literal requires(Predicate<CommandSourceStack> test) { return new Literal(name, test, executes); }
        public Literal executes(ToIntFunction<Context> run) { return new Literal(name, requires, run); }
    }

    public static final class Dispatcher {
        private final Map<String, Literal> commands = new HashMap<>();

        public void register(Literal command) { commands.put(command.name, command); }

        public int execute(String input, CommandSourceStack source) {
            Literal command = commands.get(input);
            // An unknown name or a failed requirement gives 0 here; Brigadier's dispatcher throws
            // a syntax exception instead.
            return command != null && command.requires.test(source) ? command.executes.applyAsInt(new Context(source)) : 0;
        }
    }
}
