package velmevio;

class ItemSlot {
	/**
	 * count is kept apart from slots; nothing here keeps them in agreement.
	 */
	LevelData [] animations;
	
	short animationCount;
}
