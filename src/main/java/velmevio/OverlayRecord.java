package velmevio;

/**
 * OverlayRecord extends Entity with a visibility flag and a priority.
 */
class OverlayRecord extends Entity {
    boolean rightward;
    /**
     * Signed byte, so priority ranges from -128 to 127, starting at 0.
     */
    byte distance;

}
