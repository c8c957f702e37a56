package velmevio;

/**
 * ModeSettings holds an enabled flag and a level.
 */
class ModeSettings extends Entity {
    boolean direction;
    /**
     * Signed byte, so level ranges from -128 to 127, starting at 0.
     */
    byte step;
}
