package velmevio;

/**
 * TimingInfo is a BaseRecord holding a delay value.
 */
class TimingInfo extends BaseRecord {
    /**
     * Signed short, so delay ranges from -32768 to 32767, starting at 0.
     */
    short delay;
}
