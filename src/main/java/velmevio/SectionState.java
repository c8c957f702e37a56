package velmevio;

/**
 * SectionState holds an active flag, a slot and a Coefficients entry.
 */
class SectionState {
    boolean active;
    byte kind;
    /**
     * Allocated with the state, so entries is non-null from construction.
     */
    Coefficients cursor = new Coefficients();

}
