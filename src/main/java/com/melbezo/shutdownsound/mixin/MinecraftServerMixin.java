/*
 * Hooks the start of MinecraftServer.halt(boolean) and cancels the call whenever
 * ShutdownSoundMod.deferStop claims the stop.
 */
package com.melbezo.shutdownsound.mixin;

import com.melbezo.shutdownsound.ShutdownSoundMod;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {
    @Inject(method = "halt(Z)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void steamsteelShutdown$beforeNormalStop(boolean force, CallbackInfo callback) {
        // The force flag becomes deferStop's immediate argument, so forced halts are never
        // deferred; require = 1 makes a missing target an error.
        if (ShutdownSoundMod.deferStop((MinecraftServer) (Object) this, force)) callback.cancel();
    }
}
