/*
 * Integer trigonometry and fixed-point arithmetic on a circle of 256 angle steps with amplitude
 * 255. The constructor fills a 129-entry lookup table once. sin folds any angle onto that table,
 * and cos shifts by a quarter turn and reuses sin. mul and div treat their operands as values with
 * 8 fractional bits.
 */
package velmevio;

public class FixedMath {
  public final int maxValue = 8388607;
  public final int minValue = -8388607;
  public final int tableSize = 128;
  public final int scale = 25470;
  public final int maxInt = 2147483647;
  // half a sine wave in 128 steps, scaled to 255
  public final int[] table;

  public FixedMath() {
    // Entries 0 and 128 keep the array's default zero, so sin gives 0 at angles 0 and 128, and the
    // curve peaks at 255 around entry 64.
    int[] values = new int[129];
    values[1] = 6;
    values[2] = 12;
    values[3] = 18;
    values[4] = 25;
    values[5] = 31;
    values[6] = 37;
    values[7] = 43;
    values[8] = 49;
    values[9] = 56;
    values[10] = 62;
    values[11] = 68;
    values[12] = 74;
    values[13] = 80;
    values[14] = 86;
    values[15] = 92;
    values[16] = 97;
    values[17] = 103;
    values[18] = 109;
    values[19] = 115;
    values[20] = 120;
    values[21] = 126;
    values[22] = 131;
    values[23] = 136;
    values[24] = 142;
    values[25] = 147;
    values[26] = 152;
    values[27] = 157;
    values[28] = 162;
    values[29] = 167;
    values[30] = 171;
    values[31] = 176;
    values[32] = 181;
    values[33] = 185;
    values[34] = 189;
    values[35] = 193;
    values[36] = 197;
    values[37] = 201;
    values[38] = 205;
    values[39] = 209;
    values[40] = 212;
    values[41] = 216;
    values[42] = 219;
    values[43] = 222;
    values[44] = 225;
    values[45] = 228;
    values[46] = 231;
    values[47] = 234;
    values[48] = 236;
    values[49] = 238;
    values[50] = 241;
    values[51] = 243;
    values[52] = 244;
    values[53] = 246;
    values[54] = 248;
    values[55] = 249;
    values[56] = 251;
    values[57] = 252;
    values[58] = 253;
    values[59] = 254;
    values[60] = 254;
    values[61] = 255;
    values[62] = 255;
    values[63] = 255;
    values[64] = 255;
    values[65] = 255;
    values[66] = 255;
    values[67] = 255;
    values[68] = 254;
    values[69] = 254;
    values[70] = 253;
    values[71] = 252;
    values[72] = 251;
    values[73] = 249;
    values[74] = 248;
    values[75] = 246;
    values[76] = 244;
    values[77] = 243;
    values[78] = 241;
    values[79] = 238;
    values[80] = 236;
    values[81] = 234;
    values[82] = 231;
    values[83] = 228;
    values[84] = 225;
    values[85] = 222;
    values[86] = 219;
    values[87] = 216;
    values[88] = 212;
    values[89] = 209;
    values[90] = 205;
    values[91] = 201;
    values[92] = 197;
    values[93] = 193;
    values[94] = 189;
    values[95] = 185;
    values[96] = 181;
    values[97] = 176;
    values[98] = 171;
    values[99] = 167;
    values[100] = 162;
    values[101] = 157;
    values[102] = 152;
    values[103] = 147;
    values[104] = 142;
    values[105] = 136;
    values[106] = 131;
    values[107] = 126;
    values[108] = 120;
    values[109] = 115;
    values[110] = 109;
    values[111] = 103;
    values[112] = 97;
    values[113] = 92;
    values[114] = 86;
    values[115] = 80;
    values[116] = 74;
    values[117] = 68;
    values[118] = 62;
    values[119] = 56;
    values[120] = 49;
    values[121] = 43;
    values[122] = 37;
    values[123] = 31;
    values[124] = 25;
    values[125] = 18;
    values[126] = 12;
    values[127] = 6;
    table = values;
  }

  public int sin(int i)
  {
    // Masking wraps any int, negatives included, into 0..255. For example, -1 becomes 255, which
    // then yields -table[127] = -6.
    i &= 255;
    // Angles 129 to 255 repeat the first half negated. Angle 128 itself reads table[128], which is
    // 0, so no sign is needed there.
    if(i > 128)
      return -table[i & 127];
    else
      return table[i];
  }

  public int cos(int i)
  {
    // A quarter turn is 64 steps, so cos(0) = sin(64) = 255. Negative differences such as 64 - 200
    // = -136 are wrapped by sin's mask to 120.
    return sin(64 - i);
  }

  public int mul(int i, int j)
  {
    // Rescales the product of two 8-bit-fraction values by 256, e.g. mul(512, 255) = 510. The full
    // product must fit in an int before the shift.
    return (i * j) >> 8;
  }

  public int div(int i, int j)
  {
    // Shifts the dividend up first so the quotient keeps 8 fractional bits, e.g. div(1, 2) = 128.
    // A j of 0 throws ArithmeticException, and an i of magnitude 2^23 or more overflows the shift.
    return (i << 8) / j;
  }
}
