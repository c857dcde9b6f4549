// Stand-in for Minecraft's Resource (not served by any registry): one resource file with the pack it came from, opened on demand.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class class_3298 {
    /** Opens the resource's bytes. */
    @FunctionalInterface
    public interface Opener { InputStream open() throws IOException; }

    private final String packId;
    private final Opener opener;

    public class_3298(String packId, Opener opener) { this.packId = packId; this.opener = opener; }

    public InputStream method_14482() throws IOException { return opener.open(); }
    public BufferedReader method_43039() throws IOException { return new BufferedReader(new InputStreamReader(method_14482(), StandardCharsets.UTF_8)); }
}
