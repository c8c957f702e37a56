package velmevio;

/**
 * OverlayRecord is the payload of a knock message (7): a direction and a distance in pixels.
 */
class OverlayRecord extends Entity {
    boolean rightward;
    /**
     * Signed byte, so distance ranges from -128 to 127, starting at 0.
     */
    byte distance;

}
