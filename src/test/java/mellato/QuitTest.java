/*
 * Checks the quit plate of the main menu. Backing out of its confirm page returns to the menu, and
 * confirming stops the game loop, releases the backdrops and leaves the stage and top score
 * written to the record stores.
 */
package mellato;

import static mellato.GameHost.LEFT_SOFT;
import static mellato.GameHost.RIGHT_SOFT;
import static mellato.GameHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class QuitTest {

	@Test
	public void quitAsksThenStopsTheLoopSavesAndCloses() throws Exception
	{
		MellatoRallyCanvas c = GameHost.start();
		GameHost.toMenu();
		c.mainmenuselect = 5;
		press(LEFT_SOFT);
		assertEquals(34, MellatoRallyCanvas.page);
		press(RIGHT_SOFT);
		assertEquals(30, MellatoRallyCanvas.page);

		// These are set after the first visit, so the store checks below pass only if quitting
		// wrote them.
		MellatoRallyCanvas.stagenumber = 4;
		c.highscores.highscoretable[0] = 777;
		press(LEFT_SOFT);
		assertEquals(34, MellatoRallyCanvas.page);
		// Only the key press is sent, followed by a fixed sleep, because frames() would wait out
		// its timeout once the loop has stopped.
		GameHost.send(LEFT_SOFT, true);
		Thread.sleep(500);
		assertFalse(MellatoRally.running);
		assertNull(c.backdrops[0]);
		// The frame timer stays the same over 200 ms, so no more frames are drawn.
		int timer = MellatoRallyCanvas.timer;
		Thread.sleep(200);
		assertEquals(timer, MellatoRallyCanvas.timer);

		RecordStore lang = RecordStore.openRecordStore("lang", false);
		assertEquals(4, lang.getRecord(1)[2]);
		c.highscores.highscoretable[0] = 0;
		c.highscores.rmsHighScoreTables(0);
		assertEquals(777, c.highscores.highscoretable[0]);
	}
}
