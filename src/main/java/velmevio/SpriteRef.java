package velmevio;

/**
 * A unit's state-machine slot: the unit and its current, previous and queued states as shorts;
 * negative means none.
 */
class SpriteRef {
    FrameContext unit;
    short current;
    short previous;
    short queued;
}
