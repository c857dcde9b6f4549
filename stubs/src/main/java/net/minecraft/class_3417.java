// Stand-in for Minecraft's SoundEvents (not served by any registry): the vanilla sounds the mod plays, registered in the sound-event registry under their field names.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    private static class_3414 register(String field) {
        // Identifiers are the field names in the minecraft namespace, unlike Minecraft, which
        // registers each sound under its own path.
        class_2960 id = class_2960.method_60656(field);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }
    private static class_6880<class_3414> reference(String field) {
        class_2960 id = class_2960.method_60656(field);
        return class_2378.method_47985(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    public static final class_6880<class_3414> field_14624 = reference("field_14624");
    public static final class_6880<class_3414> field_14793 = reference("field_14793");
    public static final class_6880<class_3414> field_14862 = reference("field_14862");
    public static final class_6880<class_3414> field_15204 = reference("field_15204");
    public static final class_3414 field_14742 = register("field_14742");
    public static final class_3414 field_14798 = register("field_14798");
    public static final class_3414 field_14983 = register("field_14983");
    public static final class_3414 field_15013 = register("field_15013");
    public static final class_3414 field_24063 = register("field_24063");
    public static final class_3414 field_24064 = register("field_24064");
    public static final class_3414 field_24065 = register("field_24065");
    public static final class_3414 field_26980 = register("field_26980");
    public static final class_3414 field_38830 = register("field_38830");
    public static final class_3414 field_42577 = register("field_42577");
}
