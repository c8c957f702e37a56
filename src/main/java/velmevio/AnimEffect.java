/*
 * BaseRecord subtype holding a byte level, byte step and short offset.
 */
package velmevio;

class AnimEffect extends BaseRecord {

	byte level;

	byte step;

	short offset;
}
