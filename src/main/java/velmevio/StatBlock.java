/*
 * Extends BaseRecord with hp, mp and level as bytes and power as a short.
 */
package velmevio;

class StatBlock extends BaseRecord {
	byte hp;
	
	byte mp;
	
	short power;

	byte level;
}
