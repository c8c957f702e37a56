/*
 * Adds plain per-monster fields to the empty Entity base, with no methods or initializers.
 */
package velmevio;

class Monster extends Entity
{
    short kind;
    int damage;
    int knockSpeed;
    int knockHeight;
    int knockStep;
}
