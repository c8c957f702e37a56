/*
 * Holds scalar fields, fixed arrays and nested records, and turns them into a 600-byte array and
 * back. serialize chains each field's writer through a running offset. deserialize reads the same
 * sequence with readUnsigned and the nested objects' parse and read methods, so field order alone
 * ties the two together. The constructor allocates every array and nested object up front, and
 * deserialize fills them in place instead of replacing them. target and slotCount are neither
 * written nor read.
 */
package velmevio;

class SaveData2 extends BaseRecord {
  FrameContext target;
  short expPool;
  short maxEnergy;
  boolean visible;
  boolean paused;
  byte weapon;
  byte levelB;
  byte levelC;
  byte levelD;
  short timerA;
  short hudWeapon;
  short energy;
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
  byte[][] equippedSkills;
  byte[] skillLevels;
  IntQuad[] weaponProgress;
  short[] cooldowns;
  BlockDecoder[] buffs;

  /**
   * Arrays and their elements are created here, so serialize and deserialize never meet null in
   * them. target stays null.
   */
  SaveData2() {
    cursor = new Coefficients();
    anchor = new Coefficients();
    tags = new byte[3];
    skillLevels = new byte[30];
    weaponProgress = new IntQuad[3];
    cooldowns = new short[30];
    buffs = new BlockDecoder[30];
    equippedSkills = new byte[3][];
    for (int i = 0; i < 3; i++) {
      equippedSkills[i] = new byte[3];
    }
    for (int i = 0; i < weaponProgress.length; i++) {
      weaponProgress[i] = new IntQuad();
    }
    for (int i = 0; i < buffs.length; i++) {
      buffs[i] = new BlockDecoder();
    }
  }

  /**
   * Fields go out in a fixed order that deserialize must mirror field for field. The fixed part is
   * 131 bytes, plus whatever cursor, anchor, weaponProgress and buffs write, and the total must fit
   * the 600-byte buffer.
   */
  byte[] serialize() {
    int i = 0;
    byte data[] = new byte[600];
    // Each writer returns the next free offset, which is fed back into i. The scalar fields take
    // 29 bytes, so cursor.write starts at offset 29.
    i = ResourceLoader.writeShort(data, i, expPool);
    i = ResourceLoader.writeShort(data, i, maxEnergy);
    // Booleans are stored as one byte each, 1 for true and 0 for false.
    i = ResourceLoader.writeByte(data, i, (byte)(visible ? 1 : 0));
    i = ResourceLoader.writeByte(data, i, (byte)(paused ? 1 : 0));
    i = ResourceLoader.writeByte(data, i, weapon);
    i = ResourceLoader.writeByte(data, i, levelB);
    i = ResourceLoader.writeByte(data, i, levelC);
    i = ResourceLoader.writeByte(data, i, levelD);
    i = ResourceLoader.writeShort(data, i, timerA);
    i = ResourceLoader.writeShort(data, i, hudWeapon);
    i = ResourceLoader.writeShort(data, i, energy);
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
    // cursor and anchor write as many bytes as their own write methods choose. deserialize calls
    // parse on them at the same point in the sequence.
    i = cursor.write(data, i);
    i = anchor.write(data, i);
    for(int n = 0; n < 3; n++)
      i = ResourceLoader.writeByte(data, i, tags[n]);

    // equippedSkills goes out row by row as 9 bytes, matching the nested loops in deserialize.
    for(int row = 0; row < 3; row++)
      for(int col = 0; col < 3; col++)
        i = ResourceLoader.writeByte(data, i, equippedSkills[row][col]);

    for(int n = 0; n < 30; n++)
      i = ResourceLoader.writeByte(data, i, skillLevels[n]);

    // weaponProgress and buffs each write their own variable-length blocks, which read must
    // consume to the same length.
    for(int n = 0; n < 3; n++)
      i = weaponProgress[n].write(data, i);

    for(int n = 0; n < 30; n++)
      i = ResourceLoader.writeShort(data, i, cooldowns[n]);

    for(int n = 0; n < 30; n++)
      i = buffs[n].write(data, i);

    return data;
  }

  /**
   * Mirrors serialize field for field from offset 0. Any change in order or width on one side
   * misaligns every later field on the other.
   */
  void deserialize(byte data[])
  {
    int i = 0;
    // The short cast keeps only the low 16 bits of the value readUnsigned returns.
    expPool = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    maxEnergy = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    // Any nonzero byte reads back as true, not only the 1 that serialize writes.
    visible = ResourceLoader.readUnsigned(data, i, 1) != 0;
    i++;
    paused = ResourceLoader.readUnsigned(data, i, 1) != 0;
    i++;
    weapon = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    levelB = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    levelC = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    levelD = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    timerA = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    hudWeapon = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    energy = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    active = ResourceLoader.readUnsigned(data, i, 1) != 0;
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
    ready = ResourceLoader.readUnsigned(data, i, 1) != 0;
    i++;
    rank = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    coins = (short)ResourceLoader.readUnsigned(data, i, 2);
    i += 2;
    lives = (byte)ResourceLoader.readUnsigned(data, i, 1);
    i++;
    // parse and read return the next offset just as write does, which keeps i aligned across the
    // nested records.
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
        equippedSkills[row][col] = (byte)ResourceLoader.readUnsigned(data, i, 1);
        i++;
      }

    }

    for(int n = 0; n < 30; n++)
    {
      skillLevels[n] = (byte)ResourceLoader.readUnsigned(data, i, 1);
      i++;
    }

    for(int n = 0; n < 3; n++)
      i = weaponProgress[n].read(data, i);

    for(int n = 0; n < 30; n++)
    {
      cooldowns[n] = (short)ResourceLoader.readUnsigned(data, i, 2);
      i += 2;
    }

    // Reads into the BlockDecoder instances the constructor created instead of allocating new
    // ones.
    for(int n = 0; n < 30; n++)
      i = buffs[n].read(data, i);
  }
}
