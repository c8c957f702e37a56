package velmevio;

/**
 * Holds combat fields only; the Entity base declares no members.
 */
class Monster extends Entity
{
    short kind;
    int hp;
    int maxHp;
    int speed;
    int cooldown;
}
