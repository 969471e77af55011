/*
 * Postpones a normal stop of a dedicated server that has players online by five seconds, so each
 * player hears a shutdown sound and sees a message first. The halt mixin calls deferStop, which
 * starts the shared DELAY, records pendingServer and makes the mixin cancel that halt. Each
 * post-tick event then checks the delay; once it is due, onTick clears the state and calls halt
 * again. It sets completingStop during that call so deferStop lets this halt through. onStopped
 * drops stale state, and an operator command plays the sound on its own.
 */
package com.melbezo.shutdownsound;

import com.mojang.logging.LogUtils;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod("steamsteel_shutdown")
public final class ShutdownSoundMod {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final StopDelay DELAY = new StopDelay();
    private static MinecraftServer pendingServer;
    /**
     * True only during onTick's own halt call, so deferStop returns false and that stop is not
     * deferred again.
     */
    private static boolean completingStop;

    public ShutdownSoundMod() {
        NeoForge.EVENT_BUS.addListener(ShutdownSoundMod::onTick);
        NeoForge.EVENT_BUS.addListener(ShutdownSoundMod::onStopped);
        NeoForge.EVENT_BUS.addListener(ShutdownSoundMod::onStarted);
        NeoForge.EVENT_BUS.addListener(ShutdownSoundMod::onCommands);
    }

    /**
     * Returns true when the caller must cancel the halt; with zero players, for example, eligible
     * fails and the stop proceeds at once.
     */
    public static boolean deferStop(MinecraftServer server, boolean immediate) {
        if (completingStop || !StopDelay.eligible(
                immediate,
                server.isDedicatedServer(),
                server.isSameThread(),
                server.isRunning(),
                server.getPlayerCount())) {
            return false;
        }
        // Repeated halt calls during the grace period are absorbed without replaying the sound or
        // restarting the timer.
        if (pendingServer == server && DELAY.isPending()) {
            return true;
        }
        pendingServer = server;
        DELAY.begin(System.nanoTime());
        int recipients = play(server);
        server.getPlayerList().broadcastSystemMessage(Component.translatable("message.steamsteel_shutdown.stopping"), false);
        LOGGER.info("STEAMSTEEL_SHUTDOWN_SOUND_R1: normal stop deferred 5 seconds; recipients={}", recipients);
        return true;
    }

    /**
     * Counts only packets that were sent; a failing connection is logged and the loop moves on to
     * the remaining players.
     */
    private static int play(MinecraftServer server) {
        int count = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            try {
                player.connection.send(ShutdownSoundPackets.create(player.getX(), player.getY(), player.getZ(),
                        player.getRandom().nextLong()));
                count++;
            } catch (RuntimeException e) {
                LOGGER.warn("Could not send shutdown sound to a closing connection", e);
            }
        }
        return count;
    }

    /**
     * The halt resumes on the first post-tick event at least five seconds after begin, so the real
     * wait rounds up to a tick boundary.
     */
    private static void onTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (pendingServer != server || !DELAY.isDue(System.nanoTime())) return;
        // State is cleared before halting so that a later stop starts a fresh delay.
        DELAY.reset();
        pendingServer = null;
        completingStop = true;
        try {
            LOGGER.info("STEAMSTEEL_SHUTDOWN_SOUND_R1: grace period complete; normal halt resumes");
            server.halt(false);
        } finally {
            // Cleared even if halt throws, so later stops can still be deferred.
            completingStop = false;
        }
    }

    /**
     * Covers a server that stopped by another route while a delay was pending, so its timer cannot
     * fire later.
     */
    private static void onStopped(ServerStoppedEvent event) {
        if (pendingServer == event.getServer()) {
            DELAY.reset();
            pendingServer = null;
        }
    }

    private static void onStarted(ServerStartedEvent event) {
        if (event.getServer().isDedicatedServer()) LOGGER.info("STEAMSTEEL_SHUTDOWN_SOUND_R1_ACTIVE");
    }

    /**
     * Operator-only (level 4) preview that plays the sound without stopping and returns the
     * recipient count as the command result.
     */
    private static void onCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("ssshutdownsound")
                .requires(source -> source.hasPermission(4))
                .executes(context -> {
                    int recipients = play(context.getSource().getServer());
                    context.getSource().sendSuccess(
                            () -> Component.translatable("message.steamsteel_shutdown.preview", recipients), false);
                    return recipients;
                }));
    }
}
