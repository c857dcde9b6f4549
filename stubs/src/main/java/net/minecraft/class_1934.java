// Stand-in for Minecraft's GameMode (not served by any registry): survival, creative, adventure or spectator.
package net.minecraft;

public enum class_1934 {
    field_9215("survival"), field_9220("creative"), field_9216("adventure"), field_9219("spectator");

    private final String id;
    class_1934(String id) { this.id = id; }
    public String method_8381() { return id; }
    public boolean method_8386() { return this == field_9220; }
}
