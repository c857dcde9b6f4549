/*
 * Turns each effect packet into a set of Photon emitters that a returned handle keeps animating.
 * create builds an Effect and calls start, which picks emitters by phase. LINK gets one path trail
 * from origin to tip, and MARKER gets ring path trails only. DOMAIN gets rings followed by lane
 * particles, and other phases get one particle emitter per lane plus an optional motion trail.
 * Every emitter's executor calls move on each tick and frame, which reads the origin, tip and age
 * fields that update overwrites. close removes every registered emitter at most once.
 */
package net.welbero.anshar.client.presentation.photon;

import com.lowdragmc.lowdraglib2.math.GradientColor;
import com.lowdragmc.photon.client.fx.IEffectExecutor;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.lowdragmc.photon.client.gameobject.emitter.data.MaterialSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.material.TextureMaterial;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.color.Gradient;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.Dot;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleConfig;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter;

import java.util.ArrayList;
import java.util.List;

import net.welbero.anshar.client.presentation.PhotonFxBackend;
import net.welbero.anshar.network.PhotonFxS2CPacket;
import net.welbero.anshar.visual.FxGeometry;
import net.welbero.anshar.visual.FxPhase;
import net.welbero.anshar.visual.RoleFxProfile;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_638;

import org.joml.Vector3f;
import org.joml.Vector4f;

public final class PhotonRuntime implements PhotonFxBackend {
    @Override
    public Handle create(class_638 world, PhotonFxS2CPacket packet, int quality) {
        Effect effect = new Effect(world, packet, quality);
        // If start fails partway, close removes the emitters already registered before the
        // exception is rethrown.
        try { effect.start(); return effect; } catch (RuntimeException | LinkageError exception) { effect.close(); throw exception; }
    }

    private static final class Effect implements Handle {
        final class_638 world;
        final PhotonFxS2CPacket packet;
        /**
         * Every emitter started by this effect is collected here so close can remove them
         * together.
         */
        final List<IFXObject> emitters = new ArrayList<>();
        final int stroke;
        final int lanes;
        class_243 origin, tip;
        int age;
        boolean closed;

        Effect(class_638 world, PhotonFxS2CPacket packet, int quality) {
            this.world = world; this.packet = packet; this.origin = packet.center(); this.tip = packet.end();
            // Quality is clamped to 1..4, so quality 7 gives a stroke of 4.
            this.stroke = Math.max(1, Math.min(4, quality));
            // Auras use one lane, or two for sukuna; every other phase gets one lane per stroke.
            this.lanes = packet.phase() == FxPhase.AURA.id ? packet.profile().equals("sukuna") ? 2 : 1 : stroke;
        }

        void start() {
            RoleFxProfile role = RoleFxProfile.of(packet.profile());
            // Frozen profiles keep particles alive for the whole duration, emit more slowly, get
            // no motion trail and sit at fixed points in position.
            boolean aura = packet.phase() == FxPhase.AURA.id, fixed = RoleFxProfile.frozen(packet.profile());
            if (packet.phase() == FxPhase.LINK.id) {
                // The link phase draws only one 24-segment path trail and no particles.
                path(0, 24, true, 0); return;
            }
            boolean domain = packet.phase() == FxPhase.DOMAIN.id, marker = packet.phase() == FxPhase.MARKER.id;
            if (domain || marker) {
                // Only gojo and sukuna domains get extra rings. At stroke 2, rings is 4, so lane 0
                // is drawn with 48 segments and lanes 1..4 with 24 each; any other case draws lane
                // 0 alone.
                int rings = domain && (packet.profile().equals("gojo") || packet.profile().equals("sukuna")) ? stroke * 2 : 0;
                for (int i = 0; i <= rings; i++) path(i, i == 0 ? 48 : 24, false, rings);
                if (marker) return;
            }
            for (int i = 0; i < lanes; i++) {
                final int id = i;
                // Each lane's executor moves its objects through move with its own lane index,
                // passing 0 on ticks and the partial tick on frames.
                IEffectExecutor executor = new IEffectExecutor() {
                    @Override public class_1937 getLevel() { return world; }
                    @Override public void updateFXObjectTick(IFXObject object) { move(object, id, 0); }
                    @Override public void updateFXObjectFrame(IFXObject object, float pt) { move(object, id, pt); }
                };
                ParticleEmitter particles = new ParticleEmitter();
                particles.config.setDuration(packet.duration()); particles.config.setLooping(false);
                particles.config.setStartLifetime(NumberFunction.constant(fixed ? packet.duration() : 8));
                particles.config.setStartSpeed(NumberFunction.constant(0));
                particles.config.setSimulationSpace(ParticleConfig.Space.World);
                float size = aura ? .085f : packet.profile().equals("scp_049") ? .09f : .13f;
                particles.config.setStartSize(new NumberFunction3(size, size, size));
                particles.config.setStartColor(NumberFunction.color(0xffffffff));
                particles.config.setMaxParticles(aura ? 10 : 20);
                particles.config.shape.setShape(new Dot());
                // Emission rate drops to 0.2 for frozen profiles and to 0.5 for auras, and is 1
                // otherwise.
                particles.config.emission.setEmissionRate(NumberFunction.constant(fixed ? .2f : aura ? .5f : 1f));
                particles.config.colorOverLifetime.setEnable(true);
                particles.config.colorOverLifetime.setColor(new Gradient(new GradientColor(new int[]{0xccffffff, 0x99ffffff, 0x00ffffff})));
                String texture = role.texture().equals("fx_smoke") ? "smoke" : role.texture().equals("fx_streak") ? "laser" : "ring";
                particles.config.renderer.setMaterials(new ArrayList<>(List.of(material(texture))));
                emitters.add(particles);
                // Emission starts from the lane's position at the current age.
                particles.emmit(executor, vector(position(id, 0)), null, null);
                // Motion trails are attached only to lanes that are moving, not auras and not
                // domains.
                if (!aura && !fixed && !domain) {
                    TrailEmitter trail = new TrailEmitter();
                    trail.config.setDuration(packet.duration()); trail.config.setLooping(false);
                    trail.config.setTime(packet.phase() == FxPhase.LINK.id ? Math.min(32, packet.duration()) : 8);
                    trail.config.setMinVertexDistance(0.025f);
                    // Shapes 9 and 10 get a trail more than twice as wide.
                    trail.config.setWidthOverTrail(NumberFunction.constant(packet.shape() == 9 || packet.shape() == 10 ? 0.11f : 0.045f));
                    trail.config.setColorOverTrail(new Gradient(new GradientColor(new int[]{0x00ffffff, 0xaaffffff, 0xeeffffff})));
                    trail.config.renderer.setMaterials(new ArrayList<>(List.of(material("laser"))));
                    emitters.add(trail);
                    trail.emmit(executor, vector(position(id, 0)), null, null);
                }
            }
        }
        /**
         * Because the lambda reads origin and tip on every updateTails call, the path follows
         * later update calls without the trail being rebuilt.
         */
        private void path(int lane, int segments, boolean link, int lines) {
            PathTrailEmitter trail = new PathTrailEmitter(value -> {
                var p = link ? FxGeometry.link(new FxGeometry.Point(origin.field_1352, origin.field_1351, origin.field_1350), new FxGeometry.Point(tip.field_1352, tip.field_1351, tip.field_1350), value)
                        : FxGeometry.domain(packet.profile(), lane, lines, value, packet.radius());
                // Domain samples are relative and are shifted onto origin; link samples are built
                // from absolute origin and tip and are used as returned.
                if (!link) p = new FxGeometry.Point(origin.field_1352 + p.x(), origin.field_1351 + p.y(), origin.field_1350 + p.z());
                return new Vector3f((float) p.x(), (float) p.y(), (float) p.z());
            }, segments);
            trail.config.setDuration(packet.duration()); trail.config.setLooping(false); trail.config.setTime(2);
            trail.config.setWidthOverTrail(NumberFunction.constant(link ? .025f : lane == 0 ? .035f : .018f));
            trail.config.setColorOverTrail(new Gradient(new GradientColor(link ? new int[]{0x66ffffff, 0xccffffff, 0x66ffffff} : new int[]{0x88ffffff, 0x88ffffff})));
            trail.config.renderer.setMaterials(new ArrayList<>(List.of(material("laser"))));
            emitters.add(trail);
            // move pins this trail to origin, because its shape comes from the path lambda and not
            // from the emitter's position.
            trail.emmit(new IEffectExecutor() {
                @Override public class_1937 getLevel() { return world; }
                @Override public void updateFXObjectTick(IFXObject object) { move(object, lane, 0); }
                @Override public void updateFXObjectFrame(IFXObject object, float pt) { move(object, lane, pt); }
            }, vector(origin), null, null);
        }

        private MaterialSetting material(String texture) {
            // A name such as "laser" resolves to anshar:textures/particle/photon/laser.png.
            MaterialSetting material = new MaterialSetting(new TextureMaterial(class_2960.method_60655("anshar", "textures/particle/photon/" + texture + ".png")));
            // Depth testing stays on, but depth writes are off so overlapping translucent layers
            // do not hide one another.
            material.setCull(false); material.setDepthTest(true); material.setDepthMask(false); return material;
        }

        private class_243 position(int lane, float partialTick) {
            // Progress runs over duration minus 5, clamped to 0..1, with a denominator of at least
            // 1. Duration 45, age 20 and partial tick 0.5 give 20.5/40 ≈ 0.51.
            double t = Math.max(0.0, Math.min(1.0, (age + partialTick) / Math.max(1.0, packet.duration() - 5.0)));
            // Lanes spread evenly around a circle; with 4 lanes the angles are 0, π/2, π and 3π/2.
            double angle = lane * Math.PI * 2.0 / lanes;
            // Shape 21 keeps every lane at the origin.
            if (packet.shape() == 21) return origin;
            // Frozen profiles place each lane on a ring at radius, raised by .45 plus .25 per
            // lane.
            if (RoleFxProfile.frozen(packet.profile())) return origin.method_1031(Math.cos(angle) * packet.radius(), .45 + lane * .25, Math.sin(angle) * packet.radius());
            if (packet.phase() == FxPhase.AURA.id && packet.profile().equals("gojo")) {
                // The gojo aura wanders with three unequal frequencies offset by lane angle, so
                // height swings .9±.45 and x and z stay within radius.
                double time = (age + partialTick) * .025;
                return origin.method_1031(Math.sin(time * 1.13 + angle) * packet.radius(), .9 + Math.sin(time * .73 + angle) * .45,
                        Math.sin(time * .91 + angle + 1) * packet.radius());
            }
            // An aura with shape 1 samples shape 20 instead.
            int shape = packet.phase() == FxPhase.AURA.id && packet.shape() == 1 ? 20 : packet.shape();
            var p = FxGeometry.sample(shape, t, angle, packet.radius(), Math.toRadians(packet.yaw()));
            return origin.method_1031(p.x(), p.y(), p.z());
        }
        private void move(IFXObject object, int lane, float partialTick) {
            // Executors can still fire after close, so a closed effect ignores them.
            if (closed) return;
            object.updatePos(vector(object instanceof PathTrailEmitter ? origin : position(lane, partialTick)));
            // Later lines may override the profile's per-lane color.
            int color = RoleFxProfile.layerColor(packet.profile(), lane, packet.color());
            // Shape 8 alternates two colors by lane parity for the first 65% of the duration.
            if (packet.shape() == 8 && age < packet.duration() * .65) color = lane % 2 == 0 ? 0xdb6783 : 0x99ccff;
            // Fade ramps alpha down over the final 8 ticks: duration 40 and age 36 give a fade of
            // 0.5.
            float fade = Math.max(0, Math.min(1, (packet.duration() - age - partialTick) / 8f));
            float alpha = packet.phase() == FxPhase.AURA.id ? switch (packet.profile()) { case "gojo", "kira", "l_lawliet" -> .12f; case "sukuna" -> .45f; default -> .25f; } : packet.profile().equals("kira") ? .5f : .85f;
            // Color is unpacked as 0xRRGGBB, and only Emitter instances take it.
            if (object instanceof Emitter emitter) emitter.setRGBAColor(new Vector4f(((color >> 16) & 255)/255f, ((color >> 8) & 255)/255f, (color & 255)/255f, alpha * fade));
        }
        /**
         * Only the fields are stored; the next tick or frame through move, and the path lambdas,
         * apply them.
         */
        @Override public void update(class_243 source, class_243 target, int elapsed) { origin = source; tip = target; age = elapsed; }
        /**
         * The closed flag makes repeated calls do nothing.
         */
        @Override public void close() { if (closed) return; closed = true; for (IFXObject object : emitters) object.remove(true); emitters.clear(); }
        private static Vector3f vector(class_243 value) { return new Vector3f((float) value.field_1352, (float) value.field_1351, (float) value.field_1350); }
    }
}
