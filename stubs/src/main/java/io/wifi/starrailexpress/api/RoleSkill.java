// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.api.RoleSkill
package io.wifi.starrailexpress.api;

public class RoleSkill {
    public static class Builder {
    }
    public static class Definition {
    }
    public static class Handler {
    }
    public static class Phase {
    }
    public static class RoleSkillContext {
    }
}
