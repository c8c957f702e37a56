package velmevio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMidlet extends MIDlet
{
  public GameCanvas game;
  private static cMidlet instance = null;

  public static cMidlet getInstance()
  {
    return instance;
  }

  public cMidlet()
  {
    // Set before the canvas is built, so getInstance returns this midlet from then on.
    instance = this;
    game = new GameCanvas(this);
    Display.getDisplay(this).setCurrent(game);
  }

  protected void startApp()
  {
    // The first start launches the game thread. Later starts, after pauseApp, resume the game.
    if(game.gameThread != null)
      game.resumeGame();
    else
      game.startThread();
  }

  protected void destroyApp(boolean flag)
  {
    game.stopRequested = true;
  }

  public void exitGame()
  {
    // destroyApp raises stopRequested before the midlet reports itself destroyed, and any
    // exception here is dropped.
    try
    {
      destroyApp(false);
      notifyDestroyed();
    }
    catch(Exception exception) { }
  }

  protected void pauseApp()
  {
    game.cache.pause();
  }
}
