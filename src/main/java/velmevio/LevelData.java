package velmevio;

/**
 * Level size and lists; bounds and margin start as zeroed rectangles.
 */
class LevelData {
    short hitboxCount;
    short frameCount;
    int duration;
    ScaleRecord[] hitboxes;
    Rect bounds = new Rect();
    Rect mirroredBounds = new Rect();
    Building[] frames;
}
