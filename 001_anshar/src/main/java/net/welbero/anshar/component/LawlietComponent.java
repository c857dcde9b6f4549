/*
 * Keeps one player's investigation state: a timed scan over a deduplicated target list, a locked
 * target, per-target suspicion scores mapped to levels 0 to 3, and an append-only archive of
 * evidence records stamped with the current rewind count. Mutators change fields and then call
 * sync, which through the Cardinal Components key sends the state only to the owning player, as
 * shouldSyncWith demands. captureTimeline and restoreTimeline let a rewind snapshot the lock and
 * counters and merge them back without lowering them. writeToNbt and readFromNbt round-trip every
 * field but the player, with lists and the score map kept in order.
 */
package net.welbero.anshar.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.Anshar;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public final class LawlietComponent implements AutoSyncedComponent {
   public static final ComponentKey<LawlietComponent> KEY = ComponentRegistry.getOrCreate(Anshar.id("l_lawliet"), LawlietComponent.class);
   private final class_1657 player;
   /**
    * Survives scan expiry; only a non-null lock in beginScan replaces it, reset clears it,
    * restoreTimeline fills it only when empty, and readFromNbt loads it.
    */
   private UUID lockedTarget;
   /**
    * Remaining scan ticks, where zero means no scan is active; beginScan clamps it and tickScan
    * stops at zero, so those paths never make it negative.
    */
   private int scanTicks;
   private int scanCount;
   private int rewindCount;
   private int erasedTraceCount;
   private final List<UUID> scanTargets = new ArrayList<>();
   /**
    * Insertion-ordered, so writeToNbt emits scores in a stable order; when filled by
    * replaceSuspicionScores it holds only positive scores.
    */
   private final Map<UUID, Integer> suspicionScores = new LinkedHashMap<>();
   private final List<LawlietComponent.EvidenceRecord> evidenceArchive = new ArrayList<>();

   public LawlietComponent(class_1657 player) {
      this.player = player;
   }

   public void reset() {
      this.lockedTarget = null;
      this.scanTicks = 0;
      this.scanCount = 0;
      this.rewindCount = 0;
      this.erasedTraceCount = 0;
      this.scanTargets.clear();
      this.suspicionScores.clear();
      this.evidenceArchive.clear();
      this.sync();
   }

   public void beginScan(Collection<UUID> targets, UUID targetToLock, int durationTicks) {
      // A zero or negative duration gives an inactive scan, yet the scan is still counted and the
      // target list still replaced.
      this.scanTicks = Math.max(0, durationTicks);
      this.scanCount++;
      this.scanTargets.clear();

      // Drops nulls and repeats and keeps first-seen order, so [a, null, b, a] becomes [a, b]; the
      // contains check is linear, making this quadratic in the number of targets.
      for (UUID target : targets) {
         if (target != null && !this.scanTargets.contains(target)) {
            this.scanTargets.add(target);
         }
      }

      // A null lock keeps the previous one, so starting a scan never clears the lock.
      if (targetToLock != null) {
         this.lockedTarget = targetToLock;
      }

      this.sync();
   }

   public void tickScan() {
      if (this.scanTicks > 0) {
         this.scanTicks--;
         // Syncs every 20 ticks and on expiry instead of every tick; a 45-tick scan syncs when the
         // counter reaches 40, 20 and 0.
         if (this.scanTicks == 0 || this.scanTicks % 20 == 0) {
            this.sync();
         }
      }
   }

   public boolean isScanActive() {
      return this.scanTicks > 0;
   }

   public int getScanTicks() {
      return this.scanTicks;
   }

   public int getScanCount() {
      return this.scanCount;
   }

   public UUID getLockedTarget() {
      return this.lockedTarget;
   }

   public List<UUID> getScanTargets() {
      return Collections.unmodifiableList(this.scanTargets);
   }

   public boolean canSeeTarget(UUID target) {
      // The locked target stays visible after the scan ends, other scan targets only while
      // scanTicks is positive, and a null target is never visible.
      return target == null ? false : target.equals(this.lockedTarget) || this.scanTicks > 0 && this.scanTargets.contains(target);
   }

   public void replaceSuspicionScores(Map<UUID, Integer> scores) {
      // Compares before filtering, so an unchanged map costs no sync; null keys and null or
      // non-positive scores are left out and later read as 0.
      if (!this.suspicionScores.equals(scores)) {
         this.suspicionScores.clear();
         scores.forEach((uuid, score) -> {
            if (uuid != null && score != null && score > 0) {
               this.suspicionScores.put(uuid, score);
            }
         });
         this.sync();
      }
   }

   public int getSuspicionScore(UUID target) {
      return target == null ? 0 : this.suspicionScores.getOrDefault(target, 0);
   }

   public int getSuspicionLevel(UUID target) {
      int score = this.getSuspicionScore(target);
      // Bands are 0 for 0, 1 to 8 for 1, 9 to 17 for 2 and 18 or more for 3, so a score of 12
      // yields level 2.
      if (score >= 18) {
         return 3;
      } else if (score >= 9) {
         return 2;
      } else {
         return score > 0 ? 1 : 0;
      }
   }

   public void archive(String type, UUID actor, UUID target, class_243 position, long logicalTick, boolean erasedTrace) {
      // A null position becomes a default vector constant and a null type becomes "unknown", so
      // toNbt always has a type string to write.
      class_243 safePosition = position == null ? class_243.field_1353 : position;
      // Each record stores the rewindCount at archive time, so records archived after
      // beginRewindArchive carry the raised rewind number.
      this.evidenceArchive
         .add(
            new LawlietComponent.EvidenceRecord(
               type == null ? "unknown" : type,
               actor,
               target,
               safePosition.field_1352,
               safePosition.field_1351,
               safePosition.field_1350,
               logicalTick,
               this.rewindCount,
               erasedTrace
            )
         );
      if (erasedTrace) {
         this.erasedTraceCount++;
      }

      this.sync();
   }

   public void beginRewindArchive() {
      // Does not sync by itself; the new count reaches the client with the next sync from another
      // mutator.
      this.rewindCount++;
   }

   public int getRewindCount() {
      return this.rewindCount;
   }

   public int getEvidenceCount() {
      return this.evidenceArchive.size();
   }

   public int getErasedTraceCount() {
      return this.erasedTraceCount;
   }

   public List<LawlietComponent.EvidenceRecord> getEvidenceArchive() {
      return Collections.unmodifiableList(this.evidenceArchive);
   }

   public LawlietComponent.TimelineState captureTimeline() {
      // Snapshots the lock, both counters and the archive size; scanTicks, scan targets and scores
      // are not captured.
      return new LawlietComponent.TimelineState(this.lockedTarget, this.scanCount, this.rewindCount, this.evidenceArchive.size());
   }

   public void restoreTimeline(LawlietComponent.TimelineState state) {
      // Keeps the current lock and never lowers the counters
      if (this.lockedTarget == null) {
         // state must be non-null. With no current lock and a snapshot lock X the lock becomes X;
         // a current scanCount of 3 against a snapshot of 5 gives 5.
         this.lockedTarget = state.lockedTarget();
      }

      this.scanCount = Math.max(this.scanCount, state.scanCount());
      this.rewindCount = Math.max(this.rewindCount, state.rewindCount());
      this.sync();
   }

   public void sync() {
      // Cardinal Components sends this component's state to the players for which shouldSyncWith
      // returns true.
      KEY.sync(this.player);
   }

   public boolean shouldSyncWith(class_3222 player) {
      // Reference comparison, so only the player that owns this component receives its synced
      // state.
      return player == this.player;
   }

   public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
      // Does not call sync. The lock is read only when stored as a UUID, matching writeToNbt,
      // which omits it when null.
      this.lockedTarget = tag.method_25928("lockedTarget") ? tag.method_25926("lockedTarget") : null;
      this.scanTicks = tag.method_10550("scanTicks");
      this.scanCount = tag.method_10550("scanCount");
      this.rewindCount = tag.method_10550("rewindCount");
      this.erasedTraceCount = tag.method_10550("erasedTraceCount");
      this.scanTargets.clear();
      // Type 10 requests a list of compound tags; entries without a uuid are skipped.
      class_2499 targets = tag.method_10554("scanTargets", 10);

      for (int i = 0; i < targets.size(); i++) {
         class_2487 entry = targets.method_10602(i);
         if (entry.method_25928("uuid")) {
            this.scanTargets.add(entry.method_25926("uuid"));
         }
      }

      this.suspicionScores.clear();
      class_2499 scores = tag.method_10554("suspicionScores", 10);

      for (int i = 0; i < scores.size(); i++) {
         class_2487 entry = scores.method_10602(i);
         if (entry.method_25928("uuid")) {
            // Loaded scores are not filtered the way replaceSuspicionScores filters them.
            this.suspicionScores.put(entry.method_25926("uuid"), entry.method_10550("score"));
         }
      }

      this.evidenceArchive.clear();
      class_2499 archive = tag.method_10554("evidenceArchive", 10);

      for (int i = 0; i < archive.size(); i++) {
         class_2487 entry = archive.method_10602(i);
         // Records come back in stored order, so archive positions stay the same across save and
         // load.
         this.evidenceArchive.add(LawlietComponent.EvidenceRecord.fromNbt(entry));
      }
   }

   public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
      // Omitted when null so that readFromNbt restores null.
      if (this.lockedTarget != null) {
         tag.method_25927("lockedTarget", this.lockedTarget);
      }

      tag.method_10569("scanTicks", this.scanTicks);
      tag.method_10569("scanCount", this.scanCount);
      tag.method_10569("rewindCount", this.rewindCount);
      tag.method_10569("erasedTraceCount", this.erasedTraceCount);
      class_2499 targets = new class_2499();

      for (UUID target : this.scanTargets) {
         class_2487 entry = new class_2487();
         entry.method_25927("uuid", target);
         targets.add(entry);
      }

      tag.method_10566("scanTargets", targets);
      class_2499 scores = new class_2499();
      // Iterates the LinkedHashMap, so scores are written and loaded back in insertion order.
      this.suspicionScores.forEach((uuid, score) -> {
         class_2487 entry = new class_2487();
         entry.method_25927("uuid", uuid);
         entry.method_10569("score", score);
         scores.add(entry);
      });
      tag.method_10566("suspicionScores", scores);
      class_2499 archive = new class_2499();

      for (LawlietComponent.EvidenceRecord evidence : this.evidenceArchive) {
         archive.add(evidence.toNbt());
      }

      tag.method_10566("evidenceArchive", archive);
   }

   /**
    * One archived event with actor, target, position, logical tick, the rewind count at archive
    * time, and whether it was an erased trace.
    */
   public static record EvidenceRecord(
      String type, UUID actor, UUID target, double x, double y, double z, long logicalTick, int rewind, boolean erasedTrace
   ) {
      private class_2487 toNbt() {
         class_2487 tag = new class_2487();
         tag.method_10582("type", this.type);
         // A null actor or target is left out of the tag, and fromNbt turns a missing key back
         // into null.
         if (this.actor != null) {
            tag.method_25927("actor", this.actor);
         }

         if (this.target != null) {
            tag.method_25927("target", this.target);
         }

         tag.method_10549("x", this.x);
         tag.method_10549("y", this.y);
         tag.method_10549("z", this.z);
         tag.method_10544("logicalTick", this.logicalTick);
         tag.method_10569("rewind", this.rewind);
         tag.method_10556("erasedTrace", this.erasedTrace);
         return tag;
      }

      private static LawlietComponent.EvidenceRecord fromNbt(class_2487 tag) {
         return new LawlietComponent.EvidenceRecord(
            tag.method_10558("type"),
            tag.method_25928("actor") ? tag.method_25926("actor") : null,
            tag.method_25928("target") ? tag.method_25926("target") : null,
            tag.method_10574("x"),
            tag.method_10574("y"),
            tag.method_10574("z"),
            tag.method_10537("logicalTick"),
            tag.method_10550("rewind"),
            tag.method_10577("erasedTrace")
         );
      }
   }

   /**
    * Snapshot produced by captureTimeline and merged back by restoreTimeline.
    */
   public static record TimelineState(UUID lockedTarget, int scanCount, int rewindCount, int evidenceCount) {
   }
}
