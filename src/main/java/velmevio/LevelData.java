package velmevio;

/**
 * One sprite animation: duration, hitboxes and frames; bounds and mirroredBounds start as zeroed
 * rectangles.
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
