// Stand-in for the game's server; main plays the host and the loader.
package net.minecraft.server;

import com.melbezo.shutdownsound.ShutdownSoundMod;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(new ArrayList<>());
    private final Thread serverThread = Thread.currentThread();
    private boolean running = true;

    public MinecraftServer(int players) {
        for (int i = 1; i <= players; i++) playerList.getPlayers().add(new ServerPlayer(i));
    }

    /**
     * Fixed true here; in the game an integrated server answers false.
     */
    public boolean isDedicatedServer() { return true; }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }
    public boolean isRunning() { return running; }
    public int getPlayerCount() { return playerList.getPlayers().size(); }
    public PlayerList getPlayerList() { return playerList; }

    /**
     * The game's halt clears running and, when its argument is true, also joins the server thread;
     * this one only clears running, and only when deferStop returns false.
     */
    public void halt(boolean force) {
        // The loader weaves this call in from MinecraftServerMixin.
        if (ShutdownSoundMod.deferStop(this, force)) return;
        running = false;
    }

    public static void main(String[] args) throws Exception {
        new ShutdownSoundMod();
        MinecraftServer server = new MinecraftServer(Integer.parseInt(args[0]));
        Commands.Dispatcher dispatcher = NeoForge.EVENT_BUS.post(new RegisterCommandsEvent()).getDispatcher();
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        while (server.isRunning()) {
            String line = console.ready() ? console.readLine().trim() : "";
            if (line.isEmpty()) NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            else if (line.equals("stop")) server.halt(false);
            else dispatcher.execute(line, new CommandSourceStack(server, 4, new ArrayList<>()));
            Thread.sleep(50);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    public record PlayerList(List<ServerPlayer> getPlayers) {
        public void broadcastSystemMessage(Component message, boolean overlay) { getPlayers.forEach(player -> player.connection.send(message)); }
    }
}
