/* Stand-in for the pen's platform: the smartpen is a device that cannot be had here. */
package com.belravan.penlet;

/** An application the pen loads; the pen sets its context and logger before initApp. */
public abstract class Penlet {
  protected PenletContext context;
  protected Logger logger;

  public PenletContext getContext() {
    return context;
  }

  public abstract void initApp() throws PenletStateChangeException;

  public abstract void activateApp(int reason, Object[] args) throws PenletStateChangeException;

  public abstract void deactivateApp(int reason);

  public abstract void destroyApp() throws PenletStateChangeException;

  public boolean canProcessOpenPaperEvents() {
    return false;
  }
}
