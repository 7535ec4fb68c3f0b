package se.cyreno.SystemText;

import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * One string's paint and layout from Renderer.setupMetrics. The native caller sets origin,
 * rotation and active before renderToBuffer.
 */
public class Metrics {
	public String text;
	public StaticLayout layout;
	public TextPaint paint;
	public float fontSize;
	public float dim_w;
	public float dim_h;
	public int numLines;
	public float origin_x;
	public float origin_y;
	public boolean rotated;
	public boolean active;
}
