package velmevio;

/**
 * Pairs a FrameContext with frame, animation and flag numbers stored as shorts.
 */
class SpriteRef {
    FrameContext context;
    short frame;
    short animation;
    short flags;
}
