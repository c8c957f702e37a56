package velmevio;

/**
 * A unit on the battle field: type, side, health, position, motion, state slot, animation cursors
 * and eight status effects.
 */
class FrameContext extends Base {
    boolean isUntargetable;
    boolean isReversed;
    boolean facingRight;
    boolean isAlive;
    boolean isHurt;
    boolean side;
    byte level;
    short hp;
    short groundY;
    short targetColumn;
    byte kind;
    byte depth;
    short maxHp;
    byte speed;
    int id;
    BaseRecord data;
    Coefficients frontLayer = new Coefficients();
    Coefficients backLayer = new Coefficients();
    Pair pixelPos = new Pair();
    Pair tilePos = new Pair();
    FrameContext targetUnit;
    FrameContext self;
    Coefficients cursor = new Coefficients();
    /**
     * Eight slots, indexed 0 to 7.
     */
    BlockDecoder[] statusEffects = new BlockDecoder[8];
    SectionState emoticon = new SectionState();
    int typeId;
    SpriteInfo motion = new SpriteInfo();
    SpriteRef stateSlot = new SpriteRef();
    int behaviorId;
    int category;

    /**
     * Every statusEffects slot gets its own BlockDecoder, so no entry is null after construction.
     */
    FrameContext() {
        for (int i = 0; i < 8; i++) {
            statusEffects[i] = new BlockDecoder();
        }
    }
}
