package velmevio;

/**
 * SectionState holds a unit's emoticon: an active flag, its kind and its animation cursor.
 */
class SectionState {
    boolean active;
    byte kind;
    /**
     * Allocated with the state, so cursor is non-null from construction.
     */
    Coefficients cursor = new Coefficients();

}
