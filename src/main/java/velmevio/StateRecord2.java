/*
 * Extends BaseRecord with a flag, a byte value and its own Timer.
 */
package velmevio;

class StateRecord2 extends BaseRecord {
	boolean flag;

	byte value;

	Timer data = new Timer();
}
