package velmevio;

/**
 * reset clears count, all 512 in-use flags and all 324 table entries without reallocating.
 */
class SlotPool {

	SegmentInfo[] slots;

	short[] table;

	int count;

	public SlotPool() {
		slots = new SegmentInfo[512];
		table = new short[324];
		for (int i = 0; i < 512; i++) {
			slots[i] = new SegmentInfo();
			slots[i].inUse = false;
		}
	}

	void reset() {
		count = 0;
		for (int i = 0; i < 512; i++) {
			slots[i].inUse = false;
		}
		for (int i = 0; i < 324; i++)
			table[i] = 0;
	}
}
