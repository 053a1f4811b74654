package mellato;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the MellatoRally MIDlet in MicroEmulator, headless, the way the README starts it, and
 * drives it with the host's key codes. Each test class runs in a JVM of its own.
 */
class GameHost {

	/**
	 * The host's codes for the soft keys; the other key codes come from the canvas once it exists.
	 */
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static int up, down, left, right, fire;

	static MellatoRallyCanvas c;

	static synchronized MellatoRallyCanvas start() throws Exception
	{
		// One emulator per JVM: later calls return the canvas already running.
		if (c != null)
		{
			return c;
		}
		new Thread(new Runnable() {
			public void run()
			{
				// Record stores in memory, so each test JVM starts without any and the game seeds
				// them.
				Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
						"--resizableDevice", "240", "320", "--propertiesjad", "MellatoRally.jad",
						"mellato.MellatoRally"});
			}
		}).start();
		// Waits up to 20 s for the title page (1); after that it goes on regardless.
		long end = System.currentTimeMillis() + 20000;
		while (MellatoRallyCanvas.page != 1 && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		c = MellatoRally.g.c;
		up = c.getKeyCode(Canvas.UP);
		down = c.getKeyCode(Canvas.DOWN);
		left = c.getKeyCode(Canvas.LEFT);
		right = c.getKeyCode(Canvas.RIGHT);
		fire = c.getKeyCode(Canvas.FIRE);
		return c;
	}

	/** Waits until the game has drawn n more frames. */
	static void frames(int n) throws InterruptedException
	{
		// At most one second per frame, so a stopped game loop cannot hang a test.
		int end = MellatoRallyCanvas.timer + n;
		long stop = System.currentTimeMillis() + 1000L * n;
		while (MellatoRallyCanvas.timer < end && System.currentTimeMillis() < stop)
		{
			Thread.sleep(5);
		}
	}

	/** Hands a key event to the canvas on the host's event thread, between two frames. */
	static void send(final int code, final boolean pressed) throws InterruptedException
	{
		// The runnable sets this flag when done; the wait below gives up after 400 x 5 ms = 2 s.
		final boolean[] done = new boolean[1];
		Display.getDisplay(MellatoRally.g).callSerially(new Runnable() {
			public void run()
			{
				if (pressed)
				{
					c.keyPressed(code);
				}
				else
				{
					c.keyReleased(code);
				}
				done[0] = true;
			}
		});
		for (int i = 0; i < 400 && !done[0]; i++)
		{
			Thread.sleep(5);
		}
	}

	/** A key pressed and released, the way the host sends it. */
	static void press(int code) throws InterruptedException
	{
		send(code, true);
		// Two frames after each event let the game act on it before the next one.
		frames(2);
		send(code, false);
		frames(2);
	}

	static void hold(int code) throws InterruptedException
	{
		send(code, true);
		frames(1);
	}

	static void release(int code) throws InterruptedException
	{
		send(code, false);
		frames(1);
	}

	/**
	 * Drives as a player would, one key at a time: up to get going, then left or right to keep
	 * the car near the middle of the road, until the race leaves page 3 or maxFrames pass.
	 */
	static void drive(int maxFrames) throws InterruptedException
	{
		int held = 0;
		for (int i = 0; i < maxFrames && MellatoRallyCanvas.page == 3; i++)
		{
			int want = 0;
			// Accelerates only when stopped with the start sequence over; a line within 40 of 0
			// counts as the middle.
			if (c.objectspeed[0] == 0 && c.startrace == 0)
			{
				want = up;
			}
			else if (MellatoRallyCanvas.objectline[0] > 40)
			{
				want = left;
			}
			else if (MellatoRallyCanvas.objectline[0] < -40)
			{
				want = right;
			}
			// The key is changed only when the wanted one differs, releasing the old first, since
			// the game takes one key at a time.
			if (want != held)
			{
				if (held != 0)
				{
					send(held, false);
				}
				if (want != 0)
				{
					send(want, true);
				}
				held = want;
			}
			frames(1);
		}
		if (held != 0)
		{
			send(held, false);
		}
	}

	/** Waits up to maxFrames for the game to reach a page. */
	static boolean waitPage(int page, int maxFrames) throws InterruptedException
	{
		for (int i = 0; i < maxFrames && MellatoRallyCanvas.page != page; i++)
		{
			frames(1);
		}
		return MellatoRallyCanvas.page == page;
	}

	/** From the title screen, or any front-end screen with a back key, to the main menu. */
	static void toMenu() throws Exception
	{
		if (MellatoRallyCanvas.page == 1)
		{
			press(fire);
		}
		int page = MellatoRallyCanvas.page;
		if (page == 3 || page == 31 || page == 32)
		{
			// a test that ended in a race or its results
			MellatoRallyCanvas.raceover = 0;
			c.testquit = 0;
			call("resetGame");
			call("initNewScreen", 30);
			frames(2);
		}
		for (int i = 0; i < 5 && MellatoRallyCanvas.page != 30; i++)
		{
			press(RIGHT_SOFT);
		}
	}

	/** From the main menu into a race on the current stage, its start sequence over, under way. */
	static void race() throws Exception
	{
		toRace();
		for (int i = 0; i < 200 && c.startrace != 0; i++)
		{
			frames(1);
		}
		drive(10);
	}

	/** Opens the pause menu, the player's left soft key. */
	static void pause() throws InterruptedException
	{
		press(LEFT_SOFT);
	}

	/** Resume from the pause menu, its first line. */
	static void resume() throws InterruptedException
	{
		c.pauseselect = 0;
		press(LEFT_SOFT);
	}

	/** Calls one of the canvas's own methods that the game keeps private. */
	static Object call(String name, Object... args) throws Exception
	{
		for (Method m : MellatoRallyCanvas.class.getDeclaredMethods())
		{
			// Matches on name and argument count only; invoke unboxes the Integer arguments to
			// int.
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
			{
				m.setAccessible(true);
				return m.invoke(c, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** From the main menu to the race, on the car chosen by car-select moves. */
	static void toRace() throws Exception
	{
		toMenu();
		c.mainmenuselect = 0;
		press(LEFT_SOFT);
		// Page 5 is car select; when continue goes straight to the stage page, this press is
		// skipped.
		if (MellatoRallyCanvas.page == 5)
		{
			press(LEFT_SOFT);
		}
		press(LEFT_SOFT);
	}
}
