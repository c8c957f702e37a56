package velmevio;

/**
 * ConveyorState is a BaseRecord holding a tick counter and whether the player rides on it.
 */
class ConveyorState extends BaseRecord {
    int ticks;
    boolean carrying;
}
