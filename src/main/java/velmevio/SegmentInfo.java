package velmevio;

/**
 * SegmentInfo holds a payload with its header, length, timestamp and completion flag.
 */
class SegmentInfo {
    /**
     * header is allocated up front, while payload stays null until assigned.
     */
    CachedFrame image = new CachedFrame();
    byte[] payload;
    int key;
    long timestamp;
    boolean inUse;
}
