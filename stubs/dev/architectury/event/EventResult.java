// Stand-in (stubs/) for Architectury's EventResult.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult FALSE = new EventResult(true, false);
    private final boolean interrupts;
    private final Boolean value;

    private EventResult(boolean interrupts, Boolean value) {
        this.interrupts = interrupts;
        this.value = value;
    }

    /**
     * Only pass and interruptFalse exist here; Architectury also offers interruptTrue and
     * interruptDefault.
     */
    public static EventResult pass() { return PASS; }
    public static EventResult interruptFalse() { return FALSE; }
    public boolean interruptsFurtherEvaluation() { return interrupts; }
    public boolean isFalse() { return Boolean.FALSE.equals(value); }
}
