/*
 * Routes state-machine calls for a sprite slot to a set of handler objects. A state is a group
 * number (category) plus an index. Four parallel switch tables map each pair to an enter,
 * per-tick, exit or message method on one of seven handlers taken from the game. A slot carries
 * three short indices, queued, current and previous, plus the unit handed to every hook.
 * changeState exits the old current state and enters the new one, updateState ticks queued then
 * current, and handleMessage offers a transition to current then queued until one consumes it. The
 * constructor captures GameCanvas.instance and bindTables copies the handler references from it,
 * so bindTables must run before any call that reaches a handler; a negative index marks an empty
 * slot, and a pair a table does not list runs nothing or returns false.
 */
package velmevio;

public class EffectDispatcher {
    /**
     * The game found at construction. Only bindTables reads it, so the handler tables always come
     * from the instance that existed when this dispatcher was built, even if GameCanvas.instance
     * is replaced later.
     */
    private GameCanvas game;
    /**
     * Public constant -1. The occupancy checks in this class are written as greater than -1 rather
     * than against this field, so every negative index, for example -5, counts as an empty slot,
     * not only -1.
     */
    public final int unsetValue = -1;
    /**
     * Handler for the sixteen groups 0, 1, 6, 10, 12, 13, 16, 17, 18, 27, 34, 37, 38, 40, 41 and
     * 42, each with one to four states. It is null until bindTables runs.
     */
    private SpellEffects spellEffects;
    /**
     * Handler for the seventeen groups 2, 4, 7, 9, 20, 24, 25, 26, 28, 30, 31, 32, 33, 35, 39, 43
     * and 44, with three to fifteen states each. It is null until bindTables runs.
     */
    private ItemEffects itemEffects;
    /**
     * Handler for the five groups 3, 5, 8, 22 and 29, with three to eight states each. It is null
     * until bindTables runs.
     */
    private MountEffects mountEffects;
    /**
     * Handler for group 11 with seventy states and group 15 with three. Both groups use the
     * numbered method pattern, with the category number in each method name.
     */
    private ActionHandler actionHandler;
    /**
     * Handler for group 14 alone, the only field whose object serves a single state in every
     * table.
     */
    private ActorBehavior actorBehavior;
    /**
     * Handler for groups 19, 21, 23 and 36. Group 19 is the one group in the whole dispatcher
     * whose exit table entry calls nothing.
     */
    private BuffEffects buffEffects;
    /**
     * Handler for the thirteen groups 45 to 57, reached through named methods rather than numbered
     * ones. It is declared last but assigned before buffEffects in bindTables; the order has no
     * effect because each assignment stands alone.
     */
    private ActorBehavior2 actorBehavior2;

    /**
     * Captures GameCanvas.instance at this moment, so that static must already be set. Every
     * handler field stays null here; any dispatch that reaches a handler before bindTables throws
     * a NullPointerException.
     */
    public EffectDispatcher() {
        game = GameCanvas.instance;
    }

    /**
     * Copies the seven handler references from the captured game into fields, so each dispatch
     * avoids a lookup through the game. The fields keep the references read now, and a handler
     * later reassigned on the game is seen only after this runs again. If the constructor captured
     * a null instance, the first assignment throws a NullPointerException. A pair that a table
     * does not list never touches a field, so it does nothing even before binding.
     */
    public void bindTables() {
        spellEffects = game.spellEffects;
        itemEffects = game.itemEffects;
        mountEffects = game.mountEffects;
        actionHandler = game.actionHandler;
        actorBehavior = game.actorBehavior;
        actorBehavior2 = game.actorBehavior2;
        buffEffects = game.buffEffects;
    }

    /**
     * Stores a state as queued without running any enter or exit hook. A previous queued state is
     * overwritten without an exit call, and the new one first runs at the next updateState, where
     * it ticks with no enter hook having run.
     */
    public void setQueued(SpriteRef slot, int state) {
        // The cast keeps only the low 16 bits. For example, 65535 becomes -1 and empties the
        // queue, and 70000 becomes 4464, which lies outside every group and runs no hook.
        slot.queued = (short) state;
    }

    /**
     * Returns the raw index. Only changeState writes it in this class, and a negative value means
     * the slot is empty as far as updateState, handleMessage and changeState are concerned.
     */
    public short getCurrent(SpriteRef slot) {
        return slot.current;
    }

    /**
     * Returns the index that was current before the last changeState. It is written even when that
     * state was empty, so after a first change from an empty slot it holds a negative value.
     */
    public short getPrevious(SpriteRef slot) {
        return slot.previous;
    }

    /**
     * Runs the per-tick hook for each occupied state of the slot, queued first, then current, with
     * the same category and unit. A queued state gets ticks here even though this class never ran
     * its enter hook. If queued and current hold the same index, that update runs twice in one
     * call. Neither field is changed here.
     */
    public void updateState(int category, SpriteRef slot) {
        // Queued ticks before current. Swapping the order changes which hook sees the other's
        // changes to the shared unit within one tick.
        if (slot.queued > -1) {
            // dispatchUpdate ignores pairs its table does not list, so a queued index beyond its
            // group, such as index 2 in group 1, is skipped with no call and no error.
            dispatchUpdate(category, slot.queued, slot.unit);
        }
        // slot.current is read only after the queued hook returns. If that hook throws, the
        // current state gets no tick in this call.
        if (slot.current > -1) {
            dispatchUpdate(category, slot.current, slot.unit);
        }
    }

    /**
     * Offers the transition to current first, then to queued, which is the reverse of the order in
     * updateState. The first handler that returns true ends the search, so the queued state never
     * sees a transition the current state consumed. The same category and unit go to both.
     */
    public boolean handleMessage(int category, SpriteRef slot, Transition transition) {
        // The && short-circuits, so an empty current slot never reaches dispatchMessage. A pair
        // the message table does not list returns false, which hands the transition on to the
        // queued state just as a refusal would.
        if (slot.current > -1 && dispatchMessage(category, slot.current, slot.unit, transition)) {
            return true;
        }
        // The queued state sees the transition only when current is empty or declined it. The same
        // Transition reference goes to both states, so any change the current handler made before
        // returning false is visible here.
        if (slot.queued > -1 && dispatchMessage(category, slot.queued, slot.unit, transition)) {
            return true;
        }
        // False covers three cases: both slots empty, both handlers declined, or neither pair is
        // listed. The caller cannot tell these apart.
        return false;
    }

    /**
     * Moves the slot to a new state under one category, used for both the exit of the old state
     * and the enter of the new one. The slot fields here hold only indices, so the caller supplies
     * the group each time. For example, if current is 2 from group 4, changeState(9, slot, 0)
     * calls exitCategory9Index2, not the group 4 exit. To change groups, clear with a negative
     * state under the old group first. The queued field is never touched here.
     */
    public void changeState(int category, SpriteRef slot, int state) {
        // Recorded before the exit hook runs, so previous already equals the state being left
        // while that hook executes. For example, current 3 changed to 5 leaves previous 3 and
        // current 5. Changing to the same index is not skipped: it runs that state's exit and then
        // its enter again.
        slot.previous = slot.current;
        // An empty slot has nothing to leave, so no exit hook runs. The new state is still entered
        // below.
        if (slot.current > -1) {
            // If this hook throws, previous has already been overwritten while current keeps the
            // old index, and the enter hook is not run.
            dispatchExit(category, slot.current, slot.unit);
        }
        // The cast keeps the low 16 bits, so 65535 stores -1 and leaves the slot empty after its
        // exit hook has run.
        slot.current = (short) state;
        // A negative state clears the slot. The old state's exit has run and no enter follows,
        // which is how a slot is emptied through this method.
        if (slot.current > -1) {
            // Uses the stored short rather than the int argument, so the enter hook sees the same
            // index that later ticks and exits will use.
            dispatchEnter(category, slot.current, slot.unit);
        }
    }

    // Calls the enter hook of state "index" in handler group "category"; unknown pairs are ignored.
    public void dispatchEnter(int category, int index, FrameContext unit) {
        // The outer switch has no default, so a category outside 0 to 57, negative ones included,
        // runs nothing. Each inner switch ends in default: return. Without that return, an
        // unmatched index would fall through into the next category's case and run that group's
        // hook with the same index.
        switch (category) {
            // Group 0 has two states on spellEffects. An index of 2 or more enters nothing, yet
            // changeState still stores it as current, and since the other three tables also stop
            // at 1, that state never ticks, exits or takes a message.
            case 0:
                switch (index) {
                    case 0: spellEffects.enterCategory0Index0(unit); return;
                    case 1: spellEffects.enterCategory0Index1(unit); return;
                    default: return;
                }
            // Group 1 holds one state. changeState(1, slot, 1) records 1 as current and runs no
            // hook in any table.
            case 1:
                switch (index) {
                    case 0: spellEffects.enterCategory1Index0(unit); return;
                    default: return;
                }
            // Group 2 has seven states, 0 to 6, on itemEffects. The update, exit and message
            // tables list the same seven, so a state added here needs a method at the same index
            // in each of them.
            case 2:
                switch (index) {
                    case 0: itemEffects.enterCategory2Index0(unit); return;
                    case 1: itemEffects.enterCategory2Index1(unit); return;
                    case 2: itemEffects.enterCategory2Index2(unit); return;
                    case 3: itemEffects.enterCategory2Index3(unit); return;
                    case 4: itemEffects.enterCategory2Index4(unit); return;
                    case 5: itemEffects.enterCategory2Index5(unit); return;
                    case 6: itemEffects.enterCategory2Index6(unit); return;
                    default: return;
                }
            // Group 3 has three states, 0 to 2, the smallest of the five groups on mountEffects.
            case 3:
                switch (index) {
                    case 0: mountEffects.enterCategory3Index0(unit); return;
                    case 1: mountEffects.enterCategory3Index1(unit); return;
                    case 2: mountEffects.enterCategory3Index2(unit); return;
                    default: return;
                }
            // Group 4 has eleven states, 0 to 10, on itemEffects. Index 10 is the last that
            // reaches a hook; index 11 enters nothing.
            case 4:
                switch (index) {
                    case 0: itemEffects.enterCategory4Index0(unit); return;
                    case 1: itemEffects.enterCategory4Index1(unit); return;
                    case 2: itemEffects.enterCategory4Index2(unit); return;
                    case 3: itemEffects.enterCategory4Index3(unit); return;
                    case 4: itemEffects.enterCategory4Index4(unit); return;
                    case 5: itemEffects.enterCategory4Index5(unit); return;
                    case 6: itemEffects.enterCategory4Index6(unit); return;
                    case 7: itemEffects.enterCategory4Index7(unit); return;
                    case 8: itemEffects.enterCategory4Index8(unit); return;
                    case 9: itemEffects.enterCategory4Index9(unit); return;
                    case 10: itemEffects.enterCategory4Index10(unit); return;
                    default: return;
                }
            // Group 5 has five states on mountEffects. Group 8 has the same count on the same
            // object, but the methods differ by the category number in their names, so the
            // category passed decides which set runs.
            case 5:
                switch (index) {
                    case 0: mountEffects.enterCategory5Index0(unit); return;
                    case 1: mountEffects.enterCategory5Index1(unit); return;
                    case 2: mountEffects.enterCategory5Index2(unit); return;
                    case 3: mountEffects.enterCategory5Index3(unit); return;
                    case 4: mountEffects.enterCategory5Index4(unit); return;
                    default: return;
                }
            // Group 6 has two states on spellEffects, the same shape as groups 0, 10, 12, 13, 16,
            // 17, 38 and 42, which also stop at index 1.
            case 6:
                switch (index) {
                    case 0: spellEffects.enterCategory6Index0(unit); return;
                    case 1: spellEffects.enterCategory6Index1(unit); return;
                    default: return;
                }
            // Group 7 has three states, 0 to 2. With group 32, it is the smallest group on
            // itemEffects.
            case 7:
                switch (index) {
                    case 0: itemEffects.enterCategory7Index0(unit); return;
                    case 1: itemEffects.enterCategory7Index1(unit); return;
                    case 2: itemEffects.enterCategory7Index2(unit); return;
                    default: return;
                }
            // Group 8 has five states on mountEffects. For example, changeState(8, slot, 4) on an
            // empty slot stores the old negative value in previous, runs no exit and calls only
            // enterCategory8Index4.
            case 8:
                switch (index) {
                    case 0: mountEffects.enterCategory8Index0(unit); return;
                    case 1: mountEffects.enterCategory8Index1(unit); return;
                    case 2: mountEffects.enterCategory8Index2(unit); return;
                    case 3: mountEffects.enterCategory8Index3(unit); return;
                    case 4: mountEffects.enterCategory8Index4(unit); return;
                    default: return;
                }
            // Group 9 has thirteen states, 0 to 12, the second largest group on itemEffects after
            // group 24 with fifteen.
            case 9:
                switch (index) {
                    case 0: itemEffects.enterCategory9Index0(unit); return;
                    case 1: itemEffects.enterCategory9Index1(unit); return;
                    case 2: itemEffects.enterCategory9Index2(unit); return;
                    case 3: itemEffects.enterCategory9Index3(unit); return;
                    case 4: itemEffects.enterCategory9Index4(unit); return;
                    case 5: itemEffects.enterCategory9Index5(unit); return;
                    case 6: itemEffects.enterCategory9Index6(unit); return;
                    case 7: itemEffects.enterCategory9Index7(unit); return;
                    case 8: itemEffects.enterCategory9Index8(unit); return;
                    case 9: itemEffects.enterCategory9Index9(unit); return;
                    case 10: itemEffects.enterCategory9Index10(unit); return;
                    case 11: itemEffects.enterCategory9Index11(unit); return;
                    case 12: itemEffects.enterCategory9Index12(unit); return;
                    default: return;
                }
            // Group 10 has two states on spellEffects. Indices from 2 up reach the default and
            // return without a call.
            case 10:
                switch (index) {
                    case 0: spellEffects.enterCategory10Index0(unit); return;
                    case 1: spellEffects.enterCategory10Index1(unit); return;
                    default: return;
                }
            // Group 11 is the largest: seventy states, 0 to 69, all on actionHandler. A slot set to
            // 70 or above stays occupied but runs no hook in any table.
            case 11:
                switch (index) {
                    case 0: actionHandler.enterCategory11Index0(unit); return;
                    case 1: actionHandler.enterCategory11Index1(unit); return;
                    case 2: actionHandler.enterCategory11Index2(unit); return;
                    case 3: actionHandler.enterCategory11Index3(unit); return;
                    case 4: actionHandler.enterCategory11Index4(unit); return;
                    case 5: actionHandler.enterCategory11Index5(unit); return;
                    case 6: actionHandler.enterCategory11Index6(unit); return;
                    case 7: actionHandler.enterCategory11Index7(unit); return;
                    case 8: actionHandler.enterCategory11Index8(unit); return;
                    case 9: actionHandler.enterCategory11Index9(unit); return;
                    case 10: actionHandler.enterCategory11Index10(unit); return;
                    case 11: actionHandler.enterCategory11Index11(unit); return;
                    case 12: actionHandler.enterCategory11Index12(unit); return;
                    case 13: actionHandler.enterCategory11Index13(unit); return;
                    case 14: actionHandler.enterCategory11Index14(unit); return;
                    case 15: actionHandler.enterCategory11Index15(unit); return;
                    case 16: actionHandler.enterCategory11Index16(unit); return;
                    case 17: actionHandler.enterCategory11Index17(unit); return;
                    case 18: actionHandler.enterCategory11Index18(unit); return;
                    case 19: actionHandler.enterCategory11Index19(unit); return;
                    case 20: actionHandler.enterCategory11Index20(unit); return;
                    case 21: actionHandler.enterCategory11Index21(unit); return;
                    case 22: actionHandler.enterCategory11Index22(unit); return;
                    case 23: actionHandler.enterCategory11Index23(unit); return;
                    case 24: actionHandler.enterCategory11Index24(unit); return;
                    case 25: actionHandler.enterCategory11Index25(unit); return;
                    case 26: actionHandler.enterCategory11Index26(unit); return;
                    case 27: actionHandler.enterCategory11Index27(unit); return;
                    case 28: actionHandler.enterCategory11Index28(unit); return;
                    case 29: actionHandler.enterCategory11Index29(unit); return;
                    case 30: actionHandler.enterCategory11Index30(unit); return;
                    case 31: actionHandler.enterCategory11Index31(unit); return;
                    case 32: actionHandler.enterCategory11Index32(unit); return;
                    case 33: actionHandler.enterCategory11Index33(unit); return;
                    case 34: actionHandler.enterCategory11Index34(unit); return;
                    case 35: actionHandler.enterCategory11Index35(unit); return;
                    case 36: actionHandler.enterCategory11Index36(unit); return;
                    case 37: actionHandler.enterCategory11Index37(unit); return;
                    case 38: actionHandler.enterCategory11Index38(unit); return;
                    case 39: actionHandler.enterCategory11Index39(unit); return;
                    case 40: actionHandler.enterCategory11Index40(unit); return;
                    case 41: actionHandler.enterCategory11Index41(unit); return;
                    case 42: actionHandler.enterCategory11Index42(unit); return;
                    case 43: actionHandler.enterCategory11Index43(unit); return;
                    case 44: actionHandler.enterCategory11Index44(unit); return;
                    case 45: actionHandler.enterCategory11Index45(unit); return;
                    case 46: actionHandler.enterCategory11Index46(unit); return;
                    case 47: actionHandler.enterCategory11Index47(unit); return;
                    case 48: actionHandler.enterCategory11Index48(unit); return;
                    case 49: actionHandler.enterCategory11Index49(unit); return;
                    case 50: actionHandler.enterCategory11Index50(unit); return;
                    case 51: actionHandler.enterCategory11Index51(unit); return;
                    case 52: actionHandler.enterCategory11Index52(unit); return;
                    case 53: actionHandler.enterCategory11Index53(unit); return;
                    case 54: actionHandler.enterCategory11Index54(unit); return;
                    case 55: actionHandler.enterCategory11Index55(unit); return;
                    case 56: actionHandler.enterCategory11Index56(unit); return;
                    case 57: actionHandler.enterCategory11Index57(unit); return;
                    case 58: actionHandler.enterCategory11Index58(unit); return;
                    case 59: actionHandler.enterCategory11Index59(unit); return;
                    case 60: actionHandler.enterCategory11Index60(unit); return;
                    case 61: actionHandler.enterCategory11Index61(unit); return;
                    case 62: actionHandler.enterCategory11Index62(unit); return;
                    case 63: actionHandler.enterCategory11Index63(unit); return;
                    case 64: actionHandler.enterCategory11Index64(unit); return;
                    case 65: actionHandler.enterCategory11Index65(unit); return;
                    case 66: actionHandler.enterCategory11Index66(unit); return;
                    case 67: actionHandler.enterCategory11Index67(unit); return;
                    case 68: actionHandler.enterCategory11Index68(unit); return;
                    // Index 69 closes group 11 in all four tables. A state 70 added here but not
                    // in the update, exit and message tables would enter and then never tick, exit
                    // or take a message.
                    case 69: actionHandler.enterCategory11Index69(unit); return;
                    default: return;
                }
            // Group 12 has two states on spellEffects. No spellEffects group goes past index 3,
            // and only groups 18 and 34 reach it.
            case 12:
                switch (index) {
                    case 0: spellEffects.enterCategory12Index0(unit); return;
                    case 1: spellEffects.enterCategory12Index1(unit); return;
                    default: return;
                }
            // Group 13 has two states. changeState and updateState never pass a negative index
            // here, but a direct call with one lands on the default and returns.
            case 13:
                switch (index) {
                    case 0: spellEffects.enterCategory13Index0(unit); return;
                    case 1: spellEffects.enterCategory13Index1(unit); return;
                    default: return;
                }
            // Group 14 has one state on actorBehavior, and its hooks use other names: onStateEnter
            // on enter, onTick on update, onRelease on exit, and canInteract for messages. The
            // phase each method serves is set by this table, not by the naming of the other
            // groups.
            case 14:
                switch (index) {
                    // Index 0 is the only state, so changeState(14, slot, 1) stores 1 and calls
                    // nothing on actorBehavior.
                    case 0: actorBehavior.onStateEnter(unit); return;
                    default: return;
                }
            // Group 15: three states on actionHandler, the same object that serves group 11.
            case 15:
                switch (index) {
                    case 0: actionHandler.enterCategory15Index0(unit); return;
                    case 1: actionHandler.enterCategory15Index1(unit); return;
                    case 2: actionHandler.enterCategory15Index2(unit); return;
                    default: return;
                }
            // Group 16 has two states on spellEffects. The message table returns false for index 2
            // or more, so a transition offered to such a state passes on to the queued state.
            case 16:
                switch (index) {
                    case 0: spellEffects.enterCategory16Index0(unit); return;
                    case 1: spellEffects.enterCategory16Index1(unit); return;
                    default: return;
                }
            // Group 17 has two states on spellEffects. Its per-tick, exit and message entries also
            // stop at index 1.
            case 17:
                switch (index) {
                    case 0: spellEffects.enterCategory17Index0(unit); return;
                    case 1: spellEffects.enterCategory17Index1(unit); return;
                    default: return;
                }
            // Group 18 has four states on spellEffects. For example, going from index 3 to index 0
            // runs exitCategory18Index3 and then enterCategory18Index0, leaving previous at 3.
            case 18:
                switch (index) {
                    case 0: spellEffects.enterCategory18Index0(unit); return;
                    case 1: spellEffects.enterCategory18Index1(unit); return;
                    case 2: spellEffects.enterCategory18Index2(unit); return;
                    case 3: spellEffects.enterCategory18Index3(unit); return;
                    default: return;
                }
            // Group 19 has eleven states, 0 to 10, on buffEffects. The exit table lists none of
            // them, so leaving a group 19 state runs no hook; only enter, per-tick and message
            // calls reach buffEffects for this group.
            case 19:
                switch (index) {
                    case 0: buffEffects.enterCategory19Index0(unit); return;
                    case 1: buffEffects.enterCategory19Index1(unit); return;
                    case 2: buffEffects.enterCategory19Index2(unit); return;
                    case 3: buffEffects.enterCategory19Index3(unit); return;
                    case 4: buffEffects.enterCategory19Index4(unit); return;
                    case 5: buffEffects.enterCategory19Index5(unit); return;
                    case 6: buffEffects.enterCategory19Index6(unit); return;
                    case 7: buffEffects.enterCategory19Index7(unit); return;
                    case 8: buffEffects.enterCategory19Index8(unit); return;
                    case 9: buffEffects.enterCategory19Index9(unit); return;
                    case 10: buffEffects.enterCategory19Index10(unit); return;
                    default: return;
                }
            // Group 20 has eleven states, 0 to 10, on itemEffects, the same count as groups 4 and
            // 39.
            case 20:
                switch (index) {
                    case 0: itemEffects.enterCategory20Index0(unit); return;
                    case 1: itemEffects.enterCategory20Index1(unit); return;
                    case 2: itemEffects.enterCategory20Index2(unit); return;
                    case 3: itemEffects.enterCategory20Index3(unit); return;
                    case 4: itemEffects.enterCategory20Index4(unit); return;
                    case 5: itemEffects.enterCategory20Index5(unit); return;
                    case 6: itemEffects.enterCategory20Index6(unit); return;
                    case 7: itemEffects.enterCategory20Index7(unit); return;
                    case 8: itemEffects.enterCategory20Index8(unit); return;
                    case 9: itemEffects.enterCategory20Index9(unit); return;
                    case 10: itemEffects.enterCategory20Index10(unit); return;
                    default: return;
                }
            // Group 21 has fourteen states, 0 to 13, on buffEffects. Unlike group 19, every one of
            // them has an exit hook.
            case 21:
                switch (index) {
                    case 0: buffEffects.enterCategory21Index0(unit); return;
                    case 1: buffEffects.enterCategory21Index1(unit); return;
                    case 2: buffEffects.enterCategory21Index2(unit); return;
                    case 3: buffEffects.enterCategory21Index3(unit); return;
                    case 4: buffEffects.enterCategory21Index4(unit); return;
                    case 5: buffEffects.enterCategory21Index5(unit); return;
                    case 6: buffEffects.enterCategory21Index6(unit); return;
                    case 7: buffEffects.enterCategory21Index7(unit); return;
                    case 8: buffEffects.enterCategory21Index8(unit); return;
                    case 9: buffEffects.enterCategory21Index9(unit); return;
                    case 10: buffEffects.enterCategory21Index10(unit); return;
                    case 11: buffEffects.enterCategory21Index11(unit); return;
                    case 12: buffEffects.enterCategory21Index12(unit); return;
                    case 13: buffEffects.enterCategory21Index13(unit); return;
                    default: return;
                }
            // Group 22 has four states, 0 to 3, on mountEffects. Index 4 or more enters nothing.
            case 22:
                switch (index) {
                    case 0: mountEffects.enterCategory22Index0(unit); return;
                    case 1: mountEffects.enterCategory22Index1(unit); return;
                    case 2: mountEffects.enterCategory22Index2(unit); return;
                    case 3: mountEffects.enterCategory22Index3(unit); return;
                    default: return;
                }
            // Group 23 has fifteen states, 0 to 14, the largest group on buffEffects. Index 15
            // enters nothing.
            case 23:
                switch (index) {
                    case 0: buffEffects.enterCategory23Index0(unit); return;
                    case 1: buffEffects.enterCategory23Index1(unit); return;
                    case 2: buffEffects.enterCategory23Index2(unit); return;
                    case 3: buffEffects.enterCategory23Index3(unit); return;
                    case 4: buffEffects.enterCategory23Index4(unit); return;
                    case 5: buffEffects.enterCategory23Index5(unit); return;
                    case 6: buffEffects.enterCategory23Index6(unit); return;
                    case 7: buffEffects.enterCategory23Index7(unit); return;
                    case 8: buffEffects.enterCategory23Index8(unit); return;
                    case 9: buffEffects.enterCategory23Index9(unit); return;
                    case 10: buffEffects.enterCategory23Index10(unit); return;
                    case 11: buffEffects.enterCategory23Index11(unit); return;
                    case 12: buffEffects.enterCategory23Index12(unit); return;
                    case 13: buffEffects.enterCategory23Index13(unit); return;
                    case 14: buffEffects.enterCategory23Index14(unit); return;
                    default: return;
                }
            // Group 24 has fifteen states, 0 to 14, the largest group on itemEffects.
            case 24:
                switch (index) {
                    case 0: itemEffects.enterCategory24Index0(unit); return;
                    case 1: itemEffects.enterCategory24Index1(unit); return;
                    case 2: itemEffects.enterCategory24Index2(unit); return;
                    case 3: itemEffects.enterCategory24Index3(unit); return;
                    case 4: itemEffects.enterCategory24Index4(unit); return;
                    case 5: itemEffects.enterCategory24Index5(unit); return;
                    case 6: itemEffects.enterCategory24Index6(unit); return;
                    case 7: itemEffects.enterCategory24Index7(unit); return;
                    case 8: itemEffects.enterCategory24Index8(unit); return;
                    case 9: itemEffects.enterCategory24Index9(unit); return;
                    case 10: itemEffects.enterCategory24Index10(unit); return;
                    case 11: itemEffects.enterCategory24Index11(unit); return;
                    case 12: itemEffects.enterCategory24Index12(unit); return;
                    case 13: itemEffects.enterCategory24Index13(unit); return;
                    case 14: itemEffects.enterCategory24Index14(unit); return;
                    default: return;
                }
            // Group 25 has ten states, 0 to 9. For example, changeState(25, slot, 10) runs the old
            // state's exit, stores 10 and enters nothing.
            case 25:
                switch (index) {
                    case 0: itemEffects.enterCategory25Index0(unit); return;
                    case 1: itemEffects.enterCategory25Index1(unit); return;
                    case 2: itemEffects.enterCategory25Index2(unit); return;
                    case 3: itemEffects.enterCategory25Index3(unit); return;
                    case 4: itemEffects.enterCategory25Index4(unit); return;
                    case 5: itemEffects.enterCategory25Index5(unit); return;
                    case 6: itemEffects.enterCategory25Index6(unit); return;
                    case 7: itemEffects.enterCategory25Index7(unit); return;
                    case 8: itemEffects.enterCategory25Index8(unit); return;
                    case 9: itemEffects.enterCategory25Index9(unit); return;
                    default: return;
                }
            // Group 26 has seven states, 0 to 6, on itemEffects, the same count as groups 2 and
            // 35.
            case 26:
                switch (index) {
                    case 0: itemEffects.enterCategory26Index0(unit); return;
                    case 1: itemEffects.enterCategory26Index1(unit); return;
                    case 2: itemEffects.enterCategory26Index2(unit); return;
                    case 3: itemEffects.enterCategory26Index3(unit); return;
                    case 4: itemEffects.enterCategory26Index4(unit); return;
                    case 5: itemEffects.enterCategory26Index5(unit); return;
                    case 6: itemEffects.enterCategory26Index6(unit); return;
                    default: return;
                }
            // Group 27 has one state. It is one of five single-state spellEffects groups, with 1,
            // 37, 40 and 41.
            case 27:
                switch (index) {
                    case 0: spellEffects.enterCategory27Index0(unit); return;
                    default: return;
                }
            // Group 28 has eight states, 0 to 7, on itemEffects.
            case 28:
                switch (index) {
                    case 0: itemEffects.enterCategory28Index0(unit); return;
                    case 1: itemEffects.enterCategory28Index1(unit); return;
                    case 2: itemEffects.enterCategory28Index2(unit); return;
                    case 3: itemEffects.enterCategory28Index3(unit); return;
                    case 4: itemEffects.enterCategory28Index4(unit); return;
                    case 5: itemEffects.enterCategory28Index5(unit); return;
                    case 6: itemEffects.enterCategory28Index6(unit); return;
                    case 7: itemEffects.enterCategory28Index7(unit); return;
                    default: return;
                }
            // Group 29 has eight states, 0 to 7, the largest group on mountEffects. The others are
            // 3 with three states, 5 and 8 with five, and 22 with four.
            case 29:
                switch (index) {
                    case 0: mountEffects.enterCategory29Index0(unit); return;
                    case 1: mountEffects.enterCategory29Index1(unit); return;
                    case 2: mountEffects.enterCategory29Index2(unit); return;
                    case 3: mountEffects.enterCategory29Index3(unit); return;
                    case 4: mountEffects.enterCategory29Index4(unit); return;
                    case 5: mountEffects.enterCategory29Index5(unit); return;
                    case 6: mountEffects.enterCategory29Index6(unit); return;
                    case 7: mountEffects.enterCategory29Index7(unit); return;
                    default: return;
                }
            // Group 30 has four states on itemEffects. Groups 31 and 33 have the same count on the
            // same object and differ only by the category number in each method name.
            case 30:
                switch (index) {
                    case 0: itemEffects.enterCategory30Index0(unit); return;
                    case 1: itemEffects.enterCategory30Index1(unit); return;
                    case 2: itemEffects.enterCategory30Index2(unit); return;
                    case 3: itemEffects.enterCategory30Index3(unit); return;
                    default: return;
                }
            // Group 31 has four states, 0 to 3. Index 4 enters nothing.
            case 31:
                switch (index) {
                    case 0: itemEffects.enterCategory31Index0(unit); return;
                    case 1: itemEffects.enterCategory31Index1(unit); return;
                    case 2: itemEffects.enterCategory31Index2(unit); return;
                    case 3: itemEffects.enterCategory31Index3(unit); return;
                    default: return;
                }
            // Group 32 has three states, 0 to 2, on itemEffects.
            case 32:
                switch (index) {
                    case 0: itemEffects.enterCategory32Index0(unit); return;
                    case 1: itemEffects.enterCategory32Index1(unit); return;
                    case 2: itemEffects.enterCategory32Index2(unit); return;
                    default: return;
                }
            // Group 33 has four states, 0 to 3, on itemEffects.
            case 33:
                switch (index) {
                    case 0: itemEffects.enterCategory33Index0(unit); return;
                    case 1: itemEffects.enterCategory33Index1(unit); return;
                    case 2: itemEffects.enterCategory33Index2(unit); return;
                    case 3: itemEffects.enterCategory33Index3(unit); return;
                    default: return;
                }
            // Group 34 has four states, 0 to 3, matching group 18 as the largest groups on
            // spellEffects.
            case 34:
                switch (index) {
                    case 0: spellEffects.enterCategory34Index0(unit); return;
                    case 1: spellEffects.enterCategory34Index1(unit); return;
                    case 2: spellEffects.enterCategory34Index2(unit); return;
                    case 3: spellEffects.enterCategory34Index3(unit); return;
                    default: return;
                }
            // Group 35 has seven states, 0 to 6, on itemEffects.
            case 35:
                switch (index) {
                    case 0: itemEffects.enterCategory35Index0(unit); return;
                    case 1: itemEffects.enterCategory35Index1(unit); return;
                    case 2: itemEffects.enterCategory35Index2(unit); return;
                    case 3: itemEffects.enterCategory35Index3(unit); return;
                    case 4: itemEffects.enterCategory35Index4(unit); return;
                    case 5: itemEffects.enterCategory35Index5(unit); return;
                    case 6: itemEffects.enterCategory35Index6(unit); return;
                    default: return;
                }
            // Group 36 has eleven states, 0 to 10, the last of the four buffEffects groups. Its
            // exit table entries are present, unlike group 19's.
            case 36:
                switch (index) {
                    case 0: buffEffects.enterCategory36Index0(unit); return;
                    case 1: buffEffects.enterCategory36Index1(unit); return;
                    case 2: buffEffects.enterCategory36Index2(unit); return;
                    case 3: buffEffects.enterCategory36Index3(unit); return;
                    case 4: buffEffects.enterCategory36Index4(unit); return;
                    case 5: buffEffects.enterCategory36Index5(unit); return;
                    case 6: buffEffects.enterCategory36Index6(unit); return;
                    case 7: buffEffects.enterCategory36Index7(unit); return;
                    case 8: buffEffects.enterCategory36Index8(unit); return;
                    case 9: buffEffects.enterCategory36Index9(unit); return;
                    case 10: buffEffects.enterCategory36Index10(unit); return;
                    default: return;
                }
            // Group 37 has one state. Any nonzero index reaches the default.
            case 37:
                switch (index) {
                    case 0: spellEffects.enterCategory37Index0(unit); return;
                    default: return;
                }
            // Group 38 has two states, 0 and 1, on spellEffects.
            case 38:
                switch (index) {
                    case 0: spellEffects.enterCategory38Index0(unit); return;
                    case 1: spellEffects.enterCategory38Index1(unit); return;
                    default: return;
                }
            // Group 39 has eleven states, 0 to 10, on itemEffects.
            case 39:
                switch (index) {
                    case 0: itemEffects.enterCategory39Index0(unit); return;
                    case 1: itemEffects.enterCategory39Index1(unit); return;
                    case 2: itemEffects.enterCategory39Index2(unit); return;
                    case 3: itemEffects.enterCategory39Index3(unit); return;
                    case 4: itemEffects.enterCategory39Index4(unit); return;
                    case 5: itemEffects.enterCategory39Index5(unit); return;
                    case 6: itemEffects.enterCategory39Index6(unit); return;
                    case 7: itemEffects.enterCategory39Index7(unit); return;
                    case 8: itemEffects.enterCategory39Index8(unit); return;
                    case 9: itemEffects.enterCategory39Index9(unit); return;
                    case 10: itemEffects.enterCategory39Index10(unit); return;
                    default: return;
                }
            // Group 40 has one state on spellEffects.
            case 40:
                switch (index) {
                    case 0: spellEffects.enterCategory40Index0(unit); return;
                    default: return;
                }
            // Group 41 has one state on spellEffects. Index 1 or more enters nothing.
            case 41:
                switch (index) {
                    case 0: spellEffects.enterCategory41Index0(unit); return;
                    default: return;
                }
            // Group 42 has two states, the last spellEffects group.
            case 42:
                switch (index) {
                    case 0: spellEffects.enterCategory42Index0(unit); return;
                    case 1: spellEffects.enterCategory42Index1(unit); return;
                    default: return;
                }
            // Group 43 has five states, 0 to 4, on itemEffects.
            case 43:
                switch (index) {
                    case 0: itemEffects.enterCategory43Index0(unit); return;
                    case 1: itemEffects.enterCategory43Index1(unit); return;
                    case 2: itemEffects.enterCategory43Index2(unit); return;
                    case 3: itemEffects.enterCategory43Index3(unit); return;
                    case 4: itemEffects.enterCategory43Index4(unit); return;
                    default: return;
                }
            // Group 44 has nine states, 0 to 8. It is the last group using numbered method names;
            // the named actorBehavior2 hooks start at group 45.
            case 44:
                switch (index) {
                    case 0: itemEffects.enterCategory44Index0(unit); return;
                    case 1: itemEffects.enterCategory44Index1(unit); return;
                    case 2: itemEffects.enterCategory44Index2(unit); return;
                    case 3: itemEffects.enterCategory44Index3(unit); return;
                    case 4: itemEffects.enterCategory44Index4(unit); return;
                    case 5: itemEffects.enterCategory44Index5(unit); return;
                    case 6: itemEffects.enterCategory44Index6(unit); return;
                    case 7: itemEffects.enterCategory44Index7(unit); return;
                    case 8: itemEffects.enterCategory44Index8(unit); return;
                    default: return;
                }
            // Groups 45 to 57 all go to actorBehavior2, through named methods rather than numbered
            // ones. The names do not follow one pattern per phase, so a method's phase is fixed
            // only by which of the four tables lists it. For example, state 45/0 runs onSpawn on
            // enter, applyPhysics on update, onLand on exit and handleFallMessage for messages.
            // When you add or move a state here, keep the same position in all four tables.
            case 45:
                switch (index) {
                    case 0: this.actorBehavior2.onSpawn(unit); return;
                    case 1: this.actorBehavior2.enterWalk(unit); return;
                    case 2: this.actorBehavior2.enterRun(unit); return;
                    default: return;
                }
            // Group 46 has four states. The message handlers at 1 and 3 are handleStunMessage and
            // handleAlertMessage, so only the position links them to enterFloat and enterDive, not
            // a shared name.
            case 46:
                switch (index) {
                    case 0: this.actorBehavior2.enterJump(unit); return;
                    case 1: this.actorBehavior2.enterFloat(unit); return;
                    case 2: this.actorBehavior2.enterSwim(unit); return;
                    case 3: this.actorBehavior2.enterDive(unit); return;
                    default: return;
                }
            // Group 47 has two states. State 1 binds enterSlideBack, updateSlideBack,
            // onSlideBackEnd and handleSlideBackMessage across the four tables.
            case 47:
                switch (index) {
                    case 0: this.actorBehavior2.enterSlide(unit); return;
                    case 1: this.actorBehavior2.enterSlideBack(unit); return;
                    default: return;
                }
            // Group 48 has four states. Its message handlers at 0 and 1 are handlePullMessage and
            // handlePushMessage, while group 49 enters through onPushEnter and onPullEnter at 0
            // and 1, so the group and position decide which method runs.
            case 48:
                switch (index) {
                    case 0: this.actorBehavior2.enterHurt(unit); return;
                    case 1: this.actorBehavior2.enterShoot(unit); return;
                    case 2: this.actorBehavior2.enterRevive(unit); return;
                    case 3: this.actorBehavior2.enterDeath(unit); return;
                    default: return;
                }
            // Group 49 has three states. State 2 enters through beginCollect and exits through
            // onCollectEnd.
            case 49:
                switch (index) {
                    case 0: this.actorBehavior2.onPushEnter(unit); return;
                    case 1: this.actorBehavior2.onPullEnter(unit); return;
                    case 2: this.actorBehavior2.beginCollect(unit); return;
                    default: return;
                }
            // Group 50 has one state. resetBounce is its enter hook, paired with updateBounce,
            // onBounceEnd and handleBounceMessage.
            case 50:
                switch (index) {
                    case 0: this.actorBehavior2.resetBounce(unit); return;
                    default: return;
                }
            // Group 51 has one state. It enters through onHoverStart, while the other three tables
            // use updateLadder, onLadderEnd and handleLadderMessage for the same state.
            case 51:
                switch (index) {
                    case 0: this.actorBehavior2.onHoverStart(unit); return;
                    default: return;
                }
            // Group 52 has two states. State 0 enters through onBurstStart and exits through
            // onBurstEnd, while its per-tick hook is raiseShield.
            case 52:
                switch (index) {
                    case 0: this.actorBehavior2.onBurstStart(unit); return;
                    case 1: this.actorBehavior2.onShieldStart(unit); return;
                    default: return;
                }
            // Group 53: five states, 0 to 4, the largest actorBehavior2 group.
            case 53:
                switch (index) {
                    case 0: this.actorBehavior2.onTurretStart(unit); return;
                    case 1: this.actorBehavior2.enterTurretFire(unit); return;
                    case 2: this.actorBehavior2.enterTurretJump(unit); return;
                    case 3: this.actorBehavior2.enterTurretFall(unit); return;
                    case 4: this.actorBehavior2.enterTurretWait(unit); return;
                    default: return;
                }
            // Group 54 has four states. State 2 enters through enterWalkPatrol and exits through
            // exitWalkPatrol, one of only two actorBehavior2 exit hooks named with exit; the other
            // belongs to group 57.
            case 54:
                switch (index) {
                    case 0: this.actorBehavior2.onPatrolStart(unit); return;
                    case 1: this.actorBehavior2.onWatchStart(unit); return;
                    case 2: this.actorBehavior2.enterWalkPatrol(unit); return;
                    case 3: this.actorBehavior2.enterVanish(unit); return;
                    default: return;
                }
            // Group 55 has two states, 0 and 1, on actorBehavior2.
            case 55:
                switch (index) {
                    case 0: this.actorBehavior2.enterIdleLoop(unit); return;
                    case 1: this.actorBehavior2.enterIdleReact(unit); return;
                    default: return;
                }
            // Group 56 has two states. State 0 runs onRestStart, updateRest, onRestEnd and
            // handleRestMessage in the four tables.
            case 56:
                switch (index) {
                    case 0: this.actorBehavior2.onRestStart(unit); return;
                    case 1: this.actorBehavior2.enterRestFall(unit); return;
                    default: return;
                }
            // Group 57 has one state and is the highest category. Category 58 or more matches no
            // case and runs nothing.
            case 57:
                switch (index) {
                    case 0: this.actorBehavior2.enterConveyorMove(unit); return;
                    default: return;
                }
        }
    }
    // Calls the per-tick hook of state "index" in handler group "category".
    public void dispatchUpdate(int category, int index, FrameContext unit) {
        // Reached only from updateState, which may call it twice per slot per call, once for
        // queued and once for current. changeState never uses this table, so a state ticks only
        // while updateState runs and the state is held. A category outside 0 to 57 matches no case
        // and returns.
        switch (category) {
            // Group 0 ticks two states. Index 2 or more returns without a call, matching the enter
            // table.
            case 0:
                switch (index) {
                    case 0: spellEffects.updateCategory0Index0(unit); return;
                    case 1: spellEffects.updateCategory0Index1(unit); return;
                    default: return;
                }
            // Group 1 ticks a single state, index 0 only.
            case 1:
                switch (index) {
                    case 0: spellEffects.updateCategory1Index0(unit); return;
                    default: return;
                }
            // Group 2 ticks seven states, 0 to 6, on itemEffects.
            case 2:
                switch (index) {
                    case 0: itemEffects.updateCategory2Index0(unit); return;
                    case 1: itemEffects.updateCategory2Index1(unit); return;
                    case 2: itemEffects.updateCategory2Index2(unit); return;
                    case 3: itemEffects.updateCategory2Index3(unit); return;
                    case 4: itemEffects.updateCategory2Index4(unit); return;
                    case 5: itemEffects.updateCategory2Index5(unit); return;
                    case 6: itemEffects.updateCategory2Index6(unit); return;
                    default: return;
                }
            // Group 3 ticks three states on mountEffects.
            case 3:
                switch (index) {
                    case 0: mountEffects.updateCategory3Index0(unit); return;
                    case 1: mountEffects.updateCategory3Index1(unit); return;
                    case 2: mountEffects.updateCategory3Index2(unit); return;
                    default: return;
                }
            // Group 4 ticks eleven states, 0 to 10.
            case 4:
                switch (index) {
                    case 0: itemEffects.updateCategory4Index0(unit); return;
                    case 1: itemEffects.updateCategory4Index1(unit); return;
                    case 2: itemEffects.updateCategory4Index2(unit); return;
                    case 3: itemEffects.updateCategory4Index3(unit); return;
                    case 4: itemEffects.updateCategory4Index4(unit); return;
                    case 5: itemEffects.updateCategory4Index5(unit); return;
                    case 6: itemEffects.updateCategory4Index6(unit); return;
                    case 7: itemEffects.updateCategory4Index7(unit); return;
                    case 8: itemEffects.updateCategory4Index8(unit); return;
                    case 9: itemEffects.updateCategory4Index9(unit); return;
                    case 10: itemEffects.updateCategory4Index10(unit); return;
                    default: return;
                }
            // Group 5 ticks five states, 0 to 4, on mountEffects.
            case 5:
                switch (index) {
                    case 0: mountEffects.updateCategory5Index0(unit); return;
                    case 1: mountEffects.updateCategory5Index1(unit); return;
                    case 2: mountEffects.updateCategory5Index2(unit); return;
                    case 3: mountEffects.updateCategory5Index3(unit); return;
                    case 4: mountEffects.updateCategory5Index4(unit); return;
                    default: return;
                }
            case 6:
                switch (index) {
                    case 0: spellEffects.updateCategory6Index0(unit); return;
                    case 1: spellEffects.updateCategory6Index1(unit); return;
                    default: return;
                }
            // Group 7 ticks three states, 0 to 2, on itemEffects.
            case 7:
                switch (index) {
                    case 0: itemEffects.updateCategory7Index0(unit); return;
                    case 1: itemEffects.updateCategory7Index1(unit); return;
                    case 2: itemEffects.updateCategory7Index2(unit); return;
                    default: return;
                }
            // Group 8 ticks five states on mountEffects.
            case 8:
                switch (index) {
                    case 0: mountEffects.updateCategory8Index0(unit); return;
                    case 1: mountEffects.updateCategory8Index1(unit); return;
                    case 2: mountEffects.updateCategory8Index2(unit); return;
                    case 3: mountEffects.updateCategory8Index3(unit); return;
                    case 4: mountEffects.updateCategory8Index4(unit); return;
                    default: return;
                }
            // Group 9 ticks thirteen states, 0 to 12.
            case 9:
                switch (index) {
                    case 0: itemEffects.updateCategory9Index0(unit); return;
                    case 1: itemEffects.updateCategory9Index1(unit); return;
                    case 2: itemEffects.updateCategory9Index2(unit); return;
                    case 3: itemEffects.updateCategory9Index3(unit); return;
                    case 4: itemEffects.updateCategory9Index4(unit); return;
                    case 5: itemEffects.updateCategory9Index5(unit); return;
                    case 6: itemEffects.updateCategory9Index6(unit); return;
                    case 7: itemEffects.updateCategory9Index7(unit); return;
                    case 8: itemEffects.updateCategory9Index8(unit); return;
                    case 9: itemEffects.updateCategory9Index9(unit); return;
                    case 10: itemEffects.updateCategory9Index10(unit); return;
                    case 11: itemEffects.updateCategory9Index11(unit); return;
                    case 12: itemEffects.updateCategory9Index12(unit); return;
                    default: return;
                }
            case 10:
                switch (index) {
                    case 0: spellEffects.updateCategory10Index0(unit); return;
                    case 1: spellEffects.updateCategory10Index1(unit); return;
                    default: return;
                }
            // Group 11 ticks the same seventy indices as its enter table. For example, a slot
            // holding 11/69 calls updateCategory11Index69 on every updateState, while 11/70 calls
            // nothing.
            case 11:
                switch (index) {
                    case 0: actionHandler.updateCategory11Index0(unit); return;
                    case 1: actionHandler.updateCategory11Index1(unit); return;
                    case 2: actionHandler.updateCategory11Index2(unit); return;
                    case 3: actionHandler.updateCategory11Index3(unit); return;
                    case 4: actionHandler.updateCategory11Index4(unit); return;
                    case 5: actionHandler.updateCategory11Index5(unit); return;
                    case 6: actionHandler.updateCategory11Index6(unit); return;
                    case 7: actionHandler.updateCategory11Index7(unit); return;
                    case 8: actionHandler.updateCategory11Index8(unit); return;
                    case 9: actionHandler.updateCategory11Index9(unit); return;
                    case 10: actionHandler.updateCategory11Index10(unit); return;
                    case 11: actionHandler.updateCategory11Index11(unit); return;
                    case 12: actionHandler.updateCategory11Index12(unit); return;
                    case 13: actionHandler.updateCategory11Index13(unit); return;
                    case 14: actionHandler.updateCategory11Index14(unit); return;
                    case 15: actionHandler.updateCategory11Index15(unit); return;
                    case 16: actionHandler.updateCategory11Index16(unit); return;
                    case 17: actionHandler.updateCategory11Index17(unit); return;
                    case 18: actionHandler.updateCategory11Index18(unit); return;
                    case 19: actionHandler.updateCategory11Index19(unit); return;
                    case 20: actionHandler.updateCategory11Index20(unit); return;
                    case 21: actionHandler.updateCategory11Index21(unit); return;
                    case 22: actionHandler.updateCategory11Index22(unit); return;
                    case 23: actionHandler.updateCategory11Index23(unit); return;
                    case 24: actionHandler.updateCategory11Index24(unit); return;
                    case 25: actionHandler.updateCategory11Index25(unit); return;
                    case 26: actionHandler.updateCategory11Index26(unit); return;
                    case 27: actionHandler.updateCategory11Index27(unit); return;
                    case 28: actionHandler.updateCategory11Index28(unit); return;
                    case 29: actionHandler.updateCategory11Index29(unit); return;
                    case 30: actionHandler.updateCategory11Index30(unit); return;
                    case 31: actionHandler.updateCategory11Index31(unit); return;
                    case 32: actionHandler.updateCategory11Index32(unit); return;
                    case 33: actionHandler.updateCategory11Index33(unit); return;
                    case 34: actionHandler.updateCategory11Index34(unit); return;
                    case 35: actionHandler.updateCategory11Index35(unit); return;
                    case 36: actionHandler.updateCategory11Index36(unit); return;
                    case 37: actionHandler.updateCategory11Index37(unit); return;
                    case 38: actionHandler.updateCategory11Index38(unit); return;
                    case 39: actionHandler.updateCategory11Index39(unit); return;
                    case 40: actionHandler.updateCategory11Index40(unit); return;
                    case 41: actionHandler.updateCategory11Index41(unit); return;
                    case 42: actionHandler.updateCategory11Index42(unit); return;
                    case 43: actionHandler.updateCategory11Index43(unit); return;
                    case 44: actionHandler.updateCategory11Index44(unit); return;
                    case 45: actionHandler.updateCategory11Index45(unit); return;
                    case 46: actionHandler.updateCategory11Index46(unit); return;
                    case 47: actionHandler.updateCategory11Index47(unit); return;
                    case 48: actionHandler.updateCategory11Index48(unit); return;
                    case 49: actionHandler.updateCategory11Index49(unit); return;
                    case 50: actionHandler.updateCategory11Index50(unit); return;
                    case 51: actionHandler.updateCategory11Index51(unit); return;
                    case 52: actionHandler.updateCategory11Index52(unit); return;
                    case 53: actionHandler.updateCategory11Index53(unit); return;
                    case 54: actionHandler.updateCategory11Index54(unit); return;
                    case 55: actionHandler.updateCategory11Index55(unit); return;
                    case 56: actionHandler.updateCategory11Index56(unit); return;
                    case 57: actionHandler.updateCategory11Index57(unit); return;
                    case 58: actionHandler.updateCategory11Index58(unit); return;
                    case 59: actionHandler.updateCategory11Index59(unit); return;
                    case 60: actionHandler.updateCategory11Index60(unit); return;
                    case 61: actionHandler.updateCategory11Index61(unit); return;
                    case 62: actionHandler.updateCategory11Index62(unit); return;
                    case 63: actionHandler.updateCategory11Index63(unit); return;
                    case 64: actionHandler.updateCategory11Index64(unit); return;
                    case 65: actionHandler.updateCategory11Index65(unit); return;
                    case 66: actionHandler.updateCategory11Index66(unit); return;
                    case 67: actionHandler.updateCategory11Index67(unit); return;
                    case 68: actionHandler.updateCategory11Index68(unit); return;
                    case 69: actionHandler.updateCategory11Index69(unit); return;
                    default: return;
                }
            case 12:
                switch (index) {
                    case 0: spellEffects.updateCategory12Index0(unit); return;
                    case 1: spellEffects.updateCategory12Index1(unit); return;
                    default: return;
                }
            case 13:
                switch (index) {
                    case 0: spellEffects.updateCategory13Index0(unit); return;
                    case 1: spellEffects.updateCategory13Index1(unit); return;
                    default: return;
                }
            // Group 14 ticks through onTick on actorBehavior.
            case 14:
                switch (index) {
                    case 0: actorBehavior.onTick(unit); return;
                    default: return;
                }
            // Group 15 ticks three states on actionHandler, the same object as group 11, through
            // methods named for category 15.
            case 15:
                switch (index) {
                    case 0: actionHandler.updateCategory15Index0(unit); return;
                    case 1: actionHandler.updateCategory15Index1(unit); return;
                    case 2: actionHandler.updateCategory15Index2(unit); return;
                    default: return;
                }
            case 16:
                switch (index) {
                    case 0: spellEffects.updateCategory16Index0(unit); return;
                    case 1: spellEffects.updateCategory16Index1(unit); return;
                    default: return;
                }
            case 17:
                switch (index) {
                    case 0: spellEffects.updateCategory17Index0(unit); return;
                    case 1: spellEffects.updateCategory17Index1(unit); return;
                    default: return;
                }
            // Group 18 ticks four states, 0 to 3, on spellEffects.
            case 18:
                switch (index) {
                    case 0: spellEffects.updateCategory18Index0(unit); return;
                    case 1: spellEffects.updateCategory18Index1(unit); return;
                    case 2: spellEffects.updateCategory18Index2(unit); return;
                    case 3: spellEffects.updateCategory18Index3(unit); return;
                    default: return;
                }
            // Group 19 ticks all eleven states even though its exit table entry calls nothing. A
            // group 19 state keeps ticking for as long as it stays current or queued.
            case 19:
                switch (index) {
                    case 0: buffEffects.updateCategory19Index0(unit); return;
                    case 1: buffEffects.updateCategory19Index1(unit); return;
                    case 2: buffEffects.updateCategory19Index2(unit); return;
                    case 3: buffEffects.updateCategory19Index3(unit); return;
                    case 4: buffEffects.updateCategory19Index4(unit); return;
                    case 5: buffEffects.updateCategory19Index5(unit); return;
                    case 6: buffEffects.updateCategory19Index6(unit); return;
                    case 7: buffEffects.updateCategory19Index7(unit); return;
                    case 8: buffEffects.updateCategory19Index8(unit); return;
                    case 9: buffEffects.updateCategory19Index9(unit); return;
                    case 10: buffEffects.updateCategory19Index10(unit); return;
                    default: return;
                }
            // Group 20 ticks eleven states, 0 to 10, on itemEffects.
            case 20:
                switch (index) {
                    case 0: itemEffects.updateCategory20Index0(unit); return;
                    case 1: itemEffects.updateCategory20Index1(unit); return;
                    case 2: itemEffects.updateCategory20Index2(unit); return;
                    case 3: itemEffects.updateCategory20Index3(unit); return;
                    case 4: itemEffects.updateCategory20Index4(unit); return;
                    case 5: itemEffects.updateCategory20Index5(unit); return;
                    case 6: itemEffects.updateCategory20Index6(unit); return;
                    case 7: itemEffects.updateCategory20Index7(unit); return;
                    case 8: itemEffects.updateCategory20Index8(unit); return;
                    case 9: itemEffects.updateCategory20Index9(unit); return;
                    case 10: itemEffects.updateCategory20Index10(unit); return;
                    default: return;
                }
            // Group 21 ticks fourteen states, 0 to 13, on buffEffects.
            case 21:
                switch (index) {
                    case 0: buffEffects.updateCategory21Index0(unit); return;
                    case 1: buffEffects.updateCategory21Index1(unit); return;
                    case 2: buffEffects.updateCategory21Index2(unit); return;
                    case 3: buffEffects.updateCategory21Index3(unit); return;
                    case 4: buffEffects.updateCategory21Index4(unit); return;
                    case 5: buffEffects.updateCategory21Index5(unit); return;
                    case 6: buffEffects.updateCategory21Index6(unit); return;
                    case 7: buffEffects.updateCategory21Index7(unit); return;
                    case 8: buffEffects.updateCategory21Index8(unit); return;
                    case 9: buffEffects.updateCategory21Index9(unit); return;
                    case 10: buffEffects.updateCategory21Index10(unit); return;
                    case 11: buffEffects.updateCategory21Index11(unit); return;
                    case 12: buffEffects.updateCategory21Index12(unit); return;
                    case 13: buffEffects.updateCategory21Index13(unit); return;
                    default: return;
                }
            // Group 22 ticks four states on mountEffects.
            case 22:
                switch (index) {
                    case 0: mountEffects.updateCategory22Index0(unit); return;
                    case 1: mountEffects.updateCategory22Index1(unit); return;
                    case 2: mountEffects.updateCategory22Index2(unit); return;
                    case 3: mountEffects.updateCategory22Index3(unit); return;
                    default: return;
                }
            // Group 23 ticks fifteen states, 0 to 14.
            case 23:
                switch (index) {
                    case 0: buffEffects.updateCategory23Index0(unit); return;
                    case 1: buffEffects.updateCategory23Index1(unit); return;
                    case 2: buffEffects.updateCategory23Index2(unit); return;
                    case 3: buffEffects.updateCategory23Index3(unit); return;
                    case 4: buffEffects.updateCategory23Index4(unit); return;
                    case 5: buffEffects.updateCategory23Index5(unit); return;
                    case 6: buffEffects.updateCategory23Index6(unit); return;
                    case 7: buffEffects.updateCategory23Index7(unit); return;
                    case 8: buffEffects.updateCategory23Index8(unit); return;
                    case 9: buffEffects.updateCategory23Index9(unit); return;
                    case 10: buffEffects.updateCategory23Index10(unit); return;
                    case 11: buffEffects.updateCategory23Index11(unit); return;
                    case 12: buffEffects.updateCategory23Index12(unit); return;
                    case 13: buffEffects.updateCategory23Index13(unit); return;
                    case 14: buffEffects.updateCategory23Index14(unit); return;
                    default: return;
                }
            // Group 24 ticks fifteen states, 0 to 14, on itemEffects.
            case 24:
                switch (index) {
                    case 0: itemEffects.updateCategory24Index0(unit); return;
                    case 1: itemEffects.updateCategory24Index1(unit); return;
                    case 2: itemEffects.updateCategory24Index2(unit); return;
                    case 3: itemEffects.updateCategory24Index3(unit); return;
                    case 4: itemEffects.updateCategory24Index4(unit); return;
                    case 5: itemEffects.updateCategory24Index5(unit); return;
                    case 6: itemEffects.updateCategory24Index6(unit); return;
                    case 7: itemEffects.updateCategory24Index7(unit); return;
                    case 8: itemEffects.updateCategory24Index8(unit); return;
                    case 9: itemEffects.updateCategory24Index9(unit); return;
                    case 10: itemEffects.updateCategory24Index10(unit); return;
                    case 11: itemEffects.updateCategory24Index11(unit); return;
                    case 12: itemEffects.updateCategory24Index12(unit); return;
                    case 13: itemEffects.updateCategory24Index13(unit); return;
                    case 14: itemEffects.updateCategory24Index14(unit); return;
                    default: return;
                }
            // Group 25 ticks ten states, 0 to 9.
            case 25:
                switch (index) {
                    case 0: itemEffects.updateCategory25Index0(unit); return;
                    case 1: itemEffects.updateCategory25Index1(unit); return;
                    case 2: itemEffects.updateCategory25Index2(unit); return;
                    case 3: itemEffects.updateCategory25Index3(unit); return;
                    case 4: itemEffects.updateCategory25Index4(unit); return;
                    case 5: itemEffects.updateCategory25Index5(unit); return;
                    case 6: itemEffects.updateCategory25Index6(unit); return;
                    case 7: itemEffects.updateCategory25Index7(unit); return;
                    case 8: itemEffects.updateCategory25Index8(unit); return;
                    case 9: itemEffects.updateCategory25Index9(unit); return;
                    default: return;
                }
            // Group 26 ticks seven states, 0 to 6.
            case 26:
                switch (index) {
                    case 0: itemEffects.updateCategory26Index0(unit); return;
                    case 1: itemEffects.updateCategory26Index1(unit); return;
                    case 2: itemEffects.updateCategory26Index2(unit); return;
                    case 3: itemEffects.updateCategory26Index3(unit); return;
                    case 4: itemEffects.updateCategory26Index4(unit); return;
                    case 5: itemEffects.updateCategory26Index5(unit); return;
                    case 6: itemEffects.updateCategory26Index6(unit); return;
                    default: return;
                }
            case 27:
                switch (index) {
                    case 0: spellEffects.updateCategory27Index0(unit); return;
                    default: return;
                }
            // Group 28 ticks eight states, 0 to 7, on itemEffects.
            case 28:
                switch (index) {
                    case 0: itemEffects.updateCategory28Index0(unit); return;
                    case 1: itemEffects.updateCategory28Index1(unit); return;
                    case 2: itemEffects.updateCategory28Index2(unit); return;
                    case 3: itemEffects.updateCategory28Index3(unit); return;
                    case 4: itemEffects.updateCategory28Index4(unit); return;
                    case 5: itemEffects.updateCategory28Index5(unit); return;
                    case 6: itemEffects.updateCategory28Index6(unit); return;
                    case 7: itemEffects.updateCategory28Index7(unit); return;
                    default: return;
                }
            // Group 29 ticks eight states, 0 to 7, on mountEffects.
            case 29:
                switch (index) {
                    case 0: mountEffects.updateCategory29Index0(unit); return;
                    case 1: mountEffects.updateCategory29Index1(unit); return;
                    case 2: mountEffects.updateCategory29Index2(unit); return;
                    case 3: mountEffects.updateCategory29Index3(unit); return;
                    case 4: mountEffects.updateCategory29Index4(unit); return;
                    case 5: mountEffects.updateCategory29Index5(unit); return;
                    case 6: mountEffects.updateCategory29Index6(unit); return;
                    case 7: mountEffects.updateCategory29Index7(unit); return;
                    default: return;
                }
            case 30:
                switch (index) {
                    case 0: itemEffects.updateCategory30Index0(unit); return;
                    case 1: itemEffects.updateCategory30Index1(unit); return;
                    case 2: itemEffects.updateCategory30Index2(unit); return;
                    case 3: itemEffects.updateCategory30Index3(unit); return;
                    default: return;
                }
            case 31:
                switch (index) {
                    case 0: itemEffects.updateCategory31Index0(unit); return;
                    case 1: itemEffects.updateCategory31Index1(unit); return;
                    case 2: itemEffects.updateCategory31Index2(unit); return;
                    case 3: itemEffects.updateCategory31Index3(unit); return;
                    default: return;
                }
            case 32:
                switch (index) {
                    case 0: itemEffects.updateCategory32Index0(unit); return;
                    case 1: itemEffects.updateCategory32Index1(unit); return;
                    case 2: itemEffects.updateCategory32Index2(unit); return;
                    default: return;
                }
            case 33:
                switch (index) {
                    case 0: itemEffects.updateCategory33Index0(unit); return;
                    case 1: itemEffects.updateCategory33Index1(unit); return;
                    case 2: itemEffects.updateCategory33Index2(unit); return;
                    case 3: itemEffects.updateCategory33Index3(unit); return;
                    default: return;
                }
            // Group 34 ticks four states, 0 to 3, on spellEffects.
            case 34:
                switch (index) {
                    case 0: spellEffects.updateCategory34Index0(unit); return;
                    case 1: spellEffects.updateCategory34Index1(unit); return;
                    case 2: spellEffects.updateCategory34Index2(unit); return;
                    case 3: spellEffects.updateCategory34Index3(unit); return;
                    default: return;
                }
            case 35:
                switch (index) {
                    case 0: itemEffects.updateCategory35Index0(unit); return;
                    case 1: itemEffects.updateCategory35Index1(unit); return;
                    case 2: itemEffects.updateCategory35Index2(unit); return;
                    case 3: itemEffects.updateCategory35Index3(unit); return;
                    case 4: itemEffects.updateCategory35Index4(unit); return;
                    case 5: itemEffects.updateCategory35Index5(unit); return;
                    case 6: itemEffects.updateCategory35Index6(unit); return;
                    default: return;
                }
            // Group 36 ticks eleven states on buffEffects.
            case 36:
                switch (index) {
                    case 0: buffEffects.updateCategory36Index0(unit); return;
                    case 1: buffEffects.updateCategory36Index1(unit); return;
                    case 2: buffEffects.updateCategory36Index2(unit); return;
                    case 3: buffEffects.updateCategory36Index3(unit); return;
                    case 4: buffEffects.updateCategory36Index4(unit); return;
                    case 5: buffEffects.updateCategory36Index5(unit); return;
                    case 6: buffEffects.updateCategory36Index6(unit); return;
                    case 7: buffEffects.updateCategory36Index7(unit); return;
                    case 8: buffEffects.updateCategory36Index8(unit); return;
                    case 9: buffEffects.updateCategory36Index9(unit); return;
                    case 10: buffEffects.updateCategory36Index10(unit); return;
                    default: return;
                }
            case 37:
                switch (index) {
                    case 0: spellEffects.updateCategory37Index0(unit); return;
                    default: return;
                }
            case 38:
                switch (index) {
                    case 0: spellEffects.updateCategory38Index0(unit); return;
                    case 1: spellEffects.updateCategory38Index1(unit); return;
                    default: return;
                }
            // Group 39 ticks eleven states, 0 to 10.
            case 39:
                switch (index) {
                    case 0: itemEffects.updateCategory39Index0(unit); return;
                    case 1: itemEffects.updateCategory39Index1(unit); return;
                    case 2: itemEffects.updateCategory39Index2(unit); return;
                    case 3: itemEffects.updateCategory39Index3(unit); return;
                    case 4: itemEffects.updateCategory39Index4(unit); return;
                    case 5: itemEffects.updateCategory39Index5(unit); return;
                    case 6: itemEffects.updateCategory39Index6(unit); return;
                    case 7: itemEffects.updateCategory39Index7(unit); return;
                    case 8: itemEffects.updateCategory39Index8(unit); return;
                    case 9: itemEffects.updateCategory39Index9(unit); return;
                    case 10: itemEffects.updateCategory39Index10(unit); return;
                    default: return;
                }
            case 40:
                switch (index) {
                    case 0: spellEffects.updateCategory40Index0(unit); return;
                    default: return;
                }
            case 41:
                switch (index) {
                    case 0: spellEffects.updateCategory41Index0(unit); return;
                    default: return;
                }
            case 42:
                switch (index) {
                    case 0: spellEffects.updateCategory42Index0(unit); return;
                    case 1: spellEffects.updateCategory42Index1(unit); return;
                    default: return;
                }
            // Group 43 ticks five states, 0 to 4.
            case 43:
                switch (index) {
                    case 0: itemEffects.updateCategory43Index0(unit); return;
                    case 1: itemEffects.updateCategory43Index1(unit); return;
                    case 2: itemEffects.updateCategory43Index2(unit); return;
                    case 3: itemEffects.updateCategory43Index3(unit); return;
                    case 4: itemEffects.updateCategory43Index4(unit); return;
                    default: return;
                }
            // Group 44 ticks nine states, 0 to 8, the last numbered group in this table.
            case 44:
                switch (index) {
                    case 0: itemEffects.updateCategory44Index0(unit); return;
                    case 1: itemEffects.updateCategory44Index1(unit); return;
                    case 2: itemEffects.updateCategory44Index2(unit); return;
                    case 3: itemEffects.updateCategory44Index3(unit); return;
                    case 4: itemEffects.updateCategory44Index4(unit); return;
                    case 5: itemEffects.updateCategory44Index5(unit); return;
                    case 6: itemEffects.updateCategory44Index6(unit); return;
                    case 7: itemEffects.updateCategory44Index7(unit); return;
                    case 8: itemEffects.updateCategory44Index8(unit); return;
                    default: return;
                }
            // From group 45 onward, the actorBehavior2 per-tick methods match the enter table by
            // position. For example, 45/0 ticks through applyPhysics.
            case 45:
                switch (index) {
                    case 0: this.actorBehavior2.applyPhysics(unit); return;
                    case 1: this.actorBehavior2.stopMotion(unit); return;
                    case 2: this.actorBehavior2.updateRun(unit); return;
                    default: return;
                }
            // Group 46 ticks four states, bound by position to enterJump, enterFloat, enterSwim
            // and enterDive in the enter table.
            case 46:
                switch (index) {
                    case 0: this.actorBehavior2.updateJump(unit); return;
                    case 1: this.actorBehavior2.updateFloat(unit); return;
                    case 2: this.actorBehavior2.updateSwim(unit); return;
                    case 3: this.actorBehavior2.updateDive(unit); return;
                    default: return;
                }
            case 47:
                switch (index) {
                    case 0: this.actorBehavior2.updateSlide(unit); return;
                    case 1: this.actorBehavior2.updateSlideBack(unit); return;
                    default: return;
                }
            // Group 48 ticks four states, 0 to 3, through updateHurt, updateShoot, updateRevive
            // and updateDeath by position.
            case 48:
                switch (index) {
                    case 0: this.actorBehavior2.updateHurt(unit); return;
                    case 1: this.actorBehavior2.updateShoot(unit); return;
                    case 2: this.actorBehavior2.updateRevive(unit); return;
                    case 3: this.actorBehavior2.updateDeath(unit); return;
                    default: return;
                }
            // Group 49 ticks three states. State 2's per-tick hook is updateCollect, which pairs
            // with beginCollect on enter.
            case 49:
                switch (index) {
                    case 0: this.actorBehavior2.updatePush(unit); return;
                    case 1: this.actorBehavior2.updatePull(unit); return;
                    case 2: this.actorBehavior2.updateCollect(unit); return;
                    default: return;
                }
            // Group 50 ticks its single state through updateBounce.
            case 50:
                switch (index) {
                    case 0: this.actorBehavior2.updateBounce(unit); return;
                    default: return;
                }
            // Group 51 ticks through updateLadder for the state that entered through onHoverStart.
            case 51:
                switch (index) {
                    case 0: this.actorBehavior2.updateLadder(unit); return;
                    default: return;
                }
            // Group 52's per-tick hooks are raiseShield and holdShield, so they run on every
            // updateState call while 52/0 or 52/1 is current or queued, not once on entry.
            case 52:
                switch (index) {
                    case 0: this.actorBehavior2.raiseShield(unit); return;
                    case 1: this.actorBehavior2.holdShield(unit); return;
                    default: return;
                }
            // Group 53 ticks five states, 0 to 4, the largest per-tick set on actorBehavior2.
            case 53:
                switch (index) {
                    case 0: this.actorBehavior2.updateTurret(unit); return;
                    case 1: this.actorBehavior2.updateTurretFire(unit); return;
                    case 2: this.actorBehavior2.updateTurretJump(unit); return;
                    case 3: this.actorBehavior2.updateTurretFall(unit); return;
                    case 4: this.actorBehavior2.updateTurretWait(unit); return;
                    default: return;
                }
            // Group 54 ticks four states; state 2 ticks through updateWalkPatrol.
            case 54:
                switch (index) {
                    case 0: this.actorBehavior2.updatePatrol(unit); return;
                    case 1: this.actorBehavior2.updateWatch(unit); return;
                    case 2: this.actorBehavior2.updateWalkPatrol(unit); return;
                    case 3: this.actorBehavior2.updateVanish(unit); return;
                    default: return;
                }
            case 55:
                switch (index) {
                    case 0: this.actorBehavior2.updateIdleLoop(unit); return;
                    case 1: this.actorBehavior2.updateIdleReact(unit); return;
                    default: return;
                }
            // Group 56 ticks two states; state 0 uses updateRest and state 1 uses updateRestFall.
            case 56:
                switch (index) {
                    case 0: this.actorBehavior2.updateRest(unit); return;
                    case 1: this.actorBehavior2.updateRestFall(unit); return;
                    default: return;
                }
            // Group 57 ticks one state through updateConveyor. It is the last category in this
            // table.
            case 57:
                switch (index) {
                    case 0: this.actorBehavior2.updateConveyor(unit); return;
                    default: return;
                }
        }
    }
    // Calls the exit hook of state "index" in handler group "category"; group 19 has none.
    public void dispatchExit(int category, int index, FrameContext unit) {
        // Reached only from changeState, for the state being left as current. A queued state never
        // exits through this class, because setQueued overwrites it without a hook. A category
        // outside 0 to 57 matches no case and returns.
        switch (category) {
            // Group 0 exits two states, 0 and 1, on spellEffects.
            case 0:
                switch (index) {
                    case 0: spellEffects.exitCategory0Index0(unit); return;
                    case 1: spellEffects.exitCategory0Index1(unit); return;
                    default: return;
                }
            case 1:
                switch (index) {
                    case 0: spellEffects.exitCategory1Index0(unit); return;
                    default: return;
                }
            // Group 2 exits seven states, 0 to 6, on itemEffects.
            case 2:
                switch (index) {
                    case 0: itemEffects.exitCategory2Index0(unit); return;
                    case 1: itemEffects.exitCategory2Index1(unit); return;
                    case 2: itemEffects.exitCategory2Index2(unit); return;
                    case 3: itemEffects.exitCategory2Index3(unit); return;
                    case 4: itemEffects.exitCategory2Index4(unit); return;
                    case 5: itemEffects.exitCategory2Index5(unit); return;
                    case 6: itemEffects.exitCategory2Index6(unit); return;
                    default: return;
                }
            case 3:
                switch (index) {
                    case 0: mountEffects.exitCategory3Index0(unit); return;
                    case 1: mountEffects.exitCategory3Index1(unit); return;
                    case 2: mountEffects.exitCategory3Index2(unit); return;
                    default: return;
                }
            // Group 4 exits eleven states. For example, leaving 4/10 calls exitCategory4Index10,
            // while leaving 4/11 calls nothing.
            case 4:
                switch (index) {
                    case 0: itemEffects.exitCategory4Index0(unit); return;
                    case 1: itemEffects.exitCategory4Index1(unit); return;
                    case 2: itemEffects.exitCategory4Index2(unit); return;
                    case 3: itemEffects.exitCategory4Index3(unit); return;
                    case 4: itemEffects.exitCategory4Index4(unit); return;
                    case 5: itemEffects.exitCategory4Index5(unit); return;
                    case 6: itemEffects.exitCategory4Index6(unit); return;
                    case 7: itemEffects.exitCategory4Index7(unit); return;
                    case 8: itemEffects.exitCategory4Index8(unit); return;
                    case 9: itemEffects.exitCategory4Index9(unit); return;
                    case 10: itemEffects.exitCategory4Index10(unit); return;
                    default: return;
                }
            // Group 5 exits five states on mountEffects.
            case 5:
                switch (index) {
                    case 0: mountEffects.exitCategory5Index0(unit); return;
                    case 1: mountEffects.exitCategory5Index1(unit); return;
                    case 2: mountEffects.exitCategory5Index2(unit); return;
                    case 3: mountEffects.exitCategory5Index3(unit); return;
                    case 4: mountEffects.exitCategory5Index4(unit); return;
                    default: return;
                }
            case 6:
                switch (index) {
                    case 0: spellEffects.exitCategory6Index0(unit); return;
                    case 1: spellEffects.exitCategory6Index1(unit); return;
                    default: return;
                }
            case 7:
                switch (index) {
                    case 0: itemEffects.exitCategory7Index0(unit); return;
                    case 1: itemEffects.exitCategory7Index1(unit); return;
                    case 2: itemEffects.exitCategory7Index2(unit); return;
                    default: return;
                }
            case 8:
                switch (index) {
                    case 0: mountEffects.exitCategory8Index0(unit); return;
                    case 1: mountEffects.exitCategory8Index1(unit); return;
                    case 2: mountEffects.exitCategory8Index2(unit); return;
                    case 3: mountEffects.exitCategory8Index3(unit); return;
                    case 4: mountEffects.exitCategory8Index4(unit); return;
                    default: return;
                }
            // Group 9 exits thirteen states, 0 to 12.
            case 9:
                switch (index) {
                    case 0: itemEffects.exitCategory9Index0(unit); return;
                    case 1: itemEffects.exitCategory9Index1(unit); return;
                    case 2: itemEffects.exitCategory9Index2(unit); return;
                    case 3: itemEffects.exitCategory9Index3(unit); return;
                    case 4: itemEffects.exitCategory9Index4(unit); return;
                    case 5: itemEffects.exitCategory9Index5(unit); return;
                    case 6: itemEffects.exitCategory9Index6(unit); return;
                    case 7: itemEffects.exitCategory9Index7(unit); return;
                    case 8: itemEffects.exitCategory9Index8(unit); return;
                    case 9: itemEffects.exitCategory9Index9(unit); return;
                    case 10: itemEffects.exitCategory9Index10(unit); return;
                    case 11: itemEffects.exitCategory9Index11(unit); return;
                    case 12: itemEffects.exitCategory9Index12(unit); return;
                    default: return;
                }
            case 10:
                switch (index) {
                    case 0: spellEffects.exitCategory10Index0(unit); return;
                    case 1: spellEffects.exitCategory10Index1(unit); return;
                    default: return;
                }
            // Group 11 exits the same seventy indices, 0 to 69, that its enter table lists.
            case 11:
                switch (index) {
                    case 0: actionHandler.exitCategory11Index0(unit); return;
                    case 1: actionHandler.exitCategory11Index1(unit); return;
                    case 2: actionHandler.exitCategory11Index2(unit); return;
                    case 3: actionHandler.exitCategory11Index3(unit); return;
                    case 4: actionHandler.exitCategory11Index4(unit); return;
                    case 5: actionHandler.exitCategory11Index5(unit); return;
                    case 6: actionHandler.exitCategory11Index6(unit); return;
                    case 7: actionHandler.exitCategory11Index7(unit); return;
                    case 8: actionHandler.exitCategory11Index8(unit); return;
                    case 9: actionHandler.exitCategory11Index9(unit); return;
                    case 10: actionHandler.exitCategory11Index10(unit); return;
                    case 11: actionHandler.exitCategory11Index11(unit); return;
                    case 12: actionHandler.exitCategory11Index12(unit); return;
                    case 13: actionHandler.exitCategory11Index13(unit); return;
                    case 14: actionHandler.exitCategory11Index14(unit); return;
                    case 15: actionHandler.exitCategory11Index15(unit); return;
                    case 16: actionHandler.exitCategory11Index16(unit); return;
                    case 17: actionHandler.exitCategory11Index17(unit); return;
                    case 18: actionHandler.exitCategory11Index18(unit); return;
                    case 19: actionHandler.exitCategory11Index19(unit); return;
                    case 20: actionHandler.exitCategory11Index20(unit); return;
                    case 21: actionHandler.exitCategory11Index21(unit); return;
                    case 22: actionHandler.exitCategory11Index22(unit); return;
                    case 23: actionHandler.exitCategory11Index23(unit); return;
                    case 24: actionHandler.exitCategory11Index24(unit); return;
                    case 25: actionHandler.exitCategory11Index25(unit); return;
                    case 26: actionHandler.exitCategory11Index26(unit); return;
                    case 27: actionHandler.exitCategory11Index27(unit); return;
                    case 28: actionHandler.exitCategory11Index28(unit); return;
                    case 29: actionHandler.exitCategory11Index29(unit); return;
                    case 30: actionHandler.exitCategory11Index30(unit); return;
                    case 31: actionHandler.exitCategory11Index31(unit); return;
                    case 32: actionHandler.exitCategory11Index32(unit); return;
                    case 33: actionHandler.exitCategory11Index33(unit); return;
                    case 34: actionHandler.exitCategory11Index34(unit); return;
                    case 35: actionHandler.exitCategory11Index35(unit); return;
                    case 36: actionHandler.exitCategory11Index36(unit); return;
                    case 37: actionHandler.exitCategory11Index37(unit); return;
                    case 38: actionHandler.exitCategory11Index38(unit); return;
                    case 39: actionHandler.exitCategory11Index39(unit); return;
                    case 40: actionHandler.exitCategory11Index40(unit); return;
                    case 41: actionHandler.exitCategory11Index41(unit); return;
                    case 42: actionHandler.exitCategory11Index42(unit); return;
                    case 43: actionHandler.exitCategory11Index43(unit); return;
                    case 44: actionHandler.exitCategory11Index44(unit); return;
                    case 45: actionHandler.exitCategory11Index45(unit); return;
                    case 46: actionHandler.exitCategory11Index46(unit); return;
                    case 47: actionHandler.exitCategory11Index47(unit); return;
                    case 48: actionHandler.exitCategory11Index48(unit); return;
                    case 49: actionHandler.exitCategory11Index49(unit); return;
                    case 50: actionHandler.exitCategory11Index50(unit); return;
                    case 51: actionHandler.exitCategory11Index51(unit); return;
                    case 52: actionHandler.exitCategory11Index52(unit); return;
                    case 53: actionHandler.exitCategory11Index53(unit); return;
                    case 54: actionHandler.exitCategory11Index54(unit); return;
                    case 55: actionHandler.exitCategory11Index55(unit); return;
                    case 56: actionHandler.exitCategory11Index56(unit); return;
                    case 57: actionHandler.exitCategory11Index57(unit); return;
                    case 58: actionHandler.exitCategory11Index58(unit); return;
                    case 59: actionHandler.exitCategory11Index59(unit); return;
                    case 60: actionHandler.exitCategory11Index60(unit); return;
                    case 61: actionHandler.exitCategory11Index61(unit); return;
                    case 62: actionHandler.exitCategory11Index62(unit); return;
                    case 63: actionHandler.exitCategory11Index63(unit); return;
                    case 64: actionHandler.exitCategory11Index64(unit); return;
                    case 65: actionHandler.exitCategory11Index65(unit); return;
                    case 66: actionHandler.exitCategory11Index66(unit); return;
                    case 67: actionHandler.exitCategory11Index67(unit); return;
                    case 68: actionHandler.exitCategory11Index68(unit); return;
                    case 69: actionHandler.exitCategory11Index69(unit); return;
                    default: return;
                }
            // Group 12 exits two states on spellEffects.
            case 12:
                switch (index) {
                    case 0: spellEffects.exitCategory12Index0(unit); return;
                    case 1: spellEffects.exitCategory12Index1(unit); return;
                    default: return;
                }
            case 13:
                switch (index) {
                    case 0: spellEffects.exitCategory13Index0(unit); return;
                    case 1: spellEffects.exitCategory13Index1(unit); return;
                    default: return;
                }
            // Group 14 exits through onRelease on actorBehavior.
            case 14:
                switch (index) {
                    case 0: actorBehavior.onRelease(unit); return;
                    default: return;
                }
            // Group 15 exits three states on actionHandler.
            case 15:
                switch (index) {
                    case 0: actionHandler.exitCategory15Index0(unit); return;
                    case 1: actionHandler.exitCategory15Index1(unit); return;
                    case 2: actionHandler.exitCategory15Index2(unit); return;
                    default: return;
                }
            case 16:
                switch (index) {
                    case 0: spellEffects.exitCategory16Index0(unit); return;
                    case 1: spellEffects.exitCategory16Index1(unit); return;
                    default: return;
                }
            case 17:
                switch (index) {
                    case 0: spellEffects.exitCategory17Index0(unit); return;
                    case 1: spellEffects.exitCategory17Index1(unit); return;
                    default: return;
                }
            // Group 18 exits four states, 0 to 3.
            case 18:
                switch (index) {
                    case 0: spellEffects.exitCategory18Index0(unit); return;
                    case 1: spellEffects.exitCategory18Index1(unit); return;
                    case 2: spellEffects.exitCategory18Index2(unit); return;
                    case 3: spellEffects.exitCategory18Index3(unit); return;
                    default: return;
                }
            // Returns for every index, so leaving any group 19 state runs no hook. changeState
            // still records previous and enters the new state as usual.
            case 19:
                return;
            // Group 20 exits eleven states, 0 to 10, on itemEffects.
            case 20:
                switch (index) {
                    case 0: itemEffects.exitCategory20Index0(unit); return;
                    case 1: itemEffects.exitCategory20Index1(unit); return;
                    case 2: itemEffects.exitCategory20Index2(unit); return;
                    case 3: itemEffects.exitCategory20Index3(unit); return;
                    case 4: itemEffects.exitCategory20Index4(unit); return;
                    case 5: itemEffects.exitCategory20Index5(unit); return;
                    case 6: itemEffects.exitCategory20Index6(unit); return;
                    case 7: itemEffects.exitCategory20Index7(unit); return;
                    case 8: itemEffects.exitCategory20Index8(unit); return;
                    case 9: itemEffects.exitCategory20Index9(unit); return;
                    case 10: itemEffects.exitCategory20Index10(unit); return;
                    default: return;
                }
            // Group 21 exits all fourteen states, 0 to 13, on buffEffects.
            case 21:
                switch (index) {
                    case 0: buffEffects.exitCategory21Index0(unit); return;
                    case 1: buffEffects.exitCategory21Index1(unit); return;
                    case 2: buffEffects.exitCategory21Index2(unit); return;
                    case 3: buffEffects.exitCategory21Index3(unit); return;
                    case 4: buffEffects.exitCategory21Index4(unit); return;
                    case 5: buffEffects.exitCategory21Index5(unit); return;
                    case 6: buffEffects.exitCategory21Index6(unit); return;
                    case 7: buffEffects.exitCategory21Index7(unit); return;
                    case 8: buffEffects.exitCategory21Index8(unit); return;
                    case 9: buffEffects.exitCategory21Index9(unit); return;
                    case 10: buffEffects.exitCategory21Index10(unit); return;
                    case 11: buffEffects.exitCategory21Index11(unit); return;
                    case 12: buffEffects.exitCategory21Index12(unit); return;
                    case 13: buffEffects.exitCategory21Index13(unit); return;
                    default: return;
                }
            case 22:
                switch (index) {
                    case 0: mountEffects.exitCategory22Index0(unit); return;
                    case 1: mountEffects.exitCategory22Index1(unit); return;
                    case 2: mountEffects.exitCategory22Index2(unit); return;
                    case 3: mountEffects.exitCategory22Index3(unit); return;
                    default: return;
                }
            // Group 23 exits fifteen states, 0 to 14.
            case 23:
                switch (index) {
                    case 0: buffEffects.exitCategory23Index0(unit); return;
                    case 1: buffEffects.exitCategory23Index1(unit); return;
                    case 2: buffEffects.exitCategory23Index2(unit); return;
                    case 3: buffEffects.exitCategory23Index3(unit); return;
                    case 4: buffEffects.exitCategory23Index4(unit); return;
                    case 5: buffEffects.exitCategory23Index5(unit); return;
                    case 6: buffEffects.exitCategory23Index6(unit); return;
                    case 7: buffEffects.exitCategory23Index7(unit); return;
                    case 8: buffEffects.exitCategory23Index8(unit); return;
                    case 9: buffEffects.exitCategory23Index9(unit); return;
                    case 10: buffEffects.exitCategory23Index10(unit); return;
                    case 11: buffEffects.exitCategory23Index11(unit); return;
                    case 12: buffEffects.exitCategory23Index12(unit); return;
                    case 13: buffEffects.exitCategory23Index13(unit); return;
                    case 14: buffEffects.exitCategory23Index14(unit); return;
                    default: return;
                }
            // Group 24 exits fifteen states, 0 to 14.
            case 24:
                switch (index) {
                    case 0: itemEffects.exitCategory24Index0(unit); return;
                    case 1: itemEffects.exitCategory24Index1(unit); return;
                    case 2: itemEffects.exitCategory24Index2(unit); return;
                    case 3: itemEffects.exitCategory24Index3(unit); return;
                    case 4: itemEffects.exitCategory24Index4(unit); return;
                    case 5: itemEffects.exitCategory24Index5(unit); return;
                    case 6: itemEffects.exitCategory24Index6(unit); return;
                    case 7: itemEffects.exitCategory24Index7(unit); return;
                    case 8: itemEffects.exitCategory24Index8(unit); return;
                    case 9: itemEffects.exitCategory24Index9(unit); return;
                    case 10: itemEffects.exitCategory24Index10(unit); return;
                    case 11: itemEffects.exitCategory24Index11(unit); return;
                    case 12: itemEffects.exitCategory24Index12(unit); return;
                    case 13: itemEffects.exitCategory24Index13(unit); return;
                    case 14: itemEffects.exitCategory24Index14(unit); return;
                    default: return;
                }
            // Group 25 exits ten states, 0 to 9.
            case 25:
                switch (index) {
                    case 0: itemEffects.exitCategory25Index0(unit); return;
                    case 1: itemEffects.exitCategory25Index1(unit); return;
                    case 2: itemEffects.exitCategory25Index2(unit); return;
                    case 3: itemEffects.exitCategory25Index3(unit); return;
                    case 4: itemEffects.exitCategory25Index4(unit); return;
                    case 5: itemEffects.exitCategory25Index5(unit); return;
                    case 6: itemEffects.exitCategory25Index6(unit); return;
                    case 7: itemEffects.exitCategory25Index7(unit); return;
                    case 8: itemEffects.exitCategory25Index8(unit); return;
                    case 9: itemEffects.exitCategory25Index9(unit); return;
                    default: return;
                }
            case 26:
                switch (index) {
                    case 0: itemEffects.exitCategory26Index0(unit); return;
                    case 1: itemEffects.exitCategory26Index1(unit); return;
                    case 2: itemEffects.exitCategory26Index2(unit); return;
                    case 3: itemEffects.exitCategory26Index3(unit); return;
                    case 4: itemEffects.exitCategory26Index4(unit); return;
                    case 5: itemEffects.exitCategory26Index5(unit); return;
                    case 6: itemEffects.exitCategory26Index6(unit); return;
                    default: return;
                }
            case 27:
                switch (index) {
                    case 0: spellEffects.exitCategory27Index0(unit); return;
                    default: return;
                }
            case 28:
                switch (index) {
                    case 0: itemEffects.exitCategory28Index0(unit); return;
                    case 1: itemEffects.exitCategory28Index1(unit); return;
                    case 2: itemEffects.exitCategory28Index2(unit); return;
                    case 3: itemEffects.exitCategory28Index3(unit); return;
                    case 4: itemEffects.exitCategory28Index4(unit); return;
                    case 5: itemEffects.exitCategory28Index5(unit); return;
                    case 6: itemEffects.exitCategory28Index6(unit); return;
                    case 7: itemEffects.exitCategory28Index7(unit); return;
                    default: return;
                }
            // Group 29 exits eight states on mountEffects.
            case 29:
                switch (index) {
                    case 0: mountEffects.exitCategory29Index0(unit); return;
                    case 1: mountEffects.exitCategory29Index1(unit); return;
                    case 2: mountEffects.exitCategory29Index2(unit); return;
                    case 3: mountEffects.exitCategory29Index3(unit); return;
                    case 4: mountEffects.exitCategory29Index4(unit); return;
                    case 5: mountEffects.exitCategory29Index5(unit); return;
                    case 6: mountEffects.exitCategory29Index6(unit); return;
                    case 7: mountEffects.exitCategory29Index7(unit); return;
                    default: return;
                }
            case 30:
                switch (index) {
                    case 0: itemEffects.exitCategory30Index0(unit); return;
                    case 1: itemEffects.exitCategory30Index1(unit); return;
                    case 2: itemEffects.exitCategory30Index2(unit); return;
                    case 3: itemEffects.exitCategory30Index3(unit); return;
                    default: return;
                }
            case 31:
                switch (index) {
                    case 0: itemEffects.exitCategory31Index0(unit); return;
                    case 1: itemEffects.exitCategory31Index1(unit); return;
                    case 2: itemEffects.exitCategory31Index2(unit); return;
                    case 3: itemEffects.exitCategory31Index3(unit); return;
                    default: return;
                }
            case 32:
                switch (index) {
                    case 0: itemEffects.exitCategory32Index0(unit); return;
                    case 1: itemEffects.exitCategory32Index1(unit); return;
                    case 2: itemEffects.exitCategory32Index2(unit); return;
                    default: return;
                }
            case 33:
                switch (index) {
                    case 0: itemEffects.exitCategory33Index0(unit); return;
                    case 1: itemEffects.exitCategory33Index1(unit); return;
                    case 2: itemEffects.exitCategory33Index2(unit); return;
                    case 3: itemEffects.exitCategory33Index3(unit); return;
                    default: return;
                }
            // Group 34 exits four states on spellEffects.
            case 34:
                switch (index) {
                    case 0: spellEffects.exitCategory34Index0(unit); return;
                    case 1: spellEffects.exitCategory34Index1(unit); return;
                    case 2: spellEffects.exitCategory34Index2(unit); return;
                    case 3: spellEffects.exitCategory34Index3(unit); return;
                    default: return;
                }
            case 35:
                switch (index) {
                    case 0: itemEffects.exitCategory35Index0(unit); return;
                    case 1: itemEffects.exitCategory35Index1(unit); return;
                    case 2: itemEffects.exitCategory35Index2(unit); return;
                    case 3: itemEffects.exitCategory35Index3(unit); return;
                    case 4: itemEffects.exitCategory35Index4(unit); return;
                    case 5: itemEffects.exitCategory35Index5(unit); return;
                    case 6: itemEffects.exitCategory35Index6(unit); return;
                    default: return;
                }
            // Group 36 exits eleven states on buffEffects, so unlike group 19 each of its states
            // has a matching exit.
            case 36:
                switch (index) {
                    case 0: buffEffects.exitCategory36Index0(unit); return;
                    case 1: buffEffects.exitCategory36Index1(unit); return;
                    case 2: buffEffects.exitCategory36Index2(unit); return;
                    case 3: buffEffects.exitCategory36Index3(unit); return;
                    case 4: buffEffects.exitCategory36Index4(unit); return;
                    case 5: buffEffects.exitCategory36Index5(unit); return;
                    case 6: buffEffects.exitCategory36Index6(unit); return;
                    case 7: buffEffects.exitCategory36Index7(unit); return;
                    case 8: buffEffects.exitCategory36Index8(unit); return;
                    case 9: buffEffects.exitCategory36Index9(unit); return;
                    case 10: buffEffects.exitCategory36Index10(unit); return;
                    default: return;
                }
            case 37:
                switch (index) {
                    case 0: spellEffects.exitCategory37Index0(unit); return;
                    default: return;
                }
            case 38:
                switch (index) {
                    case 0: spellEffects.exitCategory38Index0(unit); return;
                    case 1: spellEffects.exitCategory38Index1(unit); return;
                    default: return;
                }
            // Group 39 exits eleven states, 0 to 10.
            case 39:
                switch (index) {
                    case 0: itemEffects.exitCategory39Index0(unit); return;
                    case 1: itemEffects.exitCategory39Index1(unit); return;
                    case 2: itemEffects.exitCategory39Index2(unit); return;
                    case 3: itemEffects.exitCategory39Index3(unit); return;
                    case 4: itemEffects.exitCategory39Index4(unit); return;
                    case 5: itemEffects.exitCategory39Index5(unit); return;
                    case 6: itemEffects.exitCategory39Index6(unit); return;
                    case 7: itemEffects.exitCategory39Index7(unit); return;
                    case 8: itemEffects.exitCategory39Index8(unit); return;
                    case 9: itemEffects.exitCategory39Index9(unit); return;
                    case 10: itemEffects.exitCategory39Index10(unit); return;
                    default: return;
                }
            case 40:
                switch (index) {
                    case 0: spellEffects.exitCategory40Index0(unit); return;
                    default: return;
                }
            case 41:
                switch (index) {
                    case 0: spellEffects.exitCategory41Index0(unit); return;
                    default: return;
                }
            case 42:
                switch (index) {
                    case 0: spellEffects.exitCategory42Index0(unit); return;
                    case 1: spellEffects.exitCategory42Index1(unit); return;
                    default: return;
                }
            case 43:
                switch (index) {
                    case 0: itemEffects.exitCategory43Index0(unit); return;
                    case 1: itemEffects.exitCategory43Index1(unit); return;
                    case 2: itemEffects.exitCategory43Index2(unit); return;
                    case 3: itemEffects.exitCategory43Index3(unit); return;
                    case 4: itemEffects.exitCategory43Index4(unit); return;
                    default: return;
                }
            // Group 44 exits nine states, 0 to 8, the last numbered group in this table.
            case 44:
                switch (index) {
                    case 0: itemEffects.exitCategory44Index0(unit); return;
                    case 1: itemEffects.exitCategory44Index1(unit); return;
                    case 2: itemEffects.exitCategory44Index2(unit); return;
                    case 3: itemEffects.exitCategory44Index3(unit); return;
                    case 4: itemEffects.exitCategory44Index4(unit); return;
                    case 5: itemEffects.exitCategory44Index5(unit); return;
                    case 6: itemEffects.exitCategory44Index6(unit); return;
                    case 7: itemEffects.exitCategory44Index7(unit); return;
                    case 8: itemEffects.exitCategory44Index8(unit); return;
                    default: return;
                }
            // The actorBehavior2 exit methods match the enter table by position. For example, state
            // 45/0 exits through onLand.
            case 45:
                switch (index) {
                    case 0: this.actorBehavior2.onLand(unit); return;
                    case 1: this.actorBehavior2.onWalkEnd(unit); return;
                    case 2: this.actorBehavior2.onRunEnd(unit); return;
                    default: return;
                }
            // Group 46 exits four states through onJumpEnd, onFloatEnd, onSwimEnd and onDiveEnd,
            // by position.
            case 46:
                switch (index) {
                    case 0: this.actorBehavior2.onJumpEnd(unit); return;
                    case 1: this.actorBehavior2.onFloatEnd(unit); return;
                    case 2: this.actorBehavior2.onSwimEnd(unit); return;
                    case 3: this.actorBehavior2.onDiveEnd(unit); return;
                    default: return;
                }
            case 47:
                switch (index) {
                    case 0: this.actorBehavior2.onSlideEnd(unit); return;
                    case 1: this.actorBehavior2.onSlideBackEnd(unit); return;
                    default: return;
                }
            // Group 48 exits four states; state 3 exits through onDeathEnd.
            case 48:
                switch (index) {
                    case 0: this.actorBehavior2.onHurtEnd(unit); return;
                    case 1: this.actorBehavior2.onShootEnd(unit); return;
                    case 2: this.actorBehavior2.onReviveEnd(unit); return;
                    case 3: this.actorBehavior2.onDeathEnd(unit); return;
                    default: return;
                }
            // Group 49 exits three states; state 0 exits through onPushEnd after entering through
            // onPushEnter.
            case 49:
                switch (index) {
                    case 0: this.actorBehavior2.onPushEnd(unit); return;
                    case 1: this.actorBehavior2.onPullEnd(unit); return;
                    case 2: this.actorBehavior2.onCollectEnd(unit); return;
                    default: return;
                }
            case 50:
                switch (index) {
                    case 0: this.actorBehavior2.onBounceEnd(unit); return;
                    default: return;
                }
            case 51:
                switch (index) {
                    case 0: this.actorBehavior2.onLadderEnd(unit); return;
                    default: return;
                }
            // Group 52 exits state 0 through onBurstEnd and state 1 through onShieldEnd.
            case 52:
                switch (index) {
                    case 0: this.actorBehavior2.onBurstEnd(unit); return;
                    case 1: this.actorBehavior2.onShieldEnd(unit); return;
                    default: return;
                }
            // Group 53 exits five states, 0 to 4.
            case 53:
                switch (index) {
                    case 0: this.actorBehavior2.onTurretEnd(unit); return;
                    case 1: this.actorBehavior2.onTurretFireEnd(unit); return;
                    case 2: this.actorBehavior2.onTurretJumpEnd(unit); return;
                    case 3: this.actorBehavior2.onTurretFallEnd(unit); return;
                    case 4: this.actorBehavior2.onTurretWaitEnd(unit); return;
                    default: return;
                }
            // Group 54 exits state 2 through exitWalkPatrol, not an on...End method like its
            // neighbours.
            case 54:
                switch (index) {
                    case 0: this.actorBehavior2.onPatrolEnd(unit); return;
                    case 1: this.actorBehavior2.onWatchEnd(unit); return;
                    case 2: this.actorBehavior2.exitWalkPatrol(unit); return;
                    case 3: this.actorBehavior2.onVanishEnd(unit); return;
                    default: return;
                }
            case 55:
                switch (index) {
                    case 0: this.actorBehavior2.onIdleLoopEnd(unit); return;
                    case 1: this.actorBehavior2.onIdleReactEnd(unit); return;
                    default: return;
                }
            case 56:
                switch (index) {
                    case 0: this.actorBehavior2.onRestEnd(unit); return;
                    case 1: this.actorBehavior2.onRestFallEnd(unit); return;
                    default: return;
                }
            // Group 57 exits its one state through exitConveyorMove, the last category in this
            // table.
            case 57:
                switch (index) {
                    case 0: this.actorBehavior2.exitConveyorMove(unit); return;
                    default: return;
                }
        }
    }
    // Offers a transition to state "index" in handler group "category"; true means it was consumed.
    public boolean dispatchMessage(int category, int index, FrameContext unit, Transition transition) {
        // The boolean returned here is what makes handleMessage stop: true ends the search, false
        // passes the transition on. A pair this table does not list returns false, the same as a
        // handler that declines.
        switch (category) {
            // Group 0 offers transitions to two states; index 2 or more returns false.
            case 0:
                switch (index) {
                    case 0: return spellEffects.handleCategory0Index0(unit, transition);
                    case 1: return spellEffects.handleCategory0Index1(unit, transition);
                    default: return false;
                }
            case 1:
                switch (index) {
                    case 0: return spellEffects.handleCategory1Index0(unit, transition);
                    default: return false;
                }
            // Group 2 takes messages for seven states, 0 to 6.
            case 2:
                switch (index) {
                    case 0: return itemEffects.handleCategory2Index0(unit, transition);
                    case 1: return itemEffects.handleCategory2Index1(unit, transition);
                    case 2: return itemEffects.handleCategory2Index2(unit, transition);
                    case 3: return itemEffects.handleCategory2Index3(unit, transition);
                    case 4: return itemEffects.handleCategory2Index4(unit, transition);
                    case 5: return itemEffects.handleCategory2Index5(unit, transition);
                    case 6: return itemEffects.handleCategory2Index6(unit, transition);
                    default: return false;
                }
            case 3:
                switch (index) {
                    case 0: return mountEffects.handleCategory3Index0(unit, transition);
                    case 1: return mountEffects.handleCategory3Index1(unit, transition);
                    case 2: return mountEffects.handleCategory3Index2(unit, transition);
                    default: return false;
                }
            // Group 4 takes messages for eleven states, 0 to 10.
            case 4:
                switch (index) {
                    case 0: return itemEffects.handleCategory4Index0(unit, transition);
                    case 1: return itemEffects.handleCategory4Index1(unit, transition);
                    case 2: return itemEffects.handleCategory4Index2(unit, transition);
                    case 3: return itemEffects.handleCategory4Index3(unit, transition);
                    case 4: return itemEffects.handleCategory4Index4(unit, transition);
                    case 5: return itemEffects.handleCategory4Index5(unit, transition);
                    case 6: return itemEffects.handleCategory4Index6(unit, transition);
                    case 7: return itemEffects.handleCategory4Index7(unit, transition);
                    case 8: return itemEffects.handleCategory4Index8(unit, transition);
                    case 9: return itemEffects.handleCategory4Index9(unit, transition);
                    case 10: return itemEffects.handleCategory4Index10(unit, transition);
                    default: return false;
                }
            case 5:
                switch (index) {
                    case 0: return mountEffects.handleCategory5Index0(unit, transition);
                    case 1: return mountEffects.handleCategory5Index1(unit, transition);
                    case 2: return mountEffects.handleCategory5Index2(unit, transition);
                    case 3: return mountEffects.handleCategory5Index3(unit, transition);
                    case 4: return mountEffects.handleCategory5Index4(unit, transition);
                    default: return false;
                }
            case 6:
                switch (index) {
                    case 0: return spellEffects.handleCategory6Index0(unit, transition);
                    case 1: return spellEffects.handleCategory6Index1(unit, transition);
                    default: return false;
                }
            case 7:
                switch (index) {
                    case 0: return itemEffects.handleCategory7Index0(unit, transition);
                    case 1: return itemEffects.handleCategory7Index1(unit, transition);
                    case 2: return itemEffects.handleCategory7Index2(unit, transition);
                    default: return false;
                }
            case 8:
                switch (index) {
                    case 0: return mountEffects.handleCategory8Index0(unit, transition);
                    case 1: return mountEffects.handleCategory8Index1(unit, transition);
                    case 2: return mountEffects.handleCategory8Index2(unit, transition);
                    case 3: return mountEffects.handleCategory8Index3(unit, transition);
                    case 4: return mountEffects.handleCategory8Index4(unit, transition);
                    default: return false;
                }
            // Group 9 takes messages for thirteen states, 0 to 12.
            case 9:
                switch (index) {
                    case 0: return itemEffects.handleCategory9Index0(unit, transition);
                    case 1: return itemEffects.handleCategory9Index1(unit, transition);
                    case 2: return itemEffects.handleCategory9Index2(unit, transition);
                    case 3: return itemEffects.handleCategory9Index3(unit, transition);
                    case 4: return itemEffects.handleCategory9Index4(unit, transition);
                    case 5: return itemEffects.handleCategory9Index5(unit, transition);
                    case 6: return itemEffects.handleCategory9Index6(unit, transition);
                    case 7: return itemEffects.handleCategory9Index7(unit, transition);
                    case 8: return itemEffects.handleCategory9Index8(unit, transition);
                    case 9: return itemEffects.handleCategory9Index9(unit, transition);
                    case 10: return itemEffects.handleCategory9Index10(unit, transition);
                    case 11: return itemEffects.handleCategory9Index11(unit, transition);
                    case 12: return itemEffects.handleCategory9Index12(unit, transition);
                    default: return false;
                }
            case 10:
                switch (index) {
                    case 0: return spellEffects.handleCategory10Index0(unit, transition);
                    case 1: return spellEffects.handleCategory10Index1(unit, transition);
                    default: return false;
                }
            // Group 11 offers transitions to seventy states. For example, current 11/5 returns
            // whatever handleCategory11Index5 returns, while 11/70 returns false and lets the
            // queued state try.
            case 11:
                switch (index) {
                    case 0: return actionHandler.handleCategory11Index0(unit, transition);
                    case 1: return actionHandler.handleCategory11Index1(unit, transition);
                    case 2: return actionHandler.handleCategory11Index2(unit, transition);
                    case 3: return actionHandler.handleCategory11Index3(unit, transition);
                    case 4: return actionHandler.handleCategory11Index4(unit, transition);
                    case 5: return actionHandler.handleCategory11Index5(unit, transition);
                    case 6: return actionHandler.handleCategory11Index6(unit, transition);
                    case 7: return actionHandler.handleCategory11Index7(unit, transition);
                    case 8: return actionHandler.handleCategory11Index8(unit, transition);
                    case 9: return actionHandler.handleCategory11Index9(unit, transition);
                    case 10: return actionHandler.handleCategory11Index10(unit, transition);
                    case 11: return actionHandler.handleCategory11Index11(unit, transition);
                    case 12: return actionHandler.handleCategory11Index12(unit, transition);
                    case 13: return actionHandler.handleCategory11Index13(unit, transition);
                    case 14: return actionHandler.handleCategory11Index14(unit, transition);
                    case 15: return actionHandler.handleCategory11Index15(unit, transition);
                    case 16: return actionHandler.handleCategory11Index16(unit, transition);
                    case 17: return actionHandler.handleCategory11Index17(unit, transition);
                    case 18: return actionHandler.handleCategory11Index18(unit, transition);
                    case 19: return actionHandler.handleCategory11Index19(unit, transition);
                    case 20: return actionHandler.handleCategory11Index20(unit, transition);
                    case 21: return actionHandler.handleCategory11Index21(unit, transition);
                    case 22: return actionHandler.handleCategory11Index22(unit, transition);
                    case 23: return actionHandler.handleCategory11Index23(unit, transition);
                    case 24: return actionHandler.handleCategory11Index24(unit, transition);
                    case 25: return actionHandler.handleCategory11Index25(unit, transition);
                    case 26: return actionHandler.handleCategory11Index26(unit, transition);
                    case 27: return actionHandler.handleCategory11Index27(unit, transition);
                    case 28: return actionHandler.handleCategory11Index28(unit, transition);
                    case 29: return actionHandler.handleCategory11Index29(unit, transition);
                    case 30: return actionHandler.handleCategory11Index30(unit, transition);
                    case 31: return actionHandler.handleCategory11Index31(unit, transition);
                    case 32: return actionHandler.handleCategory11Index32(unit, transition);
                    case 33: return actionHandler.handleCategory11Index33(unit, transition);
                    case 34: return actionHandler.handleCategory11Index34(unit, transition);
                    case 35: return actionHandler.handleCategory11Index35(unit, transition);
                    case 36: return actionHandler.handleCategory11Index36(unit, transition);
                    case 37: return actionHandler.handleCategory11Index37(unit, transition);
                    case 38: return actionHandler.handleCategory11Index38(unit, transition);
                    case 39: return actionHandler.handleCategory11Index39(unit, transition);
                    case 40: return actionHandler.handleCategory11Index40(unit, transition);
                    case 41: return actionHandler.handleCategory11Index41(unit, transition);
                    case 42: return actionHandler.handleCategory11Index42(unit, transition);
                    case 43: return actionHandler.handleCategory11Index43(unit, transition);
                    case 44: return actionHandler.handleCategory11Index44(unit, transition);
                    case 45: return actionHandler.handleCategory11Index45(unit, transition);
                    case 46: return actionHandler.handleCategory11Index46(unit, transition);
                    case 47: return actionHandler.handleCategory11Index47(unit, transition);
                    case 48: return actionHandler.handleCategory11Index48(unit, transition);
                    case 49: return actionHandler.handleCategory11Index49(unit, transition);
                    case 50: return actionHandler.handleCategory11Index50(unit, transition);
                    case 51: return actionHandler.handleCategory11Index51(unit, transition);
                    case 52: return actionHandler.handleCategory11Index52(unit, transition);
                    case 53: return actionHandler.handleCategory11Index53(unit, transition);
                    case 54: return actionHandler.handleCategory11Index54(unit, transition);
                    case 55: return actionHandler.handleCategory11Index55(unit, transition);
                    case 56: return actionHandler.handleCategory11Index56(unit, transition);
                    case 57: return actionHandler.handleCategory11Index57(unit, transition);
                    case 58: return actionHandler.handleCategory11Index58(unit, transition);
                    case 59: return actionHandler.handleCategory11Index59(unit, transition);
                    case 60: return actionHandler.handleCategory11Index60(unit, transition);
                    case 61: return actionHandler.handleCategory11Index61(unit, transition);
                    case 62: return actionHandler.handleCategory11Index62(unit, transition);
                    case 63: return actionHandler.handleCategory11Index63(unit, transition);
                    case 64: return actionHandler.handleCategory11Index64(unit, transition);
                    case 65: return actionHandler.handleCategory11Index65(unit, transition);
                    case 66: return actionHandler.handleCategory11Index66(unit, transition);
                    case 67: return actionHandler.handleCategory11Index67(unit, transition);
                    case 68: return actionHandler.handleCategory11Index68(unit, transition);
                    case 69: return actionHandler.handleCategory11Index69(unit, transition);
                    default: return false;
                }
            case 12:
                switch (index) {
                    case 0: return spellEffects.handleCategory12Index0(unit, transition);
                    case 1: return spellEffects.handleCategory12Index1(unit, transition);
                    default: return false;
                }
            case 13:
                switch (index) {
                    case 0: return spellEffects.handleCategory13Index0(unit, transition);
                    case 1: return spellEffects.handleCategory13Index1(unit, transition);
                    default: return false;
                }
            // Group 14 messages go to canInteract on actorBehavior, and its result is returned as
            // the consumed flag.
            case 14:
                switch (index) {
                    case 0: return actorBehavior.canInteract(unit, transition);
                    default: return false;
                }
            // Group 15 takes messages for three states on actionHandler.
            case 15:
                switch (index) {
                    case 0: return actionHandler.handleCategory15Index0(unit, transition);
                    case 1: return actionHandler.handleCategory15Index1(unit, transition);
                    case 2: return actionHandler.handleCategory15Index2(unit, transition);
                    default: return false;
                }
            case 16:
                switch (index) {
                    case 0: return spellEffects.handleCategory16Index0(unit, transition);
                    case 1: return spellEffects.handleCategory16Index1(unit, transition);
                    default: return false;
                }
            case 17:
                switch (index) {
                    case 0: return spellEffects.handleCategory17Index0(unit, transition);
                    case 1: return spellEffects.handleCategory17Index1(unit, transition);
                    default: return false;
                }
            // Group 18 takes messages for four states on spellEffects.
            case 18:
                switch (index) {
                    case 0: return spellEffects.handleCategory18Index0(unit, transition);
                    case 1: return spellEffects.handleCategory18Index1(unit, transition);
                    case 2: return spellEffects.handleCategory18Index2(unit, transition);
                    case 3: return spellEffects.handleCategory18Index3(unit, transition);
                    default: return false;
                }
            // Group 19 takes messages for all eleven states, 0 to 10, although its exit table
            // entry calls nothing.
            case 19:
                switch (index) {
                    case 0: return buffEffects.handleCategory19Index0(unit, transition);
                    case 1: return buffEffects.handleCategory19Index1(unit, transition);
                    case 2: return buffEffects.handleCategory19Index2(unit, transition);
                    case 3: return buffEffects.handleCategory19Index3(unit, transition);
                    case 4: return buffEffects.handleCategory19Index4(unit, transition);
                    case 5: return buffEffects.handleCategory19Index5(unit, transition);
                    case 6: return buffEffects.handleCategory19Index6(unit, transition);
                    case 7: return buffEffects.handleCategory19Index7(unit, transition);
                    case 8: return buffEffects.handleCategory19Index8(unit, transition);
                    case 9: return buffEffects.handleCategory19Index9(unit, transition);
                    case 10: return buffEffects.handleCategory19Index10(unit, transition);
                    default: return false;
                }
            case 20:
                switch (index) {
                    case 0: return itemEffects.handleCategory20Index0(unit, transition);
                    case 1: return itemEffects.handleCategory20Index1(unit, transition);
                    case 2: return itemEffects.handleCategory20Index2(unit, transition);
                    case 3: return itemEffects.handleCategory20Index3(unit, transition);
                    case 4: return itemEffects.handleCategory20Index4(unit, transition);
                    case 5: return itemEffects.handleCategory20Index5(unit, transition);
                    case 6: return itemEffects.handleCategory20Index6(unit, transition);
                    case 7: return itemEffects.handleCategory20Index7(unit, transition);
                    case 8: return itemEffects.handleCategory20Index8(unit, transition);
                    case 9: return itemEffects.handleCategory20Index9(unit, transition);
                    case 10: return itemEffects.handleCategory20Index10(unit, transition);
                    default: return false;
                }
            // Group 21 takes messages for fourteen states on buffEffects.
            case 21:
                switch (index) {
                    case 0: return buffEffects.handleCategory21Index0(unit, transition);
                    case 1: return buffEffects.handleCategory21Index1(unit, transition);
                    case 2: return buffEffects.handleCategory21Index2(unit, transition);
                    case 3: return buffEffects.handleCategory21Index3(unit, transition);
                    case 4: return buffEffects.handleCategory21Index4(unit, transition);
                    case 5: return buffEffects.handleCategory21Index5(unit, transition);
                    case 6: return buffEffects.handleCategory21Index6(unit, transition);
                    case 7: return buffEffects.handleCategory21Index7(unit, transition);
                    case 8: return buffEffects.handleCategory21Index8(unit, transition);
                    case 9: return buffEffects.handleCategory21Index9(unit, transition);
                    case 10: return buffEffects.handleCategory21Index10(unit, transition);
                    case 11: return buffEffects.handleCategory21Index11(unit, transition);
                    case 12: return buffEffects.handleCategory21Index12(unit, transition);
                    case 13: return buffEffects.handleCategory21Index13(unit, transition);
                    default: return false;
                }
            case 22:
                switch (index) {
                    case 0: return mountEffects.handleCategory22Index0(unit, transition);
                    case 1: return mountEffects.handleCategory22Index1(unit, transition);
                    case 2: return mountEffects.handleCategory22Index2(unit, transition);
                    case 3: return mountEffects.handleCategory22Index3(unit, transition);
                    default: return false;
                }
            // Group 23 takes messages for fifteen states, 0 to 14.
            case 23:
                switch (index) {
                    case 0: return buffEffects.handleCategory23Index0(unit, transition);
                    case 1: return buffEffects.handleCategory23Index1(unit, transition);
                    case 2: return buffEffects.handleCategory23Index2(unit, transition);
                    case 3: return buffEffects.handleCategory23Index3(unit, transition);
                    case 4: return buffEffects.handleCategory23Index4(unit, transition);
                    case 5: return buffEffects.handleCategory23Index5(unit, transition);
                    case 6: return buffEffects.handleCategory23Index6(unit, transition);
                    case 7: return buffEffects.handleCategory23Index7(unit, transition);
                    case 8: return buffEffects.handleCategory23Index8(unit, transition);
                    case 9: return buffEffects.handleCategory23Index9(unit, transition);
                    case 10: return buffEffects.handleCategory23Index10(unit, transition);
                    case 11: return buffEffects.handleCategory23Index11(unit, transition);
                    case 12: return buffEffects.handleCategory23Index12(unit, transition);
                    case 13: return buffEffects.handleCategory23Index13(unit, transition);
                    case 14: return buffEffects.handleCategory23Index14(unit, transition);
                    default: return false;
                }
            // Group 24 takes messages for fifteen states, 0 to 14.
            case 24:
                switch (index) {
                    case 0: return itemEffects.handleCategory24Index0(unit, transition);
                    case 1: return itemEffects.handleCategory24Index1(unit, transition);
                    case 2: return itemEffects.handleCategory24Index2(unit, transition);
                    case 3: return itemEffects.handleCategory24Index3(unit, transition);
                    case 4: return itemEffects.handleCategory24Index4(unit, transition);
                    case 5: return itemEffects.handleCategory24Index5(unit, transition);
                    case 6: return itemEffects.handleCategory24Index6(unit, transition);
                    case 7: return itemEffects.handleCategory24Index7(unit, transition);
                    case 8: return itemEffects.handleCategory24Index8(unit, transition);
                    case 9: return itemEffects.handleCategory24Index9(unit, transition);
                    case 10: return itemEffects.handleCategory24Index10(unit, transition);
                    case 11: return itemEffects.handleCategory24Index11(unit, transition);
                    case 12: return itemEffects.handleCategory24Index12(unit, transition);
                    case 13: return itemEffects.handleCategory24Index13(unit, transition);
                    case 14: return itemEffects.handleCategory24Index14(unit, transition);
                    default: return false;
                }
            // Group 25 takes messages for ten states, 0 to 9.
            case 25:
                switch (index) {
                    case 0: return itemEffects.handleCategory25Index0(unit, transition);
                    case 1: return itemEffects.handleCategory25Index1(unit, transition);
                    case 2: return itemEffects.handleCategory25Index2(unit, transition);
                    case 3: return itemEffects.handleCategory25Index3(unit, transition);
                    case 4: return itemEffects.handleCategory25Index4(unit, transition);
                    case 5: return itemEffects.handleCategory25Index5(unit, transition);
                    case 6: return itemEffects.handleCategory25Index6(unit, transition);
                    case 7: return itemEffects.handleCategory25Index7(unit, transition);
                    case 8: return itemEffects.handleCategory25Index8(unit, transition);
                    case 9: return itemEffects.handleCategory25Index9(unit, transition);
                    default: return false;
                }
            case 26:
                switch (index) {
                    case 0: return itemEffects.handleCategory26Index0(unit, transition);
                    case 1: return itemEffects.handleCategory26Index1(unit, transition);
                    case 2: return itemEffects.handleCategory26Index2(unit, transition);
                    case 3: return itemEffects.handleCategory26Index3(unit, transition);
                    case 4: return itemEffects.handleCategory26Index4(unit, transition);
                    case 5: return itemEffects.handleCategory26Index5(unit, transition);
                    case 6: return itemEffects.handleCategory26Index6(unit, transition);
                    default: return false;
                }
            case 27:
                switch (index) {
                    case 0: return spellEffects.handleCategory27Index0(unit, transition);
                    default: return false;
                }
            case 28:
                switch (index) {
                    case 0: return itemEffects.handleCategory28Index0(unit, transition);
                    case 1: return itemEffects.handleCategory28Index1(unit, transition);
                    case 2: return itemEffects.handleCategory28Index2(unit, transition);
                    case 3: return itemEffects.handleCategory28Index3(unit, transition);
                    case 4: return itemEffects.handleCategory28Index4(unit, transition);
                    case 5: return itemEffects.handleCategory28Index5(unit, transition);
                    case 6: return itemEffects.handleCategory28Index6(unit, transition);
                    case 7: return itemEffects.handleCategory28Index7(unit, transition);
                    default: return false;
                }
            // Group 29 takes messages for eight states on mountEffects.
            case 29:
                switch (index) {
                    case 0: return mountEffects.handleCategory29Index0(unit, transition);
                    case 1: return mountEffects.handleCategory29Index1(unit, transition);
                    case 2: return mountEffects.handleCategory29Index2(unit, transition);
                    case 3: return mountEffects.handleCategory29Index3(unit, transition);
                    case 4: return mountEffects.handleCategory29Index4(unit, transition);
                    case 5: return mountEffects.handleCategory29Index5(unit, transition);
                    case 6: return mountEffects.handleCategory29Index6(unit, transition);
                    case 7: return mountEffects.handleCategory29Index7(unit, transition);
                    default: return false;
                }
            case 30:
                switch (index) {
                    case 0: return itemEffects.handleCategory30Index0(unit, transition);
                    case 1: return itemEffects.handleCategory30Index1(unit, transition);
                    case 2: return itemEffects.handleCategory30Index2(unit, transition);
                    case 3: return itemEffects.handleCategory30Index3(unit, transition);
                    default: return false;
                }
            case 31:
                switch (index) {
                    case 0: return itemEffects.handleCategory31Index0(unit, transition);
                    case 1: return itemEffects.handleCategory31Index1(unit, transition);
                    case 2: return itemEffects.handleCategory31Index2(unit, transition);
                    case 3: return itemEffects.handleCategory31Index3(unit, transition);
                    default: return false;
                }
            case 32:
                switch (index) {
                    case 0: return itemEffects.handleCategory32Index0(unit, transition);
                    case 1: return itemEffects.handleCategory32Index1(unit, transition);
                    case 2: return itemEffects.handleCategory32Index2(unit, transition);
                    default: return false;
                }
            case 33:
                switch (index) {
                    case 0: return itemEffects.handleCategory33Index0(unit, transition);
                    case 1: return itemEffects.handleCategory33Index1(unit, transition);
                    case 2: return itemEffects.handleCategory33Index2(unit, transition);
                    case 3: return itemEffects.handleCategory33Index3(unit, transition);
                    default: return false;
                }
            case 34:
                switch (index) {
                    case 0: return spellEffects.handleCategory34Index0(unit, transition);
                    case 1: return spellEffects.handleCategory34Index1(unit, transition);
                    case 2: return spellEffects.handleCategory34Index2(unit, transition);
                    case 3: return spellEffects.handleCategory34Index3(unit, transition);
                    default: return false;
                }
            case 35:
                switch (index) {
                    case 0: return itemEffects.handleCategory35Index0(unit, transition);
                    case 1: return itemEffects.handleCategory35Index1(unit, transition);
                    case 2: return itemEffects.handleCategory35Index2(unit, transition);
                    case 3: return itemEffects.handleCategory35Index3(unit, transition);
                    case 4: return itemEffects.handleCategory35Index4(unit, transition);
                    case 5: return itemEffects.handleCategory35Index5(unit, transition);
                    case 6: return itemEffects.handleCategory35Index6(unit, transition);
                    default: return false;
                }
            // Group 36 takes messages for eleven states on buffEffects.
            case 36:
                switch (index) {
                    case 0: return buffEffects.handleCategory36Index0(unit, transition);
                    case 1: return buffEffects.handleCategory36Index1(unit, transition);
                    case 2: return buffEffects.handleCategory36Index2(unit, transition);
                    case 3: return buffEffects.handleCategory36Index3(unit, transition);
                    case 4: return buffEffects.handleCategory36Index4(unit, transition);
                    case 5: return buffEffects.handleCategory36Index5(unit, transition);
                    case 6: return buffEffects.handleCategory36Index6(unit, transition);
                    case 7: return buffEffects.handleCategory36Index7(unit, transition);
                    case 8: return buffEffects.handleCategory36Index8(unit, transition);
                    case 9: return buffEffects.handleCategory36Index9(unit, transition);
                    case 10: return buffEffects.handleCategory36Index10(unit, transition);
                    default: return false;
                }
            case 37:
                switch (index) {
                    case 0: return spellEffects.handleCategory37Index0(unit, transition);
                    default: return false;
                }
            case 38:
                switch (index) {
                    case 0: return spellEffects.handleCategory38Index0(unit, transition);
                    case 1: return spellEffects.handleCategory38Index1(unit, transition);
                    default: return false;
                }
            // Group 39 takes messages for eleven states, 0 to 10.
            case 39:
                switch (index) {
                    case 0: return itemEffects.handleCategory39Index0(unit, transition);
                    case 1: return itemEffects.handleCategory39Index1(unit, transition);
                    case 2: return itemEffects.handleCategory39Index2(unit, transition);
                    case 3: return itemEffects.handleCategory39Index3(unit, transition);
                    case 4: return itemEffects.handleCategory39Index4(unit, transition);
                    case 5: return itemEffects.handleCategory39Index5(unit, transition);
                    case 6: return itemEffects.handleCategory39Index6(unit, transition);
                    case 7: return itemEffects.handleCategory39Index7(unit, transition);
                    case 8: return itemEffects.handleCategory39Index8(unit, transition);
                    case 9: return itemEffects.handleCategory39Index9(unit, transition);
                    case 10: return itemEffects.handleCategory39Index10(unit, transition);
                    default: return false;
                }
            case 40:
                switch (index) {
                    case 0: return spellEffects.handleCategory40Index0(unit, transition);
                    default: return false;
                }
            case 41:
                switch (index) {
                    case 0: return spellEffects.handleCategory41Index0(unit, transition);
                    default: return false;
                }
            case 42:
                switch (index) {
                    case 0: return spellEffects.handleCategory42Index0(unit, transition);
                    case 1: return spellEffects.handleCategory42Index1(unit, transition);
                    default: return false;
                }
            case 43:
                switch (index) {
                    case 0: return itemEffects.handleCategory43Index0(unit, transition);
                    case 1: return itemEffects.handleCategory43Index1(unit, transition);
                    case 2: return itemEffects.handleCategory43Index2(unit, transition);
                    case 3: return itemEffects.handleCategory43Index3(unit, transition);
                    case 4: return itemEffects.handleCategory43Index4(unit, transition);
                    default: return false;
                }
            // Group 44 takes messages for nine states, 0 to 8, the last numbered group in this
            // table.
            case 44:
                switch (index) {
                    case 0: return itemEffects.handleCategory44Index0(unit, transition);
                    case 1: return itemEffects.handleCategory44Index1(unit, transition);
                    case 2: return itemEffects.handleCategory44Index2(unit, transition);
                    case 3: return itemEffects.handleCategory44Index3(unit, transition);
                    case 4: return itemEffects.handleCategory44Index4(unit, transition);
                    case 5: return itemEffects.handleCategory44Index5(unit, transition);
                    case 6: return itemEffects.handleCategory44Index6(unit, transition);
                    case 7: return itemEffects.handleCategory44Index7(unit, transition);
                    case 8: return itemEffects.handleCategory44Index8(unit, transition);
                    default: return false;
                }
            // The actorBehavior2 message handlers match the other tables by position. For example,
            // 45/0 is handled by handleFallMessage.
            case 45:
                switch (index) {
                    case 0: return this.actorBehavior2.handleFallMessage(unit, transition);
                    case 1: return this.actorBehavior2.handleHitMessage(unit, transition);
                    case 2: return this.actorBehavior2.handleRunMessage(unit, transition);
                    default: return false;
                }
            // Group 46 handles messages at 1 and 3 through handleStunMessage and
            // handleAlertMessage, whose names do not match their enter hooks at those positions.
            case 46:
                switch (index) {
                    case 0: return this.actorBehavior2.handleJumpMessage(unit, transition);
                    case 1: return this.actorBehavior2.handleStunMessage(unit, transition);
                    case 2: return this.actorBehavior2.handleSwimMessage(unit, transition);
                    case 3: return this.actorBehavior2.handleAlertMessage(unit, transition);
                    default: return false;
                }
            case 47:
                switch (index) {
                    case 0: return this.actorBehavior2.handleSlideMessage(unit, transition);
                    case 1: return this.actorBehavior2.handleSlideBackMessage(unit, transition);
                    default: return false;
                }
            // Group 48's message handlers at 0 and 1 are handlePullMessage and handlePushMessage,
            // bound by position to enterHurt and enterShoot.
            case 48:
                switch (index) {
                    case 0: return this.actorBehavior2.handlePullMessage(unit, transition);
                    case 1: return this.actorBehavior2.handlePushMessage(unit, transition);
                    case 2: return this.actorBehavior2.handleReviveMessage(unit, transition);
                    case 3: return this.actorBehavior2.handleDeathMessage(unit, transition);
                    default: return false;
                }
            // Group 49 routes state 0 to handlePushStepMessage and state 1 to
            // handlePullStepMessage, separate from group 48's handlers.
            case 49:
                switch (index) {
                    case 0: return this.actorBehavior2.handlePushStepMessage(unit, transition);
                    case 1: return this.actorBehavior2.handlePullStepMessage(unit, transition);
                    case 2: return this.actorBehavior2.handleCollectMessage(unit, transition);
                    default: return false;
                }
            case 50:
                switch (index) {
                    case 0: return this.actorBehavior2.handleBounceMessage(unit, transition);
                    default: return false;
                }
            case 51:
                switch (index) {
                    case 0: return this.actorBehavior2.handleLadderMessage(unit, transition);
                    default: return false;
                }
            // Group 52 routes state 0 to handleShieldMessage and state 1 to
            // handleShieldEndMessage.
            case 52:
                switch (index) {
                    case 0: return this.actorBehavior2.handleShieldMessage(unit, transition);
                    case 1: return this.actorBehavior2.handleShieldEndMessage(unit, transition);
                    default: return false;
                }
            // Group 53 takes messages for five states, 0 to 4.
            case 53:
                switch (index) {
                    case 0: return this.actorBehavior2.handleTurretMessage(unit, transition);
                    case 1: return this.actorBehavior2.handleTurretFireMessage(unit, transition);
                    case 2: return this.actorBehavior2.handleTurretJumpMessage(unit, transition);
                    case 3: return this.actorBehavior2.handleTurretFallMessage(unit, transition);
                    case 4: return this.actorBehavior2.handleTurretWaitMessage(unit, transition);
                    default: return false;
                }
            case 54:
                switch (index) {
                    case 0: return this.actorBehavior2.handlePatrolMessage(unit, transition);
                    case 1: return this.actorBehavior2.handleWatchMessage(unit, transition);
                    case 2: return this.actorBehavior2.handleWalkPatrolMessage(unit, transition);
                    case 3: return this.actorBehavior2.handleVanishMessage(unit, transition);
                    default: return false;
                }
            case 55:
                switch (index) {
                    case 0: return this.actorBehavior2.handleIdleLoopMessage(unit, transition);
                    case 1: return this.actorBehavior2.handleIdleReactMessage(unit, transition);
                    default: return false;
                }
            case 56:
                switch (index) {
                    case 0: return this.actorBehavior2.handleRestMessage(unit, transition);
                    case 1: return this.actorBehavior2.handleRestFallMessage(unit, transition);
                    default: return false;
                }
            // Group 57 routes its one state to handleConveyorMessage. It is the highest category
            // that can consume a transition.
            case 57:
                switch (index) {
                    case 0: return this.actorBehavior2.handleConveyorMessage(unit, transition);
                    default: return false;
                }
        }
        // Reached only when the category matches no case, outside 0 to 57, because every inner
        // switch returns from all of its branches. Java requires this return, since the outer
        // switch has no default.
        return false;
    }
}
