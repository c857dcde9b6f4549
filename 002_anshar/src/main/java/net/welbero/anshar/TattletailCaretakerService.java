/*
 * Runs the server side of a caretaker role built on the waygetter mod. The role hands out a bound
 * pet, a flashlight and a brush. Each server tick it adds to a shared world noise level from the
 * caretaker's movement, sprinting, pet placement and care actions. Once noise reaches the
 * configured threshold it shows a wake-up title and spawns a mama entity aimed at the caretaker.
 * tickServer drives everything on tick multiples, and teardown always goes through
 * cleanupBoundEntities, cleanupMamas and the world component's end or reset call. Per-player state
 * lives in TattletailCaretakerComponent, per-world event state in TattletailWorldComponent, and
 * calls into waygetter types go through the nested WaygetterAccess wrapper.
 */
package net.welbero.anshar;

import com.flooferland.waygetter.blocks.ChargerBlock;
import com.flooferland.waygetter.components.TattleNeedsDataComponent;
import com.flooferland.waygetter.entities.MamaEntity;
import com.flooferland.waygetter.entities.TattletailEntity;
import com.flooferland.waygetter.registry.ModBlocks;
import com.flooferland.waygetter.registry.ModComponents;
import com.flooferland.waygetter.registry.ModEntities;
import com.flooferland.waygetter.registry.ModItems;
import com.flooferland.waygetter.registry.ModSounds;
import com.flooferland.waygetter.registry.ModSynchedData;
import com.flooferland.waygetter.systems.NoiseTracker;
import com.flooferland.waygetter.systems.tattletail.TattleNeeds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharBridgeUtil;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.RoomWorldComponent;
import net.welbero.anshar.component.TattletailCaretakerComponent;
import net.welbero.anshar.component.TattletailWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4174;
import net.minecraft.class_5131;
import net.minecraft.class_5134;
import net.minecraft.class_5575;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TattletailCaretakerService {
  private static final Logger LOGGER = LoggerFactory.getLogger("anshar");

  /**
   * Death reason used when Mom's claws kill a player.
   */
  public static final class_2960 MOM_CLAW_DEATH_REASON = AnsharIds.MOM_CLAW_DEATH_REASON;

  /**
   * NBT key written onto a tattletail stack with the owner's UUID string as its value;
   * isBoundTattletail and cleanupBoundEntities test only that the key exists, while
   * findBoundEntity also matches the value against one owner.
   */
  public static final String BIND_TAG = "anshar_tattletail_owner";

  private TattletailCaretakerService() {}

  public static boolean isWaygetterLoaded() {
    return FabricLoader.getInstance().isModLoaded("waygetter");
  }

  public static boolean isConfigEnabled() {
    return AnsharConfig.get().tattletail_caretaker.enable_tattletail_caretaker;
  }

  public static boolean isRoleAvailable() {
    return isWaygetterLoaded() && isConfigEnabled();
  }

  /**
   * An unavailable role reports weight 0, so poolChance then gives 0 for it.
   */
  public static int getEffectiveWeight() {
    return isRoleAvailable() ? AnsharConfig.get().tattletail_caretaker.tattletail_caretaker_weight : 0;
  }

  /**
   * Chance is weight / (weight + 8): weight 8 gives 0.5, weight 2 gives 0.2, weight 24 gives 0.75.
   * Non-positive weights return 0 before dividing, which also avoids the zero denominator at
   * weight -8.
   */
  public static double poolChance(int weight) {
    return weight <= 0 ? 0.0 : (double) weight / (weight + 8);
  }

  /**
   * Compared every tick in tickServer against the world's accumulated noise; reaching it fires the
   * mama event once.
   */
  public static double getNoiseThreshold() {
    return AnsharConfig.get().tattletail_caretaker.mom_noise_threshold;
  }

  /**
   * When the role cannot run, the player is switched back to civilian and no component reset or
   * items happen; only server players can be switched, so a client-side player is just logged and
   * left alone.
   */
  public static void initializeRole(class_1657 player) {
    if (!isRoleAvailable()) {
      LOGGER.warn(
        "Tattletail caretaker assigned while unavailable (waygetter={}, config={}); reverting to civilian",
        isWaygetterLoaded(),
        isConfigEnabled()
      );
      if (player instanceof class_3222 serverPlayer) {
        AnsharHooks.changeRole(serverPlayer, AnsharBridge.require().civilian());
      }
      return;
    }

    // Reset comes before the items so care counts and remembered needs start fresh for the new
    // pet.
    TattletailCaretakerComponent component = TattletailCaretakerComponent.KEY.get(player);
    component.reset();
    giveStartingItems(player);

    LOGGER.info("Tattletail caretaker initialized for {}", player.method_7334().getName());
  }

  /**
   * Clears the player's role state and removes every flashlight, tattletail (bound or not) and
   * brush from the inventory. For server players it then discards all bound pets and all mamas in
   * the world and ends the world event, whether or not another caretaker remains.
   */
  public static void onRoleLost(class_1657 player) {
    TattletailCaretakerComponent.KEY.get(player).reset();
    if (player instanceof class_3222 serverPlayer) {
      serverPlayer.method_31548().method_29280(
        WaygetterAccess::isCaretakerInventoryItem,
        64,
        serverPlayer.method_31548()
      );

      // The world component is fetched first because cleanupMamas clears the stored mama UUID and
      // respawn cooldown on it.
      TattletailWorldComponent event = TattletailWorldComponent.KEY.get(serverPlayer.method_37908());
      cleanupBoundEntities(serverPlayer.method_51469());
      cleanupMamas(serverPlayer.method_51469(), event);
      event.endEvent();
    }
  }

  /**
   * Hands out a bound pet, a flashlight and a brush. Each factory returns an empty stack when
   * waygetter is absent, so the emptiness checks skip handing out nothing.
   */
  private static void giveStartingItems(class_1657 player) {
    if (!WaygetterAccess.isLoaded()) {
      return;
    }

    // Clear any leftover pet, flashlight or brush before handing out a fresh set.
    player.method_31548().method_29280(WaygetterAccess::isCaretakerInventoryItem, 64, player.method_31548());

    // The pet goes into the offhand slot when it is free, otherwise into the general inventory;
    // the flashlight and brush go through the player's give call.
    class_1799 tattletail = WaygetterAccess.boundTattletailStack(player);
    if (!tattletail.method_7960()) {
      if (player.method_31548().field_7544.getFirst().method_7960()) {
        player.method_31548().field_7544.set(0, tattletail);
      } else {
        player.method_31548().method_7394(tattletail);
      }
    }

    class_1799 flashlight = WaygetterAccess.flashlightStack();
    if (!flashlight.method_7960()) {
      player.method_7270(flashlight);
    }

    class_1799 brush = WaygetterAccess.brushStack();
    if (!brush.method_7960()) {
      player.method_7270(brush);
    }
  }

  /**
   * Main per-tick driver; it does nothing at all while the role is unavailable, and it handles
   * only the one world returned by server.method_30002().
   */
  public static void tickServer(MinecraftServer server) {
    if (!isRoleAvailable()) {
      return;
    }

    class_3218 world = server.method_30002();
    BridgeWorld game = AnsharBridge.require().world(world);
    TattletailWorldComponent event = TattletailWorldComponent.KEY.get(world);

    // Outside an active game, leftovers are cleared only when there is something to clear, so idle
    // ticks do not scan entities every tick.
    if (game.gameStatus() != BridgeGameStatus.ACTIVE) {
      if (event.isEventActive() || event.getMamaUuid() != null || event.getNoiseLevel() > 0.0) {
        cleanupBoundEntities(world);
        cleanupMamas(world, event);
        event.endEvent();
      }
      return;
    }

    // With no online caretaker, the same guarded teardown runs as when the game is not active.
    class_3222 caretaker = findCaretaker(server, game);
    if (caretaker == null) {
      if (event.isEventActive() || event.getMamaUuid() != null || event.getNoiseLevel() > 0.0) {
        cleanupBoundEntities(world);
        cleanupMamas(world, event);
        event.endEvent();
      }
      return;
    }

    // A dead or non-survival caretaker is marked disqualified and the teardown runs unguarded on
    // each tick this remains true.
    if (!AnsharBridge.require().isPlayerAliveAndSurvival(caretaker)) {
      TattletailCaretakerComponent.KEY.get(caretaker).markDisqualified();
      cleanupBoundEntities(world);
      cleanupMamas(world, event);
      event.endEvent();
      return;
    }

    // Tick scheduling example: at time 40, noise (40 % 10), care polling and item validation (40 %
    // 20) and, when no event is active, stray-mama cleanup all run; at 47 only the stasis freeze
    // runs; at 45 none of the periodic steps run.
    long time = world.method_8510();
    // During an active event refreshEventMama runs on every tick, so its respawn cooldown counts
    // down one per tick.
    if (event.isEventActive()) {
      refreshEventMama(world, event, caretaker);
    } else if ((time % 20) == 0) {
      // A left-over mama while the event is inactive would wander around forever; clear it out.
      cleanupMamas(world, event);
    }

    if ((time % 10) == 0) {
      updateNoise(world, caretaker, event);
    }

    if ((time % 20) == 0) {
      pollCareActions(world, caretaker, event);
      validateBoundItems(world, caretaker);
    }

    // Freeze mamas caught in an active Regulus stasis field.
    if ((time % 20) == 7) {
      // Remainder 7 keeps the stasis pass off the ticks used by the other 20-tick steps.
      enforceStasisFreezeOnMamas(world);
    }

    // The triggered flag keeps this from firing again while noise stays above the threshold; the
    // check itself runs every tick, so noise added by item use is noticed before the next 10-tick
    // step.
    if (!event.isEventTriggered() && event.getNoiseLevel() >= getNoiseThreshold()) {
      triggerMomEvent(world, caretaker, event);
    }
  }

  /**
   * Returns the first role holder who is online on the server; other holders are ignored, and
   * offline UUIDs are skipped.
   */
  private static class_3222 findCaretaker(MinecraftServer server, BridgeWorld game) {
    for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.TATTLETAIL_CARETAKER)) {
      if (server.method_3760().method_14602(uuid) instanceof class_3222 player) {
        return player;
      }
    }
    return null;
  }

  /**
   * Adds one noise sample per 10 ticks. Base 0.085; moving at least 0.1 blocks horizontally since
   * the last sample adds 0.075; sprinting adds 0.15, giving 0.31. An active flashlight halves that
   * to 0.155. Waygetter's tracked noise n is then added as n×2×0.5 = n, plus 0.25 if the pet is
   * placed; those two parts are not halved. A still caretaker with nothing else gains 0.085 per
   * sample, 0.17 per second.
   */
  private static void updateNoise(class_3218 world, class_3222 caretaker, TattletailWorldComponent event) {
    TattletailCaretakerComponent component = TattletailCaretakerComponent.KEY.get(caretaker);
    double growth = 0.085;

    // The first sample after a reset has no stored position, so the movement bonus is skipped
    // once.
    if (component.isLastPositionValid()) {
      double dx = caretaker.method_23317() - component.getLastX();
      double dz = caretaker.method_23321() - component.getLastZ();
      // Squared distance against 0.1² avoids a square root; vertical movement is not counted.
      if ((dx * dx + dz * dz) >= 0.1 * 0.1) {
        growth += 0.075;
      }
    }
    if (caretaker.method_5624()) {
      growth += 0.15;
    }
    if (isFlashlightActive(caretaker)) {
      growth *= 0.5;
    }

    if (WaygetterAccess.isLoaded()) {
      growth += WaygetterAccess.noiseOf(caretaker) * 2.0 * 0.5;
      if (WaygetterAccess.findBoundEntity(world, caretaker) != null) {
        growth += 0.25;
      }
    }

    // The position is stored after the comparison so the next sample measures movement over the
    // following 10 ticks.
    component.recordPosition(caretaker.method_23317(), caretaker.method_23321());
    event.addNoise(growth);
  }

  /**
   * The flashlight counts only when held in the main hand, with battery above 0, and when the
   * light value at the player's block position is below 7.
   */
  private static boolean isFlashlightActive(class_3222 player) {
    if (!WaygetterAccess.isLoaded()) {
      return false;
    }
    class_1799 main = player.method_6047();
    if (!WaygetterAccess.isFlashlight(main)) {
      return false;
    }
    if (WaygetterAccess.flashlightBattery(player) <= 0.0F) {
      return false;
    }
    return player.method_37908().method_8314(class_1944.field_9282, player.method_24515()) < 7;
  }

  /**
   * Detects care by comparing the pet's feed and groom needs against the values stored 20 ticks
   * earlier; a rise above 0.01 counts as one care action. Feeding adds 15 noise and grooming
   * removes 12. Example: feed 0.40 then 0.55 gives delta 0.15, so care +1 and noise +15. Several
   * feeds between polls count once, and feeding and grooming can both count in one poll.
   */
  private static void pollCareActions(class_3218 world, class_3222 caretaker, TattletailWorldComponent event) {
    if (!WaygetterAccess.isLoaded()) {
      return;
    }

    TattletailCaretakerComponent component = TattletailCaretakerComponent.KEY.get(caretaker);
    // A carried bound stack takes priority; the placed entity's needs are read only when no bound
    // stack is carried.
    class_1799 held = findBoundTattletail(caretaker);
    WaygetterAccess.NeedsSnapshot snapshot = null;

    if (!held.method_7960()) {
      snapshot = WaygetterAccess.readNeeds(held);
    } else {
      TattletailEntity placed = WaygetterAccess.findBoundEntity(world, caretaker);
      if (placed != null) {
        snapshot = WaygetterAccess.readEntityNeeds(placed);
      }
    }

    // With no pet found, the stored needs become NaN so the pet's reappearance is taken as a new
    // baseline rather than as care.
    if (snapshot == null) {
      component.setLastFeedNeeds(Float.NaN);
      component.setLastGroomNeeds(Float.NaN);
      return;
    }

    // NaN marks "no baseline yet", so the first reading after a reset or absence never counts as
    // care.
    if (!Float.isNaN(component.getLastFeedNeeds())) {
      double feedDelta = snapshot.feed() - component.getLastFeedNeeds();
      if (feedDelta > 0.01) {
        component.addCare();
        event.addNoise(15.0);
        LOGGER.info("Tattletail caretaker fed the pet (care {}/{})", component.getCareCount(), component.getCareGoal());
      }
    }

    if (!Float.isNaN(component.getLastGroomNeeds())) {
      double groomDelta = snapshot.groom() - component.getLastGroomNeeds();
      if (groomDelta > 0.01) {
        component.addCare();
        // Grooming lowers the noise, so it offsets the 15 added by a feed.
        event.addNoise(-12.0);
        LOGGER.info("Tattletail caretaker groomed the pet (care {}/{})", component.getCareCount(), component.getCareGoal());
      }
    }

    // Stored after both comparisons so the next poll measures only changes made in the following
    // 20 ticks.
    component.setLastFeedNeeds(snapshot.feed());
    component.setLastGroomNeeds(snapshot.groom());
  }

  /**
   * Searches the main inventory slots first, then the offhand slot, and returns the stack held in
   * the inventory list itself. Any stack carrying BIND_TAG matches, whatever owner it names; the
   * shared empty stack is returned when none is found.
   */
  private static class_1799 findBoundTattletail(class_3222 caretaker) {
    for (class_1799 stack : caretaker.method_31548().field_7547) {
      if (WaygetterAccess.isBoundTattletail(stack)) {
        return stack;
      }
    }

    if (WaygetterAccess.isBoundTattletail(caretaker.method_31548().field_7544.getFirst())) {
      return caretaker.method_31548().field_7544.getFirst();
    }
    return class_1799.field_8037;
  }

  /**
   * Enforces a single bound pet every 20 ticks. It removes bound tattletails from every other
   * online player and discards dropped bound items in this world. It then charges a placed pet
   * standing on a charger, moves the pet back to the offhand after pickup, and issues a
   * replacement when the pet is neither placed nor carried.
   */
  private static void validateBoundItems(class_3218 world, class_3222 caretaker) {
    if (!WaygetterAccess.isLoaded()) {
      return;
    }

    MinecraftServer server = world.method_8503();
    // Removal goes by BIND_TAG alone, so another player loses any bound tattletail, including one
    // bound to themselves.
    for (class_3222 other : server.method_3760().method_14571()) {
      if (other == caretaker) {
        continue;
      }
      other.method_31548().method_29280(WaygetterAccess::isBoundTattletail, 64, other.method_31548());
    }

    // Dropped item entities are found by the bind tag on their stack; because they are discarded
    // before the replacement check below, a dropped pet is replaced within the same run.
    for (class_1542 item : world.method_18198(
      class_5575.method_31795(class_1542.class),
      entity -> WaygetterAccess.isBoundTattletail(entity.method_6983())
    )) {
      item.method_31472();
    }

    TattletailEntity placedEntity = WaygetterAccess.findBoundEntity(world, caretaker);
    TattletailCaretakerComponent component = TattletailCaretakerComponent.KEY.get(caretaker);
    boolean placedNow = placedEntity != null;

    if (placedNow) {
      // The charger must be the block directly below the pet's block position; each run adds 0.05
      // battery, so an empty battery fills after 20 runs, 400 ticks.
      if (WaygetterAccess.isChargerAt(world, placedEntity.method_24515().method_10074())) {
        WaygetterAccess.chargeBattery(placedEntity, 0.05F);
      }
    } else if (component.isPlacedFormLastTick()) {
      // Placed on the previous run but not now means the pet was picked up, so it is moved into
      // the offhand.
      moveBoundStackToOffhand(caretaker);
    }

    // Stored every run so the pickup transition is seen exactly once.
    component.setPlacedFormLastTick(placedNow);

    // A missing pet is recreated as a new bound stack, offhand first, then the general inventory.
    if (!placedNow && findBoundTattletail(caretaker).method_7960()) {
      class_1799 replacement = WaygetterAccess.boundTattletailStack(caretaker);
      if (caretaker.method_31548().field_7544.getFirst().method_7960()) {
        caretaker.method_31548().field_7544.set(0, replacement);
      } else {
        caretaker.method_31548().method_7394(replacement);
      }
    }
  }

  /**
   * Only fills an empty offhand: the first bound stack in the main inventory is copied there and
   * its slot emptied; an occupied offhand leaves everything in place.
   */
  private static void moveBoundStackToOffhand(class_3222 caretaker) {
    if (!WaygetterAccess.isLoaded()) {
      return;
    }
    class_1799 offhand = caretaker.method_31548().field_7544.getFirst();
    if (!offhand.method_7960()) {
      return;
    }

    for (int slot = 0; slot < caretaker.method_31548().field_7547.size(); slot++) {
      class_1799 stack = caretaker.method_31548().field_7547.get(slot);
      if (WaygetterAccess.isBoundTattletail(stack)) {
        // Copying before clearing the slot keeps the offhand from holding the same stack object
        // that is then replaced in the main list.
        caretaker.method_31548().field_7544.set(0, stack.method_7972());
        caretaker.method_31548().field_7547.set(slot, class_1799.field_8037);
        return;
      }
    }
  }

  /**
   * Shows the popup if configured, marks the event triggered, then spawns the mama.
   */
  private static void triggerMomEvent(class_3218 world, class_3222 caretaker, TattletailWorldComponent event) {
    if (AnsharConfig.get().tattletail_caretaker.mom_event_screen_popup) {
      broadcastMomAwakenPopup(world);
    }
    // Marked before spawning, so the threshold check in tickServer does not fire again even if
    // spawnMama returns without spawning.
    event.markEventTriggered();
    spawnMama(world, caretaker, event);
    LOGGER.info("Tattletail mom event triggered (noise {}/{})", event.getNoiseLevel(), getNoiseThreshold());
  }

  /**
   * Shows the Mom wake-up title to every living player in the world.
   */
  public static void broadcastMomAwakenPopup(class_3218 world) {
    // Clamp the title stay time to 60..80 ticks.
    int stayTicks = Math.max(60, Math.min(80, AnsharConfig.get().tattletail_caretaker.mom_popup_ticks));
    // The title and subtitle are translation keys resolved on each client.
    class_2561 title = class_2561.method_43471("title.anshar.mom_wakeup.main");
    class_2561 subtitle = class_2561.method_43471("title.anshar.mom_wakeup.subtitle");
    // Only living players receive the title.
    for (class_3222 player : world.method_18766(candidate -> candidate.method_5805())) {
      // The timing packet is sent first so the subtitle and title use it: 10 ticks in, the clamped
      // stay, 20 ticks out.
      player.field_13987.method_14364(new class_5905(10, stayTicks, 20));
      player.field_13987.method_14364(new class_5903(subtitle));
      player.field_13987.method_14364(new class_5904(title));
    }
  }

  /**
   * Creates a mama, places it, aims it at the caretaker and scales its attribute before adding it
   * to the world. It then records the UUID and zeroes the respawn cooldown. A null creation result
   * leaves the event without a mama until refreshEventMama's countdown retries.
   */
  private static void spawnMama(class_3218 world, class_3222 caretaker, TattletailWorldComponent event) {
    if (!WaygetterAccess.isLoaded()) {
      return;
    }
    MamaEntity mama = WaygetterAccess.mamaType().method_5883(world);
    if (mama == null) {
      return;
    }

    class_243 pos = pickSpawnPosition(world, caretaker);
    // Random yaw in 0..360 degrees, pitch 0.
    mama.method_5808(pos.method_10216(), pos.method_10214(), pos.method_10215(), world.method_8409().method_43057() * 360.0F, 0.0F);
    // Point Mom at the caretaker.
    mama.setVictim(caretaker);
    // Applied before the entity joins the world, so it enters with the scaled value.
    WaygetterAccess.applyDamageMultiplier(mama);
    world.method_8649(mama);
    // The stored UUID lets refreshEventMama find this mama again on later ticks.
    event.setMamaUuid(mama.method_5667());
    event.setMamaRespawnTicks(0);
  }

  /**
   * Keeps the event's mama present and aimed at the caretaker on each tick the event is active.
   */
  private static void refreshEventMama(class_3218 world, TattletailWorldComponent event, class_3222 caretaker) {
    if (!WaygetterAccess.isLoaded()) {
      return;
    }
    // A missing UUID or a lookup that returns null or a removed entity leads to adopting any
    // living mama in the world.
    MamaEntity mama = event.getMamaUuid() == null ? null : findMama(world, event.getMamaUuid());
    if (mama == null || mama.method_31481()) {
      // The first non-removed mama found becomes the tracked one, so a stray mama is taken over
      // instead of spawning a second.
      for (MamaEntity candidate : world.method_18198(WaygetterAccess.mamaType(), entity -> !entity.method_31481())) {
        mama = candidate;
        event.setMamaUuid(mama.method_5667());
        break;
      }
    }

    // Respawn countdown: the first tick with no mama sets AnsharBalance.secondsToTicks(15); each
    // later tick decrements it, and reaching 0 spawns a new mama. spawnMama resets the cooldown to
    // 0, so a later loss starts a full countdown again.
    if (mama == null || mama.method_31481()) {
      int cooldown = event.getMamaRespawnTicks();
      if (cooldown <= 0) {
        event.setMamaRespawnTicks(AnsharBalance.secondsToTicks(15));
      } else {
        cooldown--;
        event.setMamaRespawnTicks(cooldown);
        if (cooldown <= 0) {
          spawnMama(world, caretaker, event);
        }
      }
      return;
    }

    // Re-aimed every tick so the victim stays the current caretaker.
    mama.setVictim(caretaker);
  }

  /**
   * Returns null when the UUID is unknown in this world, the entity is not a mama, or it has been
   * removed.
   */
  private static MamaEntity findMama(class_3218 world, UUID uuid) {
    class_1297 entity = world.method_14190(uuid);
    return entity == null ? null : WaygetterAccess.asMama(entity);
  }

  /**
   * Discards every mama in the world, not only the tracked one, then clears the stored UUID and
   * respawn cooldown.
   */
  private static void cleanupMamas(class_3218 world, TattletailWorldComponent event) {
    if (!WaygetterAccess.isLoaded()) {
      return;
    }
    for (MamaEntity mama : world.method_18198(WaygetterAccess.mamaType(), entity -> true)) {
      mama.method_31472();
    }
    event.setMamaUuid(null);
    event.setMamaRespawnTicks(0);
  }

  /**
   * Picks where the mama appears. One of rooms 1..7 is chosen uniformly among those not at the
   * zero vector, offset by 0.5 on x and z. Otherwise it makes up to 60 random tries inside the
   * play area for three stacked air blocks.
   */
  private static class_243 pickSpawnPosition(class_3218 world, class_3222 caretaker) {
    try {
      RoomWorldComponent rooms = RoomWorldComponent.KEY.get(world);
      List<class_243> roomPositions = new ArrayList<>();
      // Rooms left at the zero vector are treated as unset and skipped.
      for (int room = 1; room <= 7; room++) {
        class_243 pos = rooms.getRoom(room);
        if (!class_243.field_1353.equals(pos)) {
          roomPositions.add(pos);
        }
      }

      if (!roomPositions.isEmpty()) {
        return roomPositions.get(world.method_8409().method_43048(roomPositions.size())).method_1031(0.5, 0.0, 0.5);
      }

      // Used only when no room is set; a null play area goes straight to the fallback.
      class_238 playArea = AnsharBridge.require().playAreaOrNull(world);
      if (playArea != null) {
        for (int attempt = 0; attempt < 60; attempt++) {
          double x = playArea.field_1323 + world.method_8409().method_43058() * (playArea.field_1320 - playArea.field_1323);
          // Height is limited to the lower 70% of the area, at least 1 block: an area with y
          // 60..80 gives y in 60..74, and a 1-block-tall area still gives a range of 1.
          double y = playArea.field_1322 + world.method_8409().method_43058() * Math.max(1.0, (playArea.field_1325 - playArea.field_1322) * 0.70);
          double z = playArea.field_1321 + world.method_8409().method_43058() * (playArea.field_1324 - playArea.field_1321);
          class_2338 pos = class_2338.method_49637(x, y, z);
          // The chosen block and the two above it must all be air.
          if (world.method_8320(pos).method_26215() && world.method_8320(pos.method_10084()).method_26215() && world.method_8320(pos.method_10086(2)).method_26215()) {
            return class_243.method_24953(pos);
          }
        }
      }
    } catch (Throwable ignored) {
    }

    // Reached after 60 failed tries, with no room or play area, or after any throwable above: one
    // block above the caretaker.
    return caretaker.method_19538().method_1031(0.0, 1.0, 0.0);
  }

  /**
   * Disables the AI of every mama within 6 blocks of an active Regulus stasis field's center and
   * stops her motion; the AI is re-enabled once she is outside every field.
   */
  private static void enforceStasisFreezeOnMamas(class_3218 world) {
    // Runs every 20 ticks from tickServer, so the velocity reset and AI changes take effect once a
    // second.
    if (!WaygetterAccess.isLoaded()) {
      return;
    }

    // Collect the centers of every currently-active Regulus stasis field.
    List<class_243> fieldCenters = new ArrayList<>();
    // Each player with positive stasis ticks and a contract target defines one field, centered on
    // that target; offline or dead targets add no field.
    for (class_3222 player : world.method_18456()) {
      RegulusComponent state = RegulusComponent.KEY.get(player);
      if (state.getStasisFieldTicks() <= 0 || state.getContractTarget() == null) {
        continue;
      }
      class_3222 center = world.method_8503().method_3760().method_14602(state.getContractTarget());
      if (center != null && center.method_5805()) {
        fieldCenters.add(center.method_19538());
      }
    }

    for (MamaEntity mama : world.method_18198(WaygetterAccess.mamaType(), entity -> true)) {
      boolean insideField = false;
      for (class_243 center : fieldCenters) {
        // 36.0 is a squared distance, so a mama within 6 blocks of any center is inside.
        if (mama.method_19538().method_1025(center) <= 36.0) {
          insideField = true;
          break;
        }
      }

      // The AI flag is written only on a state change, while velocity is zeroed on every run
      // inside a field.
      if (insideField) {
        if (!mama.method_5987()) {
          mama.method_5977(true);
        }
        mama.method_18799(class_243.field_1353);
      } else if (mama.method_5987()) {
        mama.method_5977(false);
      }
    }
  }

  /**
   * Handles a player killed by a mama. A caretaker victim is marked eliminated before the kill,
   * and afterwards pets, mamas and the event are cleared. Killing anyone else leaves the event and
   * the mama running.
   */
  public static void onMomKill(class_3222 victim) {
    BridgeWorld game = AnsharBridge.require().world(victim.method_37908());
    boolean victimWasCaretaker = game.isRole(victim, AnsharRolesBridge.TATTLETAIL_CARETAKER);
    if (victimWasCaretaker) {
      TattletailCaretakerComponent.KEY.get(victim).markMomEliminated();
    }
    // The kill reports MOM_CLAW_DEATH_REASON as its cause.
    AnsharBridge.require().killPlayer(victim, true,
      null, MOM_CLAW_DEATH_REASON);

    if (victimWasCaretaker) {
      TattletailWorldComponent event = TattletailWorldComponent.KEY.get(victim.method_37908());
      cleanupBoundEntities(victim.method_51469());
      cleanupMamas(victim.method_51469(), event);
      event.endEvent();
    }
  }

  /**
   * Non-server worlds are ignored; otherwise pets and mamas are cleared and the world component
   * rewinds its noise and event state.
   */
  public static void onTimelineReset(class_1937 world) {
    if (!(world instanceof class_3218 serverWorld)) {
      return;
    }

    TattletailWorldComponent event = TattletailWorldComponent.KEY.get(serverWorld);
    cleanupBoundEntities(serverWorld);
    cleanupMamas(serverWorld, event);
    event.resetForTimelineRewind();
    LOGGER.info("Tattletail timeline rewound: noise reset and mama cleared");
  }

  /**
   * Same cleanup as a timeline reset, followed by the component's full round reset.
   */
  public static void resetRound(class_3218 world) {
    TattletailWorldComponent event = TattletailWorldComponent.KEY.get(world);
    cleanupBoundEntities(world);
    cleanupMamas(world, event);
    event.resetRound();
  }

  /**
   * Decides whether the caretaker wins. Only the first role holder found in this world is
   * considered; it is added to winners if it can win and is not already there. It receives a win
   * or lose message showing care count over goal, and its result is returned. Returns false when
   * the role is unavailable or no holder is in this world.
   */
  public static boolean appendCaretakerWinnerIfEligible(class_1937 world, List<class_3222> winners) {
    if (!isRoleAvailable()) {
      return false;
    }

    BridgeWorld game = AnsharBridge.require().world(world);
    for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.TATTLETAIL_CARETAKER)) {
      if (world.method_18470(uuid) instanceof class_3222 caretaker) {
        TattletailCaretakerComponent component = TattletailCaretakerComponent.KEY.get(caretaker);
        boolean won = component.canWin();
        // The contains check keeps a caretaker already added elsewhere from appearing twice.
        if (won && !winners.contains(caretaker)) {
          winners.add(caretaker);
        }
        caretaker.method_7353(
          won ? class_2561.method_43469(
            "condition.anshar.win.tattletail",
            component.getCareCount(),
            component.getCareGoal()
          ) : class_2561.method_43469(
            "condition.anshar.lose.tattletail",
            component.getCareCount(),
            component.getCareGoal()
          ),
          false
        );
        return won;
      }
    }
    return false;
  }

  /**
   * Client worlds and an unavailable role always report no active event.
   */
  public static boolean isMomEventActiveIn(class_1937 world) {
    if (!isRoleAvailable() || !(world instanceof class_3218)) {
      return false;
    }
    return TattletailWorldComponent.KEY.get(world).isEventActive();
  }

  /**
   * Any living player counts during an active event; the player's role is not checked here.
   */
  public static boolean shouldTreatAsProvoking(class_1657 player) {
    return isMomEventActiveIn(player.method_37908()) && player.method_5805();
  }

  /**
   * Same condition as shouldTreatAsProvoking, applied to server players.
   */
  public static boolean shouldFloorNoiseFor(class_3222 player) {
    return isMomEventActiveIn(player.method_37908()) && player.method_5805();
  }

  public static boolean isBoundTattletailItem(class_1799 stack) {
    return WaygetterAccess.isBoundTattletail(stack);
  }

  /**
   * Adds 2 noise per call on server worlds; no role or game-state check is made here.
   */
  public static void onCaretakerItemUse(class_1937 world) {
    if (!(world instanceof class_3218 serverWorld)) {
      return;
    }
    TattletailWorldComponent.KEY.get(serverWorld).addNoise(2.0);
  }

  // =====================================================================
  // Caretaker interactions (main-hand treat feeding, charger placement)
  // =====================================================================

  public static class_1271<class_1799> handleCaretakerFeedUse(class_1657 player, class_1937 world, class_1268 hand) {
    // Feeds the offhand pet with food held in the main hand. Every failed check returns pass with
    // the hand's stack unchanged. Success takes one food item, starts a 20-tick cooldown and
    // barks. The feed rise is later seen by pollCareActions as a care action with +15 noise if it
    // exceeds 0.01.
    if (!isRoleAvailable() || !(player instanceof class_3222 caretaker)) {
      return class_1271.method_22430(player.method_5998(hand));
    }
    // Only a main-hand use counts, so an offhand use never feeds.
    if (hand != class_1268.field_5808) {
      return class_1271.method_22430(player.method_5998(hand));
    }

    BridgeWorld game = AnsharBridge.require().world(world);
    if (!game.isRole(player, AnsharRolesBridge.TATTLETAIL_CARETAKER)
      || !AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
      return class_1271.method_22430(player.method_5998(hand));
    }

    class_1799 food = player.method_5998(class_1268.field_5808);
    // Items without the food component are not treats.
    if (food.method_57824(class_9334.field_50075) == null) {
      return class_1271.method_22430(player.method_5998(hand));
    }

    // The pet must be the bound stack in the offhand slot.
    class_1799 tattletail = caretaker.method_31548().field_7544.getFirst();
    if (!WaygetterAccess.isBoundTattletail(tattletail)) {
      return class_1271.method_22430(player.method_5998(hand));
    }

    class_1792 tattletailItem = WaygetterAccess.tattletailItem();
    // The cooldown is stored on the tattletail item type, so it blocks feeding, not eating.
    if (tattletailItem == null || caretaker.method_7357().method_7904(tattletailItem)) {
      return class_1271.method_22430(player.method_5998(hand));
    }

    float nutrition = ((class_4174) food.method_57824(class_9334.field_50075)).comp_2491();
    // Nutrition is scaled by 1/32: nutrition 4 gives 0.125 feed, nutrition 8 gives 0.25. Nutrition
    // 0 still consumes the food but adds nothing, so no care is counted.
    float gain = nutrition / 32.0F;
    if (!WaygetterAccess.applyFeed(tattletail, gain)) {
      return class_1271.method_22430(player.method_5998(hand));
    }

    // One item is taken only after applyFeed succeeds.
    food.method_7934(1);
    // One treat per second at most.
    caretaker.method_7357().method_7906(tattletailItem, 20);
    WaygetterAccess.playTreatBark(world, caretaker);
    LOGGER.info("Tattletail caretaker fed the pet from the main hand (food nutrition {})", nutrition);
    // Success returns the main-hand stack, now smaller by one.
    return class_1271.method_22427(player.method_5998(class_1268.field_5808));
  }

  /**
   * Places the offhand bound pet onto a clicked charger as an entity; every failed check returns
   * pass, and placement returns success.
   */
  public static class_1269 handleCaretakerBlockUse(class_1657 player, class_1937 world, class_1268 hand, class_3965 hitResult) {
    if (!isRoleAvailable() || !(world instanceof class_3218 serverWorld)) {
      return class_1269.field_5811;
    }
    if (!(player instanceof class_3222 caretaker)) {
      return class_1269.field_5811;
    }

    BridgeWorld game = AnsharBridge.require().world(world);
    if (!game.isRole(player, AnsharRolesBridge.TATTLETAIL_CARETAKER)
      || !AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
      return class_1269.field_5811;
    }

    // Only the bound stack in the offhand can be placed.
    class_1799 offhand = caretaker.method_31548().field_7544.getFirst();
    if (!WaygetterAccess.isBoundTattletail(offhand)) {
      return class_1269.field_5811;
    }

    class_2338 clicked = hitResult.method_17777();
    if (!WaygetterAccess.isChargerAt(serverWorld, clicked)) {
      return class_1269.field_5811;
    }
    // The pet spawns in the block above the charger, which must be air.
    if (!serverWorld.method_8320(clicked.method_10084()).method_26215()) {
      return class_1269.field_5811;
    }

    // The entity receives a copy of the stack, so the offhand can be emptied afterwards without
    // affecting it.
    TattletailEntity entity = WaygetterAccess.spawnTattletailEntity(serverWorld, offhand, clicked);
    if (entity == null) {
      return class_1269.field_5811;
    }

    // Emptying the offhand means the next validateBoundItems run finds the placed entity and does
    // not issue a replacement.
    caretaker.method_31548().field_7544.set(0, class_1799.field_8037);
    LOGGER.info("Tattletail caretaker placed the bound pet on a charger at {}", clicked);
    return class_1269.field_5812;
  }

  /**
   * Discards every placed tattletail whose stack has BIND_TAG, whoever its owner is.
   */
  private static void cleanupBoundEntities(class_3218 world) {
    if (!WaygetterAccess.isLoaded()) {
      return;
    }
    for (TattletailEntity entity : world.method_18198(
      WaygetterAccess.tattletailEntityType(),
      candidate -> AnsharBridgeUtil.getNbt(candidate.getItemStack()).method_10545(BIND_TAG)
    )) {
      entity.method_31472();
    }
  }

  /**
   * Wraps every waygetter API call used by the caretaker role.
   */
  static final class WaygetterAccess {
    private WaygetterAccess() {}

    /**
     * Most wrapper methods call this first and return an empty stack, null, false or 0 when
     * waygetter is absent.
     */
    static boolean isLoaded() {
      return TattletailCaretakerService.isWaygetterLoaded();
    }

    /**
     * Each call builds a new stack, so callers may hand it out directly.
     */
    static class_1799 flashlightStack() {
      if (!isLoaded()) {
        return class_1799.field_8037;
      }
      return new class_1799(ModItems.Flashlight.getItem());
    }

    /**
     * Null when absent; handleCaretakerFeedUse treats null as "cannot feed".
     */
    static class_1792 tattletailItem() {
      if (!isLoaded()) {
        return null;
      }
      return ModItems.Tattletail.getItem();
    }

    /** Raise a bound pet's feed need, clamped to 0..1. */
    static boolean applyFeed(class_1799 stack, float gain) {
      if (!isLoaded()) {
        return false;
      }
      TattleNeedsDataComponent component = stack.method_57825(
        ModComponents.TattleNeedsData.INSTANCE.getType(),
        null
      );
      TattleNeeds needs = component == null || component.getNeeds() == null
        ? new TattleNeeds(0.0F, 0.0F, 0.0F)
        : component.getNeeds();
      float feed = Math.max(0.0F, Math.min(1.0F, needs.getFeed() + gain));
      stack.method_57379(
        ModComponents.TattleNeedsData.INSTANCE.getType(),
        new TattleNeedsDataComponent(needs.copy(feed, needs.getGroom(), needs.getBattery()))
      );
      return true;
    }

    /**
     * Plays the treat bark at the player's position for everyone nearby; a missing sound event or
     * a runtime exception in the lookup or play call is skipped silently.
     */
    static void playTreatBark(class_1937 world, class_1657 player) {
      if (!isLoaded()) {
        return;
      }
      try {
        class_3414 event = ModSounds.TattleBarkGiveMeATreat.getEvent();
        if (event != null) {
          world.method_8396(null, player.method_24515(), event, class_3419.field_15248, 1.0F, 1.0F);
        }
      } catch (RuntimeException ignored) {
      }
    }

    static class_1799 brushStack() {
      if (!isLoaded()) {
        return class_1799.field_8037;
      }
      return new class_1799(ModBlocks.Brush.getItem());
    }

    /**
     * Builds an unbound tattletail stack and writes the owner's UUID under BIND_TAG.
     */
    static class_1799 boundTattletailStack(class_1657 owner) {
      if (!isLoaded()) {
        return class_1799.field_8037;
      }
      class_1799 stack = new class_1799(ModItems.Tattletail.getItem());
      AnsharBridgeUtil.setNbt(stack, (Consumer<class_2487>) nbt -> nbt.method_10582(BIND_TAG, owner.method_5667().toString()));
      return stack;
    }

    static boolean isFlashlight(class_1799 stack) {
      return isLoaded() && stack.method_31574(ModItems.Flashlight.getItem());
    }

    static boolean isTattletailItem(class_1799 stack) {
      return isLoaded() && stack.method_31574(ModItems.Tattletail.getItem());
    }

    static boolean isBrush(class_1799 stack) {
      return isLoaded() && stack.method_31574(ModBlocks.Brush.getItem());
    }

    /**
     * Matches any tattletail, bound or not, so role loss and starting-item cleanup also remove
     * unbound ones.
     */
    static boolean isCaretakerInventoryItem(class_1799 stack) {
      return isLoaded() && (isFlashlight(stack) || isTattletailItem(stack) || isBrush(stack));
    }

    /**
     * A stack is bound when it is a tattletail and its NBT has BIND_TAG, whatever the owner value.
     */
    static boolean isBoundTattletail(class_1799 stack) {
      if (!isTattletailItem(stack)) {
        return false;
      }
      return AnsharBridgeUtil.getNbt(stack).method_10545(BIND_TAG);
    }

    /**
     * Reads the flashlight battery from the player's synced data; a value that is not a Number
     * reads as 0, which isFlashlightActive treats as empty.
     */
    static float flashlightBattery(class_3222 player) {
      if (!isLoaded()) {
        return 0.0F;
      }
      Object value = player.method_5841().method_12789(ModSynchedData.INSTANCE.getFlashlightBattery());
      return value instanceof Number number ? number.floatValue() : 0.0F;
    }

    /**
     * Runtime exceptions from the tracker read as 0, so noise growth continues without the tracked
     * part.
     */
    static float noiseOf(class_3222 player) {
      if (!isLoaded()) {
        return 0.0F;
      }
      try {
        return NoiseTracker.INSTANCE.get(player);
      } catch (RuntimeException ignored) {
        return 0.0F;
      }
    }

    record NeedsSnapshot(float feed, float groom) {}

    /**
     * Returns null when the stack has no needs component or the component holds no needs;
     * pollCareActions treats null as "no pet".
     */
    static NeedsSnapshot readNeeds(class_1799 stack) {
      if (!isLoaded()) {
        return null;
      }
      TattleNeedsDataComponent component = stack.method_57825(
        ModComponents.TattleNeedsData.INSTANCE.getType(),
        null
      );
      if (component == null) {
        return null;
      }
      TattleNeeds needs = component.getNeeds();
      if (needs == null) {
        return null;
      }
      return new NeedsSnapshot(needs.getFeed(), needs.getGroom());
    }

    /**
     * Not gated on isLoaded; every caller in this file checks isLoaded before calling.
     */
    static class_1299<MamaEntity> mamaType() {
      return ModEntities.Mama.INSTANCE.getType();
    }

    static class_1299<TattletailEntity> tattletailEntityType() {
      return ModEntities.Tattletail.INSTANCE.getType();
    }

    /**
     * Removed mamas count as absent.
     */
    static MamaEntity asMama(class_1297 entity) {
      return entity instanceof MamaEntity mama && !mama.method_31481() ? mama : null;
    }

    /**
     * True only for a block that is a waygetter ChargerBlock.
     */
    static boolean isChargerAt(class_3218 world, class_2338 pos) {
      if (!isLoaded()) {
        return false;
      }
      return world.method_8320(pos).method_26204() instanceof ChargerBlock;
    }

    /**
     * Spawns a pet entity carrying a copy of the stack, centered on the block above onTopOf with
     * random yaw; returns null if the world refuses the spawn.
     */
    static TattletailEntity spawnTattletailEntity(class_3218 world, class_1799 stack, class_2338 onTopOf) {
      if (!isLoaded()) {
        return null;
      }
      TattletailEntity entity = new TattletailEntity(world);
      entity.setItemStack(stack.method_7972());
      class_2338 target = onTopOf.method_10084();
      entity.method_5808(target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5, world.method_8409().method_43057() * 360.0F, 0.0F);
      if (!world.method_8649(entity)) {
        return null;
      }
      return entity;
    }

    /**
     * Returns the first placed tattletail whose BIND_TAG value equals this owner's UUID string,
     * scanning all tattletail entities in the world.
     */
    static TattletailEntity findBoundEntity(class_3218 world, class_1657 owner) {
      if (!isLoaded()) {
        return null;
      }
      String ownerTag = owner.method_5667().toString();
      for (TattletailEntity entity : world.method_18198(ModEntities.Tattletail.INSTANCE.getType(), candidate -> true)) {
        if (AnsharBridgeUtil.getNbt(entity.getItemStack()).method_10558(BIND_TAG).equals(ownerTag)) {
          return entity;
        }
      }
      return null;
    }

    /**
     * Needs of a placed pet are read from the item stack it carries.
     */
    static NeedsSnapshot readEntityNeeds(TattletailEntity entity) {
      if (!isLoaded()) {
        return null;
      }
      return readNeeds(entity.getItemStack());
    }

    /** Bump a placed pet's battery need, clamped to 0..1. */
    static void chargeBattery(TattletailEntity entity, float delta) {
      if (!isLoaded()) {
        return;
      }
      TattleNeedsDataComponent component = entity.getItemStack().method_57825(
        ModComponents.TattleNeedsData.INSTANCE.getType(),
        null
      );
      if (component == null || component.getNeeds() == null) {
        return;
      }
      TattleNeeds needs = component.getNeeds();
      float battery = Math.max(0.0F, Math.min(1.0F, needs.getBattery() + delta));
      entity.getItemStack().method_57379(
        ModComponents.TattleNeedsData.INSTANCE.getType(),
        new TattleNeedsDataComponent(needs.copy(needs.getFeed(), needs.getGroom(), battery))
      );
    }

    /**
     * A multiplier of exactly 1.0 leaves the attribute untouched. Otherwise the attribute's base
     * becomes its current base times the multiplier: base 6 with multiplier 1.5 gives 9.
     */
    static void applyDamageMultiplier(MamaEntity mama) {
      double multiplier = AnsharConfig.get().tattletail_caretaker.mom_damage_multiplier;
      if (multiplier == 1.0) {
        return;
      }
      class_5131 attributes = mama.method_6127();
      double base = attributes.method_26856(class_5134.field_23721);
      attributes.method_45329(class_5134.field_23721).method_6192(base * multiplier);
    }
  }
}
