package velmevio;

/**
 * Level size and lists; bounds and margin start as zeroed rectangles.
 */
class LevelData {
    short width;
    short height;
    int flags;
    ScaleRecord[] scales;
    Rect bounds = new Rect();
    Rect margin = new Rect();
    Building[] buildings;
}
