/*
 * Holds a player's target list, a budget of mistakes that starts at 2, and a dossier tag, syncing
 * after each change. useMistake spends one and refuses at zero, and reset restores all three. NBT
 * stores the targets as a size key plus numbered target keys.
 */
package net.welbero.anshar.component;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class PriestessComponent implements AutoSyncedComponent {
   public static final ComponentKey<PriestessComponent> KEY = ComponentRegistry.getOrCreate(
      class_2960.method_60655("anshar", "priestess"), PriestessComponent.class
   );
   private final class_1657 player;
   public List<UUID> targets = new ArrayList<>();
   private int mistakesRemaining = 2;
   /** The identity roles' state as IdentityService last sent it; assigned whole, then synced. */
   public class_2487 dossier = new class_2487();

   public PriestessComponent(class_1657 player) {
      this.player = player;
   }

   public void sync() {
      KEY.sync(this.player);
   }

   public void setTargets(List<UUID> targets) {
      // Copies the list, so later changes to the caller's list reach neither this component nor
      // the client.
      this.targets = new ArrayList<>(targets);
      this.sync();
   }

   public int getMistakesRemaining() {
      return this.mistakesRemaining;
   }

   public boolean useMistake() {
      // At zero nothing changes and false is returned, so a budget of 2 allows exactly two
      // successful calls.
      if (this.mistakesRemaining <= 0) {
         return false;
      } else {
         this.mistakesRemaining--;
         this.sync();
         return true;
      }
   }

   public void reset() {
      this.mistakesRemaining = 2;
      this.targets.clear();
      this.dossier = new class_2487();
      this.sync();
   }

   /**
    * Does not sync. A stored tryTick value is clamped to zero or more, a stored mistakesRemaining
    * is taken as is, and with neither key the budget is 2.
    */
   public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
      // Falls back to the tryTick key when mistakesRemaining is absent
      this.mistakesRemaining = tag.method_10545("mistakesRemaining")
         ? tag.method_10550("mistakesRemaining")
         : tag.method_10545("tryTick") ? Math.max(0, tag.method_10550("tryTick")) : 2;
      this.dossier = tag.method_10562("dossier").method_10553();
      this.targets.clear();
      // Reads target0 through target(size-1); with size 3 the keys target0, target1 and target2
      // are read.
      int size = tag.method_10550("size");

      for (int i = 0; i < size; i++) {
         this.targets.add(tag.method_25926("target" + i));
      }
   }

   public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
      tag.method_10569("mistakesRemaining", this.mistakesRemaining);
      tag.method_10566("dossier", this.dossier.method_10553());
      int size = this.targets.size();
      // The count is written first so that readFromNbt knows how many numbered keys to read.
      tag.method_10569("size", size);

      for (int i = 0; i < size; i++) {
         tag.method_25927("target" + i, this.targets.get(i));
      }
   }
}
