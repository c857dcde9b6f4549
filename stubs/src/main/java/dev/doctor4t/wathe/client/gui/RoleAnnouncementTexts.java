// Stand-in for wathe's RoleAnnouncementTexts (not served by any registry): the role announcements and win texts, indexed for payloads.
package dev.doctor4t.wathe.client.gui;

import java.util.ArrayList;
import java.util.List;

import dev.doctor4t.wathe.game.GameFunctions;
import net.minecraft.class_2561;

public class RoleAnnouncementTexts {
    public static final List<RoleAnnouncementText> ROLE_ANNOUNCEMENT_TEXTS = new ArrayList<>();

    public static final RoleAnnouncementText BLANK = registerRoleAnnouncementText(new RoleAnnouncementText("blank", 0xFFFFFF));
    public static final RoleAnnouncementText CIVILIAN = registerRoleAnnouncementText(new RoleAnnouncementText("civilian", 0x36E51B));
    public static final RoleAnnouncementText VIGILANTE = registerRoleAnnouncementText(new RoleAnnouncementText("vigilante", 0x1B8AE5));
    public static final RoleAnnouncementText KILLER = registerRoleAnnouncementText(new RoleAnnouncementText("killer", 0xC13838));
    public static final RoleAnnouncementText LOOSE_END = registerRoleAnnouncementText(new RoleAnnouncementText("loose_end", 0x9F0000));

    public static RoleAnnouncementText registerRoleAnnouncementText(RoleAnnouncementText text) {
        ROLE_ANNOUNCEMENT_TEXTS.add(text);
        return text;
    }

    public static class RoleAnnouncementText {
        public final String name;
        public final int colour;
        public final class_2561 roleText;

        public RoleAnnouncementText(String name, int colour) {
            this.name = name;
            this.colour = colour;
            this.roleText = class_2561.method_43471("announcement.role." + name).method_54663(colour);
        }

        /** The round's end line for this role, naming the winners. */
        public class_2561 getEndText(GameFunctions.WinStatus status, class_2561 winner) {
            return class_2561.method_43469("announcement.win." + status.name().toLowerCase(), winner).method_54663(colour);
        }
    }
}
