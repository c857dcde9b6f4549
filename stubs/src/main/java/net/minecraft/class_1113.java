// Stand-in for Minecraft's SoundInstance (not served by any registry): what a playing sound reports: id, category, volume, pitch, position.
package net.minecraft;

public interface class_1113 {
    class_2960 method_4775();
    class_3419 method_4774();
    float method_4781();
    float method_4782();
    double method_4784();
    double method_4779();
    double method_4778();
    boolean method_4786();
    int method_4780();
    class_1114 method_4777();
    boolean method_4787();
    default boolean method_4785() { return false; }
    default boolean method_26273() { return true; }

    static class_5819 method_43221() { return class_5819.method_43047(); }

    /** How the volume falls off with distance. */
    enum class_1114 { field_5476, field_5478 }
}
