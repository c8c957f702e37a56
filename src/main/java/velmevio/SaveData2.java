package velmevio;

class SaveData2 extends BaseRecord {
  FrameContext target;
  short originX;
  short originY;
  boolean visible;
  boolean paused;
  byte levelA;
  byte levelB;
  byte levelC;
  byte levelD;
  short timerA;
  short timerB;
  short timerC;
  boolean active;
  byte stepA;
  byte stepB;
  byte stepC;
  short scoreA;
  short scoreB;
  boolean ready;
  byte rank;
  short coins;
  byte lives;
  byte slotCount;
  Coefficients cursor;
  Coefficients anchor;
  byte[] tags;
  byte[][] grid;
  byte[] codes;
  IntQuad[] counters;
  short[] delays;
  BlockDecoder[] entries;

  /**
   * Arrays and their elements are created here, so serialize and deserialize never meet null in
   * them. target stays null.
   */
  SaveData2() {
    cursor = new Coefficients();
    anchor = new Coefficients();
    tags = new byte[3];
    codes = new byte[30];
    counters = new IntQuad[3];
    delays = new short[30];
    entries = new BlockDecoder[30];
    grid = new byte[3][];
    for (int i = 0; i < 3; i++) {
      grid[i] = new byte[3];
    }
    for (int i = 0; i < counters.length; i++) {
      counters[i] = new IntQuad();
    }
    for (int i = 0; i < entries.length; i++) {
      entries[i] = new BlockDecoder();
    }
  }

  /**
   * Fields go out in a fixed order that deserialize must mirror field for field. The fixed part is
   * 131 bytes, plus whatever cursor, anchor, counters and entries write, and the total must fit
   * the 600-byte buffer.
   */
  byte[] serialize() {
    int i = 0;
    byte data[] = new byte[600];
    i = ResourceLoader.writeShort(data, i, originX);
    i = ResourceLoader.writeShort(data, i, originY);
    i = ResourceLoader.writeByte(data, i, (byte)(visible ? 1 : 0));
    i = ResourceLoader.writeByte(data, i, (byte)(paused ? 1 : 0));
    i = ResourceLoader.writeByte(data, i, levelA);
    i = ResourceLoader.writeByte(data, i, levelB);
    i = ResourceLoader.writeByte(data, i, levelC);
    i = ResourceLoader.writeByte(data, i, levelD);
    i = ResourceLoader.writeShort(data, i, timerA);
    i = ResourceLoader.writeShort(data, i, timerB);
    i = ResourceLoader.writeShort(data, i, timerC);
    i = ResourceLoader.writeByte(data, i, (byte)(active ? 1 : 0));
    i = ResourceLoader.writeByte(data, i, stepA);
    i = ResourceLoader.writeByte(data, i, stepB);
    i = ResourceLoader.writeByte(data, i, stepC);
    i = ResourceLoader.writeShort(data, i, scoreA);
    i = ResourceLoader.writeShort(data, i, scoreB);
    i = ResourceLoader.writeByte(data, i, (byte)(ready ? 1 : 0));
    i = ResourceLoader.writeByte(data, i, rank);
    i = ResourceLoader.writeShort(data, i, coins);
    i = ResourceLoader.writeByte(data, i, lives);
    i = cursor.read(data, i);
    i = anchor.read(data, i);
    for(int n = 0; n < 3; n++)
      i = ResourceLoader.writeByte(data, i, tags[n]);

    // Written row by row, so cell (row, col) sits at row * 3 + col after the tags.
    for(int row = 0; row < 3; row++)
      for(int col = 0; col < 3; col++)
        i = ResourceLoader.writeByte(data, i, grid[row][col]);

    for(int n = 0; n < 30; n++)
      i = ResourceLoader.writeByte(data, i, codes[n]);

    for(int n = 0; n < 3; n++)
      i = counters[n].write(data, i);

    for(int n = 0; n < 30; n++)
      i = ResourceLoader.writeShort(data, i, delays[n]);

    for(int n = 0; n < 30; n++)
      i = entries[n].decode(data, i);

    return data;
  }

  /**
   * Reads in exactly the order serialize writes. Reordering either side shifts every later field.
   */
  void deserialize(byte data[])
  {
    int i = 0;
    // The short cast keeps the low 16 bits, so an unsigned 65535 comes back as -1. Byte casts turn
    // 255 into -1 the same way.
    originX = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    originY = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    // Any nonzero byte reads as true, not only 1.
    if(ResourceLoader.readUnsigned(data, i, 1) == 0)
      visible = false;
    else
      visible = true;
    i++;
    if(ResourceLoader.readUnsigned(data, i, 1) == 0)
      paused = false;
    else
      paused = true;
    i++;
    levelA = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    levelB = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    levelC = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    levelD = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    timerA = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    timerB = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    timerC = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    if(ResourceLoader.readUnsigned(data, i, 1) == 0)
      active = false;
    else
      active = true;
    i++;
    stepA = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    stepB = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    stepC = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    scoreA = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    scoreB = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    if(ResourceLoader.readUnsigned(data, i, 1) == 0)
      ready = false;
    else
      ready = true;
    i++;
    rank = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    coins = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    lives = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    i = cursor.parse(data, i);
    i = anchor.parse(data, i);
    for(int n = 0; n < 3; n++)
    {
      tags[n] = (byte)ResourceLoader.readUnsigned(data, i, 1);
      i++;
    }

    for(int row = 0; row < 3; row++)
    {
      for(int col = 0; col < 3; col++)
      {
        grid[row][col] = (byte)ResourceLoader.readUnsigned(data, i, 1);
        i++;
      }

    }

    for(int n = 0; n < 30; n++)
    {
      codes[n] = (byte)ResourceLoader.readUnsigned(data, i, 1);
      i++;
    }

    for(int n = 0; n < 3; n++)
      i = counters[n].read(data, i);

    for(int n = 0; n < 30; n++)
    {
      delays[n] = (short)ResourceLoader.readUnsigned(data, i, 2);
      i += 2;
    }

    for(int n = 0; n < 30; n++)
      i = entries[n].readHeader(data, i);
  }
}
