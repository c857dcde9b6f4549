/*
 * Integer formulas for the scavenger economy. Each is computed in long and clamped to the int
 * maximum, so large inputs saturate instead of wrapping.
 */
package net.welbero.anshar;

public final class ScavengerRules {
   private ScavengerRules() {
   }

   /**
    * This is the ceiling of participants × dailyGoal / 12, never below dailyGoal. For 30
    * participants and goal 4: (120 + 11) / 12 = 10. For 6 participants: 35 / 12 = 2, so the goal
    * of 4 wins. Negative participants count as zero.
    */
   public static int goal(int participants, int dailyGoal) {
      long numerator = (long)Math.max(0, participants) * (long)dailyGoal + 11L;
      return (int)Math.min(2147483647L, Math.max((long)dailyGoal, numerator / 12L));
   }

   /**
    * The price is capped at cap and negatives become zero, then multiplied by a non-negative
    * count. Price 50, cap 30, count 3 gives 90.
    */
   public static int sale(int price, int count, int cap) {
      return (int)Math.min(2147483647L, (long)Math.max(0, Math.min(price, cap)) * (long)Math.max(0, count));
   }

   /**
    * baseCost plus one increment per alt note, floored at zero. Base 10, 2 notes, increment 5
    * gives 20.
    */
   public static int notePrice(int altNoteCount, int baseCost, int increment) {
      return (int)Math.min(2147483647L, Math.max(0L, (long)baseCost + (long)Math.max(0, altNoteCount) * (long)increment));
   }
}
