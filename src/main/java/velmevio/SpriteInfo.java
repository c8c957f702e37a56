package velmevio;

/**
 * Plain field holder with no behaviour.
 */
class SpriteInfo {

	int x;

	int y;

	int width;

	int height;

	byte kind;

	int speed;

	int frame;

	boolean visible;

	boolean hit;

	boolean dead;
}
