/*
 * Client-side screen for two roles: with notebook false it lets a priestess pick a target player
 * and a role and send the pair to the server; with notebook true it serves the schemer, either
 * with the same pick or, when the dossier flag noteNameOnly is set, with a typed name plus
 * inheritance buttons. initialize registers three hooks: a tick watcher that re-runs method_25423
 * on a tracked LimitedInventoryScreen when the note price changes, a receiver that opens this
 * screen on IdentityScreenS2CPacket, and a button added to class_490 and LimitedInventoryScreen
 * screens. Inside the screen, method_25426 builds the fixed widgets, rebuild replaces the paged
 * row buttons from the PriestessComponent dossier, and method_25393 calls method_25419 or rebuilds
 * when the dossier lists change.
 */
package net.welbero.anshar.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import net.welbero.anshar.IdentityService;
import net.welbero.anshar.SkillStatusText;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.component.PriestessComponent;
import net.welbero.anshar.network.AbilityC2SPacket;
import net.welbero.anshar.network.IdentityScreenS2CPacket;
import net.welbero.anshar.network.PriestessC2SPacket;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;

public final class IdentityScreen extends class_437 {
  /**
   * The matching screen seen on the previous client tick and the note price recorded then; both
   * are static so they outlive screen instances, and trackedShop is cleared whenever no matching
   * screen is open.
   */
  private static class_437 trackedShop;
  private static int shownNotePrice;

  /**
   * Selects schemer (true) or priestess (false) behaviour: the title key, the role method_25393
   * requires, the status key and whether clues are drawn.
   */
  private final boolean notebook;
  /**
   * Row buttons made by the latest rebuild, kept so the next rebuild can remove exactly them while
   * the fixed widgets stay.
   */
  private final List<class_4185> rows = new ArrayList<class_4185>();
  private class_342 search;
  /**
   * Selections and the query live in fields rather than widgets, so they survive method_25426
   * recreating the widgets; nothing here clears selectedPlayer or selectedRole.
   */
  private UUID selectedPlayer;
  private BridgeRole selectedRole;
  private int playerPage;
  private int rolePage;
  private int pageSize;
  private String query = "";
  private class_4185 submit;
  /**
   * Snapshots of the dossier targets and inheritance lists as of the last rebuild; method_25393
   * compares the live lists against them.
   */
  private class_2520 shownTargets;
  private class_2520 shownInheritance;

  public IdentityScreen(final boolean notebook) {
    super(class_2561.method_43471(notebook ? "screen.anshar.death_note" : "screen.anshar.priestess"));

    this.notebook = notebook;
  }

  public static void initialize() {
    ClientTickEvents.END_CLIENT_TICK.register(client -> {
      final class_437 screen = client.field_1755;
      if (screen != null
          && screen.getClass().getName().endsWith(".LimitedInventoryScreen")
          && IdentityService.isRole(client.field_1724, "schemer")) {
        final int price = IdentityService.notePrice(client.field_1724);
        // Re-runs only when the same screen instance was already tracked on the previous tick and
        // the price moved, e.g. 3 then 4 on consecutive ticks; on its first tick a screen is only
        // recorded.
        if (trackedShop == screen && price != shownNotePrice) {
          screen.method_25423(client, screen.field_22789, screen.field_22790);
        }

        trackedShop = screen;
        shownNotePrice = price;
      } else {
        trackedShop = null;
      }
    });

    ClientPlayNetworking.registerGlobalReceiver(
        IdentityScreenS2CPacket.ID,
        (payload, context) -> context.client().execute(() -> context.client()
            .method_1507(new IdentityScreen(payload.notebook()))));

    ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
      final String type = screen.getClass().getName();
      // The button is added only to class_490 screens or screens whose class name ends in
      // .LimitedInventoryScreen, and only for players holding the priestess or schemer role when
      // the screen initialises.
      if (!(screen instanceof class_490) && !type.endsWith(".LimitedInventoryScreen")) {
        return;
      }

      if (client.field_1724 == null
          || !IdentityService.isRole(client.field_1724, "priestess")
              && !IdentityService.isRole(client.field_1724, "schemer")) {
        return;
      }

      Screens.getButtons(screen)
          .add(class_4185.method_46430(class_2561.method_43471("screen.anshar.identity_open"), button -> {
            // The role is checked again at click time: schemers send the "@open" command in a
            // PriestessC2SPacket, anyone else sends AbilityC2SPacket.
            if (IdentityService.isRole(client.field_1724, "schemer")) {
              ClientPlayNetworking.send(new PriestessC2SPacket(new UUID(0L, 0L), "@open"));
            } else {
              ClientPlayNetworking.send(new AbilityC2SPacket());
            }
          })
              .method_46434(width - 112, height - 26, 106, 20)
              .method_46431());
    });
  }

  @Override
  protected void method_25426() {
    // Two 150-wide columns 8 apart, players at left and roles or inheritance at left + 158, so
    // left centres the 308-wide block.
    final int left = this.field_22789 / 2 - 154;
    // Rows are 22 apart from y 72, so pageSize is how many fit above the bottom controls, clamped
    // to 1..7; e.g. field_22790 = 200 gives (200 - 146) / 22 = 2, while 400 gives 11, clamped to
    // 7.
    this.pageSize = Math.max(1, Math.min(7, (this.field_22790 - 146) / 22));
    this.search = this.method_37063(new class_342(
        this.field_22793,
        left + 158,
        45,
        150,
        20,
        class_2561.method_43471(this.nameOnly() ? "screen.anshar.note_name" : "screen.anshar.identity_search")));
    this.search.method_1880(128);
    // Restores the text kept in query, since the field is recreated on every method_25426.
    this.search.method_1852(this.query);
    this.search.method_1863(value -> {
      this.query = value;
      // Typing refilters the roles, so rolePage restarts at 0 rather than pointing past a shorter
      // list.
      this.rolePage = 0;
      this.rebuild();
    });
    // Paging buttons sit just below the last row slot: with pageSize 4, bottom is 72 + 88 = 160.
    final int bottom = 72 + this.pageSize * 22;
    this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
      this.playerPage = Math.max(0, this.playerPage - 1);
      this.rebuild();
    })
        .method_46434(left, bottom, 30, 20)
        .method_46431());
    this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> {
      // Forward paging is unbounded here; rebuild clamps the page back to the last one with
      // entries.
      this.playerPage++;
      this.rebuild();
    })
        .method_46434(left + 120, bottom, 30, 20)
        .method_46431());
    this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
      this.rolePage = Math.max(0, this.rolePage - 1);
      this.rebuild();
    })
        .method_46434(left + 158, bottom, 30, 20)
        .method_46431());
    this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> {
      this.rolePage++;
      this.rebuild();
    })
        .method_46434(left + 278, bottom, 30, 20)
        .method_46431());
    this.submit = this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.anshar.identity_submit"), button -> {
      // In name-only mode the trimmed typed name is sent with no player selection needed;
      // otherwise both a player and a role must be chosen, and the role id string is sent for the
      // chosen player.
      if (this.nameOnly() && !this.query.isBlank()) {
        ClientPlayNetworking.send(new PriestessC2SPacket(new UUID(0L, 0L), this.query.trim()));
        this.method_25419();
        return;
      }

      if (this.selectedPlayer != null && this.selectedRole != null) {
        ClientPlayNetworking.send(new PriestessC2SPacket(this.selectedPlayer, this.selectedRole.id().toString()));
        this.method_25419();
      }
    })
        .method_46434(this.field_22789 / 2 - 90, this.field_22790 - 28, 86, 20)
        .method_46431());
    this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> this.method_25419())
        .method_46434(this.field_22789 / 2 + 4, this.field_22790 - 28, 86, 20)
        .method_46431());

    this.rebuild();
  }

  private class_2487 data() {
    // Reads field_1724 without a null check, so callers must test field_22787 and field_1724
    // first.
    return PriestessComponent.KEY.get(this.field_22787.field_1724).dossier;
  }

  private boolean nameOnly() {
    return this.notebook && this.field_22787 != null && this.field_22787.field_1724 != null
        && this.data().method_10577("noteNameOnly");
  }

  private void rebuild() {
    if (this.field_22787 == null || this.field_22787.field_1724 == null) {
      return;
    }

    this.rows.forEach(this::method_37066);
    this.rows.clear();
    // Snapshots are taken with method_10612 and later compared with equals against the live lists.
    this.shownTargets = this.data().method_10554("targets", 10).method_10612();
    this.shownInheritance = this.data().method_10554("inheritance", 10).method_10612();

    final int left = this.field_22789 / 2 - 154;
    final List<class_2487> targets = new ArrayList<class_2487>();
    // Type 10 asks for compound entries; only targets with a uuid and not flagged solved are
    // listed.
    for (class_2520 entry : this.data().method_10554("targets", 10)) {
      final class_2487 target = (class_2487) entry;
      if (target.method_25928("uuid") && !target.method_10577("solved")) {
        targets.add(target);
      }
    }
    // Clamps to the last page with entries: 10 targets at pageSize 4 give (10 - 1) / 4 = 2,
    // showing indices 8 and 9; with no targets, (0 - 1) / 4 truncates to 0.
    this.playerPage = Math.min(this.playerPage, Math.max(0, (targets.size() - 1) / this.pageSize));
    for (int index = this.playerPage * this.pageSize; index < Math.min(targets.size(), (this.playerPage + 1) * this.pageSize); index++) {
      final class_2487 target = targets.get(index);
      final UUID uuid = target.method_25926("uuid");
      final String name = target.method_10558("name");
      // The selected player gets a "> " prefix; index % pageSize maps the absolute index to its
      // slot on the current page.
      final class_4185 row = class_4185.method_46430(class_2561.method_43470((uuid.equals(this.selectedPlayer) ? "> " : "") + name), button -> {
        // In name-only mode a click copies the player's name into the search field instead of
        // selecting it.
        if (this.nameOnly()) {
          this.search.method_1852(name);
          return;
        }

        this.selectedPlayer = uuid;
        this.rebuild();
      })
          .method_46434(left, 72 + (index % this.pageSize) * 22, 150, 20)
          .method_46431();
      this.rows.add(this.method_37063(row));
    }

    if (this.nameOnly()) {
      if (this.submit != null) {
        // Submit is enabled only while the typed name is not blank.
        this.submit.field_22763 = !this.query.isBlank();
      }

      final class_2499 inheritance = this.data().method_10554("inheritance", 10);
      this.rolePage = Math.min(this.rolePage, Math.max(0, (inheritance.size() - 1) / this.pageSize));
      for (int index = this.rolePage * this.pageSize; index < Math.min(inheritance.size(), (this.rolePage + 1) * this.pageSize); index++) {
        final class_2487 entry = inheritance.method_10602(index);
        final BridgeRole role = AnsharBridge.require().getRole(class_2960.method_12829(entry.method_10558("role")));
        // Entries whose role id does not resolve or that lack a uuid are skipped, leaving their
        // slot empty instead of moving later rows up.
        if (role == null || !entry.method_25928("uuid")) {
          continue;
        }

        this.rows.add(this.method_37063(class_4185.method_46430(class_2561.method_43469(
            "screen.anshar.note_inherit",
            AnsharBridge.require().roleName(role)), button -> {
          ClientPlayNetworking.send(new PriestessC2SPacket(entry.method_25926("uuid"), "@inherit"));
          this.method_25419();
        })
            .method_46434(left + 158, 72 + (index % this.pageSize) * 22, 150, 20)
            .method_46431()));
      }

      return;
    }

    // A role matches when the query occurs in its id or its display name, case-insensitively under
    // Locale.ROOT; an empty query matches every role. Results are ordered by display name.
    final List<BridgeRole> roles = AnsharBridge.require().registeredRoles().stream()
        .filter(candidate -> candidate.id().toString().toLowerCase(Locale.ROOT).contains(this.query.toLowerCase(Locale.ROOT))
            || AnsharBridge.require().roleName(candidate).getString().toLowerCase(Locale.ROOT)
                .contains(this.query.toLowerCase(Locale.ROOT)))
        .sorted(Comparator.comparing(candidate -> AnsharBridge.require().roleName(candidate).getString()))
        .toList();
    this.rolePage = Math.min(this.rolePage, Math.max(0, (roles.size() - 1) / this.pageSize));
    for (int index = this.rolePage * this.pageSize; index < Math.min(roles.size(), (this.rolePage + 1) * this.pageSize); index++) {
      final BridgeRole role = roles.get(index);
      // The selection test is by reference, so the marker shows only when registeredRoles yields
      // the same instance that was selected.
      final class_2561 name = class_2561.method_43470(role == this.selectedRole ? "> " : "").method_10852(AnsharBridge.require().roleName(role));
      final class_4185 row = class_4185.method_46430(name, button -> {
        this.selectedRole = role;
        this.rebuild();
      })
          .method_46434(left + 158, 72 + (index % this.pageSize) * 22, 150, 20)
          .method_46431();
      this.rows.add(this.method_37063(row));
    }

    if (this.submit != null) {
      // Submit is enabled only once both a player and a role are chosen.
      this.submit.field_22763 = this.selectedPlayer != null && this.selectedRole != null;
    }
  }

  @Override
  public void method_25393() {
    // Calls method_25419 once any requirement fails: player or world missing, no bridge, the
    // player lacking the role this mode needs, the game not ACTIVE, or the player not alive and in
    // survival; get is checked before require is used.
    if (this.field_22787.field_1724 == null
        || this.field_22787.field_1687 == null
        || AnsharBridge.get() == null
        || !IdentityService.isRole(this.field_22787.field_1724, this.notebook ? "schemer" : "priestess")
        || AnsharBridge.require().world(this.field_22787.field_1687).gameStatus() != BridgeGameStatus.ACTIVE
        || !AnsharBridge.require().isPlayerAliveAndSurvival(this.field_22787.field_1724)) {
      this.method_25419();
      return;
    }

    // Rebuilds only when the live lists differ from the snapshots, so dossier updates refresh the
    // rows while idle ticks do nothing.
    if (!this.data().method_10554("targets", 10).equals(this.shownTargets)
        || !this.data().method_10554("inheritance", 10).equals(this.shownInheritance)) {
      this.rebuild();
    }
  }

  @Override
  public void method_25394(final class_332 context, final int mouseX, final int mouseY, final float delta) {
    super.method_25394(context, mouseX, mouseY, delta);
    context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFFFF);
    if (this.field_22787.field_1724 == null) {
      return;
    }

    // The skill status line sits at y 27 under the title, and the target label at y 50 above the
    // player column.
    context.method_27534(
        this.field_22793,
        SkillStatusText.status(this.field_22787.field_1724, this.notebook ? "schemer_action" : "priestess_action"),
        this.field_22789 / 2,
        27,
        0xFF92C9E0);
    context.method_27535(this.field_22793, class_2561.method_43471("screen.anshar.identity_target"), this.field_22789 / 2 - 154, 50, 0xFFFFFFFF);
    if (this.notebook) {
      return;
    }

    // Clues are string entries (type 8); each one that parses to the id of a known role shows that
    // role's name, anything else its raw text, joined with " / ".
    final String clues = this.data().method_10554("clues", 8).stream()
        .map(entry -> {
          final class_2960 id = class_2960.method_12829(entry.method_10714());
          final BridgeRole role = id == null ? null : AnsharBridge.require().getRole(id);
          return role == null ? entry.method_10714() : AnsharBridge.require().roleName(role).getString();
        })
        .collect(Collectors.joining(" / "));
    final class_2561 hint = class_2561.method_43471("screen.anshar.identity_clues");
    context.method_27534(this.field_22793, hint, this.field_22789 / 2, this.field_22790 - 44, 0xFFB9AEE5);
    // The full clue list appears as a tooltip only while the mouse is in the band from field_22790
    // - 48 to field_22790 - 32 around the hint, wrapped to at least 120.
    if (mouseY >= this.field_22790 - 48 && mouseY <= this.field_22790 - 32) {
      context.method_51447(
          this.field_22793,
          this.field_22793.method_1728(class_2561.method_43470(clues), Math.max(120, this.field_22789 - 80)),
          mouseX,
          mouseY);
    }
  }

  @Override
  public boolean method_25421() {
    return false;
  }
}
