/*
 * Intercepts the server's handling of a book-signing packet and first offers it to
 * SalesmanManager; when that claims it, vanilla signing of the book in that slot does not happen.
 */
package com.jz.jeremistensura.mixin;

import com.jz.jeremistensura.skill.SalesmanManager;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.FilteredText;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Signing an issued Salesman contract book binds the signer's soul instead of writing a book. */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class SalesmanContractSignMixin {
    /**
     * Shadow of the packet listener's own player field, the player who sent the sign packet.
     */
    @Shadow
    public ServerPlayer player;

    @Inject(method = "signBook", at = @At("HEAD"), cancellable = true)
    private void salesman$signContract(FilteredText title, List<FilteredText> pages, int slot, CallbackInfo ci) {
        // A true result means the contract was handled, so cancelling skips vanilla signing; false
        // lets signBook run unchanged with the given title and pages.
        if (SalesmanManager.handleSignedContractPacket(player, slot)) ci.cancel();
    }
}
