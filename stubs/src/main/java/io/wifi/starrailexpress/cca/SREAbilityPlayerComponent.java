// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.SREAbilityPlayerComponent
package io.wifi.starrailexpress.cca;

public class SREAbilityPlayerComponent {
    public static class SkillState {
    }
}
