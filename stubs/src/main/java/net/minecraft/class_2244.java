// Stand-in for Minecraft's BedBlock (not served by any registry): a bed block whose states carry facing, part (head/foot) and occupied.
package net.minecraft;

import java.util.Map;

public class class_2244 extends class_2248 {
    public static final class_2769<class_2350> field_11177 = new class_2769<>("facing", class_2350.class);
    public static final class_2769<class_2742> field_9967 = new class_2769<>("part", class_2742.class);
    public static final class_2769<Boolean> field_9968 = new class_2769<>("occupied", Boolean.class);
    private final class_2680 bedDefault = new class_2680(this, Map.of(field_11177, class_2350.field_11043, field_9967, class_2742.field_12560, field_9968, false));

    @Override public class_2680 method_9564() { return bedDefault; }

}
