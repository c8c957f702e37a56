package velmevio;

/**
 * StreamState is a BaseRecord holding a history rectangle and a position.
 */
class StreamState extends BaseRecord {
    /**
     * Allocated with the record, so history starts out non-null.
     */
    Rect hitArea = new Rect();
    int ticks;
}
