package velmevio;

/**
 * FrameFlags is a BaseRecord holding a frame type byte.
 */
class FrameFlags extends BaseRecord {
    /**
     * Signed byte, so frameType ranges from -128 to 127, starting at 0.
     */
    byte frameType;
}
