package velmevio;

/**
 * SectionState holds an active flag, a slot and a Coefficients entry.
 */
class SectionState {
    boolean active;
    byte slot;
    /**
     * Allocated with the state, so entries is non-null from construction.
     */
    Coefficients entries = new Coefficients();

}
