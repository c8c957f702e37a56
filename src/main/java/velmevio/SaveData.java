/*
 * Holds one saved game as flat fields and arrays, and converts it to and from bytes. reset sets
 * defaults, and the enabledB flag pre-marks one visited and one cleared node. serialize writes
 * every field in a fixed order into a new 1500-byte array: a short, three ints, five bytes, the
 * flag and counter arrays, 39 ints and the 13 reward flags. deserialize walks the same order with
 * matching widths. Any change to one method's order or widths must be mirrored in the other, or
 * every later field is misread.
 */
package velmevio;

class SaveData {
    short slot;
    int playTime;
    int score;
    int kills;
    byte difficulty;
    byte mode;
    byte stage;
    byte lives;
    byte chapter;
    boolean[] bonusFlags = new boolean[5];

    byte[] counters = new byte[5];
    boolean[] unlocks = new boolean[58];
    boolean[] achievements = new boolean[14];
    boolean[] visited = new boolean[39];
    boolean[] cleared = new boolean[39];
    int[] nodeValues = new int[39];
    boolean[] rewards = new boolean[13];

    void reset() {
        this.slot = 0;

        this.playTime = 0;

        this.score = 0;

        this.kills = 0;

        this.difficulty = 0;

        this.mode = 0;

        this.stage = 0;

        this.lives = 0;

        this.chapter = 0;
        for (int b1 = 0; b1 < 5; b1++) {
            this.bonusFlags[b1] = false;
        }
        for (int b2 = 0; b2 < 5; b2++) {
            this.counters[b2] = 0;
        }
        for (int b3 = 0; b3 < 58; b3++) {
            this.unlocks[b3] = false;
        }
        for (int b4 = 0; b4 < 14; b4++) {
            this.achievements[b4] = false;
        }
        for (int b5 = 0; b5 < 39; b5++) {
            this.visited[b5] = false;
        }
        // enabledB starts true, so visited[20] is normally set on a fresh save.
        if (GameCanvas.enabledB) {
            this.visited[20] = true;
        }
        for (int b6 = 0; b6 < 39; b6++) {
            this.cleared[b6] = false;
        }
        // Under the same flag, cleared[19] is set. This is a different index from the one marked
        // visited.
        if (GameCanvas.enabledB) {
            this.cleared[19] = true;
        }
        for (int b7 = 0; b7 < 39; b7++) {
            this.nodeValues[b7] = 0;
        }
        for (int b8 = 0; b8 < 13; b8++) {
            this.rewards[b8] = false;
        }
    }

    /**
     * The fields take 348 bytes: 2 + 12 + 5 for the scalars, 5 + 5 + 58 + 14 + 39 + 39 for the
     * byte arrays, 156 for the node ints and 13 for rewards. The rest of the 1500 bytes stays
     * zero.
     */
    byte[] serialize() {
        int b = 0;
        byte[] arrayOfByte = new byte[1500];

        b = ResourceLoader.writeShort(arrayOfByte, b, this.slot);
        b = ResourceLoader.writeInt(arrayOfByte, b, this.playTime);
        b = ResourceLoader.writeInt(arrayOfByte, b, this.score);
        b = ResourceLoader.writeInt(arrayOfByte, b, this.kills);
        b = ResourceLoader.writeByte(arrayOfByte, b, this.difficulty);
        b = ResourceLoader.writeByte(arrayOfByte, b, this.mode);
        b = ResourceLoader.writeByte(arrayOfByte, b, this.stage);
        b = ResourceLoader.writeByte(arrayOfByte, b, this.lives);
        b = ResourceLoader.writeByte(arrayOfByte, b, this.chapter);

        for (int b1 = 0; b1 < 5; b1++) {
            // Booleans are stored as one byte each, 1 for true and 0 for false.
            b = ResourceLoader.writeByte(arrayOfByte, b, (byte) (this.bonusFlags[b1] ? 1 : 0));
        }
        for (int b2 = 0; b2 < 5; b2++) {
            b = ResourceLoader.writeByte(arrayOfByte, b, this.counters[b2]);
        }
        for (int b3 = 0; b3 < 58; b3++) {
            b = ResourceLoader.writeByte(arrayOfByte, b, (byte) (this.unlocks[b3] ? 1 : 0));
        }
        for (int b4 = 0; b4 < 14; b4++) {
            b = ResourceLoader.writeByte(arrayOfByte, b, (byte) (this.achievements[b4] ? 1 : 0));
        }
        for (int b5 = 0; b5 < 39; b5++) {
            b = ResourceLoader.writeByte(arrayOfByte, b, (byte) (this.visited[b5] ? 1 : 0));
        }
        for (int b6 = 0; b6 < 39; b6++) {
            b = ResourceLoader.writeByte(arrayOfByte, b, (byte) (this.cleared[b6] ? 1 : 0));
        }
        for (int b7 = 0; b7 < 39; b7++) {
            b = ResourceLoader.writeInt(arrayOfByte, b, this.nodeValues[b7]);
        }
        for (int b8 = 0; b8 < 13; b8++) {
            b = ResourceLoader.writeByte(arrayOfByte, b, (byte) (this.rewards[b8] ? 1 : 0));
        }

        return arrayOfByte;
    }

    void deserialize(byte[] paramArrayOfbyte) {
        int b = 0;
        // Offsets advance by the same widths serialize wrote: 2 for the slot, 4 per int and 1 per
        // byte.
        this.slot = (short)ResourceLoader.readUnsigned(paramArrayOfbyte, b, 2);
        b += 2;
        this.playTime = ResourceLoader.readUnsigned(paramArrayOfbyte, b, 4);
        b += 4;
        this.score = ResourceLoader.readUnsigned(paramArrayOfbyte, b, 4);
        b += 4;
        this.kills = ResourceLoader.readUnsigned(paramArrayOfbyte, b, 4);
        b += 4;
        // Values are read unsigned and cast back, so a stored byte of 200 returns as -56 with the
        // same bits serialize wrote.
        this.difficulty = (byte)ResourceLoader.readUnsigned(paramArrayOfbyte, b, 1);
        b++;
        this.mode = (byte)ResourceLoader.readUnsigned(paramArrayOfbyte, b, 1);
        b++;
        this.stage = (byte)ResourceLoader.readUnsigned(paramArrayOfbyte, b, 1);
        b++;
        this.lives = (byte)ResourceLoader.readUnsigned(paramArrayOfbyte, b, 1);
        b++;
        this.chapter = (byte)ResourceLoader.readUnsigned(paramArrayOfbyte, b, 1);
        b++;

        for (int b1 = 0; b1 < 5; b1++) {
            int i = ResourceLoader.readUnsigned(paramArrayOfbyte, b, 1);
            b++;
            // Any nonzero byte reads as true, so only 0 gives false.
            if (i == 0) {
                this.bonusFlags[b1] = false;
            } else {
                this.bonusFlags[b1] = true;
            }
        }  for (int b2 = 0; b2 < 5; b2++) {
            this.counters[b2] = (byte)ResourceLoader.readUnsigned(paramArrayOfbyte, b, 1);
            b++;
        }
        for (int b3 = 0; b3 < 58; b3++) {
            int i = ResourceLoader.readUnsigned(paramArrayOfbyte, b, 1);
            b++;
            if (i == 0) {
                this.unlocks[b3] = false;
            } else {
                this.unlocks[b3] = true;
            }
        }  for (int b4 = 0; b4 < 14; b4++) {
            int i = ResourceLoader.readUnsigned(paramArrayOfbyte, b, 1);
            b++;
            if (i == 0) {
                this.achievements[b4] = false;
            } else {
                this.achievements[b4] = true;
            }
        }  for (int b5 = 0; b5 < 39; b5++) {
            int i = ResourceLoader.readUnsigned(paramArrayOfbyte, b, 1);
            b++;
            if (i == 0) {
                this.visited[b5] = false;
            } else {
                this.visited[b5] = true;
            }
        }  for (int b6 = 0; b6 < 39; b6++) {
            int i = ResourceLoader.readUnsigned(paramArrayOfbyte, b, 1);
            b++;
            if (i == 0) {
                this.cleared[b6] = false;
            } else {
                this.cleared[b6] = true;
            }
        }  for (int b7 = 0; b7 < 39; b7++) {
            // nodeValues occupy 156 bytes, 4 per node for 39 nodes. The reward flags follow at
            // offset 335.
            this.nodeValues[b7] = ResourceLoader.readUnsigned(paramArrayOfbyte, b, 4);
            b += 4;
        }
        for (int b8 = 0; b8 < 13; b8++) {
            int i = ResourceLoader.readUnsigned(paramArrayOfbyte, b, 1);
            b++;
            if (i == 0) {
                this.rewards[b8] = false;
            } else {
                this.rewards[b8] = true;
            }
        }
    }
}
