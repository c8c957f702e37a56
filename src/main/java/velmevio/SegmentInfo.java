package velmevio;

/**
 * One image cache slot: the image, its data, its key, its last-used time and an in-use flag.
 */
class SegmentInfo {
    /**
     * image is allocated up front, while payload stays null until assigned.
     */
    CachedFrame image = new CachedFrame();
    byte[] payload;
    int key;
    long timestamp;
    boolean inUse;
}
