package velmevio;

/**
 * hitX, hitY and hitFlags are shorts, so each spans -32768 to 32767.
 */
class ActorState extends Base
{
    int frameIndex;
    int frameTime;
    short hitX;
    short hitY;
    short hitFlags;
}
