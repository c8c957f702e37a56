/*
 * Extends BaseRecord with three int timers, a byte phase and an active flag.
 */
package velmevio;

class TimerState extends BaseRecord {
	int [] timers = new int[3];
	
	byte phase;
	
	boolean active;	
}
