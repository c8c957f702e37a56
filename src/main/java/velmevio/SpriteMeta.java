/*
 * Adds two signed byte offsets, x and y, to BaseRecord.
 */
package velmevio;

class SpriteMeta extends BaseRecord {

    byte offsetX;

    byte offsetY;

}
