// Stand-in (stubs/) for Tensura's skill creation menu: one button per skill that may be created.
package io.github.manasmods.tensura.menu;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class SkillCreationMenu extends AbstractContainerMenu {
    private final IAbilityCreator creator;
    private final ManasSkillInstance instance;
    private final int mode;
    private final List<ResourceLocation> choices;

    public SkillCreationMenu(int id, IAbilityCreator creator, ManasSkillInstance instance, int mode, List<ResourceLocation> choices) {
        super(null, id);
        this.creator = creator;
        this.instance = instance;
        this.mode = mode;
        this.choices = List.copyOf(choices);
    }

    public List<ResourceLocation> choices() { return choices; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= choices.size() || !(player instanceof ServerPlayer serverPlayer)) return false;
        ManasSkill skill = SkillAPI.getSkillRegistry().get(choices.get(id));
        if (skill == null || SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent() && !creator.allowToCreateDuplicateAbility(instance, player, skill)) return false;
        ManasSkillInstance created = skill.createDefaultInstance();
        if (!SkillHelper.learnSkill(player, created, creator.getCreatedSkillTimer(instance, player), Component.literal("Skill creation"))) return false;
        creator.onCreateAbility(instance, player, created);
        creator.onGainingCreatingMastery(instance, player);
        int cooldown = creator.getCreationCooldown(instance, player);
        if (cooldown > 0) instance.setCoolDown(cooldown, mode);
        serverPlayer.closeContainer();
        return true;
    }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return true; }

    public record Provider(IAbilityCreator creator, ManasSkillInstance instance, int mode, List<ResourceLocation> choices) implements MenuProvider {
        @Override public Component getDisplayName() { return Component.literal("Skill Creation"); }
        @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new SkillCreationMenu(id, creator, instance, mode, choices); }
    }
}
