/*
 * Drives the shutdown-sound mod through the stub server and the shared NeoForge bus, then reads
 * back what each player's stub connection recorded. The static block builds the mod once, and
 * COMMANDS posts one registration event whose dispatcher the preview test reuses. The other tests
 * call halt and post tick and stopped events themselves, and the last checks StopDelay directly.
 */
package com.melbezo.shutdownsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

class ShutdownSoundModTest {
    static {
        // Static initializers run in text order, so this runs before COMMANDS and whatever the
        // constructor puts on the bus is there when that event is posted.
        new ShutdownSoundMod();
    }

    private static final RegisterCommandsEvent COMMANDS = NeoForge.EVENT_BUS.post(new RegisterCommandsEvent());

    @Test
    void normalStopPlaysSoundThenHaltsAfterFiveSeconds() throws InterruptedException {
        MinecraftServer server = new MinecraftServer(2);
        server.halt(false);
        // The repeated request must add nothing: each player still holds exactly one sound packet
        // and one stopping message.
        server.halt(false);
        server.getPlayerList().getPlayers().forEach(player -> {
            ClientboundSoundPacket sound = (ClientboundSoundPacket) player.connection.sent.get(0);
            assertEquals(List.of(player.getX(), player.getY(), player.getZ()), List.of(sound.x(), sound.y(), sound.z()));
            assertEquals(List.of(sound, Component.translatable("message.steamsteel_shutdown.stopping")), player.connection.sent);
        });
        // A tick right after the request must leave the server running; only a tick after the
        // five-second wait stops it.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        assertTrue(server.isRunning());
        Thread.sleep(5_000);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        assertFalse(server.isRunning());
    }

    @Test
    void previewAnswersLevelFourOperatorsOnly() {
        MinecraftServer server = new MinecraftServer(2);
        CommandSourceStack operator = new CommandSourceStack(server, 4, new ArrayList<>());
        // A level-2 source fails the requirement, which the stub dispatcher reports as 0, so its
        // null reply list is never reached.
        assertEquals(0, COMMANDS.getDispatcher().execute("ssshutdownsound", new CommandSourceStack(server, 2, null)));
        assertEquals(2, COMMANDS.getDispatcher().execute("ssshutdownsound", operator));
        assertEquals(List.of(Component.translatable("message.steamsteel_shutdown.preview", 2)), operator.replies());
    }

    @Test
    void forcedStopHaltsAtOnceAndAStoppedServerDefersAfresh() {
        MinecraftServer forced = new MinecraftServer(1), server = new MinecraftServer(1);
        forced.halt(true);
        assertFalse(forced.isRunning());
        server.halt(false);
        // Each server has one player; the stopped event must clear the pending stop so the next
        // halt sends again, two items per halt and four in all.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        server.halt(false);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        assertEquals(4, server.getPlayerList().getPlayers().get(0).connection.sent.size());
    }

    @Test
    void stopDelayNeedsEveryConditionAndKeepsItsStartAcrossNanoTimeWrap() {
        assertFalse(StopDelay.eligible(false, false, true, true, 1) || StopDelay.eligible(false, true, false, true, 1)
                || StopDelay.eligible(false, true, true, false, 1) || StopDelay.eligible(false, true, true, true, 0));
        StopDelay delay = new StopDelay();
        // Starting 1,000 ns below Long.MAX_VALUE makes start + DELAY_NANOS overflow to a negative
        // long, which must still count as due.
        long start = Long.MAX_VALUE - 1_000;
        delay.begin(start);
        // If this second begin moved the start, the check at start + DELAY_NANOS would fall 1,000
        // ns short and fail.
        delay.begin(start + 1_000);
        assertFalse(delay.isDue(start + 1_000));
        assertTrue(delay.isDue(start + StopDelay.DELAY_NANOS));
        delay.reset();
        assertFalse(delay.isDue(start + StopDelay.DELAY_NANOS));
    }
}
