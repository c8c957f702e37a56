package velmevio;

public class Physics {
  public final int speedLimit = 700;
  public final int minValue = 0;
  public final int step = 1;
  public final int stepCount = 2;
  public final int zeroPoint = 0;
  public final int one = 1;
  public final int origin = 0;
  public final int fixedOne = 65536;
  public final int radius = 64;
  private GameCanvas game = GameCanvas.instance;

  public Physics() {}

  /**
   * Width always restarts at -256; frame and speed copy the new y and width.
   */
  public void launch(SpriteInfo sprite, int i, int j, int k)
  {
    sprite.y = i;
    sprite.height = j;
    sprite.x = k;
    sprite.width = -256;
    sprite.frame = sprite.y;
    sprite.speed = sprite.width;
    sprite.hit = true;
    sprite.kind = 1;
  }

  public void reset(SpriteInfo sprite)
  {
    sprite.width = radius;
    sprite.dead = true;
    sprite.hit = true;
    sprite.x = radius;
    sprite.height = radius;
    sprite.frame = sprite.y;
    sprite.speed = sprite.width;
  }

  public boolean applyAction(SpriteInfo sprite, int i)
  {
    // Action 0 relaunches with y and height divided by 3 and x doubled, action 1 negates y, and
    // any other value only reaches the stop check below.
    switch(i) {
    case 0:
      launch(sprite, sprite.y / 3, sprite.height / 3, sprite.x * 2);
      break;

    case 1:
      sprite.y = -sprite.y;
      break;
    }
    // Motion stops once both |y| and |height| are below 4; y and width are cleared and true is
    // returned.
    if(game.absValue(sprite.y) < 4 && game.absValue(sprite.height) < 4)
    {
      sprite.hit = false;
      sprite.y = zeroPoint;
      sprite.width = minValue;
      return true;
    } else
    {
      sprite.hit = true;
      return false;
    }
  }

  public boolean isActive(SpriteInfo sprite)
  {
    return sprite.dead;
  }

  // adds x to width and returns the change of width squared, scaled by height / 65536
  public int computeStep(SpriteInfo sprite)
  {
    int i = origin + sprite.height;
    int j = sprite.width * sprite.width;
    sprite.width += sprite.x;
    int k = sprite.width * sprite.width;
    // Example: height 65536, width 2 and x 1 give 9 - 4 = 5. Width squared times height must fit
    // in an int.
    j = (j * i) / fixedOne;
    k = (k * i) / fixedOne;
    return k - j;
  }
}
