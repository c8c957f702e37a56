/*
 * Holds a record's offset, tile width and height, delay and mode.
 */
package velmevio;

class ActorStats extends BaseRecord
{
    int offset;
    byte tileWidth;
    byte tileHeight;
    short delay;
    byte mode;
}
