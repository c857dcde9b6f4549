/*
 * Checks the client presentation on a wathe host that also loads Photon and LDLib2. Ability
 * effects and local previews are counted through the text of the ansharvfx status command. The
 * Springtrap and Jack previews are checked only by the client sounds they play or stop. Tooltips
 * are read by invoking Fabric's ItemTooltipCallback directly and keeping only the lines its
 * listeners add. All tests share the session that start opens.
 */
package net.welbero.anshar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Client presentation on wathe with Photon 1.6 and LDLib2 2.5 loaded: Photon effects, model previews and tooltips. */
class WathePresentationTest extends ClientScene {
    @BeforeAll
    static void start() {
        // Entries starting with + add the named mod to the host, at the version after @ where one
        // is given; the status line in the first test expects exactly these two versions.
        host("wathe", "alice", "bob", "carol", "dave", "+photon@1.6", "+ldlib2@2.5", "+special-model-loader");
    }

    @Test
    void photonDrawsTheAbilityEffectsTheServerSendsAndLocalPreviews() {
        assertTrue(run("ansharvfx status").contains("Photon 1.6 / LDLib2 2.5 已启用"));
        run("start", "anshar role assign bob serial_killer", "anshar role assign carol priestess", "anshar role assign dave wanderer",
                "anshar role assign alice wonder_of_u", "tick 2");
        // A round start clears the effects, so counting starts at zero.
        assertEquals(0, liveEffects());
        // Pressing the ability key as wonder_of_u makes the server send one photon_fx_v1 payload,
        // which the client holds as one live effect.
        String cast = run("key key.noellesroles.ability", "tick 1");
        assertTrue(cast.contains("[payload s2c anshar:photon_fx_v1 to alice]"), cast);
        assertEquals(1, liveEffects());
        // A cast from the same actor within a tick of the last one replaces it; a later one adds to it.
        assertTrue(run("ansharvfx preview kira cast").contains("本地外观预览：kira / cast"));
        // This preview comes from the same actor within a tick of the cast, so it replaces that
        // effect and the count stays at 1.
        assertEquals(1, liveEffects());
        // After three ticks the next preview no longer counts as a repeat, so it adds a second
        // effect.
        run("tick 3", "ansharvfx preview kira cast");
        assertEquals(2, liveEffects());
        // An unknown phase is refused with an error that lists the accepted phases, and no effect
        // is added.
        assertTrue(run("ansharvfx preview kira dance").contains("(error) 阶段："));
    }

    static int liveEffects() {
        // The count is parsed from the text after the status label; the offset 5 is that label's
        // length in characters. parseInt throws if the label is missing or other text follows the
        // number.
        String status = run("ansharvfx status");
        return Integer.parseInt(status.substring(status.indexOf("活动效果：") + 5).strip());
    }

    @Test
    void springtrapAndJackPreviewsAnimateTheLocalModel() {
        // Each preview is checked only by the client sound it plays. The bare ansharjackpreview
        // line switches the preview off and stops the jumpscare sound that the line before it
        // started.
        assertTrue(run("ansharpresentation springtrap frenzy").contains("[client sound] play anshar:springtrap_transform"));
        assertTrue(run("ansharpresentation springtrap attack").contains("[client sound] play anshar:springtrap_attack"));
        assertTrue(run("ansharjackpreview jumpscare").contains("[client sound] play anshar:jack.jumpscare"));
        assertTrue(run("ansharjackpreview").contains("[client sound] stop anshar:jack.jumpscare"));
    }

    @Test
    void tooltipsAreAddedToAnsharItemsAndToFlaggedSpearsOnly() throws Exception {
        ClassLoader loader = game.loader();
        // The mod's HOMEMADE_BOMB is read from AnItems, and the vanilla item held in trident is
        // read from class_1802; both are static fields.
        Object bomb = stack(loader.loadClass("net.welbero.anshar.AnItems").getField("HOMEMADE_BOMB").get(null));
        Object trident = loader.loadClass("net.minecraft.class_1802").getField("field_8547").get(null);
        assertEquals(List.of("Throw it: it blows up where it lands."), tooltip(bomb));
        Object plain = stack(trident);
        // A plain trident gets an empty list, because tooltip returns only what the listeners add.
        // This shows the mod leaves unflagged stacks alone.
        assertEquals(List.of(), tooltip(plain));
        Object spear = stack(trident);
        Method putBoolean = loader.loadClass("net.minecraft.class_2487").getMethod("method_10556", String.class, boolean.class);
        // flag wraps the reflective putBoolean so it fits Consumer; the checked reflection
        // exception is rethrown unchecked because Consumer.accept cannot declare it.
        Consumer<Object> flag = nbt -> {
            try {
                putBoolean.invoke(nbt, "spear", true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        };
        // Anshar.setNbt is invoked statically with the stack and the flag consumer. After that
        // call the same item kind gets the spear tooltip.
        loader.loadClass("net.welbero.anshar.Anshar").getMethod("setNbt", loader.loadClass("net.minecraft.class_1799"), Consumer.class)
                .invoke(null, spear, flag);
        assertEquals(List.of("A spear: throw it at a player."), tooltip(spear));
    }

    static Object stack(Object item) throws ReflectiveOperationException {
        // Calls method_7854 on the item and returns its result as the stack.
        return item.getClass().getMethod("method_7854").invoke(item);
    }

    /** The lines the mod adds when the host builds the stack's tooltip (ItemTooltipCallback). */
    static List<String> tooltip(Object stack) throws ReflectiveOperationException {
        Class<?> callback = game.loader().loadClass("net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback");
        // The invoker of a Fabric Event calls every registered listener in turn, so a single call
        // gathers all the mod's lines.
        Object event = callback.getField("EVENT").get(null);
        Object invoker = event.getClass().getMethod("invoker").invoke(event);
        List<Object> lines = new ArrayList<>();
        // getTooltip is looked up by name among the public methods, because its parameter types
        // are host classes. The two middle arguments are passed as null, so only the stack and the
        // line list carry data.
        for (Method method : callback.getMethods()) {
            if (method.getName().equals("getTooltip")) method.invoke(invoker, stack, null, null, lines);
        }
        List<String> text = new ArrayList<>();
        // Each added line is a text object, turned into a plain string through its getString
        // method.
        for (Object line : lines) text.add((String) line.getClass().getMethod("getString").invoke(line));
        return text;
    }
}
