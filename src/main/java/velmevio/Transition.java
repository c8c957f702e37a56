package velmevio;

class Transition {
    FrameContext from;
    FrameContext to;
    int code;
    int delay;
    Entity effect;

    /**
     * Starts with null links and zero code and delay.
     */
    Transition() {
    }
}
