/*
 * Registers the renderers and model layer for three mod entities, then creates four ability key
 * bindings and drives them from one end-of-tick callback. On each tick the callback finds the
 * Noellesroles ability and next-ability bindings by their translation keys and clears any of its
 * own four bindings that clash with them. It then turns presses of the three jujutsu keys into
 * JujutsuAbilityC2SPacket carrying the key's array index, and presses of the mode key into
 * SpringtrapAbilityC2SPacket(2). The static modeHeld flag keeps the next-ability key's state from
 * the previous tick, so holding that key sends the Springtrap packet only on the tick it goes
 * down.
 */
package net.welbero.anshar.sre.client;

import net.welbero.anshar.AnEntities;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.client.AnsharClient;
import net.welbero.anshar.client.GamblerClient;
import net.welbero.anshar.client.renderer.AirdropEntityRenderer;
import net.welbero.anshar.client.renderer.SpringtrapThrowingAxeRenderer;
import net.welbero.anshar.client.renderer.model.AirdropEntityModel;
import net.welbero.anshar.network.JujutsuAbilityC2SPacket;
import net.welbero.anshar.network.SpringtrapAbilityC2SPacket;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_953;

/** SRE-mode client wiring: entity renderers and ability keybinds. */
public final class SreGameplayClient {
    /**
     * Holds the Noellesroles next-ability key's state as seen at the end of the previous tick.
     * Only the tick callback writes it, as its last step.
     */
    private static boolean modeHeld;

    private SreGameplayClient() {
    }

    /**
     * Each call adds another tick callback, so a second call would send every ability packet
     * twice.
     */
    public static void initialize() {
        GamblerClient.initialize();
        EntityRendererRegistry.register(AnEntities.HOMEMADE_BOMB, class_953::new);
        EntityRendererRegistry.register(AnEntities.SPRINGTRAP_THROWING_AXE, SpringtrapThrowingAxeRenderer::new);
        EntityRendererRegistry.register(AnEntities.AIRDROP, AirdropEntityRenderer::new);
        EntityModelLayerRegistry.registerModelLayer(AnsharClient.AIRDROP_MODEL_LAYER, AirdropEntityModel::getTexturedModelData);

        // Key code -1 gives the mode binding and the primary jujutsu binding no usable default
        // key. The secondary and domain bindings default to codes 72 and 74.
        class_304 mode = KeyBindingHelper.registerKeyBinding(new class_304(
                        "key.anshar.springtrap_mode", class_3675.class_307.field_1668, -1, "category.anshar.springtrap"));
        // The array order sets the index sent in JujutsuAbilityC2SPacket: 0 is primary, 1 is
        // secondary and 2 is domain. Reordering the array changes which ability the server
        // receives.
        class_304[] jujutsu = {
                KeyBindingHelper.registerKeyBinding(new class_304("key.anshar.jujutsu_primary", class_3675.class_307.field_1668, -1, "category.anshar.jujutsu")),
                KeyBindingHelper.registerKeyBinding(new class_304("key.anshar.jujutsu_secondary", class_3675.class_307.field_1668, 72, "category.anshar.jujutsu")),
                KeyBindingHelper.registerKeyBinding(new class_304("key.anshar.jujutsu_domain", class_3675.class_307.field_1668, 74, "category.anshar.jujutsu"))
        };
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            class_304 nativeAbility = null;
            class_304 nativeNext = null;
            // The scan covers every registered binding on every tick. If an id appears twice, the
            // last match wins. If Noellesroles is absent, both variables stay null.
            for (class_304 binding : client.field_1690.field_1839) {
                if (binding.method_1431().equals("key.noellesroles.ability")) {
                    nativeAbility = binding;
                }
                if (binding.method_1431().equals("key.noellesroles.next_ability")) {
                    nativeNext = binding;
                }
            }
            // Unbind our keys when they share a key with the Noellesroles ability keys.
            boolean changed = false;
            for (class_304 binding : new class_304[]{mode, jujutsu[0], jujutsu[1], jujutsu[2]}) {
                // The null checks mean nothing is cleared when neither native binding was found.
                // Bindings for which method_1415 returns true are skipped.
                if (!binding.method_1415()
                        && ((nativeAbility != null && binding.method_1435(nativeAbility))
                        || (nativeNext != null && binding.method_1435(nativeNext)))) {
                    binding.method_1422(class_3675.field_16237);
                    changed = true;
                }
            }
            // method_1426 and method_1640 run only on ticks where at least one binding was
            // cleared, not on every tick.
            if (changed) {
                class_304.method_1426();
                client.field_1690.method_1640();
            }
            for (int index = 0; index < jujutsu.length; index++) {
                // The loop runs until method_1436 returns false. Each true result that passes the
                // checks below sends its own packet, so several presses in one tick all reach the
                // server.
                while (jujutsu[index].method_1436()) {
                    // A send needs field_1724 and field_1687 present and field_1755 null. The same
                    // three checks guard both Springtrap sends below.
                    if (client.field_1724 != null && client.field_1687 != null && client.field_1755 == null) {
                        BridgeWorld game = AnsharBridge.require().world(client.field_1687);
                        // Only Gojo or Sukuna may send. canSend drops the packet when the server
                        // has not declared that channel, as on a server without this mod.
                        if ((game.isRole(client.field_1724, AnsharRolesBridge.GOJO)
                                || game.isRole(client.field_1724, AnsharRolesBridge.SUKUNA))
                                && ClientPlayNetworking.canSend(JujutsuAbilityC2SPacket.ID)) {
                            ClientPlayNetworking.send(new JujutsuAbilityC2SPacket(index));
                        }
                    }
                }
            }
            // The dedicated mode key sends the same argument, 2, as the next-ability edge below,
            // so either key triggers the same Springtrap action.
            while (mode.method_1436()) {
                if (client.field_1724 != null && client.field_1687 != null && client.field_1755 == null
                        && AnsharBridge.require().world(client.field_1687).isRole(client.field_1724, AnsharRolesBridge.SPRINGTRAP)
                        && ClientPlayNetworking.canSend(SpringtrapAbilityC2SPacket.ID)) {
                    ClientPlayNetworking.send(new SpringtrapAbilityC2SPacket(2));
                }
            }
            // A press counts only when nextHeld is true and modeHeld is false. Example: with the
            // key held over ticks 1 to 3, tick 1 sends, ticks 2 and 3 see modeHeld true and send
            // nothing, and release on tick 4 resets the flag.
            boolean nextHeld = nativeNext != null && nativeNext.method_1434();
            if (nextHeld && !modeHeld && client.field_1724 != null && client.field_1687 != null && client.field_1755 == null
                    && AnsharBridge.require().world(client.field_1687).isRole(client.field_1724, AnsharRolesBridge.SPRINGTRAP)
                    && ClientPlayNetworking.canSend(SpringtrapAbilityC2SPacket.ID)) {
                ClientPlayNetworking.send(new SpringtrapAbilityC2SPacket(2));
            }
            // The flag is updated on every tick, even when the checks failed. A key held while a
            // screen was open therefore does not fire once the screen closes.
            modeHeld = nextHeld;
        });
    }
}
