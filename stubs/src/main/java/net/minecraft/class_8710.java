// Stand-in for Minecraft's CustomPayload (not served by any registry): a mod packet body that names its payload id.
package net.minecraft;

public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    /** Id: the identifier a payload type is registered and sent under (comp_2242 = id()). */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
        @Override public String toString() { return comp_2242.toString(); }
    }

    /** TypeAndCodec: a payload id with the codec registered for it. */
    record class_9155<B, T extends class_8710>(class_9154<T> comp_2243, class_9139<B, T> comp_2244) {}
}
