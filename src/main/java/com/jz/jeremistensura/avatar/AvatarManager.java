package com.jz.jeremistensura.avatar;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.server.level.ServerPlayer;

public final class AvatarManager {
    private AvatarManager() {}

    public static void onAvatarSkillForgotten(ServerPlayer player) { } // pending

    public static void createAvatar(ManasSkillInstance instance, ServerPlayer player) { } // pending

    public static void openDesignation(ServerPlayer player) { } // pending

    public static void useOrder(ManasSkillInstance instance, ServerPlayer player) { } // pending

    public static void useHarem(ManasSkillInstance instance, ServerPlayer player) { } // pending
}
