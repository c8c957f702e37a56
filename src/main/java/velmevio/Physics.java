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
   * arcTime always restarts at -256; startSpeedX and startArcTime copy the new speedX and arcTime.
   */
  public void launch(SpriteInfo sprite, int speedX, int arcHeight, int arcStep)
  {
    sprite.speedX = speedX;
    sprite.arcHeight = arcHeight;
    sprite.arcStep = arcStep;
    sprite.arcTime = -256;
    sprite.startSpeedX = sprite.speedX;
    sprite.startArcTime = sprite.arcTime;
    sprite.airborne = true;
    sprite.kind = 1;
  }

  public void reset(SpriteInfo sprite)
  {
    sprite.arcTime = radius;
    sprite.noBounce = true;
    sprite.airborne = true;
    sprite.arcStep = radius;
    sprite.arcHeight = radius;
    sprite.startSpeedX = sprite.speedX;
    sprite.startArcTime = sprite.arcTime;
  }

  public boolean bounce(SpriteInfo sprite, int action)
  {
    // Action 0 relaunches with speedX and arcHeight divided by 3 and arcStep doubled, action 1
    // negates speedX, and any other value only reaches the stop check below.
    switch(action) {
    case 0:
      launch(sprite, sprite.speedX / 3, sprite.arcHeight / 3, sprite.arcStep * 2);
      break;

    case 1:
      sprite.speedX = -sprite.speedX;
      break;
    }
    // Motion stops once both |speedX| and |arcHeight| are below 4; speedX and arcTime are cleared
    // and true is returned.
    if(game.absValue(sprite.speedX) < 4 && game.absValue(sprite.arcHeight) < 4)
    {
      sprite.airborne = false;
      sprite.speedX = zeroPoint;
      sprite.arcTime = minValue;
      return true;
    } else
    {
      sprite.airborne = true;
      return false;
    }
  }

  public boolean isActive(SpriteInfo sprite)
  {
    return sprite.noBounce;
  }

  // adds arcStep to arcTime and returns the change of arcTime squared, scaled by arcHeight / 65536
  public int computeStep(SpriteInfo sprite)
  {
    int height = origin + sprite.arcHeight;
    int before = sprite.arcTime * sprite.arcTime;
    sprite.arcTime += sprite.arcStep;
    int after = sprite.arcTime * sprite.arcTime;
    // Example: arcHeight 65536, arcTime 2 and arcStep 1 give 9 - 4 = 5. arcTime squared times
    // arcHeight must fit in an int.
    before = (before * height) / fixedOne;
    after = (after * height) / fixedOne;
    return after - before;
  }
}
