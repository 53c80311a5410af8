// Stand-in (stubs/) for Tensura's skill events.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.world.entity.LivingEntity;

public interface TensuraSkillEvents {
    Event<SkillPlunder> SKILL_PLUNDER = EventFactory.createLoop();

    interface SkillPlunder { EventResult plunder(LivingEntity victim, LivingEntity plunderer, boolean steal, Changeable<ManasSkill> skill); }
}
