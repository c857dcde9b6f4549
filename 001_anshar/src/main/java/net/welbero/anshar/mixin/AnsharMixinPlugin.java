/*
 * Decides for each mixin whether sponge-mixin applies it, based on whether StarRailExpress is
 * detected, whether the anshar_sre mod is loaded, and, for two mixins, whether their target class
 * file can be found. Both flags are read once, when the class initialises, and kept in static
 * finals, so they reflect the loader state at that moment. Under StarRailExpress, only the Sre and
 * mixin.client prefixed names are kept, plus the names in SRE_SHARED_MIXINS when anshar_sre is
 * also loaded. Without StarRailExpress, every other mixin applies except the two target-checked
 * ones when their target is missing. The remaining hooks do nothing or return null.
 */
package net.welbero.anshar.mixin;

import java.util.List;
import java.util.Set;

import net.welbero.anshar.AnsharPlatform;
import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class AnsharMixinPlugin implements IMixinConfigPlugin {
	private static final boolean SRE_PRESENT = AnsharPlatform.isStarRailExpress();
	private static final boolean SRE_ADDON_PRESENT = FabricLoader.getInstance().isModLoaded("anshar_sre");
	/**
	 * Entries must equal the fully qualified mixin class names exactly. Set.of throws on a
	 * duplicate element, so listing a name twice makes class initialisation fail.
	 */
	private static final Set<String> SRE_SHARED_MIXINS = Set.of(
		"net.welbero.anshar.mixin.SchemerWritingMixin",
		"net.welbero.anshar.client.mixin.render.SchemerEyesGlowMixin",
		"net.welbero.anshar.client.mixin.render.SchemerEyesLabelMixin",
		"net.welbero.anshar.client.mixin.hand.MirrorScytheFirstPersonMixin",
		"net.welbero.anshar.mixin.DealerEntityMixin",
		"net.welbero.anshar.mixin.DealerCommandMixin",
		"net.welbero.anshar.mixin.DealerLivingMixin",
		"net.welbero.anshar.mixin.DealerProjectileMixin",
		"net.welbero.anshar.mixin.DealerPopulationMixin",
		"net.welbero.anshar.mixin.TridentMixin",
		"net.welbero.anshar.client.mixin.JackOBonnieModelMixin",
		"net.welbero.anshar.client.mixin.JackOBonnieHeldItemMixin",
		"net.welbero.anshar.mixin.Scp049ShieldMixin",
		"net.welbero.anshar.mixin.JujutsuEntityMixin",
		"net.welbero.anshar.mixin.JujutsuLivingEntityMixin",
		"net.welbero.anshar.mixin.JujutsuNetworkHandlerMixin",
		"net.welbero.anshar.mixin.JujutsuDamageMixin",
		"net.welbero.anshar.mixin.RegulusEntityMixin",
		"net.welbero.anshar.mixin.RegulusLivingEntityMixin",
		"net.welbero.anshar.mixin.RegulusNetworkHandlerMixin",
		"net.welbero.anshar.mixin.RegulusServerPlayerMixin",
		"net.welbero.anshar.mixin.GamblerDamageMixin",
		"net.welbero.anshar.mixin.GamblerPlayerMixin",
		"net.welbero.anshar.mixin.GamblerNetworkHandlerMixin",
		"net.welbero.anshar.mixin.GamblerItemEntityMixin",
		"net.welbero.anshar.client.mixin.render.GamblerVisibilityMixin",
		"net.welbero.anshar.client.mixin.render.GamblerGunPoseMixin",
		"net.welbero.anshar.client.mixin.render.GamblerEntityVisibilityMixin",
		"net.welbero.anshar.client.mixin.render.GamblerRenderDispatcherMixin",
		"net.welbero.anshar.mixin.MessageCommandMixin",
		"net.welbero.anshar.mixin.LawlietStatusEffectMixin",
		"net.welbero.anshar.mixin.LivingEntityConsumeMixin",
		"net.welbero.anshar.mixin.ServerPlayNetworkHandlerAccessor",
		"net.welbero.anshar.mixin.SpringtrapFootstepMixin",
		"net.welbero.anshar.mixin.SpringtrapSpeedMixin",
		"net.welbero.anshar.mixin.ClientInteractionManagerGuardMixin",
		"net.welbero.anshar.client.mixin.audio.SoundManagerAccessor",
		"net.welbero.anshar.client.mixin.audio.SoundSystemAccessor",
		"net.welbero.anshar.client.mixin.render.FatedGlowMixin",
		"net.welbero.anshar.client.mixin.input.RegulusKeyboardInputMixin",
		"net.welbero.anshar.client.mixin.input.MinecraftClientInputMixin"
	);

	@Override
	public void onLoad(String mixinPackage) {
		// The host check runs in AnsharEntry: sponge-mixin only logs a throw from here and drops
		// the config.
	}

	@Override
	public String getRefMapperConfig() {
		// Null means the plugin supplies no refmap of its own, so the config's own refmap setting
		// is used.
		return null;
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		// GunUseMixin and KnifeUseMixin are skipped when their target's class file cannot be found
		// on this plugin's class loader. Looking up the resource tests for the class without
		// loading it: for example, target a.b.C is looked up as a/b/C.class.
		if ((mixinClassName.equals("net.welbero.anshar.mixin.GunUseMixin")
			|| mixinClassName.equals("net.welbero.anshar.mixin.KnifeUseMixin"))
			&& AnsharMixinPlugin.class.getClassLoader().getResource(targetClassName.replace('.', '/') + ".class") == null) {
			return false;
		}
		// The sre addon's own mixins (anshar_sre.mixins.json) apply only under StarRailExpress.
		if (mixinClassName.startsWith("net.welbero.anshar.mixin.Sre") || mixinClassName.startsWith("net.welbero.anshar.mixin.client.")) {
			return SRE_PRESENT;
		}
		// Without StarRailExpress this returns true. With StarRailExpress it returns true only
		// when anshar_sre is loaded and the name is in SRE_SHARED_MIXINS. With StarRailExpress but
		// without the addon it returns false.
		return !SRE_PRESENT || (SRE_ADDON_PRESENT && SRE_SHARED_MIXINS.contains(mixinClassName));
	}

	@Override
	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
	}

	@Override
	public List<String> getMixins() {
		// Null adds no mixins beyond those listed in the config.
		return null;
	}

	@Override
	public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}

	@Override
	public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}
}
