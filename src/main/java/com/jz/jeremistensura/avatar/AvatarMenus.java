/*
 * Turns a list-menu action back into a designation; only the exact three-part form
 * avatar|designate|<uuid> is handled, and anything else returns false without closing the screen.
 */
package com.jz.jeremistensura.avatar;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The AVATAR menu: {@code avatar|designate|<avatar uuid>}. */
public final class AvatarMenus {
    private AvatarMenus() {}

    public static boolean handle(ServerPlayer player, String action) {
        String[] p = action.split("\\|");
        if (p.length != 3 || !p[0].equals("avatar") || !p[1].equals("designate")) return false;
        player.closeContainer();
        return AvatarManager.designate(player, UUID.fromString(p[2]));
    }
}
