/*
 * Bridges Anshar to the SRE mod APIs, mostly by reflection, so that it works across SRE builds
 * that differ in which classes and signatures exist. Members are looked up by name at run time,
 * and a missing class is either skipped or turned into an IllegalStateException. The skill method
 * wraps each role skill handler so that targeted skills get a target from a look ray when the
 * builder cannot supply one. It then sets per-skill charges and toggling. Event registration
 * builds a dynamic proxy for a listener interface chosen by name and forwards its calls to a plain
 * function, and other helpers clear a weak-armor component, build modifiers and turn off
 * instincts.
 */
package net.welbero.anshar.sre;

import io.wifi.starrailexpress.api.RoleSkill;
import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;
import io.wifi.starrailexpress.util.ShopEntry;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.welbero.anshar.AnsharBalance;
import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.agmas.harpymodloader.modifiers.SREModifier;
import org.ladysnake.cca.api.v3.component.ComponentKey;

public final class SreCompatibility {
    /**
     * Path parts of skill ids that need a target UUID; skill checks only the id's method_12832
     * value, so the namespace is ignored.
     */
    private static final Set<String> TARGETED = Set.of("rem_guard", "kira_bites_the_dust", "subaru_confide", "subaru_accuse", "gambler_skill_start_gamble");
    /**
     * Resolved once at class load; null when RoleSkill.Builder has no public no-argument
     * withTarget, in which case skill picks targets itself with lookTarget.
     */
    private static final Method WITH_TARGET = optionalMethod(RoleSkill.Builder.class, "withTarget");

    private SreCompatibility() {}

    /**
     * Does nothing when the weak-armor component class is not on the class path; otherwise reads
     * its static KEY, fetches the player's component and calls clear before sync, so the
     * synchronized state is the cleared one. Any reflective failure becomes an
     * IllegalStateException.
     */
    public static void clearWeakArmor(final class_1657 player) {
        final String binary = "io.wifi.starrailexpress.cca.SREWeakArmorPlayerComponent";
        if (!hasClass(binary)) return;
        try {
            final Class<?> owner = Class.forName(binary);
            final ComponentKey<?> key = (ComponentKey<?>) owner.getField("KEY").get(null);
            final Object component = key.get(player);
            owner.getMethod("clear").invoke(component);
            owner.getMethod("sync").invoke(component);
        } catch (final ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot clear native weak armor for fragile Entity", error);
        }
    }

    /**
     * Delegates to SreShopCompatibility.entries with the KILLER role, so the result depends
     * entirely on that class.
     */
    public static List<ShopEntry> killerShop(final class_1657 player) {
        return SreShopCompatibility.entries(TMMRoles.KILLER, player);
    }

    /**
     * Probes for the .class resource rather than calling Class.forName, so the class is neither
     * loaded nor initialized; for example a.b.C is looked up as a/b/C.class.
     */
    public static boolean hasClass(final String binaryName) {
        return SreCompatibility.class.getClassLoader().getResource(binaryName.replace('.', '/') + ".class") != null;
    }

    /**
     * Returns an unbuilt builder so callers can still set values such as cooldownTicks and call
     * build. The wrapped handler runs only after a target is resolved: scp_049_action without a
     * target uses the player's own method_5667 when method_5715 is true, else a look target within
     * SCP_049_MARK_RANGE, and ids in TARGETED do the same within 8.0 when withTarget is absent; a
     * failed lookup returns false without calling the handler.
     */
    public static RoleSkill.Builder skill(
        final class_2960 id,
        final String titleKey,
        final RoleSkill.Handler handler
    ) {
        final boolean targeted = TARGETED.contains(id.method_12832());
        final RoleSkill.Builder builder = RoleSkill.Definition.builder(id, titleKey, context -> {
            RoleSkill.RoleSkillContext actual = context;
            if (id.method_12832().equals("scp_049_action") && actual.target() == null) {
                final UUID looked = actual.player().method_5715()
                    ? actual.player().method_5667()
                    : lookTarget(actual.player(), AnsharBalance.SCP_049_MARK_RANGE);
                if (looked == null) return false;
                // RoleSkillContext is rebuilt with every other field copied, changing only the
                // target.
                actual = new RoleSkill.RoleSkillContext(
                    actual.player(),
                    looked,
                    actual.skillId(),
                    actual.phase(),
                    actual.skillReady(),
                    actual.definition(),
                    actual.abilityCCA()
                );
            }
            if (targeted && WITH_TARGET == null && actual.target() == null) {
                final UUID target = lookTarget(actual.player(), id.method_12832().equals("scp_049_action") ? AnsharBalance.SCP_049_MARK_RANGE : 8.0D);
                if (target == null) return false;
                actual = new RoleSkill.RoleSkillContext(
                    actual.player(),
                    target,
                    actual.skillId(),
                    actual.phase(),
                    actual.skillReady(),
                    actual.definition(),
                    actual.abilityCCA()
                );
            }
            return handler.use(actual);
        });
        // When withTarget exists, the builder is marked through it and the look-based fallback
        // above is skipped for targeted ids.
        if (targeted && WITH_TARGET != null) invoke(WITH_TARGET, builder);
        // Per-id tuning applied after creation; every skill then gets noCastCCA and showOnHud set
        // to true, whatever its id.
        if (id.method_12832().equals("springtrap_ability") || id.method_12832().equals("kira_bomb_one") || id.method_12832().equals("scp_049_action")) builder.toggleable(true);
        if (id.method_12832().equals("subaru_accuse")) builder.charges(3);
        if (id.method_12832().equals("rem_guard")) builder.charges(AnsharBalance.REM_GUARD_MAX_USES);
        return builder.noCastCCA(true).showOnHud(true);
    }

    /**
     * Checks every candidate from method_18456 except the player, those for which method_7325 is
     * true and those failing method_6057, clipping the segment from eye to eye plus range times
     * method_5828 against each candidate's method_5829 passed through method_1014 with
     * method_5871. The bound starts at range squared and drops to each accepted hit's method_1025
     * value, so the UUID returned belongs to the candidate with the smallest such value, or is
     * null when none is hit.
     */
    private static UUID lookTarget(final class_3222 player, final double range) {
        final class_243 eye = player.method_33571();
        final class_243 goal = eye.method_1019(player.method_5828(1.0F).method_1021(range));
        double distance = range * range;
        UUID selected = null;
        for (final class_3222 candidate : player.method_51469().method_18456()) {
            if (candidate == player || candidate.method_7325() || !player.method_6057(candidate)) continue;
            Optional<class_243> hit = candidate.method_5829().method_1014(candidate.method_5871()).method_992(eye, goal);
            if (hit.isPresent() && eye.method_1025(hit.get()) < distance) {
                distance = eye.method_1025(hit.get());
                selected = candidate.method_5667();
            }
        }
        return selected;
    }

    /** Constructs the SRE modifier through either the Collection or the HashSet constructor variant. */
    public static SREModifier modifier(
        final class_2960 id,
        final int color,
        final Collection<SRERole> excluded,
        final Collection<SRERole> allowed,
        final boolean killerOnly,
        final boolean civilianOnly
    ) {
        // First probes for a constructor taking Collection parameters; if it is absent, the
        // HashSet variant is used. Both inputs are copied into new HashSet instances, which fit
        // either signature, so the caller's collections are never passed on.
        try {
            Class<?> parameterType = Collection.class;
            try {
                SREModifier.class.getConstructor(class_2960.class, int.class, Collection.class, Collection.class, boolean.class, boolean.class);
            } catch (final NoSuchMethodException legacy) {
                parameterType = HashSet.class;
            }
            return SREModifier.class
                .getConstructor(class_2960.class, int.class, parameterType, parameterType, boolean.class, boolean.class)
                .newInstance(id, color, new HashSet<>(excluded), new HashSet<>(allowed), killerOnly, civilianOnly);
        } catch (final ReflectiveOperationException failure) {
            throw new IllegalStateException("Unsupported SRE modifier constructor", failure);
        }
    }

    /**
     * Returns quietly when InstinctType is absent. Both setters are found as public virtual
     * methods of SRERole that take InstinctType and return SRERole, and each receives the static
     * NONE value. Runtime exceptions and errors pass through unchanged; other throwables from the
     * lookups or invocations become IllegalStateException.
     */
    public static void disableNativeSpringtrapInstinct(final SRERole role) {
        if (!hasClass("io.wifi.starrailexpress.api.InstinctType")) return;
        try {
            final Class<?> kind = Class.forName("io.wifi.starrailexpress.api.InstinctType");
            final MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            final Object none = lookup.findStaticGetter(kind, "NONE", kind).invoke();
            final MethodType setter = MethodType.methodType(SRERole.class, kind);
            lookup.findVirtual(SRERole.class, "setAllInstinctType", setter).invoke(role, none);
            lookup.findVirtual(SRERole.class, "setAllBeSeenInstinctType", setter).invoke(role, none);
        } catch (final RuntimeException | Error failure) {
            throw failure;
        } catch (final Throwable failure) {
            throw new IllegalStateException("Unsupported SRE instinct API", failure);
        }
    }

    public static boolean isClientEnvironment() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    /**
     * Prefers OnPlayerDeathWithBody and falls back to OnDeathWithBody, using the same class as
     * both event owner and listener interface. The listener casts arguments 0 and 1 to class_1657
     * and argument 2 to class_2960 before calling SreKillPipeline.onKillCompleted, so the chosen
     * interface's callback must have that argument order.
     */
    public static void registerDeathCompleted() {
        final String binary = hasClass("io.wifi.starrailexpress.event.OnPlayerDeathWithBody")
            ? "io.wifi.starrailexpress.event.OnPlayerDeathWithBody"
            : "io.wifi.starrailexpress.event.OnDeathWithBody";
        registerEvent(binary, "EVENT", binary, arguments -> {
            SreKillPipeline.onKillCompleted((class_1657) arguments[0], (class_1657) arguments[1], (class_2960) arguments[2]);
            return null;
        });
    }

    /**
     * Loads the listener interface by name, wraps listener in a proxy implementing it, reads the
     * static event field and registers the proxy. Any class, field or access failure becomes an
     * IllegalStateException naming the event.
     */
    public static void registerEvent(final String eventOwner, final String eventField, final String listenerBinary, final Function<Object[], Object> listener) {
        try {
            final Class<?> listenerType = Class.forName(listenerBinary);
            final Object proxy = Proxy.newProxyInstance(
                listenerType.getClassLoader(),
                new Class<?>[] {listenerType},
                (instance, method, arguments) -> {
                    // Object methods are answered here by identity, so the proxy can be hashed,
                    // compared or printed without reaching listener; every other call passes its
                    // argument array to listener and returns its result.
                    if (method.getDeclaringClass() == Object.class) return switch (method.getName()) {
                        case "toString" -> "Anshar SRE compatibility: " + listenerBinary;
                        case "hashCode" -> System.identityHashCode(instance);
                        case "equals" -> instance == arguments[0];
                        default -> throw new UnsupportedOperationException(method.getName());
                    };
                    return listener.apply(arguments);
                }
            );
            @SuppressWarnings("unchecked")
            final Event<Object> event = (Event<Object>) Class.forName(eventOwner).getField(eventField).get(null);
            event.register(proxy);
        } catch (final ReflectiveOperationException failure) {
            throw new IllegalStateException("Unsupported SRE event " + eventOwner + "." + eventField, failure);
        }
    }

    /**
     * Returns null instead of throwing when the public method is absent, letting callers branch on
     * availability.
     */
    private static Method optionalMethod(final Class<?> owner, final String name, final Class<?>... parameters) {
        try {
            return owner.getMethod(name, parameters);
        } catch (final NoSuchMethodException absent) {
            return null;
        }
    }

    /**
     * Wraps access and target exceptions in IllegalStateException; other exceptions from
     * Method.invoke propagate as they are.
     */
    private static Object invoke(final Method method, final Object receiver, final Object... arguments) {
        try {
            return method.invoke(receiver, arguments);
        } catch (final IllegalAccessException | InvocationTargetException failure) {
            throw new IllegalStateException("SRE compatibility invocation failed: " + method, failure);
        }
    }
}
