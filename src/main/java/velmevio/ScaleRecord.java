package velmevio;

/**
 * ScaleRecord holds a scale value and a rectangle.
 */
class ScaleRecord {
    short scale;
    /**
     * Allocated with the record, so data starts out non-null.
     */
    Rect data = new Rect();
}
