/*
 * Loads a scythe mesh from a bundled JSON resource, checks it, and draws it both as a held model
 * and as the built-in item renderer for IdentityItems.ENTITY_DAGGER. initialize registers the
 * fallback baked model, the item renderer and a reload listener, and the listener clears the
 * cached Model so the next load call reads the file again. load turns the JSON meshes into
 * four-corner quads split into solid and emissive lists. renderHeld and renderItem pass the result
 * to draw, which shifts by an anchor point and emits both lists. When loading fails, renderItem
 * draws the fallback baked model and renderHeld returns false.
 */
package net.welbero.anshar.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.welbero.anshar.IdentityItems;
import net.welbero.anshar.bridge.AnsharIds;
import net.fabricmc.fabric.api.client.model.loading.v1.FabricBakedModelManager;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1087;
import net.minecraft.class_1092;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Builds and renders the scythe mesh loaded from a JSON resource, with a baked-model fallback. */
public final class MirrorScytheRenderer {
    /**
     * Single shared instance; initialize and the reload listener read and reset its cached fields.
     */
    public static final MirrorScytheRenderer INSTANCE = new MirrorScytheRenderer();

    /**
     * JSON mesh read by load; the keys it uses are version, texture, texture_size, grip and
     * meshes.
     */
    private static final class_2960 RESOURCE = AnsharIds.id("models/item/mirror_scythe.mesh.json");
    /**
     * Baked model id that initialize adds to model loading and that renderFallback draws when no
     * mesh is available.
     */
    private static final class_2960 FALLBACK = AnsharIds.id("item/mirror_dagger_fallback");
    private static final Logger LOGGER = LoggerFactory.getLogger("anshar-mirror");
    /**
     * Parsed mesh, or null when the file is missing, invalid or not yet read.
     */
    private Model model;
    /**
     * True once load has tried to read the file since the last reload, so a failed read is not
     * repeated every frame; the reload listener clears it.
     */
    private boolean loaded;
    /**
     * Guards initialize so the plugin, renderer and listener are registered at most once.
     */
    private boolean initialized;

    private MirrorScytheRenderer() {
    }

    public static void initialize() {
        if (INSTANCE.initialized) {
            return;
        }
        INSTANCE.initialized = true;
        // Asks for the fallback model to be baked so renderFallback can look it up by FALLBACK.
        ModelLoadingPlugin.register(context -> context.addModels(FALLBACK));
        // The item renderer is registered only when the dagger item exists; otherwise only
        // renderHeld draws the mesh.
        if (IdentityItems.ENTITY_DAGGER != null) {
            BuiltinItemRendererRegistry.INSTANCE.register(IdentityItems.ENTITY_DAGGER, INSTANCE::renderItem);
        }
        ResourceManagerHelper.get(class_3264.field_14188)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return AnsharIds.id("mirror_scythe");
                    }

                    // Runs on every resource reload, so a changed mesh or texture is picked up by
                    // the next load call.
                    @Override
                    public void method_14491(class_3300 manager) {
                        INSTANCE.model = null;
                        INSTANCE.loaded = false;
                    }
                });
    }

    /**
     * Returns the cached Model, parsing the JSON on the first call after a reload; returns null
     * when the resource is absent or any check fails.
     */
    private Model load() {
        if (loaded) {
            return model;
        }
        // Set before parsing, so a failure leaves model null and is not retried until the listener
        // resets the flag.
        loaded = true;
        class_3300 resources = class_310.method_1551().method_1478();
        Optional<class_3298> resource = resources.method_14486(RESOURCE);
        if (resource.isEmpty()) {
            return null;
        }
        // Any exception inside this block, including a null pointer from a missing JSON key, is
        // caught below and only logged, so model stays null.
        try (BufferedReader reader = resource.get().method_43039()) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // Only format version 1 is accepted.
            if (root.get("version").getAsInt() != 1) {
                throw new IllegalArgumentException("Unsupported mesh format");
            }
            class_2960 texture = class_2960.method_60654(root.get("texture").getAsString());
            // The texture must be in the anshar namespace and exist as a resource.
            if (!texture.method_12836().equals("anshar") || resources.method_14486(texture).isEmpty()) {
                throw new IllegalArgumentException("Missing bundled scythe texture");
            }
            // texture_size is the pixel size used to scale UVs; each side must be finite and in
            // (0, 4096].
            JsonArray size = root.getAsJsonArray("texture_size");
            float width = size.get(0).getAsFloat(), height = size.get(1).getAsFloat();
            if (!Float.isFinite(width) || !Float.isFinite(height) || width <= 0 || height <= 0
                    || width > 4_096 || height > 4_096) {
                throw new IllegalArgumentException("Invalid texture dimensions");
            }
            // grip is the anchor for the held view and most item views; vector requires three
            // finite coordinates within ±256.
            Vector3f grip = vector(root.getAsJsonArray("grip"));
            List<Quad> solid = new ArrayList<>();
            List<Quad> emissive = new ArrayList<>();
            // Bounding box over every vertex of every mesh, used for the centred anchor.
            Vector3f minimum = new Vector3f(Float.POSITIVE_INFINITY);
            Vector3f maximum = new Vector3f(Float.NEGATIVE_INFINITY);
            // These counts run across all meshes: at most 40,000 vertices and 20,000 faces in
            // total.
            int totalVertices = 0, totalFaces = 0;
            for (JsonElement value : root.getAsJsonArray("meshes")) {
                JsonObject mesh = value.getAsJsonObject();
                // Vertex ids are local to each mesh, so faces can only reference vertices of their
                // own mesh.
                Map<String, Vector3f> vertices = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : mesh.getAsJsonObject("vertices").entrySet()) {
                    Vector3f point = vector(entry.getValue().getAsJsonArray());
                    if (++totalVertices > 40_000) {
                        throw new IllegalArgumentException("Mesh vertex budget exceeded");
                    }
                    minimum.min(point);
                    maximum.max(point);
                    vertices.put(entry.getKey(), point);
                }
                List<Face> faces = new ArrayList<>();
                // Sum of the unit normals of every face touching each vertex, used for smooth
                // shading.
                Map<String, Vector3f> normals = new HashMap<>();
                for (JsonElement entry : mesh.getAsJsonArray("faces")) {
                    if (++totalFaces > 20_000) {
                        throw new IllegalArgumentException("Mesh face budget exceeded");
                    }
                    JsonObject face = entry.getAsJsonObject();
                    String[] ids = face.getAsJsonArray("vertices").asList().stream()
                            .map(item -> item.getAsString()).toArray(String[]::new);
                    if (ids.length != 3 && ids.length != 4) {
                        throw new IllegalArgumentException("Mesh must be triangulated or quad based");
                    }
                    for (String id : ids) {
                        if (!vertices.containsKey(id)) {
                            throw new IllegalArgumentException("Unknown vertex " + id);
                        }
                    }
                    // The face normal is (v1 − v0) × (v2 − v0); for example v0=(0,0,0),
                    // v1=(1,0,0), v2=(0,1,0) gives (0,0,1). A squared length under 1e-12 means the
                    // points are collinear, and the file is rejected.
                    Vector3f normal = new Vector3f(vertices.get(ids[1])).sub(vertices.get(ids[0]))
                            .cross(new Vector3f(vertices.get(ids[2])).sub(vertices.get(ids[0])));
                    if (normal.lengthSquared() < 1.0e-12F) {
                        throw new IllegalArgumentException("Degenerate scythe face");
                    }
                    // Normalised before summing, so each face adds equal weight to its vertices.
                    normal.normalize();
                    for (String id : ids) {
                        normals.computeIfAbsent(id, ignored -> new Vector3f()).add(normal);
                    }
                    faces.add(new Face(ids, face.getAsJsonObject("uv"), normal));
                }
                // A missing emissive or smooth key counts as false.
                boolean glow = mesh.has("emissive") && mesh.get("emissive").getAsBoolean();
                boolean smooth = mesh.has("smooth") && mesh.get("smooth").getAsBoolean();
                // Second pass: faces become quads only after every face normal of this mesh has
                // been summed.
                for (Face face : faces) {
                    Corner[] corners = new Corner[4];
                    for (int index = 0; index < 4; index++) {
                        // Triangles are padded by repeating their last id, so ids a,b,c become
                        // corners a,b,c,c and every Quad has exactly four.
                        String id = face.ids[Math.min(index, face.ids.length - 1)];
                        // uv is keyed by vertex id and given in texture pixels.
                        JsonArray uv = face.uv.getAsJsonArray(id);
                        float u = uv.get(0).getAsFloat(), v = uv.get(1).getAsFloat();
                        // UVs must lie within texture_size; the division below maps them to 0..1,
                        // so u=24 with width 32 gives 0.75.
                        if (!Float.isFinite(u) || !Float.isFinite(v) || u < 0 || v < 0 || u > width || v > height) {
                            throw new IllegalArgumentException("UV outside texture atlas");
                        }
                        // Smooth meshes use the normalised vertex sum unless it nearly cancels
                        // out, in which case the flat face normal is used.
                        Vector3f normal = smooth && normals.get(id).lengthSquared() > 1.0e-12F
                                ? new Vector3f(normals.get(id)).normalize() : face.normal;
                        corners[index] = new Corner(vertices.get(id), u / width, v / height, normal);
                    }
                    (glow ? emissive : solid).add(new Quad(corners));
                }
            }
            // A file that has only emissive meshes is rejected.
            if (solid.isEmpty()) {
                throw new IllegalArgumentException("Scythe has no solid geometry");
            }
            // center is the midpoint of the bounding box; for example min (−2,0,−1) and max
            // (4,20,1) give (1,10,0).
            model = new Model(texture, grip, new Vector3f(minimum).add(maximum).mul(0.5F), solid, emissive);
        } catch (Exception error) {
            LOGGER.warn("Mirror scythe mesh unavailable; retaining the item fallback until resource reload", error);
        }
        return model;
    }

    /**
     * Parses a three-element array into a vector and rejects a null or wrong-length array,
     * non-finite values, and any coordinate beyond ±256.
     */
    private static Vector3f vector(JsonArray array) {
        if (array == null || array.size() != 3) {
            throw new IllegalArgumentException("Expected three coordinates");
        }
        Vector3f vector = new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
        if (!vector.isFinite() || Math.max(Math.abs(vector.x),
                Math.max(Math.abs(vector.y), Math.abs(vector.z))) > 256.0F) {
            throw new IllegalArgumentException("Invalid mesh coordinate");
        }
        return vector;
    }

    /**
     * Draws the mesh anchored at the grip with the blade turned forward; returns false without
     * drawing when no mesh is loaded, so the caller can render something else.
     */
    public boolean renderHeld(class_4587 matrices, class_4597 buffers, int light, int overlay,
                              float age, boolean glow) {
        Model data = load();
        if (data == null) {
            return false;
        }
        // Works on a copy so the caller's matrix stack is left unchanged.
        class_4587 held = isolated(matrices);
        pointBladeForward(held);
        draw(data, held, buffers, light, overlay, data.grip, age, glow);
        return true;
    }

    /**
     * Built-in renderer for the dagger item; it chooses scale, rotation and anchor by display
     * perspective.
     */
    private void renderItem(class_1799 stack, class_811 perspective, class_4587 matrices,
                            class_4597 buffers, int light, int overlay) {
        Model data = load();
        class_4587 safe = isolated(matrices);
        // Applied before either path, so the fallback and the mesh start from the same offset.
        safe.method_22904(0.5, 0.5, 0.5);
        if (data == null) {
            renderFallback(stack, safe, buffers, light, overlay, perspective);
            return;
        }
        // left mirrors the offsets and tilt below and is also passed to the fallback renderer.
        boolean left = perspective == class_811.field_4321
                || perspective == class_811.field_4323;
        // These four perspectives anchor on the bounding-box centre instead of the grip.
        boolean centred = perspective == class_811.field_4317
                || perspective == class_811.field_4318
                || perspective == class_811.field_4319
                || perspective == class_811.field_4316;
        // field_4317 tilts by −12° and −22° and scales to 0.37; field_4318 and field_4319 only
        // scale to 0.55.
        if (perspective == class_811.field_4317) {
            safe.method_22907(class_7833.field_40716.rotationDegrees(-12.0F));
            safe.method_22907(class_7833.field_40718.rotationDegrees(-22.0F));
            safe.method_22905(0.37F, 0.37F, 0.37F);
        } else if (perspective == class_811.field_4318
                || perspective == class_811.field_4319) {
            safe.method_22905(0.55F, 0.55F, 0.55F);
        } else if (perspective.method_29998()) {
            // Used when method_29998 is true: shifted ±0.13 sideways, mirrored for the left side,
            // blade turned forward, tilted ±16° and scaled to 0.62.
            safe.method_22904(left ? -0.13 : 0.13, -0.22, -0.12);
            pointBladeForward(safe);
            safe.method_22907(class_7833.field_40718.rotationDegrees(left ? 16.0F : -16.0F));
            safe.method_22905(0.62F, 0.62F, 0.62F);
        } else {
            // All other perspectives scale to 0.78; field_4323 and field_4320 first turn 90° and
            // point the blade forward.
            if (perspective == class_811.field_4323
                    || perspective == class_811.field_4320) {
                safe.method_22907(class_7833.field_40714.rotationDegrees(90.0F));
                pointBladeForward(safe);
            }
            safe.method_22905(0.78F, 0.78F, 0.78F);
        }
        // Ticks plus the partial tick drive the glow pulse; with no world the value stays 0.
        float age = class_310.method_1551().field_1687 == null ? 0
                : class_310.method_1551().field_1687.method_8510()
                + class_310.method_1551().method_60646().method_60637(false);
        class_746 player = class_310.method_1551().field_1724;
        // Glow is off only when method_29998 holds for the perspective, the local player exists,
        // and method_5715 returns true.
        boolean glow = !perspective.method_29998() || player == null || !player.method_5715();
        draw(data, safe, buffers, light, overlay, centred ? data.center : data.grip, age, glow);
    }

    /**
     * Shared 90° turn, so the held view and the item views point the blade the same way.
     */
    private static void pointBladeForward(class_4587 matrices) {
        matrices.method_22907(class_7833.field_40716.rotationDegrees(90.0F));
    }

    /**
     * Moves the anchor to the origin, then emits the solid quads and then the emissive quads; when
     * glow is false the emissive quads are drawn the same way as the solid ones.
     */
    private static void draw(Model data, class_4587 input, class_4597 buffers, int light, int overlay,
                             Vector3f anchor, float age, boolean glow) {
        class_4587 matrices = isolated(input);
        // Mesh units are sixteenths, so the anchor is divided by 16 like the vertices in emit.
        matrices.method_46416(-anchor.x / 16.0F, -anchor.y / 16.0F, -anchor.z / 16.0F);
        emit(data.solid, matrices, buffers.getBuffer(class_1921.method_23578(data.texture)),
                light, overlay, 255);
        if (!glow) {
            emit(data.emissive, matrices, buffers.getBuffer(class_1921.method_23578(data.texture)),
                    light, overlay, 255);
        } else if (!data.emissive.isEmpty()) {
            // The pulse runs from 190 (sin = −1) to 255 (sin = 1), with a period of about 39 ticks
            // (2π / 0.16).
            int pulse = 190 + Math.round(65 * (0.5F + 0.5F * (float) Math.sin(age * 0.16F)));
            // Full-bright light so the emissive parts glow regardless of world lighting.
            emit(data.emissive, matrices, buffers.getBuffer(class_1921.method_42600(data.texture)),
                    15728880, overlay, pulse);
        }
    }

    /**
     * Draws the FALLBACK baked model, or the manager's method_4744 model when FALLBACK is absent
     * or method_4713 returns true.
     */
    private static void renderFallback(class_1799 stack, class_4587 matrices, class_4597 buffers,
                                       int light, int overlay, class_811 mode) {
        class_918 renderer = class_310.method_1551().method_1480();
        class_1092 manager = renderer.method_4012().method_3303();
        class_1087 fallback = ((FabricBakedModelManager) manager).getModel(FALLBACK);
        if (fallback == null || fallback.method_4713()) {
            fallback = manager.method_4744();
        }
        boolean left = mode == class_811.field_4321
                || mode == class_811.field_4323;
        renderer.method_23179(stack, mode, left, matrices, buffers, light, overlay, fallback);
    }

    /**
     * Writes four vertices per quad, with positions scaled by 1/16, a grey colour at the given
     * brightness with full alpha, the corner UV, overlay, light and normal.
     */
    private static void emit(List<Quad> quads, class_4587 matrices, class_4588 consumer, int light,
                             int overlay, int brightness) {
        for (Quad quad : quads) {
            for (Corner vertex : quad.corners) {
                consumer.method_22918(matrices.method_23760().method_23761(),
                                vertex.point.x / 16.0F, vertex.point.y / 16.0F, vertex.point.z / 16.0F)
                        .method_1336(brightness, brightness, brightness, 255)
                        .method_22913(vertex.u, vertex.v).method_22922(overlay).method_60803(light)
                        .method_60831(matrices.method_23760(), vertex.normal.x, vertex.normal.y, vertex.normal.z);
            }
        }
    }

    /**
     * Returns a new stack holding copies of both matrices from the input's top entry; transforms
     * on it do not affect the input, and it needs no matching pop.
     */
    private static class_4587 isolated(class_4587 matrices) {
        class_4587 result = new class_4587();
        result.method_23760().method_23761().set(matrices.method_23760().method_23761());
        result.method_23760().method_23762().set(matrices.method_23760().method_23762());
        return result;
    }

    private record Corner(Vector3f point, float u, float v, Vector3f normal) {
    }

    /**
     * Always holds four corners; triangles repeat their last corner.
     */
    private record Quad(Corner[] corners) {
    }

    /**
     * Parsed face kept between the two passes of load: vertex ids, a uv object keyed by id, and
     * the unit face normal.
     */
    private record Face(String[] ids, JsonObject uv, Vector3f normal) {
    }

    /**
     * Vectors are in mesh units (sixteenths); center is the bounding-box midpoint.
     */
    private record Model(class_2960 texture, Vector3f grip, Vector3f center, List<Quad> solid, List<Quad> emissive) {
    }
}
