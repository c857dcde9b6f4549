/*
 * Reads optional public static boolean getters from WatheExtended by reflection. call resolves
 * each owner#name key once and caches the Method in METHODS. It records failures in UNAVAILABLE,
 * so a missing class or method is logged once and not looked up again. Both caches are concurrent
 * collections. Each public getter turns a null result into false.
 */
package net.welbero.anshar.compat;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

/**
 * Reflective integration with WatheExtended (`watheextended`).
 *
 * Every method below resolves Wathe classes only when `watheextended` is present
 * and the StarRailExpress mod is not present; otherwise each getter returns false.
 */
public final class WatheExtendedCompat {
	private static final Map<String, Method> METHODS = new ConcurrentHashMap<>();
	private static final Set<String> UNAVAILABLE = ConcurrentHashMap.newKeySet();

	private WatheExtendedCompat() {
	}

	/**
	 * True when Wathe Extended is loaded and StarRailExpress is not.
	 */
	public static boolean present() {
		return FabricLoader.getInstance().isModLoaded("watheextended")
			&& !FabricLoader.getInstance().isModLoaded("starrailexpress");
	}

	private static Object call(
		String owner,
		String name,
		Class<?>[] types,
		Object... args
	) {
		if (!present())
			return null;
		String key = owner + "#" + name;
		if (UNAVAILABLE.contains(key))
			return null;
		try {
			Method method = METHODS.get(key);
			if (method == null) {
				// Passing false loads the class without running its static initializer.
				method = Class.forName(owner, false,
					WatheExtendedCompat.class.getClassLoader()).getMethod(name, types);
				// A method that is not static or does not return boolean is routed into the catch.
				// It is then marked unavailable like a missing method.
				if (!Modifier.isStatic(method.getModifiers())
					|| method.getReturnType() != boolean.class)
					throw new NoSuchMethodException(key
						+ " must remain a public static boolean getter");
				METHODS.put(key, method);
			}
			// A static method takes null as its receiver.
			return method.invoke(null, args);
		} catch (ReflectiveOperationException | LinkageError exception) {
			// add returns true only the first time a key is added, so each key warns at most once.
			if (UNAVAILABLE.add(key)) {
				LoggerFactory.getLogger("anshar").warn(
					"Optional Wathe Extended setting unavailable: {}",
					key,
					exception);
			}
			return null;
		}
	}

	public static boolean suppressAbilityEffects() {
		// Boolean.TRUE.equals turns a null from call into false.
		return Boolean.TRUE.equals(call(
			"cat.rezelyn.watheextended.WatheExtendedServerConfig",
			"isSuppressAbilityVfxSfx",
			new Class<?>[0]));
	}

	public static boolean suppressClientAbilityEffects() {
		return Boolean.TRUE.equals(call(
			"cat.rezelyn.watheextended.api.config.ClientConfig",
			"getBool",
			new Class<?>[]{String.class, boolean.class},
			"watheextended.suppressAbilityVfxSfx",
			false));
	}

	public static boolean ultraPerformance() {
		return Boolean.TRUE.equals(call(
			"cat.rezelyn.watheextended.api.wathe.ConfigHelper",
			"getUltraPerfMode",
			new Class<?>[0]));
	}

	public static boolean disableScreenShake() {
		return Boolean.TRUE.equals(call(
			"cat.rezelyn.watheextended.api.wathe.ConfigHelper",
			"getDisableScreenShake",
			new Class<?>[0]));
	}
}
