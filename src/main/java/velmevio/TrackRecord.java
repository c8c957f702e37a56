package velmevio;

/**
 * TrackRecord derives from BaseRecord with no additions.
 */
class TrackRecord extends BaseRecord {
}
