package net.welbero.anshar.bridge;

/**
 * Common-typed accessor over a player's note component.
 */
public interface BridgeNote {

    /**
     * The note text as an array of lines; setNote writes four lines.
     */
    String[] text();

    boolean written();

    void setText(String[] text);

    void setWritten(boolean written);

    /** Writes the four lines of the note. */
    void setNote(String line1, String line2, String line3, String line4);

    void sync();
}
