// Stand-in for StarRailExpress's answer with a value (not served by any registry): yes, no, pass, or a custom value.
package io.wifi.starrailexpress.util;

public final class TrueFalseAndCustomResult<T> {
    public enum Kind { YES, NO, PASS, CUSTOM }

    private static final TrueFalseAndCustomResult<?> YES = new TrueFalseAndCustomResult<>(Kind.YES, null);
    private static final TrueFalseAndCustomResult<?> NO = new TrueFalseAndCustomResult<>(Kind.NO, null);
    private static final TrueFalseAndCustomResult<?> PASS = new TrueFalseAndCustomResult<>(Kind.PASS, null);

    private final Kind kind;
    private final T value;

    private TrueFalseAndCustomResult(Kind kind, T value) { this.kind = kind; this.value = value; }

    @SuppressWarnings("unchecked") public static <T> TrueFalseAndCustomResult<T> yes() { return (TrueFalseAndCustomResult<T>) YES; }
    @SuppressWarnings("unchecked") public static <T> TrueFalseAndCustomResult<T> no() { return (TrueFalseAndCustomResult<T>) NO; }
    @SuppressWarnings("unchecked") public static <T> TrueFalseAndCustomResult<T> pass() { return (TrueFalseAndCustomResult<T>) PASS; }
    public static <T> TrueFalseAndCustomResult<T> custom(T value) { return new TrueFalseAndCustomResult<>(Kind.CUSTOM, value); }

    public Kind kind() { return kind; }
    public T value() { return value; }
    public boolean isPass() { return kind == Kind.PASS; }

    @Override public String toString() { return kind == Kind.CUSTOM ? "custom(" + value + ")" : kind.name().toLowerCase(); }
}
