/*
 * Drives the headless game through the main menu and the screens it opens, and checks the page
 * number, selections and stored state after each key. Every test begins at the main menu (page
 * 30), and the helper open picks a menu plate and confirms it with the left soft key. All test
 * classes share one canvas from GameHost, and the game keeps its page, stage and car in static
 * fields, so each test sets the values it relies on before pressing keys.
 */
package mellato;

import static mellato.GameHost.LEFT_SOFT;
import static mellato.GameHost.RIGHT_SOFT;
import static mellato.GameHost.down;
import static mellato.GameHost.press;
import static mellato.GameHost.up;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Properties;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The title, the main menu and the screens it opens. */
public class FrontEndTest {

	/**
	 * The same canvas on every test: after the first call, GameHost.start returns the one it
	 * already made.
	 */
	MellatoRallyCanvas c;

	/**
	 * Brings the game back to the menu before each test and puts the stage back to 1. The page
	 * assertion fails if toMenu's five back presses did not reach page 30.
	 */
	@Before
	public void toMenu() throws Exception
	{
		c = GameHost.start();
		GameHost.toMenu();
		MellatoRallyCanvas.stagenumber = 1;
		assertEquals(30, MellatoRallyCanvas.page);
	}

	/**
	 * Sets the selection directly instead of stepping to it with up and down, then confirms it.
	 */
	void open(int plate) throws Exception
	{
		c.mainmenuselect = plate;
		press(LEFT_SOFT);
	}

	@Test
	public void menuMovesOverSixPlatesAndOpensEach() throws Exception
	{
		// Starting at 0, the sixth down press gives 6 % 6 = 0, so the selection wraps from the
		// last plate to the first. Up from 0 then wraps to 5.
		c.mainmenuselect = 0;
		for (int i = 1; i <= 6; i++)
		{
			press(down);
			assertEquals(i % 6, c.mainmenuselect);
		}
		press(up);
		assertEquals(5, c.mainmenuselect);

		// The page each plate opens, for plates 0 to 5. Each page must go back to page 30 on the
		// right soft key.
		int[] pages = {5, 33, 4, 2, 7, 34};
		for (int i = 0; i < 6; i++)
		{
			open(i);
			assertEquals(pages[i], MellatoRallyCanvas.page);
			press(RIGHT_SOFT);
			assertEquals(30, MellatoRallyCanvas.page);
		}
	}

	@Test
	public void carSelectStopsAtTheEndsAndGoesOn() throws Exception
	{
		open(0);
		// Four up presses from the first car leave it at 0, so the selection stops at that end
		// instead of wrapping.
		for (int i = 0; i < 4; i++)
		{
			press(up);
		}
		assertEquals(0, MellatoRallyCanvas.carselected);
		// The fourth down press stays at 3, so the cars are indexes 0 to 3.
		int[] expected = {1, 2, 3, 3};
		for (int i = 0; i < 4; i++)
		{
			press(down);
			assertEquals(expected[i], MellatoRallyCanvas.carselected);
		}
		press(up);
		// car1 is cleared so that the width check below can only pass if confirming the car loaded
		// a new image.
		c.car1 = null;
		press(LEFT_SOFT);
		assertEquals(6, MellatoRallyCanvas.page);
		assertEquals(249, c.car1.getWidth());

		// Backing out of stage select returns to car select with car 2 still chosen. A second back
		// press reaches the menu.
		press(RIGHT_SOFT);
		assertEquals(5, MellatoRallyCanvas.page);
		assertEquals(2, MellatoRallyCanvas.carselected);
		press(RIGHT_SOFT);
		assertEquals(30, MellatoRallyCanvas.page);

		// a car tilted by xrot takes its depth from its untilted height: at 90 degrees the
		// point (1000, 1000, 0) lies 1000 deeper
		GameHost.call("draw3DObject3", Image.createImage(240, 320).getGraphics(),
				new short[] {1000, 1000, 0, 1000, 1000, 0, 1000, 1000, 0}, new int[] {0}, 0, 0, 5000, 90, 0, 0, 1);
		// Traced: sin_table[90] is 256, so depth = 5000 + (256 * 1000 >> 8) = 6000. Then (1000 <<
		// 10) / 6000 = 170, and 170 * 228 >> 10 = 37.
		assertEquals(((1000 << 10) / (5000 + (c.sin_table[90] * 1000 >> 8)) * 228) >> 10, c.polyx[0]);
	}

	@Test
	public void stageSelectStartsTheRaceOnItsStage() throws Exception
	{
		// The first plate reaches car select. Confirming the car opens stage select on stage 1,
		// which uses background 0 and the first stage's ground type.
		open(0);
		press(LEFT_SOFT);
		assertEquals(6, MellatoRallyCanvas.page);
		assertEquals(0, c.backgroundnumber);
		assertEquals(c.stageground[0], c.groundtype);
		// Confirming the stage starts the race (page 3) with the start-sequence counter running.
		press(LEFT_SOFT);
		assertEquals(3, MellatoRallyCanvas.page);
		assertTrue(c.startrace > 0);
		while (c.startrace > 0)
		{
			GameHost.frames(1);
		}
		// The third pause line is quit. The first left soft press asks to confirm and the second
		// goes back to the menu.
		GameHost.pause();
		c.pauseselect = 2;
		press(LEFT_SOFT);
		press(LEFT_SOFT);
		assertEquals(30, MellatoRallyCanvas.page);
	}

	@Test
	public void continueGoesToTheSavedStageWithTheSavedCarAndPoints() throws Exception
	{
		// rmsLang(1) stores stage 3, car 2 and 12345 points. The fields are then set back to their
		// starting values and rmsLang(0) reads the store.
		MellatoRallyCanvas.stagenumber = 3;
		MellatoRallyCanvas.carselected = 2;
		c.playertotalpoints = 12345;
		c.highscores.rmsLang(1);
		MellatoRallyCanvas.stagenumber = 1;
		MellatoRallyCanvas.carselected = 0;
		c.playertotalpoints = 0;
		c.highscores.rmsLang(0);

		c.car1 = null;
		// With stage 3 saved, the first plate goes straight to stage select (page 6) and carries
		// the saved car and points, background 6, and a freshly loaded car1.
		open(0);
		assertEquals(6, MellatoRallyCanvas.page);
		assertEquals(3, MellatoRallyCanvas.stagenumber);
		assertEquals(2, MellatoRallyCanvas.carselected);
		assertEquals(12345, c.playertotalpoints);
		assertEquals(6, c.backgroundnumber);
		assertTrue(c.car1 != null);
		press(RIGHT_SOFT);
		assertEquals(30, MellatoRallyCanvas.page);
	}

	@Test
	public void highScoreTableShowsAndGoesBack() throws Exception
	{
		// Fills the table with 800, 700 and so on down to 100.
		for (int i = 0; i < 8; i++)
		{
			c.highscores.highscorenames[i] = "NAME" + i;
			c.highscores.highscoretable[i] = 800 - i * 100;
		}
		// finishpos starts at 3. After the table is viewed and left, the assertion below expects
		// it to be 8.
		c.finishpos = 3;
		open(2);
		assertEquals(4, MellatoRallyCanvas.page);
		GameHost.frames(3);
		press(RIGHT_SOFT);
		assertEquals(30, MellatoRallyCanvas.page);
		assertEquals(8, c.finishpos);

		// a name being entered is boxed on its own row, clear of the row below
		Image table = Image.createImage(240, 320);
		// Draws the table as if a name were being entered on row 3. Rows are 16 pixels apart: (33,
		// 81) must be black inside the box, and (86, 98) on row 4 must be 0xf0f0f0. The mask drops
		// the alpha byte. entername is set back to 0 so the flag does not stay set afterwards.
		c.highscores.entername = 1;
		c.highscores.highscorepos = 3;
		c.highscores.drawHighScores(table.getGraphics());
		c.highscores.entername = 0;
		int[] rgb = new int[2];
		table.getRGB(rgb, 0, 1, 33, 3 * 16 + 33, 1, 1);
		table.getRGB(rgb, 1, 1, 86, 4 * 16 + 34, 1, 1);
		assertEquals(0, rgb[0] & 0xffffff);
		assertEquals(0xf0f0f0, rgb[1] & 0xffffff);
	}

	@Test
	public void resetClearsTableStageAndPointsAndSavesThem() throws Exception
	{
		// Seeds a name, a score, stage 4 and points, so the test can tell whether a reset
		// happened.
		HighScores h = c.highscores;
		h.highscorenames[0] = "KEEP";
		h.highscoretable[0] = 900;
		MellatoRallyCanvas.stagenumber = 4;
		c.playertotalpoints = 5000;

		// Plate 1 opens the reset page (33). Backing out with the right soft key changes nothing.
		open(1);
		press(RIGHT_SOFT);
		assertEquals(30, MellatoRallyCanvas.page);
		assertEquals("KEEP", h.highscorenames[0]);
		assertEquals(4, MellatoRallyCanvas.stagenumber);

		c.mainmenuselect = 1;
		// Confirming the reset with the left soft key clears the first name and score, puts the
		// stage back to 1 and the points to 0.
		press(LEFT_SOFT);
		assertEquals(33, MellatoRallyCanvas.page);
		press(LEFT_SOFT);
		assertEquals(30, MellatoRallyCanvas.page);
		assertEquals("", h.highscorenames[0]);
		assertEquals(0, h.highscoretable[0]);
		assertEquals(1, MellatoRallyCanvas.stagenumber);
		assertEquals(0, c.playertotalpoints);

		// what was saved reads back the same
		h.highscorenames[0] = "KEEP";
		h.highscoretable[0] = 900;
		MellatoRallyCanvas.stagenumber = 4;
		c.playertotalpoints = 5000;
		// Memory is seeded again and both stores are read, so these checks pass only if the reset
		// also wrote the cleared values. trim is needed because stored names come back padded with
		// spaces.
		h.rmsLang(0);
		h.rmsHighScoreTables(0);
		assertEquals("", h.highscorenames[0].trim());
		assertEquals(0, h.highscoretable[0]);
		assertEquals(1, MellatoRallyCanvas.stagenumber);
		assertEquals(0, c.playertotalpoints);
	}

	@Test
	public void helpPagesCycleAndScrollWithinTheirLimits() throws Exception
	{
		open(3);
		assertEquals(2, MellatoRallyCanvas.page);
		// Scroll limits of the five help pages, in order. Twelve down presses go past every limit,
		// so scrollcredits stops at the page's limit. Pages with limit 0 do not scroll, which is
		// why the check after the up press uses Math.max.
		int[] limits = {5, 10, 0, 0, 5};
		for (int p = 0; p < 5; p++)
		{
			assertEquals(p, c.moreinfo);
			for (int i = 0; i < 12; i++)
			{
				press(down);
			}
			assertEquals(limits[p], c.scrollcredits);
			press(up);
			assertEquals(Math.max(0, limits[p] - 1), c.scrollcredits);
			// The left soft key turns to the next help page and resets the scroll. After the fifth
			// page, moreinfo is back to 0.
			press(LEFT_SOFT);
			assertEquals(0, c.scrollcredits);
		}
		assertEquals(0, c.moreinfo);
		press(RIGHT_SOFT);
		assertEquals(30, MellatoRallyCanvas.page);
	}

	@Test
	public void aboutShowsVersionBuildAndInfoUrl() throws Exception
	{
		// Reads the descriptor from the working directory as properties, so the about text can be
		// compared with the version, build number and info URL it holds.
		Properties jad = new Properties();
		BufferedReader in = new BufferedReader(new FileReader("MellatoRally.jad"));
		jad.load(in);
		in.close();

		open(4);
		assertEquals(7, MellatoRallyCanvas.page);
		assertTrue(MellatoRallyCanvas.strAbout[0].endsWith(jad.getProperty("MIDlet-Version")));
		assertTrue(MellatoRallyCanvas.strAbout[1].endsWith(jad.getProperty("APP-BuildNO")));
		assertEquals(jad.getProperty("MIDlet-Info-URL"), MellatoRallyCanvas.strAbout[4]);
		press(RIGHT_SOFT);
		assertEquals(30, MellatoRallyCanvas.page);
	}
}
