package velmevio;

class ItemSlot {
	/**
	 * animationCount is kept apart from animations; nothing here keeps them in agreement.
	 */
	LevelData [] animations;
	
	short animationCount;
}
