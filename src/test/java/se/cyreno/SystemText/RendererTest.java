/*
 * Checks Renderer under Robolectric. setupMetrics should shrink the font to fit a box, stop at
 * size 4 and overflow the width when even that does not fit, and keep size 20 on one line when
 * width and height are -1. renderToBuffer is checked for buffer size and for where it draws.
 */
package se.cyreno.SystemText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
	private static final String LONG_TEXT = "The islands are full of puzzles waiting to be solved";
	private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

	private Metrics metrics(String text, float width, float height, int maxLines) {
		// Builds metrics at font size 20 from the DejaVuSans.ttf asset, so that only the box and
		// the line limit vary between calls.
		return Renderer.setupMetrics(assets, text, "DejaVuSans.ttf", 20, width, height, maxLines, 0, 1, 1, 1, 1, new Shadow(1, 1, 1, 0, 0, 0, 1));
	}

	@Test
	public void setupMetricsShrinksWidensOrKeepsTheSize() {
		Metrics shrunk = metrics(LONG_TEXT, 120, 40, 2);
		assertTrue(shrunk.fontSize < 20);
		assertTrue(shrunk.numLines <= 2);
		assertTrue(shrunk.dim_h <= 40);

		Metrics widened = metrics(LONG_TEXT, 20, 10, 1);
		assertEquals(4, widened.fontSize, 0);
		assertEquals(1, widened.numLines);
		assertTrue(widened.dim_w > 20);

		Metrics unbounded = metrics(LONG_TEXT, -1, -1, 2);
		assertEquals(20, unbounded.fontSize, 0);
		assertEquals(1, unbounded.numLines);
		assertEquals(Math.ceil(unbounded.layout.getPaint().measureText(LONG_TEXT)), unbounded.dim_w, 0);
	}

	@Test
	public void renderToBufferDrawsActiveEntriesFlipped() {
		Metrics text = metrics("Nono", 64, 32, 1);
		// The capacity is (64*2) by (64*2) pixels. That is 65536 bytes at 4 bytes a pixel when the
		// last flag is false, and 16384 at one byte a pixel when it is true.
		assertEquals(64 * 2 * 64 * 2 * 4, Renderer.renderToBuffer(new Metrics[] {text}, 64, 64, 2, false).capacity());

		ByteBuffer inactive = Renderer.renderToBuffer(new Metrics[] {text}, 64, 64, 2, true);
		assertEquals(64 * 2 * 64 * 2, inactive.capacity());
		// An entry whose active flag is left at its default false leaves every byte zero.
		for (int i = 0; i < inactive.capacity(); i++) assertEquals(0, inactive.get(i));

		text.active = true;
		ByteBuffer drawn = Renderer.renderToBuffer(new Metrics[] {text}, 64, 64, 2, true);
		int topHalf = 0, bottomHalf = 0;
		for (int i = 0; i < drawn.capacity(); i++) {
			if (drawn.get(i) == 0) continue;
			if (i < drawn.capacity() / 2) topHalf++;
			else bottomHalf++;
		}
		// With the default origin 0,0, ink shows only in the buffer's second half, so rows are
		// stored bottom to top.
		assertEquals(0, topHalf);
		assertTrue(bottomHalf > 0);
	}
}
