package velmevio;

class Transition {
    FrameContext from;
    FrameContext to;
    int duration;
    int delay;
    Entity effect;

    /**
     * Starts with null links and zero duration and delay.
     */
    Transition() {
    }
}
