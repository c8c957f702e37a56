package velmevio;

/**
 * PatrolState is a BaseRecord holding the y of the last turn and the count of turns made there.
 */
class PatrolState extends BaseRecord {
    int lastY;
    int turns;
}
