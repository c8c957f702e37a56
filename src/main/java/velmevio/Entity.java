/*
 * Declares an empty base type, with no fields or methods, that Monster extends.
 */
package velmevio;

class Entity
{
}
