/*
 * A mutable rectangle, used by GameCanvas's setRect, intersect and containment helpers.
 */
package velmevio;

class Rect {
    int x;
    int y;
    int width;
    int height;
}
