/*
 * Reads two static fields from Wathe classes by reflection, ITEM_COOLDOWNS and BAT, and returns
 * them untyped. A missing class or field reaches the caller as the thrown exception.
 */
package net.welbero.anshar;

public final class SpringtrapWatheFacade {
    private SpringtrapWatheFacade() {}

    public static Object itemCooldownTable() throws Exception {
        Class<?> gameConstants = Class.forName("dev.doctor4t.wathe.game.GameConstants");
        return gameConstants.getField("ITEM_COOLDOWNS").get(null);
    }

    public static Object batItem() throws Exception {
        Class<?> watheItems = Class.forName("dev.doctor4t.wathe.index.WatheItems");
        return watheItems.getField("BAT").get(null);
    }
}
