/*
 * Plays races through the headless game and checks the start sequence, top speed, steering, the
 * course script, pausing, wrecks, the results screen and high-score name entry. Each test starts
 * at the menu with stage 1, no wreck flag and no points. It reaches a race through GameHost and
 * ends stages by setting the same fields the finish gate sets. waitFor and finish poll the game
 * one frame at a time, with frame limits.
 */
package mellato;

import static mellato.GameHost.LEFT_SOFT;
import static mellato.GameHost.RIGHT_SOFT;
import static mellato.GameHost.down;
import static mellato.GameHost.frames;
import static mellato.GameHost.hold;
import static mellato.GameHost.press;
import static mellato.GameHost.release;
import static mellato.GameHost.right;
import static mellato.GameHost.waitPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** A race, its pause menu, the wreck, the results and the name entry. */
public class RaceTest {

	/**
	 * The shared canvas from GameHost.start.
	 */
	MellatoRallyCanvas c;

	/**
	 * Clears raceover and the points total as well, so a wreck or score left by an earlier test
	 * does not carry into this race.
	 */
	@Before
	public void toMenu() throws Exception
	{
		c = GameHost.start();
		GameHost.toMenu();
		MellatoRallyCanvas.stagenumber = 1;
		MellatoRallyCanvas.raceover = 0;
		c.playertotalpoints = 0;
	}

	@Test
	public void raceRunsFromTheStartSequenceToTheResults() throws Exception
	{
		GameHost.toRace();
		assertEquals(3, MellatoRallyCanvas.page);
		assertTrue(c.startrace > 0);
		// The start sequence must count down to 0 within 200 frames.
		assertTrue(waitFor(200, new Check() { public boolean done() { return c.startrace == 0; } }));

		// gstats[car][0] is the selected car's top speed. The car is driven until it reaches that
		// speed, for at most 100 frames.
		int top = MellatoRallyCanvas.gstats[MellatoRallyCanvas.carselected][0];
		int fastest = 0;
		for (int i = 0; i < 100 && fastest < top; i++)
		{
			GameHost.drive(1);
			fastest = Math.max(fastest, c.objectspeed[0]);
		}
		assertEquals(top, fastest);

		int line = MellatoRallyCanvas.objectline[0];
		// Holding left makes steerdir negative and lowers objectline. Holding right does the
		// opposite. Each key is released so the driving that follows does not fight a held key.
		hold(GameHost.left);
		frames(4);
		assertTrue(c.steerdir < 0);
		assertTrue(MellatoRallyCanvas.objectline[0] < line);
		release(GameHost.left);
		line = MellatoRallyCanvas.objectline[0];
		hold(right);
		frames(4);
		assertTrue(c.steerdir > 0);
		assertTrue(MellatoRallyCanvas.objectline[0] > line);
		release(right);

		// the course script lays its objects as the car goes: set 5, a point gate, comes third
		boolean laid = false;
		for (int i = 0; i < 300 && !laid; i++)
		{
			GameHost.drive(1);
			for (int k = 8; k < 24; k++)
			{
				// Slots 8 to 23 are the ones scanned for course objects. The id looked for is the
				// first object of the set named at index 4 of stage 1's script.
				laid |= MellatoRallyCanvas.objectidentity[k] == Table.courseobjects[Table.coursei[0][4]][0];
			}
		}
		assertTrue(laid);
		assertTrue(c.coursetab > 0);

		// moved on to the end of the script, the stage runs to its finish
		c.coursetab = Table.coursei[0].length - 3;
		GameHost.drive(400);
		assertTrue(waitPage(31, 200));
		// raceover 0 means the stage was finished rather than wrecked. The race points must equal
		// the points listed for the finishing place.
		assertEquals(0, MellatoRallyCanvas.raceover);
		assertTrue(c.finishpos >= 1 && c.finishpos <= 8);
		assertEquals(c.racepoints[c.finishpos - 1], c.racepointstot);
	}

	@Test
	public void wreckShowsGameOverThenResultsInLastPlace() throws Exception
	{
		GameHost.race();
		GameHost.pause();
		// While the race is paused, damage is set to 96 and object 42 is placed 45 << 4 = 720
		// position units ahead on the car's line, so one hit takes damage to 100 or more.
		c.objectdamage[0] = 96;
		GameHost.call("initObject", 42, MellatoRallyCanvas.objectpos[0] + (45 << 4), MellatoRallyCanvas.objectline[0]);
		GameHost.resume();
		frames(3);
		assertTrue(c.objectdamage[0] >= 100);
		assertEquals(0, c.objectspeed[0]);
		// A wreck stops the car and sets gameover to a time ahead of gametime while the race page
		// stays up. The results that follow place the car 8th with raceover 1.
		assertTrue(MellatoRallyCanvas.gameover > MellatoRallyCanvas.gametime);
		assertEquals(3, MellatoRallyCanvas.page);
		assertTrue(waitPage(31, 200));
		assertEquals(8, c.finishpos);
		assertEquals(1, MellatoRallyCanvas.raceover);
	}

	@Test
	public void pauseStopsTheRaceAndLeavesThePausedTimeOut() throws Exception
	{
		GameHost.race();
		GameHost.pause();
		// Paused, testquit is 1 and the car's position stays the same over 25 frames. After
		// resuming, gamepauseadjust has grown by at least 900, so the paused span is left out of
		// the race time.
		assertEquals(1, c.testquit);
		int pos = MellatoRallyCanvas.objectpos[0];
		long adjust = MellatoRallyCanvas.gamepauseadjust;
		frames(25);
		assertEquals(pos, MellatoRallyCanvas.objectpos[0]);
		GameHost.resume();
		assertEquals(0, c.testquit);
		assertTrue(MellatoRallyCanvas.gamepauseadjust - adjust >= 900);

		// losing focus pauses too; help from the pause menu comes back to it
		c.hideNotify();
		assertEquals(1, c.testquit);
		press(down);
		assertEquals(1, c.pauseselect);
		press(LEFT_SOFT);
		assertEquals(2, MellatoRallyCanvas.page);
		press(RIGHT_SOFT);
		assertEquals(3, MellatoRallyCanvas.page);
		assertEquals(1, c.testquit);

		press(down);
		assertEquals(2, c.pauseselect);
		press(LEFT_SOFT);
		assertEquals(1, c.quiton);
		press(LEFT_SOFT);
		assertEquals(30, MellatoRallyCanvas.page);
	}

	/** Ends the race under way in the given place, as the finish gate does, and waits for the counting. */
	void finish(int place) throws Exception
	{
		c.finishpos = place;
		MellatoRallyCanvas.stageover = 1;
		// Allows 10 frames to reach the results page. The counting is over when gatetotup reaches
		// 9.
		assertTrue(waitPage(31, 10));
		assertTrue(waitFor(200, new Check() { public boolean done() { return c.gatetotup == 9; } }));
	}

	@Test
	public void resultsCountPointsAndGoOnToTheNextStageOrTheTable() throws Exception
	{
		GameHost.race();
		// Two gates of kind 0 and one of kind 2 are counted on top of the 1000 points already
		// held.
		c.gatetotals[0] = 2;
		c.gatetotals[2] = 1;
		c.playertotalpoints = 1000;
		finish(3);
		// Traced: 1000 + 1200 for third place + 2 × 100 for the kind-0 gates + 300 for the kind-2
		// gate = 2700.
		assertEquals(1000 + 1200 + 2 * 100 + 300, c.playertotalpoints);
		// Going on opens stage select for stage 2. Reading the store back also gives 2, so moving
		// on saved the new stage.
		press(LEFT_SOFT);
		assertEquals(6, MellatoRallyCanvas.page);
		assertEquals(2, MellatoRallyCanvas.stagenumber);
		MellatoRallyCanvas.stagenumber = 5;
		c.highscores.rmsLang(0);
		assertEquals(2, MellatoRallyCanvas.stagenumber);

		// after the last stage: name entry for a high score
		press(RIGHT_SOFT);
		// Stage 6 is treated as the last. After winning it, the game goes to name entry (page 32)
		// and the stage goes back to 1.
		MellatoRallyCanvas.stagenumber = 6;
		GameHost.race();
		finish(1);
		press(LEFT_SOFT);
		assertEquals(32, MellatoRallyCanvas.page);
		assertEquals(1, MellatoRallyCanvas.stagenumber);

		// after a wreck with a total below the table: the table
		GameHost.toMenu();
		// Every score is 1000000, so the total cannot enter the table. raceover 1 marks the race
		// as a wreck, and going on shows the table (page 4) with the points cleared.
		for (int i = 0; i < 8; i++)
		{
			c.highscores.highscoretable[i] = 1000000;
		}
		GameHost.race();
		MellatoRallyCanvas.raceover = 1;
		finish(8);
		press(LEFT_SOFT);
		assertEquals(4, MellatoRallyCanvas.page);
		assertEquals(0, c.playertotalpoints);
	}

	@Test
	public void nameEntryBuildsTheNameAndPlacesItInTheTable() throws Exception
	{
		// An empty table lets any score take the first place.
		for (int i = 0; i < 8; i++)
		{
			c.highscores.highscoretable[i] = 0;
		}
		MellatoRallyCanvas.stagenumber = 6;
		GameHost.race();
		finish(1);
		press(LEFT_SOFT);
		assertEquals(32, MellatoRallyCanvas.page);
		int score = c.playertotalpoints;
		int start = c.playpos;

		// Traced on the character grid: charpos 0 is A, and right gives 1 (B). Three downs and two
		// rights reach 27, so a down moves 8: 1 + 3 × 8 + 2 = 27. That spot deletes. Left gives
		// 26, a space. Two ups then give 26 − 16 = 10, which is K.
		c.charpos = 0;
		press(LEFT_SOFT);			// A
		press(right);
		press(LEFT_SOFT);			// B
		for (int i = 0; i < 3; i++)
		{
			press(down);
		}
		press(right);
		press(right);
		assertEquals(27, c.charpos);
		press(LEFT_SOFT);			// delete takes the B back
		press(GameHost.left);
		assertEquals(26, c.charpos);
		press(LEFT_SOFT);			// space
		press(GameHost.up);
		press(GameHost.up);
		press(LEFT_SOFT);			// K
		assertEquals("A K", new String(c.playername, start, 3));
		assertEquals(start + 3, c.playpos);

		// Ending entry with the right soft key shows the table. The new score is first under the
		// typed name, the points are cleared, and reading the store back shows the entry was
		// saved.
		press(RIGHT_SOFT);
		assertEquals(4, MellatoRallyCanvas.page);
		assertEquals(score, c.highscores.highscoretable[0]);
		assertTrue(c.highscores.highscorenames[0].startsWith(new String(c.playername, 0, start + 3)));
		assertEquals(0, c.playertotalpoints);
		c.highscores.highscoretable[0] = 0;
		c.highscores.rmsHighScoreTables(0);
		assertEquals(score, c.highscores.highscoretable[0]);
		assertFalse(c.highscores.highscorenames[0].trim().length() == 0);
	}

	/**
	 * A condition that waitFor checks once per frame.
	 */
	interface Check
	{
		boolean done();
	}

	/**
	 * Checks before each frame and once more at the end. The result is true only if the condition
	 * held within maxFrames frames.
	 */
	static boolean waitFor(int maxFrames, Check check) throws InterruptedException
	{
		for (int i = 0; i < maxFrames && !check.done(); i++)
		{
			frames(1);
		}
		return check.done();
	}
}
