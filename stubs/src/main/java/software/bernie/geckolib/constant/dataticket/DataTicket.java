// Stand-in for GeckoLib's DataTicket (not served by any registry): a typed key for extra animation-state data.
package software.bernie.geckolib.constant.dataticket;

public record DataTicket<D>(String id, Class<? extends D> objectType) {}
