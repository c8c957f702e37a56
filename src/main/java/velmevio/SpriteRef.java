package velmevio;

/**
 * Pairs a FrameContext with frame, animation and flag numbers stored as shorts.
 */
class SpriteRef {
    FrameContext unit;
    short current;
    short previous;
    short queued;
}
