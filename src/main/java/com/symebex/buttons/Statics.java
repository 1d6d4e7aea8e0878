/*
 * Shared layout constant plus a helper that turns fractional paddings into pixels.
 */
package com.symebex.buttons;

public class Statics {

  public final static int MATCH_PARENT = -1;

  /**
   * Returns left, top, right, bottom; e.g. width 200 at 0.05 gives 10, truncated.
   */
  public static int[] calcAbsPadding(int width, int height, float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc) {
    int[] bc = new int[4];
    bc[0] = (int) (width  * padLeft_pc);
    bc[1] = (int) (height * padTop_pc);
    bc[2] = (int) (width  * padRight_pc);
    bc[3] = (int) (height * padBottom_pc);
    return bc;
  }

}
