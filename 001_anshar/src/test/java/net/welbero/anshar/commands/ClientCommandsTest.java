/*
 * Checks the client-side command roots on a wathe host with alice as the local client and bob as a
 * second player. Each line is run through the session, and expect looks for the wanted fragments
 * in the printed output. A line sent as bob reaches the server instead and fails there. Each tree
 * is checked by its chat replies, argument errors and the live effect count.
 */
package net.welbero.anshar.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The client command roots run on the local client (alice); another player's line goes to the server, which has no such root. */
class ClientCommandsTest {
    static Host.Session game;

    @BeforeAll
    static void start() throws Exception {
        // The run folder property is set before Host.start, so this session gets its own fresh
        // temporary folder.
        System.setProperty("standin.run", Files.createTempDirectory("anshar-client-commands").toString());
        game = Host.start("wathe", "alice", "bob");
    }

    static void expect(String line, String... wanted) {
        String out = game.run(line);
        // The failure message carries both the line and the full output, so a missing fragment
        // shows what was printed instead.
        for (String text : wanted) assertTrue(out.contains(text), line + " -> " + out);
    }

    @Test
    void presentationTree() {
        expect("/ansharpresentation status", "[client chat] 第一人称：主动技能手势；Photon 未安装");
        expect("/ansharpresentation reload", "[client chat] Anshar 表现设置已重载");
        expect("/ansharpresentation springtrap frenzy", "[client chat] 弹簧陷阱本地预览：frenzy");
        // An unknown preview name fails argument parsing on the client, before any preview runs.
        expect("/ansharpresentation springtrap dance", "[client] Incorrect argument for command");
        expect("as bob /ansharpresentation status", "[to bob] Unknown or incomplete command");
    }

    @Test
    void vfxTree() {
        expect("as alice /ansharvfx preview gojo domain", "[client chat] 本地外观预览：gojo / domain");
        // Without Photon only a domain preview is drawn.
        expect("/ansharvfx preview gojo cast", "[client chat] (error) Photon 未安装");
        expect("/ansharvfx preview gojo dance", "[client chat] (error) 阶段：aura / cast");
        // Without Photon no effect is live, so the count is zero.
        expect("/ansharvfx status", "活动效果：0");
    }

    @Test
    void jackPreviewTree() {
        expect("/ansharjackpreview", "[client chat] Jack preview on");
        expect("/ansharjackpreview jumpscare", "[client chat] Jack preview on");
        // A second bare ansharjackpreview switches the preview off again; an argument such as
        // jumpscare also turns it on.
        expect("/ansharjackpreview", "[client chat] Jack preview off");
        expect("/ansharjackpreview fly", "[client] Incorrect argument for command");
    }
}
