/*
 * Groups five parallel per-voice slots, where rates, gains, offsets, lengths, voices and tables
 * all share each index from 0 to 4.
 */
package velmevio;

/**
 * VoiceState holds five-slot value arrays with their ItemRecord and Coefficients entries.
 */
class VoiceState {
    int[] rates = new int[5];
    int[] gains = new int[5];
    int[] offsets = new int[5];
    int[] lengths = new int[5];
    int index;
    short mode;
    byte kind;
    ItemRecord hudSprite = new ItemRecord();
    ItemRecord skillIconSprite = new ItemRecord();
    ItemRecord[] voices = new ItemRecord[5];
    Coefficients markerCursor = new Coefficients();
    Coefficients second = new Coefficients();
    Coefficients[] tables = new Coefficients[5];
    Coefficients extra = new Coefficients();

    /**
     * Fills voices and tables so that none of their five entries is null after construction.
     */
    VoiceState() {
        for (int i = 0; i < 5; i++) {
            voices[i] = new ItemRecord();
        }
        for (int i = 0; i < 5; i++) {
            tables[i] = new Coefficients();
        }
    }
}
