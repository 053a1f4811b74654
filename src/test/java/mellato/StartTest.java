/*
 * Checks that the loading run started by GameHost ends on the title page with every step done: the
 * trig and line tables built, both record stores created, every sprite and image array filled, and
 * the about text set.
 */
package mellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

	@Test
	public void loadingEndsOnTheTitleWithEveryStepDone() throws Exception
	{
		MellatoRallyCanvas c = GameHost.start();

		assertEquals(1, MellatoRallyCanvas.page);
		// loadpos 13 means the last loading step has run.
		assertEquals(13, c.loadpos);
		// tables built
		assertEquals(256, c.sin_table[90]);
		assertEquals(-256, c.cos_table[180]);
		// The line table holds 233 entries plus one for each value in Table.linevals.
		assertEquals(233 + Table.linevals.length, c.linetabtot);
		assertNotNull(c.fcar[0]);
		// stores read, and seeded on this first start
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).containsAll(Arrays.asList("lang", "gumhs")));
		// sprites loaded
		Image[] images = {c.title, c.plate, c.dust, c.smoke, c.dial1, c.forward, c.back, c.mpolice,
				c.plight, c.crash, c.burthead, c.trophy, c.tree[0], c.tree[1]};
		// The message names the failing array and index, for example "image 1.0" for the first
		// backdrop.
		Image[][] sets = {images, c.backdrops, c.grass, c.grass2, c.grass3, c.grass4, c.tunnel, c.bcar, c.icar};
		for (int i = 0; i < sets.length; i++)
		{
			for (int j = 0; j < sets[i].length; j++)
			{
				assertNotNull("image " + i + "." + j, sets[i][j]);
			}
		}
		// about text filled
		for (int i = 0; i < MellatoRallyCanvas.strAbout.length; i++)
		{
			assertNotNull(MellatoRallyCanvas.strAbout[i]);
		}
	}
}
