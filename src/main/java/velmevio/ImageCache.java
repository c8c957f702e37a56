/*
 * Caches PNG frames from /r/img2 under keys 0 to 323. slots.table maps each key to a slot index,
 * with -1 meaning not loaded, and each slot records its key in return. For that reason getImage,
 * loadImage and releaseSlot must update both sides together. bindHelpers must run before any load
 * or release, because those calls reach painter, resourceLoader and cache through the fields it
 * sets.
 */
package velmevio;

import java.io.InputStream;

public class ImageCache {
  public final int capacity = -1;
  public SlotPool slots = new SlotPool();
  private GameCanvas game = GameCanvas.instance;
  private Renderer painter;
  private ResourceLoader resourceLoader;
  private CacheSlot cache;

  public ImageCache() {}

  public void bindHelpers() {
    painter = game.painter;
    resourceLoader = game.resourceLoader;
    cache = game.cache;
  }

  /**
   * Resets the pool, sets the slot count to 512 and marks all 324 keys as not loaded, without
   * releasing any images first.
   */
  public void clear(int i)
  {
    slots.reset();
    slots.count = 512;
    for(int j = 0; j < 324; j++)
      slots.table[j] = -1;
  }

  public int findFreeSlot()
  {
    // Linear scan. When every slot is busy, it falls back to slot 0, which getImage then evicts.
    for(int i = 0; i < slots.count; i++)
      if(!slots.slots[i].inUse)
        return i;
    return 0;
  }

  public void releaseByKey(int key)
  {
    if(slots.table[key] > -1)
      releaseSlot(slots.table[key]);
  }

  public void releaseSlot(int slot)
  {
    // Clears both directions of the key-to-slot link so that table and slot stay consistent. A
    // slot that is not in use is left untouched.
    if(slots.slots[slot].inUse)
    {
      painter.releaseImage(slots.slots[slot].image);
      slots.table[slots.slots[slot].key] = -1;
      slots.slots[slot].key = -1;
      slots.slots[slot].inUse = false;
      slots.slots[slot].timestamp = 0L;
      slots.slots[slot].payload = null;
    }
  }

  public boolean releaseAll()
  {
    for(int i = 0; i < slots.count; i++){
      releaseSlot(i);
    }
    return true;
  }

  /**
   * getImage releases the slot before calling this. Key 17 reads /r/img2/17.png. A missing resource
   * or a read error returns null and leaves the slot unused.
   */
  public CachedFrame loadImage(int key, int slot, byte data[])
  {
    int k = 2;

    String s = (new StringBuffer()).append("/r/img").append(k).append("/").append(key).append(".png").toString();
    try
    {
      InputStream inputstream = ImageCache.class.getResourceAsStream(s);
      if(inputstream == null)
        return null;
      // Only 24 bytes are read into the buffer from getBuffer(24) before the stream closes. The
      // image itself is produced by painter below.
      inputstream.read(resourceLoader.getBuffer(24), 0, 24);
      inputstream.close();
    }
    catch(Exception exception)
    {
      return null;
    }
    // When data is given, the slot also keeps that array as its payload. Without data, painter
    // reloads the image, and payload keeps whatever releaseSlot left there.
    if(data != null)
    {
      if(!painter.loadImageWithData(k, key, slots.slots[slot].image, data))
        return null;
      // The key is linked to the slot only after painter succeeds, so a failed load leaves
      // table[key] at -1.
      slots.table[key] = (short)slot;
      slots.slots[slot].key = (short)key;
      slots.slots[slot].timestamp = cache.getLastTime();
      slots.slots[slot].inUse = true;
      slots.slots[slot].payload = data;
      return slots.slots[slot].image;
    }
    if(!painter.reloadImage(k, key, slots.slots[slot].image))
      return null;
    slots.table[key] = (short)slot;
    slots.slots[slot].key = (short)key;
    slots.slots[slot].timestamp = cache.getLastTime();
    slots.slots[slot].inUse = true;
    return slots.slots[slot].image;
  }

  public void setTimestamp(int slot, long time)
  {
    slots.slots[slot].timestamp = time;
  }

  public CachedFrame getImage(int key, boolean flag)
  {
    // Keys must lie below 324, the size of the table. Larger keys return null.
    if(key >= 324)
      return null;
    if(slots.table[key] == -1)
    {
      // On a miss, the first free slot (or slot 0) is emptied and loaded. A true flag then drops
      // painter.pixelBuffer.
      int slot = findFreeSlot();
      releaseSlot(slot);
      CachedFrame image = loadImage(key, slot, null);
      if(flag)
        painter.pixelBuffer = null;
      return image;
    } else
    {
      // A hit refreshes the slot's timestamp from cache.getLastTime() before the cached image is
      // returned.
      setTimestamp(slots.table[key], cache.getLastTime());
      return slots.slots[slots.table[key]].image;
    }
  }
}
