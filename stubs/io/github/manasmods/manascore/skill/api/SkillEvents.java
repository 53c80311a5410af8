// Stand-in (stubs/) for ManasCore's SkillEvents.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public interface SkillEvents {
    Event<UnlockSkill> UNLOCK_SKILL = EventFactory.createLoop();
    Event<ForgetSkill> FORGET_SKILL = EventFactory.createLoop();
    Event<ActivateSkill> ACTIVATE_SKILL = EventFactory.createLoop();
    Event<ToggleSkill> TOGGLE_SKILL = EventFactory.createLoop();
    Event<PreTick> SKILL_PRE_TICK = EventFactory.createLoop();
    Event<PostTick> SKILL_POST_TICK = EventFactory.createLoop();

    interface UnlockSkill { EventResult unlock(ManasSkillInstance instance, LivingEntity entity, Changeable<Component> reason); }

    interface ForgetSkill { EventResult forget(ManasSkillInstance instance, LivingEntity entity, Changeable<Component> reason); }

    interface ActivateSkill { EventResult activate(Changeable<ManasSkillInstance> instance, LivingEntity entity, int keyNumber, int mode); }

    interface ToggleSkill { EventResult toggle(Changeable<ManasSkillInstance> instance, LivingEntity entity); }

    interface PreTick { EventResult tick(ManasSkillInstance instance, LivingEntity entity); }

    interface PostTick { void tick(ManasSkillInstance instance, LivingEntity entity); }
}
