// Stand-in for Minecraft's SignedMessage (not served by any registry): a chat message as the player typed it.
package net.minecraft;

public final class class_7471 {
    private final String content;

    public class_7471(String content) { this.content = content; }
    /** getSignedContent */
    public String method_44862() { return content; }
    @Override public String toString() { return content; }
}
