import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MemoryTrial extends MIDlet implements CommandListener {
	private static Command  okCommand = new Command( "Ok", Command.OK, 0 ); 
		
	private static MemoryCanvas gameCanvas;
	private Display display;

protected final void startApp() throws MIDletStateChangeException {
        display = Display.getDisplay(this);
        // On a resume the game, or the splash, is still current: keep it.
        if(display.getCurrent()!=null)return;
        //Create the splash screen Form
        Form splash = new Form("Memory Trial");
        //Append the text string
        splash.append("In TRIAL version, position of images is fixed. In full version, pairs are randomly placed (you can buy full version for only $1.5 on www.handango.com)");

        //Set current display to the splash screen
        display.setCurrent(splash);
        // Both Ok and the timeout lead to commandAction, which ignores its arguments.
        splash.addCommand(okCommand);
        splash.setCommandListener( this );
        // The splash stays for 8 seconds, then the game opens, unless Ok has opened it already.
        // The wait runs on its own thread: the host shows the splash only once startApp returns.
        new Thread() { public void run() {
        try { Thread.sleep(8000); } catch (Exception e) { }
        if(display.getCurrent()==splash)commandAction(okCommand, splash);
        }}.start();
}
	
	protected final void pauseApp() {
	}

    protected final void destroyApp(boolean u) throws MIDletStateChangeException {
    }

    /**
     * Each call builds a new canvas, and its constructor resets the shared board and the move
     * count.
     */
    public final void commandAction(Command c, Displayable d) {
	        gameCanvas = new MemoryCanvas(this);
	        display = Display.getDisplay(this);
	        display.setCurrent(gameCanvas);
	}  
	    
}
