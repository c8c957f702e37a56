/*
 * Tracks 50 achievements and shows a banner when one unlocks. checkAchievement updates the per-id
 * unlocked flags and the counts, hearts and bonuses tallies in counters, and it calls startUnlock
 * when an id unlocks. startUnlock sets pending, which drawUnlockMessage reads to draw the banner
 * from records[pendingId]. tickTimer hides the banner again after 31 calls. loadRecords must run
 * before any banner is drawn, and bindServices must run before checkAchievement or any drawing.
 */
package velmevio;

public class AchievementTracker {

	/**
	 * Holds the per-id unlocked flags and the counts, hearts and bonuses tallies that
	 * checkAchievement advances.
	 */
	public FlagStore counters;

	/**
	 * Indexed by achievement id, and null until loadRecords runs.
	 */
	StringPairA[] records;

	/**
	 * Counts the ticks since the current banner began. It only advances while pending is true.
	 */
	byte timer;

	/**
	 * True while the unlock banner is shown. startUnlock sets it and tickTimer clears it.
	 */
	boolean pending;

	/**
	 * The achievement id whose record key the banner shows.
	 */
	byte pendingId;

	private GameCanvas game;

	private Renderer painter;

	private TextDrawer textDrawer;

	private BattleScreen battleScreen;

	private ResourceLoader resourceLoader;

	/**
	 * GameCanvas.instance must already be set when this runs. The other services are fetched later
	 * by bindServices, which must run before checkAchievement or any drawing, because both
	 * dereference them.
	 */
	public AchievementTracker() {
		counters = new FlagStore();
		game = GameCanvas.instance;
	}

	public void bindServices() {
		painter = game.painter;
		textDrawer = game.textDrawer;
		battleScreen = game.battleScreen;
		resourceLoader = game.resourceLoader;
	}

	/**
	 * Returns false in every case. A banner started with timer 0 is cleared on the 31st call, when
	 * timer reaches 31 and exceeds 30.
	 */
	public boolean tickTimer() {
		if (pending) {
			timer++;
			if (timer > 30) {
				timer = 0;
				pending = false;
			}
		}
		return false;
	}

	/**
	 * Draws a full-width tinted band 19 pixels high at y 40, with the title centred at half the
	 * screen width at y 43. It draws nothing unless pending is true.
	 */
	public void drawUnlockMessage() {
		if (pending) {
			int x = painter.getScreenWidth() >> 1;

			// records must be loaded first, since the title uses records[pendingId].key.
			String title = new StringBuffer("[")
					.append(records[pendingId].key).append("] 达成")
					.toString();
			painter.drawTintedRegion(
					0,
					40,
					painter.getScreenWidth(),
					19,
					painter.packRgb565Direct(100, 100, 100),
					16,
					268435472);
			textDrawer.drawAlignedText(x, 43, title,
					painter.packRgb565Direct(255, 255, 255), 0, 16, 1, false);
		}
	}

	/**
	 * A new unlock replaces any banner still showing and restarts its 31-tick span.
	 */
	public void startUnlock(byte id) {
		pending = true;
		timer = 0;
		pendingId = id;
	}

	/**
	 * Because of the early return, an id's counters stop moving once it is unlocked, and
	 * startUnlock fires only on the call that sets the flag.
	 */
	public void checkAchievement(int id, int value) {
		if (counters.unlocked[id])
			return;

		// On stage 38 nothing is counted or unlocked.
		if (textDrawer.options.stage == 38)
			return;
		switch (id) {

			case 0:
				counters.unlocked[id] = true;
				break;

			case 1:
				counters.unlocked[id] = true;
				break;

			// Threshold ids compare value directly and keep no state. For example, value 10
			// unlocks id 2, while value 9 does nothing and a later call can still succeed.
			case 2:
				if (value >= 10)
					counters.unlocked[id] = true;
				break;

			case 3:
				// Counter ids add one per call and unlock at their threshold, whatever value is.
				counters.counts[id]++;
				if (counters.counts[id] >= 10) {
					counters.unlocked[id] = true;
				}
				break;

			case 4:
				if (value >= 30)
					counters.unlocked[id] = true;
				break;

			case 5:
				if (value >= 30)
					counters.unlocked[id] = true;
				break;

			case 6:
				if (value >= 30)
					counters.unlocked[id] = true;
				break;

			case 7:
				// value 31, 32 and 33 feed three separate tallies. Unlocking needs 30, 30 and 10
				// of them.
				switch (value) {

					case 31:
						counters.hearts[0]++;
						break;

					case 32:
						counters.hearts[1]++;
						break;

					case 33:
						counters.hearts[2]++;
						break;
				}
				// Values other than 31 to 33 change no tally, but the three-way check still runs
				// on every call.
				if (counters.hearts[0] >= 30 && counters.hearts[1] >= 30
						&& counters.hearts[2] >= 10)
					counters.unlocked[id] = true;
				break;

			// Counter thresholds differ by id: 10 for ids 3, 11 and 14; 100 for id 8; 12 for ids
			// 35 to 37 and 47; 5 for id 38; 15 for id 46; 20 for id 42; and 50 for id 40.
			case 8:
				counters.counts[id]++;
				if (counters.counts[id] >= 100) {
					counters.unlocked[id] = true;
				}
				break;

			case 9:
				counters.unlocked[id] = true;
				break;

			case 10:
				counters.unlocked[id] = true;
				break;

			case 11:
				counters.counts[id]++;
				if (counters.counts[id] >= 10) {
					counters.unlocked[id] = true;
				}
				break;

			case 12:
				counters.unlocked[id] = true;
				break;

			case 13:
				counters.unlocked[id] = true;
				break;

			case 14:
				counters.counts[id]++;
				if (counters.counts[id] >= 10) {
					counters.unlocked[id] = true;
				}
				break;

			case 15:
				counters.unlocked[id] = true;
				break;

			case 16:
				counters.unlocked[id] = true;
				break;

			case 17:
				counters.unlocked[id] = true;
				break;

			case 18:
				counters.unlocked[id] = true;
				break;

			case 19:
				counters.unlocked[id] = true;
				break;

			case 20:
				counters.unlocked[id] = true;
				break;

			case 21:
				counters.unlocked[id] = true;
				break;

			case 22:
				counters.unlocked[id] = true;
				break;

			case 23:
				counters.unlocked[id] = true;
				break;

			case 24:
				counters.unlocked[id] = true;
				break;

			// value indexes bonuses directly, so it must be a valid index. Marking the same index
			// twice changes nothing, and the unlock needs entries 0 to 4 all marked.
			case 25:
				counters.bonuses[value] = 1;
				if (counters.bonuses[0] != 0 && counters.bonuses[1] != 0
						&& counters.bonuses[2] != 0 && counters.bonuses[3] != 0
						&& counters.bonuses[4] != 0)
					counters.unlocked[id] = true;
				break;

			// These four ids unlock only while battleScreen.flag is false. value is ignored.
			case 26:
			case 27:
			case 28:
			case 45:
				if (!battleScreen.flag)
					counters.unlocked[id] = true;
				break;

			case 29:
				// For ids 29 to 31, a lower value unlocks: under 180, 180 and 210.
				if (value < 180)
					counters.unlocked[id] = true;
				break;

			case 30:
				if (value < 180)
					counters.unlocked[id] = true;
				break;

			case 31:
				if (value < 210)
					counters.unlocked[id] = true;
				break;

			case 32:
				if (value >= 80)
					counters.unlocked[id] = true;
				break;

			case 33:
				if (value >= 20)
					counters.unlocked[id] = true;
				break;

			case 34:
				if (value >= 50)
					counters.unlocked[id] = true;
				break;

			case 35:
				counters.counts[id]++;
				if (counters.counts[id] >= 12) {
					counters.unlocked[id] = true;
				}
				break;

			case 36:
				counters.counts[id]++;
				if (counters.counts[id] >= 12) {
					counters.unlocked[id] = true;
				}
				break;

			case 37:
				counters.counts[id]++;
				if (counters.counts[id] >= 12) {
					counters.unlocked[id] = true;
				}
				break;

			case 38:
				counters.counts[id]++;
				if (counters.counts[id] >= 5) {
					counters.unlocked[id] = true;
				}
				break;

			// value must reach 180000000, so for example 179999999 does not unlock.
			case 39:
				if (value >= 180000000)
					counters.unlocked[id] = true;
				break;

			case 40:
				counters.counts[id]++;
				if (counters.counts[id] >= 50) {
					counters.unlocked[id] = true;
				}
				break;

			case 41:
				counters.unlocked[id] = true;
				break;

			case 42:
				counters.counts[id]++;
				if (counters.counts[id] >= 20) {
					counters.unlocked[id] = true;
				}
				break;

			case 43:
				counters.unlocked[id] = true;
				break;

			case 44:
				counters.unlocked[id] = true;
				break;

			case 46:
				counters.counts[id]++;
				if (counters.counts[id] >= 15) {
					counters.unlocked[id] = true;
				}
				break;

			case 47:
				counters.counts[id]++;
				if (counters.counts[id] >= 12) {
					counters.unlocked[id] = true;
				}
				break;

			case 48:
				counters.unlocked[id] = true;
				break;

			case 49:
				counters.unlocked[id] = true;
				break;
		}
		// The id is narrowed to a byte for pendingId, and ids 0 to 49 fit.
		if (counters.unlocked[id])
			startUnlock((byte) id);
	}

	public void resetAchievements() {
		counters.reset();
	}

	/**
	 * Entry 5 is read as a 2-byte header followed by 50 records. Each record is a 30-byte key, a
	 * 1-byte length and that many bytes of value, so a value of length 12 makes a 43-byte record
	 * and the offsets accumulate.
	 */
	public void loadRecords() {
		byte[] data = resourceLoader.loadDatEntry(5);
		int offset = 2;
		records = new StringPairA[50];
		for (int i = 0; i < 50; i++) {
			records[i] = new StringPairA();
			records[i].key = ResourceLoader.readString(data, offset, 30);
			offset += 30;
			int len = ResourceLoader.readUnsigned(data, offset, 1);
			offset += 1;
			records[i].value = ResourceLoader.readString(data, offset, len);
			offset += len;
		}
		data = null;
	}

	/**
	 * Drops only the values and keeps the keys the banner needs. records must already be loaded.
	 */
	public void clearRecords() {
		for (int i = 0; i < 50; i++) {
			records[i].value = null;
		}
	}
}
