// Stand-in for Minecraft's ActionResult (not served by any registry): the outcome of an interaction.
package net.minecraft;

public enum class_1269 {
    field_5812, field_21466, field_21467, field_5811, field_5814;

    /** isAccepted: SUCCESS or CONSUME(_PARTIAL) */
    public boolean method_23665() { return this == field_5812 || this == field_21466 || this == field_21467; }
}
