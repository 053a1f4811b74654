/*
 * Checks the rules the game relies on, through the running canvas: record-store round trips,
 * high-score placing, the trig tables, each stage's course script, and the driving rules (speed,
 * braking, pickups, damage, gates and keys). The race tests place objects ahead of the car while
 * the race is paused, using the game's own initObject. They then let frames run until the car has
 * passed the object, and compare the car's fields before and after.
 */
package mellato;

import static mellato.GameHost.RIGHT_SOFT;
import static mellato.GameHost.frames;
import static mellato.GameHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, each checked through the running game. */
public class RulesTest {

	MellatoRallyCanvas c;
	HighScores h;

	/**
	 * Keeps the high-score object in h and puts the stage back to 1 after returning to the menu.
	 */
	@Before
	public void toMenu() throws Exception
	{
		c = GameHost.start();
		h = c.highscores;
		GameHost.toMenu();
		MellatoRallyCanvas.stagenumber = 1;
	}

	@Test
	public void recordStoresKeepProgressAndTheTable() throws Exception
	{
		MellatoRallyCanvas.stagenumber = 5;
		MellatoRallyCanvas.carselected = 3;
		// 0xf0f0f0 has three nonzero bytes, so a total that kept only its low bytes would not read
		// back equal.
		c.playertotalpoints = 0xf0f0f0;
		h.rmsLang(1);
		c.playertotalpoints = 0;
		MellatoRallyCanvas.stagenumber = 1;
		h.rmsLang(0);
		assertEquals(0xf0f0f0, c.playertotalpoints);
		assertEquals(5, MellatoRallyCanvas.stagenumber);
		assertEquals(3, MellatoRallyCanvas.carselected);

		// short names are stored padded, scores as four bytes each
		int[] scores = {0x80ff01, 70000, 255, 0, -5, 1, 2, 3};
		for (int i = 0; i < 8; i++)
		{
			h.highscorenames[i] = i == 0 ? "AB" : "";
			h.highscoretable[i] = scores[i];
		}
		h.rmsHighScoreTables(1);
		for (int i = 0; i < 8; i++)
		{
			h.highscorenames[i] = "?";
			h.highscoretable[i] = 9;
		}
		h.rmsHighScoreTables(0);
		// Names come back padded with spaces to ten characters. An empty name comes back as ten
		// spaces.
		assertEquals("AB        ", h.highscorenames[0]);
		assertEquals("          ", h.highscorenames[7]);
		for (int i = 0; i < 8; i++)
		{
			assertEquals(scores[i], h.highscoretable[i]);
		}
	}

	@Test
	public void highScoresOrderStrictlyAndDropTheLast() throws Exception
	{
		for (int i = 0; i < 8; i++)
		{
			h.highscoretable[i] = 800 - i * 100;
			h.highscorenames[i] = "N" + i;
		}
		// The lowest entry is 100, and a score must be strictly greater to qualify, so 100 fails
		// and 101 passes.
		assertFalse(h.testHighScore(100));
		assertTrue(h.testHighScore(101));

		c.playername = "NEW       ".toCharArray();
		// 500 goes after the existing 500 at index 3, so on equal scores the older entry stays
		// above. The rows below move down one, and the old last row (100, N7) drops out.
		h.placeHighScore(500);
		assertEquals(500, h.highscoretable[3]);
		assertEquals("N3", h.highscorenames[3]);
		assertEquals(500, h.highscoretable[4]);
		assertEquals("NEW       ", h.highscorenames[4]);
		assertEquals("N6", h.highscorenames[7]);
		assertEquals(200, h.highscoretable[7]);
	}

	@Test
	public void trigTablesCoverTheWholeCircle() throws Exception
	{
		// The tables are scaled by 256: sin 30° = 0.5 × 256 = 128. Each check allows a rounding
		// error: s² + k² must be within 1200 of 256² = 65536, and the shifted values within 1.
		assertEquals(128, c.sin_table[30]);
		for (int a = 0; a < 360; a++)
		{
			int s = c.sin_table[a];
			int k = c.cos_table[a];
			assertTrue("angle " + a, Math.abs(s * s + k * k - 65536) < 1200);
			assertEquals("angle " + a, k, c.sin_table[(a + 90) % 360], 1);
			assertEquals("angle " + a, -s, c.sin_table[(a + 180) % 360], 1);
		}
	}

	@Test
	public void everyCourseScriptRunsToItsFinishAndLoops() throws Exception
	{
		// Expected length of each stage's script, in road units.
		int[] stagelengths = {46500, 50350, 65000, 73000, 55100, 57200};
		for (int stage = 1; stage <= 6; stage++)
		{
			MellatoRallyCanvas.stagenumber = stage;
			GameHost.call("resetGame");
			// Slots 8 to 23 are set to -1 before and after each step, so only objects laid by that
			// step are counted.
			for (int k = 8; k < 24; k++)
			{
				MellatoRallyCanvas.objectidentity[k] = -1;
			}
			// Speed is set to linetabtot << 4, so the test counts each updateRoad step as
			// linetabtot of length when it works out the total below.
			c.objectspeed[0] = c.linetabtot << 4;
			Set<Integer> ids = new HashSet<Integer>();
			boolean left = false, right = false, hill = false, done50 = false;
			int backgrounds = 0;
			int steps = 0;
			while (!ids.contains(41) && steps < 400)
			{
				GameHost.call("updateRoad");
				steps++;
				left |= c.bendamount < 0;
				right |= c.bendamount > 0;
				hill |= c.hillamount >= 200;
				for (int k = 8; k < 24; k++)
				{
					int id = MellatoRallyCanvas.objectidentity[k];
					ids.add(id);
					// Id 37 must be laid exactly twice per stage, and id 50 must appear before 41
					// ends the loop.
					backgrounds += id == 37 ? 1 : 0;
					done50 |= id == 50;
					assertTrue("stage " + stage, id != 41 || done50);
					MellatoRallyCanvas.objectidentity[k] = -1;
				}
			}
			int length = steps * c.linetabtot;
			// The length must lie between 90% and 105% of the expected value. For stage 1 that is
			// more than 41850 and at most 48825.
			assertTrue("stage " + stage + " length " + length, length > stagelengths[stage - 1] * 9 / 10
					&& length <= stagelengths[stage - 1] * 21 / 20);
			assertTrue(left && right && hill);
			assertEquals(2, backgrounds);
			for (int i = 0; i < Table.coursei[stage - 1].length; i++)
			{
				int v = Table.coursei[stage - 1][i];
				// A script value of 32768 or more must have laid pickup id 69 + (v − 32768). For
				// example, 32770 lays 71.
				assertTrue("pickup " + v, v < 32768 || ids.contains(69 + v - 32768));
			}
			// One more step after the finish puts the script position back to 0, so the script
			// loops.
			GameHost.call("updateRoad");
			assertEquals(0, c.coursetab);
		}
		// Puts the game back on stage 1 for the tests that follow.
		MellatoRallyCanvas.stagenumber = 1;
		GameHost.call("resetGame");
	}

	/**
	 * Puts an object 45 units ahead of the player's car, lineOffset from its line, while the race
	 * is paused, then races on until the car has passed it or taken it. Returns the damage taken.
	 */
	int placeAhead(int id, int lineOffset) throws Exception
	{
		GameHost.pause();
		// 45 << 4 = 720 position units ahead. The loop waits up to 40 frames for the car to pass
		// that point, and one more frame for the hit to be dealt with.
		int pos = MellatoRallyCanvas.objectpos[0] + (45 << 4);
		GameHost.call("initObject", id, pos, MellatoRallyCanvas.objectline[0] + lineOffset);
		int damage = c.objectdamage[0];
		GameHost.resume();
		for (int i = 0; i < 40 && MellatoRallyCanvas.objectpos[0] < pos; i++)
		{
			frames(1);
		}
		frames(1);
		// A negative result means damage was repaired.
		return c.objectdamage[0] - damage;
	}

	/** Drives until the car reaches the given speed, or 150 frames; returns its fastest. */
	int fastest(int speed) throws Exception
	{
		// Drives one frame at a time and keeps the highest speed seen.
		int best = 0;
		for (int i = 0; i < 150 && best < speed; i++)
		{
			GameHost.drive(1);
			best = Math.max(best, c.objectspeed[0]);
		}
		return best;
	}

	@Test
	public void speedFollowsTheCarBrakesAndPickupsAndSteeringIsBounded() throws Exception
	{
		GameHost.race();
		int top = MellatoRallyCanvas.gstats[MellatoRallyCanvas.carselected][0];
		assertEquals(top, fastest(top));

		// off the road the car slows and throws up dust
		MellatoRallyCanvas.objectline[0] = 235;
		frames(5);
		assertTrue(c.objectspeed[0] < top - 30);
		assertTrue(c.smokeon[0] + c.smokeon[1] + c.smokeon[2] > 0);
		assertEquals(top, fastest(top));

		// Five frames of braking take the speed more than 60 below top.
		GameHost.hold(GameHost.down);
		frames(5);
		GameHost.release(GameHost.down);
		assertTrue(c.objectspeed[0] < top - 60);

		// A running pickuptimers[0] raises the reachable speed by 40, and pickuptimers[7] by 80.
		// Each timer is cleared afterwards.
		c.pickuptimers[0] = MellatoRallyCanvas.gametime + 15000;
		assertEquals(top + 40, fastest(top + 40));
		c.pickuptimers[0] = 0;
		c.pickuptimers[7] = MellatoRallyCanvas.gametime + 15000;
		assertEquals(top + 80, fastest(top + 80));
		c.pickuptimers[7] = 0;

		// Steering stops at -28 after 12 frames held, and returns to 0 within 10 frames of letting
		// go.
		GameHost.hold(GameHost.left);
		frames(12);
		assertEquals(-28, c.steerdir);
		GameHost.release(GameHost.left);
		frames(10);
		assertEquals(0, c.steerdir);
	}

	@Test
	public void hitsDamageByStageUnlessShielded() throws Exception
	{
		GameHost.race();
		// Object 43 costs 4 damage on stage 1, and object 42 costs 7 on stage 3. While
		// pickuptimers[6] runs, the hit costs nothing.
		assertEquals(4, placeAhead(43, 0));
		MellatoRallyCanvas.stagenumber = 3;
		assertEquals(5 + 2, placeAhead(42, 0));
		MellatoRallyCanvas.stagenumber = 1;
		c.pickuptimers[6] = MellatoRallyCanvas.gametime + 15000;
		GameHost.drive(20);
		assertEquals(0, placeAhead(42, 0));
	}

	@Test
	public void pickupsAndGateRuns() throws Exception
	{
		GameHost.race();
		// Damage starts at 50 so that object 73's repair of 30 shows in full. Object 69 starts
		// timer 0 about 15000 ahead, and object 71 gives one burning head.
		c.objectdamage[0] = 50;
		assertEquals(-30, placeAhead(73, 0));
		placeAhead(69, 0);
		assertTrue(c.pickuptimers[0] > MellatoRallyCanvas.gametime + 14000);
		c.brheads = 0;
		placeAhead(71, 0);
		assertEquals(1, c.brheads);

		c.gatenumber = 0;
		int passed = c.gatetotals[0];
		// Passing gate 55 adds one to the run and to gatetotals[0]. A gate placed 200 off the
		// car's line is missed and resets the run to 0.
		placeAhead(55, 0);
		assertEquals(1, c.gatenumber);
		assertEquals(passed + 1, c.gatetotals[0]);
		placeAhead(56, 200);
		assertEquals(0, c.gatenumber);

		// the tenth gate in a row starts the boost and a new run
		c.gatenumber = 9;
		placeAhead(57, 0);
		assertEquals(0, c.gatenumber);
		assertTrue(c.pickuptimers[7] > MellatoRallyCanvas.gametime + 14000);

		// the eighth kind is drawn too, its orb turning each frame
		GameHost.pause();
		GameHost.call("initObject", 76, MellatoRallyCanvas.objectpos[0] + (200 << 4), 0);
		int k = 8;
		while (MellatoRallyCanvas.objectidentity[k] != 76)
		{
			k++;
		}
		GameHost.resume();
		int dir = c.objectdir[k];
		frames(2);
		assertTrue(c.objectdir[k] != dir);
	}

	@Test
	public void oneKeyAtATimeAndFireLaunchesABurningHead() throws Exception
	{
		GameHost.race();
		// Key '2' sets bit 4. While it is held, '4' is ignored, and releasing '2' clears both
		// fields.
		GameHost.send('2', true);
		assertEquals(4, c.keypressed);
		GameHost.send('4', true);
		assertEquals(4, c.keypressed);
		GameHost.send('2', false);
		assertEquals(0, c.keypressed);
		assertEquals(0, c.allkeys);

		// '#' sets no key bit. '4', '6' and '8' set bits 1, 2 and 8.
		GameHost.send('#', true);
		assertEquals(0, c.allkeys);
		int[] digits = {'4', '6', '8'};
		int[] bits = {1, 2, 8};
		for (int i = 0; i < 3; i++)
		{
			GameHost.send(digits[i], true);
			assertEquals(bits[i], c.keypressed);
			GameHost.send(digits[i], false);
		}

		// FIRE, '5' and the right soft key each launch one burning head, which uses up brheads and
		// lays object 49 in a course slot.
		int[] fireKeys = {GameHost.fire, '5', RIGHT_SOFT};
		for (int i = 0; i < 3; i++)
		{
			c.brheads = 1;
			press(fireKeys[i]);
			assertEquals(0, c.brheads);
		}
		boolean launched = false;
		for (int k = 8; k < 24; k++)
		{
			launched |= MellatoRallyCanvas.objectidentity[k] == 49;
		}
		assertTrue(launched);
	}
}
