/*
 * Client entry point for the presentation layer. onInitializeClient starts each presentation
 * subsystem and forwards ItemUseAnimationS2CPacket actions to SpringtrapModelRenderer for the
 * matching player. It also registers the client-side ansharpresentation command, whose reload and
 * status branches both report PhotonFxClient.status() back to the sender.
 */
package net.welbero.anshar.client.presentation;

import net.welbero.anshar.client.IdentityScreen;
import net.welbero.anshar.client.MirrorRenderer;
import net.welbero.anshar.client.RemBondHud;
import net.welbero.anshar.client.RoleEventMusicClient;
import net.welbero.anshar.client.SkillCooldownHud;
import net.welbero.anshar.client.SubaruInventoryPanel;
import net.welbero.anshar.client.jack.JackOBonnieClient;
import net.welbero.anshar.client.springtrap.SpringtrapModelRenderer;
import net.welbero.anshar.client.springtrap.SpringtrapPresentationClient;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.network.ItemUseAnimationS2CPacket;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_742;

public final class AnsharPresentationClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        AbilityFxClient.initialize();
        PhotonFxClient.initialize();
        RoundAnnouncementClient.initialize();
        JackOBonnieClient.initialize();
        SpringtrapPresentationClient.initialize();
        GamblerPresentationClient.initialize();
        SkillCooldownHud.initialize();
        SubaruInventoryPanel.initialize();
        IdentityScreen.initialize();
        RoleEventMusicClient.initialize();
        MirrorRenderer.initialize();
        RemBondHud.initialize();
        // Work is handed to context.client().execute, so the entity lookup and the renderer call
        // run on the client's own thread rather than the network thread.
        ClientPlayNetworking.registerGlobalReceiver(ItemUseAnimationS2CPacket.ID,
            (payload, context) -> context.client().execute(() -> {
                // A packet that arrives while field_1687 is null is dropped.
                if (context.client().field_1687 == null) return;
                var player = context.client().field_1687.method_18470(payload.player());
                // Only class_742 instances reach the renderer; a missing entity or any other type
                // is ignored.
                if (player instanceof class_742 ptPlayer) {
                    SpringtrapModelRenderer.INSTANCE.onAction(ptPlayer, payload.action(), payload.hand());
                }
            }));
        // Both subcommands exist only on the client. reload changes state, while status only reads
        // PhotonFxClient.status() and SpringtrapModelRenderer.canRender() to build its message.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
            ClientCommandManager.literal("ansharpresentation")
                .then(ClientCommandManager.literal("reload").executes(context -> {
                    // The config is reloaded before the renderer and Photon state are cleared, and
                    // status() is read only after clearing, so the feedback shows the state after
                    // the reload.
                    AnsharConfig.load();
                    SpringtrapModelRenderer.INSTANCE.clear();
                    PhotonFxClient.clear();
                    ((FabricClientCommandSource) context.getSource())
                        .sendFeedback(class_2561.method_43470("Anshar 表现设置已重载；" + PhotonFxClient.status()));
                    // Returning 1 reports a single success to Brigadier.
                    return 1;
                }))
                .then(ClientCommandManager.literal("status").executes(context -> {
                    ((FabricClientCommandSource) context.getSource())
                        .sendFeedback(class_2561.method_43470("第一人称：主动技能手势；" + PhotonFxClient.status()
                            + "；弹簧陷阱第三人称模型："
                            + (SpringtrapModelRenderer.canRender() ? "可用" : "回退原版")
                            + "；非空主副手：消防斧外观"));
                    return 1;
                }))
        ));
    }
}
