/*
 * Tracks a player's collected bodies and a timed barrier, and mirrors the barrier as a status
 * effect on the player. activateBarrier spends up to two bodies, grantBarrier raises one for free
 * when none is up, and consumeBarrier ends it early and strips the effect; each syncs afterwards.
 * serverTick counts the barrier down on the server and clears the flag once the time has run out.
 * All four fields are saved and loaded by name.
 */
package net.welbero.anshar.component;

import java.util.UUID;

import net.welbero.anshar.AnsharBalance;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class PresidentComponent implements AutoSyncedComponent, ServerTickingComponent {
   public static final ComponentKey<PresidentComponent> KEY = ComponentRegistry.getOrCreate(
      class_2960.method_60655("anshar", "president"), PresidentComponent.class
   );
   private final class_1657 player;
   public boolean haveBodies = false;
   public int bodies = 0;
   public boolean barrier = false;
   public int barrierTime = 0;

   public PresidentComponent(class_1657 player) {
      this.player = player;
   }

   public void reset() {
      this.haveBodies = false;
      this.bodies = 0;
      this.barrier = false;
      this.barrierTime = 0;
      this.sync();
   }

   public void addBody() {
      this.bodies++;
      this.sync();
   }

   public void activateBarrier() {
      // The barrier rises whatever the count; with 1 body the count drops to 0, never below.
      this.bodies = Math.max(0, this.bodies - 2);
      this.barrier = true;
      this.barrierTime = AnsharBalance.secondsToTicks(8);
      // The effect runs for the same number of ticks as barrierTime, unless consumeBarrier removes
      // it first.
      this.player.method_6092(new class_1293(class_1294.field_5912, this.barrierTime, 0, false, false, true));
      this.sync();
   }

   /**
    * A barrier given by giver (possibly the holder itself), at no body cost. Refused while a
    * barrier is already up. It lasts as long as an activated one.
    */
   public boolean grantBarrier(UUID giver) {
      if (giver == null || this.barrier) {
         return false;
      }
      this.barrier = true;
      this.barrierTime = AnsharBalance.secondsToTicks(8);
      this.player.method_6092(new class_1293(class_1294.field_5912, this.barrierTime, 0, false, false, true));
      this.sync();
      return true;
   }

   public void consumeBarrier() {
      this.barrier = false;
      this.barrierTime = 0;
      this.player.method_6016(class_1294.field_5912);
      this.sync();
   }

   public void sync() {
      KEY.sync(this.player);
   }

   public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
      this.haveBodies = tag.method_10577("haveBodies");
      this.bodies = tag.method_10550("bodies");
      this.barrier = tag.method_10577("barrier");
      this.barrierTime = tag.method_10550("barrierTime");
   }

   public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
      tag.method_10556("haveBodies", this.haveBodies);
      tag.method_10569("bodies", this.bodies);
      tag.method_10556("barrier", this.barrier);
      tag.method_10569("barrierTime", this.barrierTime);
   }

   public void serverTick() {
      if (this.barrier) {
         // The countdown itself is not synced; with barrierTime N the flag clears on tick N+1, the
         // one after reaching 0, and only then syncs.
         if (this.barrierTime > 0) {
            this.barrierTime--;
         } else {
            this.barrier = false;
            this.sync();
         }
      }
   }
}
