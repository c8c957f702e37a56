package velmevio;

/**
 * FrameContext holds per-stream flags, values, links and eight block decoders.
 */
class FrameContext extends Base {
    boolean isActive;
    boolean isReversed;
    boolean isStereo;
    boolean isLooping;
    boolean isEnabled;
    boolean isMuted;
    byte level;
    short startOffset;
    short endOffset;
    short loopLength;
    byte rate;
    byte depth;
    short phase;
    byte tone;
    int position;
    BaseRecord target;
    Coefficients coefficientsA = new Coefficients();
    Coefficients coefficientsB = new Coefficients();
    Pair leftChannel = new Pair();
    Pair rightChannel = new Pair();
    FrameContext parent;
    FrameContext next;
    Coefficients coefficientsC = new Coefficients();
    /**
     * Eight slots, indexed 0 to 7.
     */
    BlockDecoder[] blockDecoders = new BlockDecoder[8];
    SectionState sectionState = new SectionState();
    int frameCount;
    SpriteInfo stats = new SpriteInfo();
    SpriteRef context = new SpriteRef();
    int cursor;
    int mark;

    /**
     * Every blockDecoders slot gets its own BlockDecoder, so no entry is null after construction.
     */
    FrameContext() {
        for (int i = 0; i < 8; i++) {
            blockDecoders[i] = new BlockDecoder();
        }
    }
}
