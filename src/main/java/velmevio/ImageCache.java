package velmevio;

public class ImageCache {
  public final int capacity = -1;
  public SlotPool slots = new SlotPool();
  private GameCanvas game = GameCanvas.instance;
  private Renderer renderer;
  private ResourceLoader bits;
  private CacheSlot timer;

  public ImageCache() {}

  public void bindHelpers() {
    renderer = game.painter;
    bits = game.resourceLoader;
    timer = game.cache;
  }

  /**
   * Marks all 324 image keys as not loaded (-1) after resetting the pool to 512 slots.
   */
  public void clear(int i)
  {
    slots.reset();
    slots.count = 512;
    for(int j = 0; j < 324; j++)
      slots.table[j] = -1;
  }

  /**
   * Returns the first unused slot, or 0 when every slot is used, so a full pool evicts slot 0.
   */
  public int findFreeSlot()
  {
    for(int i = 0; i < slots.count; i++)
      if(!slots.slots[i].complete)
        return i;
    return 0;
  }

  public void releaseByKey(int i)
  {
    if(slots.table[i] > -1)
      releaseSlot(slots.table[i]);
  }

  /**
   * An unused slot is left alone. A used one frees its image and clears both the key table entry
   * and its own key.
   */
  public void releaseSlot(int i)
  {
    if(slots.slots[i].complete)
    {
      renderer.releaseImage(slots.slots[i].header);
      slots.table[slots.slots[i].length] = -1;
      slots.slots[i].length = -1;
      slots.slots[i].complete = false;
      slots.slots[i].timestamp = 0L;
      slots.slots[i].payload = null;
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
   * getImage releases slot j before calling this. Key 17 reads /r/img2/17.png. A missing resource
   * or a read error returns null and leaves the slot unused.
   */
  public CachedFrame loadImage(int i, int j, byte data[])
  {
    int k = 2;

    String s = (new StringBuffer()).append("/r/img").append(k).append("/").append(i).append(".png").toString();
    try
    {
      java.io.InputStream inputstream = ImageCache.class.getResourceAsStream(s);
      if(inputstream == null)
        return null;
      inputstream.read(bits.getBuffer(24), 0, 24);
      inputstream.close();
    }
    catch(java.lang.Exception exception)
    {
      return null;
    }
    // With data, the image is built from it and the slot keeps the array. Without data, it is
    // reloaded from the resource.
    if(data != null)
    {
      if(!renderer.loadImageWithData(k, i, slots.slots[j].header, data))
        return null;
      slots.table[i] = (short)j;
      slots.slots[j].length = (short)i;
      slots.slots[j].timestamp = timer.getLastTime();
      slots.slots[j].complete = true;
      slots.slots[j].payload = data;
      return slots.slots[j].header;
    }
    if(!renderer.reloadImage(k, i, slots.slots[j].header))
      return null;
    slots.table[i] = (short)j;
    slots.slots[j].length = (short)i;
    slots.slots[j].timestamp = timer.getLastTime();
    slots.slots[j].complete = true;
    return slots.slots[j].header;
  }

  public void setTimestamp(int i, long l)
  {
    slots.slots[i].timestamp = l;
  }

  public CachedFrame getImage(int i, boolean flag)
  {
    // Keys of 324 and above have no table entry and give null.
    if(i >= 324)
      return null;
    if(slots.table[i] == -1)
    {
      // On a miss, the first free slot (or slot 0) is emptied and loaded. A true flag then drops
      // renderer.pixelBuffer.
      int j = findFreeSlot();
      releaseSlot(j);
      CachedFrame m = loadImage(i, j, (byte[])null);
      if(flag)
        renderer.pixelBuffer = null;
      return m;
    } else
    {
      // A hit only refreshes the slot's last-used time.
      setTimestamp(slots.table[i], timer.getLastTime());
      return slots.slots[slots.table[i]].header;
    }
  }
}
