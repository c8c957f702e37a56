/*
 * An empty abstract class that declares no fields or methods.
 */
package velmevio;

abstract class Base {}
