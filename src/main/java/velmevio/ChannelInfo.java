package velmevio;

/**
 * ChannelInfo is a BaseRecord holding a sample rate and a channel count.
 */
class ChannelInfo extends BaseRecord {
    int sampleRate;
    /**
     * Signed byte, so channelCount ranges from -128 to 127, starting at 0.
     */
    byte channelCount;
}
