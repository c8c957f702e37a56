/*
 * Plain holder of a name, path, short size and byte kind.
 */
package velmevio;

class ResourceInfo
{
    String name;
    String path;
    short size;
    byte kind;
}
