package net.welbero.anshar.gambler;

/** Tick timings of the Gambler one-shot animations. */
public final class GamblerAnimationTiming {
    private GamblerAnimationTiming() {}

    /**
     * Names without a case here fall back to 24 ticks, so a new animation plays for 24 until it
     * gets its own case.
     */
    public static int duration(String animation) {
        return switch (animation) {
            case "inspect" -> 28;
            case "fire", "misfire" -> 8;
            case "reload" -> 30;
            case "equip" -> 9;
            default -> 24;
        };
    }

    /**
     * Tick within the animation at which its cue fires. For "use", item 6 cues at 6, items 2 and 5
     * at 8, and every other item at 7. Unknown names cue at 0.
     */
    public static int cueTick(String animation, int item) {
        return switch (animation) {
            case "inspect" -> 9;
            case "fire", "misfire" -> 1;
            case "reload" -> 6;
            case "use" -> item == 6 ? 6 : item == 2 || item == 5 ? 8 : 7;
            default -> 0;
        };
    }

    public static boolean isShot(String animation) { return animation.equals("fire") || animation.equals("misfire"); }
    public static boolean isSettlement(String animation) { return animation.equals("win") || animation.equals("lose"); }

    // Reloads and win/lose poses wait until the recoil has ended; everything else starts at once.
    public static long startTick(String animation, long now, long recoilUntil) {
        return animation.equals("reload") || isSettlement(animation) ? Math.max(now, recoilUntil) : now;
    }

    // Settlements always finish when the controller exits; shots only when nothing is pending.
    public static boolean finishOnExit(String animation, boolean pending) {
        return isSettlement(animation) || !pending && isShot(animation);
    }
}
