package velmevio;

// Per-frame driver: tracks frame timing and key input, and forwards them to BattleScreen
// for the active slot (valid slots are 0..7).
public class CacheSlot {

    private GameCanvas game;
    private Renderer painter;
    private BattleScreen battleScreen;

    public CacheSlot() {
        game = GameCanvas.instance;
    }

    public void bindEngine() {
        painter = game.painter;
        battleScreen = game.battleScreen;
    }

    /**
     * Seeds the random state from the clock and sets both timestamps to now, so the first tick's
     * frameDelta only covers time since start. Slot is forced to -1 first, so setSlot(7) counts as
     * a change and only dispatchEnter(7) fires.
     */
    public void start() {
        painter.getVersion();
        game.resetRandomState();
        game.seedRandom(game.currentTimeMillis());
        lastTime = prevTime = game.currentTimeMillis();
        frameDelta = 0;
        slot = -1;
        setSlot(7);
    }

    /**
     * Out-of-range slots (below 0 or above 7) are ignored here and in resume, dispatchKeys and
     * tick.
     */
    public void pause() {
        if (slot <= -1) return;
        if (slot >= 8) return;
        active = false;
        battleScreen.dispatchPause(slot);
    }

    public void resume() {
        if (slot <= -1) return;
        if (slot >= 8) return;
        active = true;
        // Turns a press still queued into a release, so the next dispatchKeys sends
        // dispatchKeyReleased for it.
        releasedKey = pressedKey.index;
        pressedKey.index = 0;
        repeatKey.index = 0;
        repeating = false;
        flushed = false;
        battleScreen.dispatchResume(slot);
    }

    /**
     * A new press takes priority over a repeat. A release dispatched in the same call
     * overwrites the press result. Returns false when nothing was dispatched.
     */
    public boolean dispatchKeys() {
        boolean result = false;
        if (slot <= -1) return false;
        if (slot >= 8) return false;
        if (pressedKey.index != 0) {
            result = battleScreen.dispatchKeyPressed(slot, pressedKey);
            flushed = true;
            pressedKey.index = 0;
        } else if (repeatKey.index != 0) {
            result = battleScreen.dispatchKeyPressed(slot, repeatKey);
        }
        if (releasedKey != 0) {
            IndexHolder holder = new IndexHolder(releasedKey);
            result = battleScreen.dispatchKeyReleased(slot, holder);
            releasedKey = holder.index;
            releasedKey = 0;
            flushed = false;
            heldKey = 0;
        }
        // Re-arms repeatKey once the held key is older than 300 ms, so later calls
        // dispatch the press again. For example, pressed at 1000 and lastTime 1301 gives 301 > 300.
        if (heldKey != 0 && getLastTime() - pressedAt > 300L) {
            repeatKey.index = heldKey;
            repeating = true;
        }
        return result;
    }

    /**
     * Order per frame: timing update, tick, delta, debug overlay, onFrame, repaint. frameDelta is
     * the millisecond gap between two ticks, cast to int.
     */
    public void tick() {
        if (slot <= -1) return;
        if (slot >= 8) return;
        prevTime = lastTime;
        lastTime = game.currentTimeMillis();
        frameDelta = (int) (lastTime - prevTime);
        battleScreen.dispatchTick(slot);
        battleScreen.dispatchDraw(slot, frameDelta);
        if (mode != 0) {
            switch (mode) {
                default: break;
                case 1: painter.drawText(0, 0, "g_Hero.Wook_animateCharacter\n", 0, 0, 0); break;
                case 2: painter.drawText(0, 0, "ImageCacher_Put_pal\n", 0, 0, 0); break;
                case 3: painter.drawText(0, 0, "ImageCacher_Put\n", 0, 0, 0); break;
                case 4: painter.drawText(0, 0, "ImageCacher_MakeMemory\n", 0, 0, 0); break;
                case 5: painter.drawText(0, 0, "WookSoundCacher_Put\n", 0, 0, 0); break;
            }
        }
        onFrame(frameDelta);
        game.flushFrame();
        frameCount++;
        // frameCount cycles through 0..50.
        if (frameCount > 50) frameCount = 0;
    }

    /**
     * The timestamp comes from the last tick, not the live clock, so the 300 ms age in dispatchKeys
     * is measured in tick time.
     */
    public boolean queueKeyPress(int keyCode) {
        pressedKey.index = keyCode;
        heldKey = keyCode;
        pressedAt = getLastTime();
        return true;
    }

    public void queueKeyRelease(int keyCode) {
        releasedKey = keyCode;
        repeatKey.index = 0;
        repeating = false;
    }

    /**
     * -1 means no slot. Exit and enter fire only when the slot actually changes, but all queued
     * and pending state is always cleared.
     */
    public void setSlot(int s) {
        prevSlot = slot;
        slot = s;
        if (slot != prevSlot) {
            if (prevSlot != -1) battleScreen.dispatchExit(prevSlot);
            if (slot != -1) battleScreen.dispatchEnter(slot);
        }
        pressedKey.index = 0;
        releasedKey = 0;
        repeatKey.index = 0;
        repeating = false;
        flushed = false;
        heldKey = 0;
    }

    /** Per-frame hook receiving the time elapsed since the previous frame. No-op here. */
    public void onFrame(int dt) {}

    // Switch to a new slot; the previous slot is notified through dispatchPause
    // instead of dispatchExit.
    public void switchSlot(int s) {
        prevSlot = slot;
        slot = s;
        if (slot != prevSlot) {
            battleScreen.dispatchPause(prevSlot);
            if (slot != -1) battleScreen.dispatchEnter(slot);
        }
        pressedKey.index = 0;
        releasedKey = 0;
        repeatKey.index = 0;
        heldKey = 0;
    }

    // Swap the current and previous slots; the restored slot is notified through dispatchResume.
    public void swapSlot() {
        int tmp = slot;
        slot = prevSlot;
        prevSlot = tmp;
        game.offscreen.drawString("00", 10, 10, 0);
        if (slot != prevSlot) {
            if (prevSlot != -1) battleScreen.dispatchExit(prevSlot);
            if (slot != -1) battleScreen.dispatchResume(slot);
        }
        pressedKey.index = 0;
        releasedKey = 0;
        repeatKey.index = 0;
        heldKey = 0;
    }

    public final int maxRetries = 10;
    public final int maxQueue = 100;

    public int releasedKey = 0;
    public IndexHolder repeatKey = new IndexHolder(0);
    public boolean repeating = false;

    public boolean flushed = false;

    int spareA;
    int spareB;
    Timer stats = new Timer();

    public long lastTime;
    public long prevTime;
    public int frameDelta;

    public IndexHolder pressedKey = new IndexHolder(0);
    public int heldKey = 0;
    public long pressedAt;

    public int slot = -1;
    public int prevSlot = -1;
    public boolean active = true;
    public int minFrameTime = 40;
    public boolean paused = false;
    public int mode = 0;
    int frameCount = 0;
    public int flags = 0;
    public int counter = 0;
    public int errors = 0;
    int hits = 0;

    public long getLastTime() {
        return lastTime;
    }

}
