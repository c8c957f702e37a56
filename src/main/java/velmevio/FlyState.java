package velmevio;

/**
 * FlyState is a BaseRecord holding a pickup's fly-in step divisor and its item id.
 */
class FlyState extends BaseRecord {
    byte step;
    byte itemId;
}
