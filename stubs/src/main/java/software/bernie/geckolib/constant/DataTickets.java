// Stand-in for GeckoLib's DataTickets (not served by any registry): the built-in animation-state data keys.
package software.bernie.geckolib.constant;

import net.minecraft.class_1799;

import software.bernie.geckolib.constant.dataticket.DataTicket;

public final class DataTickets {
    public static final DataTicket<class_1799> ITEMSTACK = new DataTicket<>("itemstack", class_1799.class);

    private DataTickets() {}
}
