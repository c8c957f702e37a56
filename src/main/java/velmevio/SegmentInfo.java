package velmevio;

/**
 * SegmentInfo holds a payload with its header, length, timestamp and completion flag.
 */
class SegmentInfo {
    /**
     * header is allocated up front, while payload stays null until assigned.
     */
    CachedFrame header = new CachedFrame();
    byte[] payload;
    int length;
    long timestamp;
    boolean complete;
}
