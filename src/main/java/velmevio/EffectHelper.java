package velmevio;

public class EffectHelper {
    private GameCanvas game;
    private BattleField battle;

    public EffectHelper() {
        this.game = GameCanvas.instance;
    }

    public void bindBattle() {
        this.battle = this.game.battleField;
    }

    public void setupEffect(Monster rec, int effectType, int damage, boolean positive) {
        // Unknown effect types get all three values set to zero.
        switch (effectType) {
            case 10: {
                rec.maxHp = 4;
                rec.speed = 5;
                rec.cooldown = 256;
                break;
            }
            case 11: {
                rec.maxHp = 30;
                rec.speed = 15;
                rec.cooldown = 128;
                break;
            }
            case 12: {
                rec.maxHp = 0;
                rec.speed = 100;
                rec.cooldown = 42;
                break;
            }
            case 19: {
                rec.maxHp = 10;
                rec.speed = 30;
                rec.cooldown = 64;
                break;
            }
            default: {
                rec.maxHp = 0;
                rec.speed = 0;
                rec.cooldown = 0;
                break;
            }
        }
        rec.kind = (short) effectType;
        rec.hp = damage;
        // A negative effect flips the sign of maxHp: type 11 with positive false gives -30, and
        // type 12 stays 0.
        if (!positive)
            rec.maxHp = -rec.maxHp;
    }

    /**
     * 构造一个转换并交给战场处理。
     */
    public boolean resolveAction(FrameContext performer, FrameContext defender, int actionType, Entity payload) {
        Transition msg = new Transition();
        // Delay is always 0 on this path, and the defender receives the event.
        this.fillAction(msg, 0, performer, defender, actionType, payload);
        return this.battle.handleEvent(defender, msg);
    }

    /**
     * 初始化给定的转换。
     */
    public void fillAction(Transition msg, int delay, FrameContext performer, FrameContext defender, int actionType, Entity payload) {
        msg.delay = delay;
        msg.from = performer;
        msg.to = defender;
        // The action type is stored in the duration field.
        msg.duration = actionType;
        msg.effect = payload;
    }
}
