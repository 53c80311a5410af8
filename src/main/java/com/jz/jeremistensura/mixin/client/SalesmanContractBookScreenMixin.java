/*
 * Takes over a book-editing screen when the book is a soul contract and the screen is not in
 * signing mode. After init, and on every tenth value of the screen's frame counter, the page list
 * is rebuilt. The rebuild takes a fixed sentence containing the owner's profile name and a phase
 * number, passes them to SoulContractBook.animatedPageStrings, and then drops the screen's cached
 * layout. Typed characters and every key except Escape are consumed before the screen sees them.
 * Once signing starts, none of these hooks act.
 */
package com.jz.jeremistensura.mixin.client;

import com.jz.jeremistensura.skill.SoulContractBook;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The Soul Contract Book shows pages whose letters are animated over time, built from the owner's name.
 * While the book is not being signed, its pages are protected from editing.
 */
@Mixin(BookEditScreen.class)
public abstract class SalesmanContractBookScreenMixin {
    @Shadow @Final private Player owner;
    @Shadow @Final private ItemStack book;
    @Shadow @Final private List<String> pages;
    @Shadow private boolean isSigning;
    @Shadow private int frameTick;

    /**
     * Exposes the screen's private cache reset so that the replaced pages are laid out again.
     */
    @Invoker("clearDisplayCache")
    protected abstract void jeremis$clearDisplayCache();

    @Inject(method = "init", at = @At("TAIL"))
    private void jeremis$initializeContractPages(CallbackInfo ci) {
        if (SoulContractBook.isContract(this.book) && !this.isSigning) {
            // Phase 0 gives the first animation frame as soon as the screen opens.
            this.jeremis$refreshContractPages(0L);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void jeremis$animateContractLetters(CallbackInfo ci) {
        // Rebuilding only when frameTick is a multiple of 10 changes the letters every tenth tick;
        // for example, frameTick 30 yields phase 3.
        if (SoulContractBook.isContract(this.book) && !this.isSigning && this.frameTick % 10 == 0) {
            this.jeremis$refreshContractPages(this.frameTick / 10L);
        }
    }

    private void jeremis$refreshContractPages(long phase) {
        String firstPage = "I " + this.owner.getGameProfile().getName() + " agree to the terms of the contract with Wanderer2718";
        List<String> animated = SoulContractBook.animatedPageStrings(firstPage, phase);
        // The shadowed list is cleared and refilled in place, so the screen keeps its own
        // reference to it and the previous pages are discarded on each refresh.
        this.pages.clear();
        this.pages.addAll(animated);
        this.jeremis$clearDisplayCache();
    }

    @Inject(method = "charTyped", at = @At("HEAD"), cancellable = true)
    private void jeremis$lockContractCharacters(char codePoint, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        if (SoulContractBook.isContract(this.book) && !this.isSigning) {
            // Returning true marks the character as handled and cancels the original method, so
            // nothing is inserted.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void jeremis$lockContractEditingKeys(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        // Escape is let through so the screen can still be closed; every other key is swallowed.
        if (SoulContractBook.isContract(this.book) && !this.isSigning && keyCode != GLFW.GLFW_KEY_ESCAPE) {
            cir.setReturnValue(true);
        }
    }
}
