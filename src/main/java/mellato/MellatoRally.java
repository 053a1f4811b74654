package mellato;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet that starts the game: it makes the one canvas and shows it. */
public class MellatoRally extends MIDlet {

	/**
	 * Set by the constructor; the test host reaches the canvas and the display through it.
	 */
	static MellatoRally g;
	// The canvas loop runs while this is true; the quit screen sets it false.
	static boolean running = true;
	MellatoRallyCanvas c;

	public MellatoRally()
	{
		g = this;
	}

	protected void startApp()
	{
		// startApp runs again after a pause, so the canvas is made once and kept.
		if (c == null)
		{
			c = new MellatoRallyCanvas();
		}
		Display.getDisplay( this ).setCurrent( c );
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp( boolean unconditional )
	{
	}
}
