// Stand-in for Minecraft's sound Channel (not served by any registry): hands out source managers, one per playing sound.
package net.minecraft;

import java.util.function.Consumer;

public class class_4235 {
    public class_4236 createSource() { return new class_4236(new class_4224()); }

    /** Owns the source of one playing sound and runs work on it. */
    public static class class_4236 {
        private final class_4224 source;
        private boolean closed;

        public class_4236(class_4224 source) { this.source = source; }

        public void method_19735(Consumer<class_4224> action) { if (!closed) action.accept(source); }
        public void method_19734() { closed = true; source.method_19651(); }
    }
}
