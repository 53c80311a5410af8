// Stand-in (stubs/) for GeckoLib's DataTickets.
package software.bernie.geckolib.constant;

import net.minecraft.world.item.ItemDisplayContext;

public final class DataTickets {
    /**
     * Only this ticket is defined here; GeckoLib's DataTickets has many more.
     */
    public static final DataTicket<ItemDisplayContext> ITEM_RENDER_PERSPECTIVE = new DataTicket<>("item_render_perspective");

    private DataTickets() {
    }
}
