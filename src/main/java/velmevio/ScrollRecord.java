/*
 * A BaseRecord subtype with nine short offsets and a bounds rectangle, both created at
 * construction.
 */
package velmevio;

class ScrollRecord extends BaseRecord {
    short[] offsets = new short[9];
    Rect bounds = new Rect();
}
