// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.event.OnRoleSkillUse
package io.wifi.starrailexpress.event;

public class OnRoleSkillUse {
    public static class UseSkillEventInterface {
    }
}
