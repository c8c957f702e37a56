/*
 * BaseRecord subtype pairing an active flag with a short delay.
 */
package velmevio;

class TimerEffect extends BaseRecord {

	boolean active;

	short delay;
}
