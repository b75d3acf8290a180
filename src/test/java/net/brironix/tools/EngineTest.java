/*
 * Unit tests for two engine helpers: the word wrapping of Dialog.setMessage into five fixed lines,
 * and the per-key period throttle of Brironix2D3D.mustDo.
 */
package net.brironix.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EngineTest {
	@Test
	public void aLongMessageIsBrokenIntoLinesThatFitAndStopsAtFive() {
		Dialog d = new Dialog().setMessage("This level is locked: win the level before it first, then come back here"
				+ " and try again with a faster ship, or change the control mode in the settings if steering is hard,"
				+ " and more words that do not fit, because five lines are all that the screen shows");
		// Words stay whole: each line ends before the word that would overflow it, and any text
		// past the fifth line is dropped.
		assertArrayEquals(new String[] { "This level is locked: win the level before", "it first, then come back here and try again",
				"with a faster ship, or change the control", "mode in the settings if steering is hard,",
				"and more words that do not fit, because five" }, d.lines);
		// A short message fills the first line and leaves the other four as empty strings rather
		// than null.
		assertArrayEquals(new String[] { "Short", "", "", "", "" }, new Dialog().setMessage("Short").lines);
	}

	@Test
	public void mustDoIsTrueOncePerPeriod() throws InterruptedException {
		// mustDo tracks each first argument on its own: 40 is refused again inside 300 ms, while
		// 41 still gets its first pass.
		assertTrue(Brironix2D3D.mustDo(40, 300));
		assertFalse(Brironix2D3D.mustDo(40, 300));
		assertTrue(Brironix2D3D.mustDo(41, 300));
		// Sleeping past the 300 ms period lets 40 pass again.
		Thread.sleep(310);
		assertTrue(Brironix2D3D.mustDo(40, 300));
	}
}
