/*
 * Forces a static boolean HUD field in ProjectJJK to true every tick while the linked fated
 * showdown is active and the local player is its Gojo or Sukuna. It saves the field's previous
 * value on the first forced tick and writes it back once that stops or on disconnect. The field is
 * looked up by reflection only once; a failed lookup is warned about once and then makes every
 * later tick a no-op. Errors in a tick are logged at debug and never escape the tick hook.
 */
package net.welbero.anshar.client;

import java.lang.reflect.Field;
import java.util.UUID;

import net.welbero.anshar.Anshar;
import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ProjectJjkClientBridge {
    private static final String CLIENT_DATA_CLASS = "net.hadences.client.ClientData";
    private static final String HUD_FIELD = "isUsingAbilityHud";

    private static boolean initialized;
    private static boolean hudForced;
    /**
     * Boxed so that null can mean no saved value. restoreHud treats null as false.
     */
    private static Boolean previousHudState;
    /**
     * Set even when the lookup fails, so a missing class or field is not searched for again each
     * tick.
     */
    private static boolean lookupAttempted;
    private static Field hudField;
    private static boolean lookupWarningLogged;

    private ProjectJjkClientBridge() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        ClientTickEvents.END_CLIENT_TICK.register(ProjectJjkClientBridge::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    private static void tick(class_310 client) {
        try {
            if (shouldForceHud(client)) {
                forceHud();
            } else {
                restoreHud();
            }
        } catch (Throwable throwable) {
            Anshar.LOGGER.debug("ProjectJJK HUD synchronization failed", throwable);
        }
    }

    private static boolean shouldForceHud(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null
                || !FabricLoader.getInstance().isModLoaded("projectjjk")) {
            return false;
        }
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(client.field_1687);
        if (!state.isJjkLinkageActive()) {
            return false;
        }
        UUID playerId = client.field_1724.method_5667();
        // If getGojo or getSukuna returns null, equals gives false for it.
        return playerId.equals(state.getGojo()) || playerId.equals(state.getSukuna());
    }

    private static void forceHud() {
        Field field = resolveHudField();
        if (field == null) {
            return;
        }
        // The value is saved only on the first forced tick, so later forced writes of true don't
        // overwrite it.
        if (!hudForced) {
            previousHudState = readHud(field);
            hudForced = true;
        }
        // Written again every tick, so the field stays true even if the other mod resets it.
        writeHud(field, true);
    }

    private static void restoreHud() {
        if (!hudForced) {
            return;
        }
        Field field = resolveHudField();
        if (field != null) {
            writeHud(field, previousHudState != null && previousHudState);
        }
        hudForced = false;
        previousHudState = null;
    }

    private static Field resolveHudField() {
        if (lookupAttempted) {
            return hudField;
        }
        lookupAttempted = true;
        try {
            // Passing false skips the class's static initialization during lookup.
            Class<?> clientData = Class.forName(CLIENT_DATA_CLASS, false,
                    ProjectJjkClientBridge.class.getClassLoader());
            Field field = clientData.getDeclaredField(HUD_FIELD);
            field.setAccessible(true);
            hudField = field;
        } catch (Throwable throwable) {
            if (!lookupWarningLogged) {
                lookupWarningLogged = true;
                Anshar.LOGGER.warn("ProjectJJK ability HUD field is unavailable; leaving its UI state unchanged",
                        throwable);
            }
        }
        return hudField;
    }

    private static boolean readHud(Field field) {
        try {
            // The null receiver reads the static field. Any read error counts as false.
            return field.getBoolean(null);
        } catch (Throwable throwable) {
            return false;
        }
    }

    private static void writeHud(Field field, boolean value) {
        try {
            field.setBoolean(null, value);
        } catch (Throwable throwable) {
            Anshar.LOGGER.debug("Could not update ProjectJJK ability HUD state", throwable);
        }
    }

    public static void reset() {
        restoreHud();
    }
}
