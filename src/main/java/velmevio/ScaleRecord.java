package velmevio;

/**
 * ScaleRecord holds a scale value and a rectangle.
 */
class ScaleRecord {
    short kind;
    /**
     * Allocated with the record, so data starts out non-null.
     */
    Rect rect = new Rect();
}
