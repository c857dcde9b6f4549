package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHookWiring;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.wathe.WatheBridge;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 入口：始终注册能力视觉与其网络包类型，仅在 wathe 宿主框架齐全时启用原版 Anshar 角色。
 */
public class AnsharEntry implements ModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("anshar");

    @Override
    public void onInitialize() {
        // The first main entrypoint: a wrong set of host mods stops the start here.
        AnsharPlatform.validateHostDependencies();
        // This runs before any early return, so the FX payload is registered even when the roles
        // stay disabled.
        AbilityVisuals.initialize();
        if (AnsharPlatform.isStarRailExpress()) {
            LOGGER.warn("StarRailExpress detected: vanilla Anshar is disabled (use the anshar-sre addon for SRE roles)");
            return;
        }
        var loader = FabricLoader.getInstance();
        // All three wathe-family mods must be loaded, otherwise no roles are registered.
        if (!loader.isModLoaded("wathe")
                || !loader.isModLoaded("harpymodloader")
                || !loader.isModLoaded("noellesroles")) {
            LOGGER.warn("wathe family not fully present: vanilla Anshar roles disabled");
            return;
        }
        // As AnsharSreMod does with SREBridge: the bridge goes in before anything registers
        // against it (WelberoRoles registers through it), the handles and shared hooks after.
        AnsharBridge.install(new WatheBridge());
        new Anshar().onInitialize();
        AnsharRolesBridge.init();
        AnsharHookWiring.installShared();
    }
}
