/*
 * BaseRecord subtype with delay, count, kind and state fields.
 */
package velmevio;

class TimedEffect extends BaseRecord {

	short delay;

	int count;

	byte kind;

	byte state;
}
