/*
 * Holds the single shared GameBridge: install sets it once and throws if one is already installed,
 * get may return null, and require throws until install has run.
 */
package net.welbero.anshar.bridge;

public final class AnsharBridge {
	private static GameBridge instance;

	private AnsharBridge() {
	}

	public static void install(GameBridge bridge) {
		if (instance != null) throw new IllegalStateException("GameBridge already installed: " + instance.getClass().getName());
		instance = bridge;
	}
	public static GameBridge get() { return instance; }

	public static GameBridge require() {
		if (instance == null) throw new IllegalStateException("GameBridge is not installed yet");
		return instance;
	}
}
