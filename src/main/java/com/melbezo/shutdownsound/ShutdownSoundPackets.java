/*
 * Builds the packet that plays the mod's shutdown sound at a position, wrapping a variable-range
 * sound event in a direct holder instead of a registry lookup.
 */
package com.melbezo.shutdownsound;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class ShutdownSoundPackets {
    public static final ResourceLocation SOUND =
            ResourceLocation.fromNamespaceAndPath("steamsteel_shutdown", "windows_xp_shutdown");

    private ShutdownSoundPackets() {}

    /**
     * Plays in the master category at volume 0.65 and pitch 1.0, with the seed supplied by the
     * caller.
     */
    public static ClientboundSoundPacket create(double x, double y, double z, long seed) {
        return new ClientboundSoundPacket(Holder.direct(SoundEvent.createVariableRangeEvent(SOUND)),
                SoundSource.MASTER, x, y, z, 0.65F, 1.0F, seed);
    }
}
