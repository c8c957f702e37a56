package velmevio;

/**
 * hitX, targetRegion and hitFlags are shorts, so each spans -32768 to 32767.
 */
class ActorState extends Base
{
    int column;
    int row;
    short hitX;
    short targetRegion;
    short hitFlags;
}
