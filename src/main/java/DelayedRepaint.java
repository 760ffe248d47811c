/**
 * Waits 700 ms, then repaints the canvas and blocks until painting finishes.
 */
public final class DelayedRepaint extends Thread {
	  /**
	   * Static, so each new instance replaces the canvas for all instances.
	   */
	  private static MemoryCanvas canvas;
	  DelayedRepaint(MemoryCanvas c) {canvas = c;} 

	  public final void run() {
		  try {sleep(700);} catch (Exception e) {}
		  canvas.repaint();
		  canvas.serviceRepaints();
	  }
}
