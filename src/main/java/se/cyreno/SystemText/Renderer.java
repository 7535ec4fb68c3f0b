/*
 * Turns text into pixel buffers for native code in two steps. setupMetrics picks a cached
 * typeface, colour and optional shadow, then lays the text out with StaticLayout, shrinking or
 * widening it until it fits the bounds, and returns the size and layout as a Metrics.
 * renderToBuffer then draws an array of Metrics into one bitmap and copies its pixels into a
 * direct ByteBuffer. The static typeface map persists across all calls, so each font asset is
 * loaded once per process.
 */
package se.cyreno.SystemText;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class Renderer {

	/**
	 * Maps asset path to loaded Typeface; created lazily on the first setupMetrics call and never
	 * cleared.
	 */
	private static HashMap<String,Typeface> fonts = null;

	/**
	 * Maps 0–1 channels to 0–255 by truncation, e.g. a = 0.5 gives (int) 127.5 = 127, so only
	 * exactly 1.0 reaches 255.
	 */
	private static int toColor(float r, float g, float b, float a) {
		return Color.argb((int) (a * 0xFF), (int) (r * 0xFF), (int) (g * 0xFF), (int) (b * 0xFF));
	}

	public static Metrics setupMetrics(AssetManager assMan, String text,
	                                   String fontName, float fontSize, float bounds_width, float bounds_height, int maxLines, int gfx_align,
	                                   float r, float g, float b, float a,
	                                   Shadow shadow
	) {
		if (fonts == null) fonts = new HashMap<>();
		Typeface typeface = fonts.get(fontName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(assMan, fontName);
			fonts.put(fontName, typeface);
		}

		TextPaint txtpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		txtpaint.setTypeface(typeface);

		if (shadow != null) {
			int shadow_color = toColor(shadow.r, shadow.g, shadow.b, shadow.a);
			txtpaint.setShadowLayer(shadow.blur, shadow.offset_x, shadow.offset_y, shadow_color);
		}
		int color = toColor(r, g, b, a);
		txtpaint.setColor(color);

		// gfx_align 1 aligns opposite and 2 centres, but centring is skipped for single-line text;
		// any other value keeps normal alignment.
		Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
		if (gfx_align == 1) align = Layout.Alignment.ALIGN_OPPOSITE;
		else if (gfx_align == 2 && maxLines != 1) align = Layout.Alignment.ALIGN_CENTER;

		Metrics metrics = new Metrics();

		// A width of -1 means unbounded: the text is laid out at its own desired width instead of
		// being fitted.
		if (bounds_width != -1) {
			StaticLayout layout;
			float actualSize = fontSize;
			// Shrink the font until the text fits the bounds (or the minimum size is reached)
			do {
				txtpaint.setTextSize(actualSize);
				layout = new StaticLayout(text, txtpaint, (int) (0.5f + bounds_width),
					align, 1.0f, 0.0f, false);
				// The size is decremented after each layout, so on exit actualSize is one below
				// the size actually used; starting from 5 the sizes tried are 5 then 4, and 4 is
				// the smallest ever tried.
				actualSize -= 1.0f;
			} while (actualSize >= 4 && (layout.getLineCount() > maxLines || layout.getHeight() > bounds_height));

			// Widen the layout until the line count fits
			float layout_width = bounds_width;
			// Reached only if even the smallest size still needs too many lines; the width grows
			// in 10-pixel steps, and the height may still exceed bounds_height.
			while (layout.getLineCount() > maxLines) {
				layout_width += 10;
				layout = new StaticLayout(text, txtpaint, (int) (0.5f + layout_width),
					align, 1.0f, 0.0f, false);
			}

			// Adds back the extra decrement, e.g. 20 fitting at once leaves actualSize 19 and
			// stores 20.
			metrics.fontSize = actualSize + 1;
			metrics.layout = layout;
			if (maxLines == 1) {
				// A single line reports its own rounded-up text width rather than the layout
				// width, which equals the bounds width or more.
				metrics.dim_w = (float) Math.ceil(StaticLayout.getDesiredWidth(text, txtpaint));
			}
			else metrics.dim_w = layout.getWidth();
			metrics.dim_h = layout.getHeight();
			metrics.numLines = layout.getLineCount();
		} else {
			txtpaint.setTextSize(fontSize);
			StaticLayout layout = new StaticLayout(text, txtpaint,
			                                       (int) Math.ceil(StaticLayout.getDesiredWidth(text, txtpaint)), align, 1.0f, 0.0f, false);
			metrics.layout = layout;
			metrics.dim_w = layout.getWidth();
			metrics.dim_h = layout.getHeight();
			metrics.fontSize = fontSize;
			metrics.numLines = 1;
		}
		metrics.text = text;

		return metrics;
	}

	/**
	 * The pixel buffer holds 1 byte per pixel for alpha-only and 4 otherwise, e.g. width 64,
	 * height 32, scale 2 gives a 128x64 bitmap and 8192 or 32768 bytes.
	 */
	public static ByteBuffer renderToBuffer(Metrics[] metrics, int width, int height, int scale, boolean alphaOnly) {
		Bitmap bitmap;
		ByteBuffer buffer;
		if (alphaOnly) {
			bitmap = Bitmap.createBitmap(width * scale, height * scale, Bitmap.Config.ALPHA_8);
			buffer = ByteBuffer.allocateDirect(width * scale * height * scale);
		} else {
			bitmap = Bitmap.createBitmap(width * scale, height * scale, Bitmap.Config.ARGB_8888);
			buffer = ByteBuffer.allocateDirect(width * scale * height * scale * 4);
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);

		for (Metrics m : metrics) {
			// Inactive entries are skipped, leaving their area transparent.
			if (!m.active) continue;

			// Flip vertically so the buffer matches bottom-up texture coordinates
			canvas.setMatrix(null);
			canvas.translate(0, height * scale);
			canvas.scale(scale, -scale);
			// Origins are in unscaled units, since this translate happens after the scale.
			canvas.translate(m.origin_x, m.origin_y);

			if (m.rotated) canvas.rotate(90.0f);

			if (m.layout != null) {
				m.layout.draw(canvas);
			} else {
				// Without a layout, the text is drawn with its baseline dim_h below the origin,
				// using the entry's own paint.
				canvas.translate(0, m.dim_h);
				canvas.drawText(m.text, 0, m.text.length(), 0, 0, m.paint);
			}
		}

		bitmap.copyPixelsToBuffer(buffer);

		return buffer;
	}
}
