/*
 * Draws a GeckoLib model for players who hold the "the_entity" role and are transformed during an
 * active game, and keeps that model's animation, mist particles and chase sound in step with each
 * player. initialize registers a reload listener, an after-entities render pass and an end-of-tick
 * task. The tick task creates, refreshes and prunes one Actor per visible player UUID and one
 * ChaseSound each, and spawns mist within a small per-tick budget. draw renders a live player's
 * model, while renderDeaths renders eliminated players at their frozen position for 24 ticks; both
 * hand the chosen Actor to GeckoLib through the current field, which getAnimatable returns. Any
 * render error sets a shared failed flag that silences both render paths until a reload or until
 * the client has no world.
 */
package net.welbero.anshar.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.welbero.anshar.IdentityItems;
import net.welbero.anshar.IdentityService;
import net.welbero.anshar.JackOBonnieService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.client.presentation.PhotonFxClient;
import net.welbero.anshar.compat.WatheExtendedCompat;
import net.welbero.anshar.component.MirrorFormComponent;
import net.welbero.anshar.visual.FxPhase;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4066;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_761;
import net.minecraft.class_7833;

import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.Color;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Singleton renderer whose animatable is chosen per call: draw and renderDeaths set current before
 * defaultRender and clear it in finally, so getAnimatable returns a value only while one of them
 * is rendering.
 */
public final class MirrorRenderer extends GeoObjectRenderer<MirrorRenderer.Actor> {

    public static final MirrorRenderer INSTANCE = new MirrorRenderer();
    /**
     * Uniform scale applied after translation and rotation in both draw and renderDeaths.
     */
    private static final float MODEL_SCALE = 1.1686F;
    /**
     * One Actor per player UUID, holding that player's animation cache; entries are replaced when
     * the player object changes or a dying entry is revisited, and pruned every client tick.
     */
    private final Map<UUID, Actor> actors = new HashMap<>();
    /**
     * At most one chase sound per player UUID; removing an entry also stops the sound through the
     * client's sound manager.
     */
    private final Map<UUID, ChaseSound> sounds = new HashMap<>();
    private Actor current;
    /**
     * Set by any RuntimeException while rendering; draw and renderDeaths do nothing while it
     * holds, and only a reload or a null world clears it.
     */
    private boolean failed;
    /**
     * Guards initialize so the listeners are registered once.
     */
    private boolean initialized;
    /**
     * Clip names read lazily from the animation file; null means not yet read, and a reload resets
     * it to null.
     */
    private Set<String> animationNames;

    private MirrorRenderer() {
        super(new Model());
        addRenderLayer(new MirrorDaggerLayer(this));
    }

    /**
     * Gate for drawing, mist and chase sound: the role must be "the_entity", the form transformed,
     * the bridge status ACTIVE, the player alive and in survival, method_7325 false and
     * JackOBonnieService must allow it.
     */
    public static boolean visible(class_742 player) {
        return IdentityService.isRole(player, "the_entity") && MirrorFormComponent.KEY.get(player).transformed
                && AnsharBridge.require().world(player.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE
                && AnsharBridge.require().isPlayerAliveAndSurvival(player) && !player.method_7325() && JackOBonnieService.visible(player);
    }

    /**
     * Registers the reload listener, the death render pass and the tick upkeep; repeated calls
     * return early.
     */
    public static void initialize() {
        if (INSTANCE.initialized) {
            return;
        }
        INSTANCE.initialized = true;
        MirrorScytheRenderer.initialize();
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            public class_2960 getFabricId() {
                return AnsharIds.id("mirror_entity");
            }

            // Clearing failure, clip names and all actors makes models and clip choices rebuild
            // from the newly loaded resources.
            public void method_14491(class_3300 manager) {
                INSTANCE.failed = false;
                INSTANCE.animationNames = null;
                INSTANCE.actors.clear();
            }
        });
        WorldRenderEvents.AFTER_ENTITIES.register(INSTANCE::renderDeaths);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Actors are dropped when their player has left the client's world or was removed, or
            // when there is no world.
            INSTANCE.actors.entrySet().removeIf(entry -> {
                Actor actor = entry.getValue();
                if (actor.player.method_37908() != client.field_1687 || actor.player.method_31481() || client.field_1687 == null) {
                    return true;
                }
                long now = client.field_1687.method_8510();
                // A dying actor lives 24 ticks from deathAt, e.g. eliminated at tick 1000 it is
                // removed at 1024, or sooner once the game leaves ACTIVE.
                if (actor.deathAt >= 0) {
                    return now - actor.deathAt >= 24 || !gameActive(actor.player);
                }
                // Visible actors refresh position and yaw so a later death clip plays where the
                // player was last seen.
                if (visible(actor.player)) {
                    actor.rememberPosition();
                    return false;
                }
                // Keep eliminated entities around briefly so the death clip can play
                if (gameActive(actor.player) && IdentityService.isRole(actor.player, "the_entity")
                        && AnsharBridge.require().isPlayerEliminated(actor.player) && INSTANCE.hasClip("keeper.death")) {
                    // Setting deathAt freezes rememberPosition and switches the controller to the
                    // death clip.
                    actor.deathAt = now;
                    return false;
                }
                // Not visible and no death clip to play, so the actor is discarded.
                return true;
            });
            // Sounds whose player is removed, in another world or no longer visible are stopped
            // before removal.
            INSTANCE.sounds.entrySet().removeIf(entry -> {
                ChaseSound sound = entry.getValue();
                if (sound.player.method_37908() == client.field_1687 && !sound.player.method_31481() && visible(sound.player)) {
                    return false;
                }
                client.method_1483().method_4870(sound);
                return true;
            });
            // With no world the failed flag resets, so the next world gets a fresh attempt.
            if (client.field_1687 == null) {
                INSTANCE.failed = false;
                return;
            }
            // Each successful scytheMist costs 2, so ultra-performance mode allows one burst per
            // tick and otherwise four.
            int particleBudget = WatheExtendedCompat.ultraPerformance() ? 2 : 8;
            for (class_742 player : client.field_1687.method_18456()) {
                if (visible(player)) {
                    // The existing actor is reused only for the same player object when not dying;
                    // otherwise a fresh Actor restarts its animation state.
                    INSTANCE.actors.compute(player.method_5667(), (id, existing) -> existing != null && existing.player == player && existing.deathAt < 0
                            ? existing : new Actor(player)).rememberPosition();
                    if (particleBudget > 0 && scytheMist(client, player)) {
                        particleBudget -= 2;
                    }
                    // A sound is started only when the sound event exists and none is yet tracked
                    // for this UUID.
                    if (IdentityService.ENTITY_CHASE != null && !INSTANCE.sounds.containsKey(player.method_5667())) {
                        ChaseSound sound = new ChaseSound(player);
                        INSTANCE.sounds.put(player.method_5667(), sound);
                        client.method_1483().method_4873(sound);
                    }
                }
            }
        });
    }

    private static boolean gameActive(class_742 player) {
        return AnsharBridge.require().world(player.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE;
    }

    /**
     * Caches the top-level "animations" keys of the animation file; a missing file, missing object
     * or parse error leaves an empty set, so every lookup is false until the next reload.
     */
    private boolean hasClip(String name) {
        if (animationNames == null) {
            // Assigned before reading so a failed read still counts as loaded and the file is not
            // reread on every call.
            animationNames = Set.of();
            Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(AnsharIds.id("animations/the_entity.animation.json"));
            if (resource.isPresent()) {
                try (BufferedReader reader = resource.get().method_43039()) {
                    JsonObject animations = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("animations");
                    if (animations != null) {
                        animationNames = Set.copyOf(animations.keySet());
                    }
                } catch (Exception error) {
                    LoggerFactory.getLogger("anshar-mirror").warn("Unable to inspect mirror animation clips", error);
                }
            }
        }
        return animationNames.contains(name);
    }

    /**
     * Returns the first of first, fallback and "keeper.idle" that exists, or null if none do; e.g.
     * with no turn clips, clip("keeper.turn_left", "keeper.idle") gives "keeper.idle".
     */
    private String clip(String first, String fallback) {
        if (hasClip(first)) {
            return first;
        }
        if (hasClip(fallback)) {
            return fallback;
        }
        return hasClip("keeper.idle") ? "keeper.idle" : null;
    }

    /**
     * Draws dying actors, which draw skips because visible is false, at their frozen position and
     * yaw until 24 ticks after deathAt.
     */
    private void renderDeaths(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        class_4587 stack = context.matrixStack();
        class_4597 consumers = context.consumers();
        if (failed || client.field_1687 == null || stack == null || consumers == null) {
            return;
        }
        float tick = context.tickCounter().method_60637(false);
        class_243 camera = context.camera().method_19326();
        for (Actor actor : actors.values()) {
            if (actor.deathAt < 0 || actor.player.method_37908() != client.field_1687 || !gameActive(actor.player)
                    || client.field_1687.method_8510() - actor.deathAt >= 24 || actor.lastPosition.method_1025(camera) > 2304) {
                continue;
            }
            // An isolated copy keeps this actor's translation and rotation out of the shared
            // stack.
            class_4587 handle = isolated(stack);
            try {
                current = actor;
                // Offset by last position minus camera position; draw applies no such offset.
                class_243 view = actor.lastPosition.method_1020(camera);
                handle.method_22904(view.field_1352, view.field_1351, view.field_1350);
                // Same 180-minus-yaw turn as draw, using the frozen yaw.
                handle.method_22907(class_7833.field_40716.rotationDegrees(180.0F - actor.lastYaw));
                handle.method_22905(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
                class_1921 layer = class_1921.method_23578(getTextureLocation(actor));
                // Light is looked up at the block holding the last position, since this pass has
                // no packed light supplied.
                int lightmap = class_761.method_23794(client.field_1687, class_2338.method_49638(actor.lastPosition));
                defaultRender(handle, actor, consumers, layer, consumers.getBuffer(layer), actor.lastYaw, tick, lightmap);
            } catch (RuntimeException error) {
                // A failure disables both render paths and returns at once, skipping the remaining
                // actors this frame.
                failed = true;
                LoggerFactory.getLogger("anshar-mirror").error("Mirror death animation unavailable", error);
                return;
            } finally {
                current = null;
            }
        }
    }

    /**
     * Returns false without particles when effects are suppressed, the local player is missing or
     * method_5858 to it exceeds 576, method_5715 holds, the particle option is field_18199, or
     * neither hand holds ENTITY_DAGGER.
     */
    private static boolean scytheMist(class_310 client, class_742 player) {
        if (WatheExtendedCompat.suppressClientAbilityEffects()) {
            return false;
        }
        if (client.field_1724 == null || client.field_1724.method_5858(player) > 576 || player.method_5715()
                || client.field_1690.method_42475().method_41753() == class_4066.field_18199
                || (!player.method_6047().method_31574(IdentityItems.ENTITY_DAGGER)
                && !player.method_6079().method_31574(IdentityItems.ENTITY_DAGGER))) {
            return false;
        }
        // remaining counts ticks to attackUntil over a 30-tick attack, and swing is ticks elapsed
        // divided by 20; e.g. remaining 24 gives swing 0.3.
        long remaining = MirrorFormComponent.KEY.get(player).attackUntil - player.method_37908().method_8510();
        float swing = (30L - remaining) / 20.0F;
        // Swing 0.24 to 0.52 means remaining 25.2 down to 19.6, so ticks with remaining 25 through
        // 20 are slashing.
        boolean slashing = remaining > 0 && swing >= 0.24F && swing <= 0.52F;
        // Emits every 2nd tick of field_6012 while slashing and every 8th otherwise.
        if (player.field_6012 % (slashing ? 2 : 8) != 0) {
            return false;
        }
        // During the slash window the mist sweeps across a 90 degree arc
        float yawOffset = slashing ? (swing - 0.24F) / 0.28F * 90.0F : 0.0F;
        class_243 facing = class_243.method_1030(0.0F, player.field_6283 + yawOffset);
        // Blade point lies 0.7 along facing, 1.5 up and 0.45 along the perpendicular (-z, x) of
        // facing.
        class_243 blade = player.method_19538().method_1019(facing.method_1021(0.7)).method_1031(-facing.field_1350 * 0.45, 1.5,
                facing.field_1352 * 0.45);
        PhotonFxClient.local(player, blade, "the_entity", FxPhase.HIT, 10, 12, 0.6F);
        return true;
    }

    /**
     * Returns true only when the model was drawn; failure, invisibility or a missing resource
     * returns false.
     */
    public boolean draw(class_742 target, float entityYaw, float tick, class_4587 stack, class_4597 consumers, int packedLight) {
        if (failed || !visible(target)) {
            return false;
        }
        class_3300 resources = class_310.method_1551().method_1478();
        // All three files are checked on every call, so a missing one returns false without
        // setting failed.
        if (resources.method_14486(AnsharIds.id("geo/the_entity.geo.json")).isEmpty()
                || resources.method_14486(AnsharIds.id("textures/entity/the_entity/the_entity.png")).isEmpty()
                || resources.method_14486(AnsharIds.id("animations/the_entity.animation.json")).isEmpty()) {
            return false;
        }
        class_4587 handle = isolated(stack);
        try {
            // Same reuse rule as the tick task; current is then read back by getAnimatable inside
            // defaultRender.
            current = actors.compute(target.method_5667(), (id, existing) -> existing != null && existing.player == target
                    && existing.deathAt < 0 ? existing : new Actor(target));
            MirrorFormComponent form = MirrorFormComponent.KEY.get(target);
            // entrance ramps from 0 to 1 over 45 ticks after appeared; e.g. 9 ticks in gives 0.2,
            // sinking the model by 0.48.
            float entrance = class_3532.method_15363((target.method_37908().method_8510() - form.appeared + tick) / 45.0F, 0.0F, 1.0F);
            // Rises out of the ground while emerging
            handle.method_22904(0.0, -0.6 * (1.0F - entrance), 0.0);
            // Yaw interpolated by partial tick between field_6220 and field_6283, then turned 180
            // minus that.
            handle.method_22907(class_7833.field_40716.rotationDegrees(180.0F - class_3532.method_17821(tick, target.field_6220, target.field_6283)));
            // MirrorSkinSplit draws before scaling, using the unscaled pose and the entrance
            // progress.
            MirrorSkinSplit.render(target, handle, consumers, packedLight, entrance);
            handle.method_22905(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
            if (form.attackUntil > target.method_37908().method_8510()) {
                // progress runs 0 to 1 over the 30-tick attack; sin(progress * pi) * 12 peaks
                // mid-attack, e.g. 15 ticks left gives progress 0.5 and the full 12 degrees.
                float progress = 1.0F - (form.attackUntil - target.method_37908().method_8510() - tick) / 30.0F;
                handle.method_22907(class_7833.field_40714.rotationDegrees((float) Math.sin(progress * Math.PI) * 12.0F));
            }
            class_1921 layer = class_1921.method_23578(getTextureLocation(current));
            defaultRender(handle, current, consumers, layer, consumers.getBuffer(layer), entityYaw, tick, packedLight);
            return true;
        } catch (RuntimeException error) {
            // Disables the renderer until a reload or until the client has no world.
            failed = true;
            LoggerFactory.getLogger("anshar-mirror").error("Mirror model unavailable; using player renderer", error);
            return false;
        } finally {
            current = null;
        }
    }

    // Copies only the top pose so rendering never disturbs the caller's stack
    private static class_4587 isolated(class_4587 source) {
        class_4587 result = new class_4587();
        result.method_23760().method_23761().set(source.method_23760().method_23761());
        result.method_23760().method_23762().set(source.method_23760().method_23762());
        return result;
    }

    @Override
    public Actor getAnimatable() {
        return current;
    }

    @Override
    public Color getRenderColor(Actor animatable, float partialTicks, int packedLight) {
        Color base = super.getRenderColor(animatable, partialTicks, packedLight);
        return Color.ofRGBA(base.getRedFloat() * 0.78F, base.getGreenFloat() * 0.75F, base.getBlueFloat() * 0.75F,
                base.getAlphaFloat());
    }

    /**
     * Overridden with no body, so the superclass preRender does not run; the pose comes entirely
     * from draw and renderDeaths.
     */
    @Override
    public void preRender(class_4587 stack, Actor animatable, BakedGeoModel model, class_4597 consumers, class_4588 buffer,
            boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
    }

    /**
     * Per-player animatable holding the GeckoLib cache, the last clip and event, the death tick
     * and the frozen position.
     */
    public static final class Actor implements GeoAnimatable {
        final class_742 player;
        private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
        /**
         * previousClip and previousEvent let the controller detect when a clip must restart.
         */
        private String previousClip = "";
        private long previousEvent;
        /**
         * -1 means alive; any tick value freezes position and selects the death clip.
         */
        private long deathAt = -1;
        private class_243 lastPosition;
        private float lastYaw;

        boolean dying() {
            return deathAt >= 0;
        }

        Actor(class_742 player) {
            this.player = player;
            rememberPosition();
        }

        /**
         * Does nothing once dying, so the death clip stays at the elimination spot.
         */
        private void rememberPosition() {
            if (deathAt >= 0) {
                return;
            }
            lastPosition = player.method_19538();
            lastYaw = player.field_6283;
        }

        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            // Clip priority: death, emerge for 45 ticks after appeared, hurt, attack, cast, then
            // movement.
            controllers.add(new AnimationController<>(this, "locomotion", 4, state -> {
                MirrorFormComponent form = MirrorFormComponent.KEY.get(player);
                long now = player.method_37908().method_8510();
                String next;
                boolean cycle;
                // event identifies the occurrence that triggered a one-shot clip; looping clips
                // keep 0.
                long event = 0L;
                if (deathAt >= 0) {
                    next = INSTANCE.clip("keeper.death", "keeper.idle");
                    cycle = false;
                    event = deathAt;
                } else if (now - form.appeared < 45) {
                    next = INSTANCE.clip("keeper.emerge", "keeper.idle");
                    cycle = false;
                    event = form.appeared;
                } else if (form.hurtUntil > now) {
                    next = INSTANCE.clip("keeper.hurt", "keeper.idle");
                    cycle = false;
                    event = form.hurtUntil;
                } else if (form.attackUntil > now) {
                    next = INSTANCE.clip("keeper.attack", "keeper.idle");
                    cycle = false;
                    event = form.attackUntil;
                } else if (form.castUntil > now) {
                    next = INSTANCE.clip("keeper.cast", "keeper.idle");
                    cycle = false;
                    event = form.castUntil;
                } else {
                    // speed sums absolute differences of two coordinate pairs; above 0.005 the
                    // actor walks, and above 0.16 or with method_5624 it runs, e.g. 0.1 + 0.1 =
                    // 0.2 runs.
                    double speed = Math.abs(player.method_23317() - player.field_6014) + Math.abs(player.method_23321() - player.field_5969);
                    // turn is wrapped by method_15393; beyond 3 either way picks turn_right for
                    // positive and turn_left for negative.
                    float turn = class_3532.method_15393(player.field_6283 - player.field_6220);
                    cycle = true;
                    if (speed > 0.005) {
                        next = INSTANCE.clip(player.method_5624() || speed > 0.16 ? "keeper.run" : "keeper.walk", "keeper.run");
                    } else if (Math.abs(turn) > 3.0F) {
                        next = INSTANCE.clip(turn > 0 ? "keeper.turn_right" : "keeper.turn_left", "keeper.idle");
                    } else {
                        next = INSTANCE.clip("keeper.idle", "keeper.idle");
                    }
                }
                // Null only when neither candidate nor "keeper.idle" exists, which stops the
                // controller.
                if (next == null) {
                    return PlayState.STOP;
                }
                // Looping clips blend over 4 ticks; one-shot clips cut in immediately.
                state.getController().transitionLength(cycle ? 4 : 0);
                // Restart the clip when it changes or a new event of the same kind begins
                if (!next.equals(previousClip) || event != previousEvent) {
                    previousClip = next;
                    previousEvent = event;
                    state.getController().forceAnimationReset();
                }
                // One-shot clips play once and hold their last frame until the selection changes.
                return state.setAndContinue(cycle ? RawAnimation.begin().thenLoop(next)
                        : RawAnimation.begin().thenPlayAndHold(next));
            }));
        }

        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return cache;
        }

        /**
         * Animation time uses the same counter as now, deathAt and the form timers.
         */
        public double getTick(Object ignored) {
            return player.method_37908().method_8510();
        }
    }

    private static final class Model extends GeoModel<Actor> {
        @Override
        public class_2960 getModelResource(Actor animatable) {
            return AnsharIds.id("geo/the_entity.geo.json");
        }

        @Override
        public class_2960 getTextureResource(Actor animatable) {
            // The aggro texture is used only during an attack and only when that file exists.
            class_2960 base = AnsharIds.id("textures/entity/the_entity/the_entity.png");
            class_2960 aggro = AnsharIds.id("textures/entity/the_entity/the_entity_aggro.png");
            return MirrorFormComponent.KEY.get(animatable.player).attackUntil > animatable.player.method_37908()
                    .method_8510() && class_310.method_1551().method_1478().method_14486(aggro).isPresent() ? aggro : base;
        }

        @Override
        public class_2960 getAnimationResource(Actor animatable) {
            return AnsharIds.id("animations/the_entity.animation.json");
        }
    }

    /**
     * Looping chase sound that follows its player and stops itself.
     */
    private static final class ChaseSound extends class_1101 {
        final class_742 player;

        ChaseSound(class_742 player) {
            super(IdentityService.ENTITY_CHASE, class_3419.field_15248, class_1113.method_43221());
            this.player = player;
            field_5446 = true;
            field_5451 = 0;
            field_5442 = 0.55F;
            field_5440 = class_1113.class_1114.field_5476;
            // Called once so the sound starts at the player's coordinates.
            method_16896();
        }

        @Override
        public void method_16896() {
            // Stops when the player is removed, no longer visible, or not in the client's
            // field_1687; otherwise copies the player's coordinates.
            if (player.method_31481() || !MirrorRenderer.visible(player)
                    || class_310.method_1551().field_1687 != player.method_37908()) {
                method_24876();
                return;
            }
            field_5439 = player.method_23317();
            field_5450 = player.method_23318();
            field_5449 = player.method_23321();
        }
    }
}
