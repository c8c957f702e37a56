/*
 * Plain field holder with no methods, so every field starts at Java's default: zero, false or
 * null.
 */
package velmevio;

class TileInfo
{
    short health;
    short score;
    byte terrain;
    byte speed;
    byte side;
    byte maxRange;
    byte attackDelay;
    byte cover;
    boolean flipped;
    byte kind;
    String name;
}
