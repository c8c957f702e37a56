/*
 * Mutable holder of a sprite's arc, horizontal speed, kind and state flags.
 */
package velmevio;

class SpriteInfo {

	int arcStep;

	int speedX;

	int arcTime;

	int arcHeight;

	byte kind;

	int startArcTime;

	int startSpeedX;

	boolean visible;

	boolean airborne;

	boolean noBounce;
}
