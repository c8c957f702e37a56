/*
 * Sets per-effect knockback values on a Monster and builds Transition messages that it hands to
 * the battle field. The constructor reads GameCanvas.instance, so that instance must exist first.
 * bindBattle copies the game's battleField and must run before resolveAction, because the field
 * stays null until then. resolveAction fills a fresh Transition through fillAction with a delay of
 * 0 and returns whatever the field's handleEvent returns.
 */
package velmevio;

public class EffectHelper {
    private GameCanvas game;
    private BattleField battleField;

    public EffectHelper() {
        this.game = GameCanvas.instance;
    }

    public void bindBattle() {
        this.battleField = this.game.battleField;
    }

    /**
     * Types 10, 11, 12 and 19 each set their own knockSpeed, knockHeight and knockStep. Any other
     * type zeroes all three, so it gives no knockback. kind and damage are stored for every type.
     */
    public void setupEffect(Monster rec, int effectType, int damage, boolean positive) {
        switch (effectType) {
            case 10: {
                rec.knockSpeed = 4;
                rec.knockHeight = 5;
                rec.knockStep = 256;
                break;
            }
            case 11: {
                rec.knockSpeed = 30;
                rec.knockHeight = 15;
                rec.knockStep = 128;
                break;
            }
            case 12: {
                rec.knockSpeed = 0;
                rec.knockHeight = 100;
                rec.knockStep = 42;
                break;
            }
            case 19: {
                rec.knockSpeed = 10;
                rec.knockHeight = 30;
                rec.knockStep = 64;
                break;
            }
            default: {
                rec.knockSpeed = 0;
                rec.knockHeight = 0;
                rec.knockStep = 0;
                break;
            }
        }
        rec.kind = (short) effectType;
        rec.damage = damage;
        // A negative effect flips the sign of knockSpeed: type 11 with positive false gives -30,
        // and type 12 stays 0.
        if (!positive)
            rec.knockSpeed = -rec.knockSpeed;
    }

    /**
     * 构造一个转换并交给战场处理。
     */
    public boolean resolveAction(FrameContext performer, FrameContext defender, int actionType, Entity payload) {
        Transition msg = new Transition();
        this.fillAction(msg, 0, performer, defender, actionType, payload);
        return this.battleField.handleEvent(defender, msg);
    }

    /**
     * 初始化给定的转换。
     */
    public void fillAction(Transition msg, int delay, FrameContext performer, FrameContext defender, int actionType, Entity payload) {
        msg.delay = delay;
        msg.from = performer;
        msg.to = defender;
        // The action type is stored in the code field.
        msg.code = actionType;
        msg.effect = payload;
    }
}
