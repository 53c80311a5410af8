/*
 * Checks the server-side handler that SalesmanContractSignMixin calls when a book is signed. The
 * main player learns the Salesman skill and uses it to get a contract book, which is handed to a
 * second player. Signing an ordinary slot is left to vanilla, while signing the issued book binds
 * the signer, prints a message and removes the book.
 */
package com.jz.jeremistensura.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.skill.SalesmanManager;
import console.Console;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import java.nio.file.Path;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** SalesmanContractSignMixin hands a signed book to this handler; vanilla signing goes on when it returns false. */
class ContractSigningTest {
    @Test
    void signingAnIssuedContractBookBindsTheSignersSoul() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        // A second player joins to sign, so the contract is issued by one player and signed by
        // another.
        ServerPlayer signer = console.join("Signer", 0);
        SkillAPI.getSkillsFrom(console.player).learnSkill(new TensuraSkillInstance(ModSkills.SALESMAN.get()), Component.literal("Ability grant command"));
        console.run("ep 1000000");
        // Pressing the skill's first action with the EP given above puts a writable contract book
        // in the issuer's inventory.
        console.run("skill jeremis_tensura:salesman press 0");
        // Every writable book is moved into the signer's slot 0 and cleared from the issuer, so
        // only that slot holds an issued contract.
        for (int slot = 0; slot < console.player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = console.player.getInventory().getItem(slot);
            if (stack.is(Items.WRITABLE_BOOK)) {
                signer.getInventory().setItem(0, stack);
                console.player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
        // Slot 1 holds no issued contract, so the handler returns false and vanilla signing goes
        // on.
        assertFalse(SalesmanManager.handleSignedContractPacket(signer, 1), "an ordinary book is signed as usual");
        assertTrue(SalesmanManager.handleSignedContractPacket(signer, 0));
        // drain collects the messages printed so far; the signer's copy of the binding message
        // confirms whose soul was bound.
        assertTrue(console.drain().contains("(Signer) The contract disappears. Your soul belongs to your Master."));
        // The signed contract is consumed, leaving the signer's slot 0 empty.
        assertTrue(signer.getInventory().getItem(0).isEmpty());
    }
}
