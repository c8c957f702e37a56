package velmevio;

/**
 * ModeSettings holds a push direction and a step.
 */
class ModeSettings extends Entity {
    boolean direction;
    /**
     * Signed byte, so step ranges from -128 to 127, starting at 0.
     */
    byte step;
}
