/*
 * Holds a text shadow's blur, offset and 0–1 RGBA colour; the only constructor overwrites every
 * field default.
 */
package se.cyreno.SystemText;

public class Shadow {
	public float blur = 1.0f;
	public float offset_x = 1.0f;
	public float offset_y = 1.0f;
	public float r = 0.0f;
	public float g = 0.0f;
	public float b = 0.0f;
	public float a = 1.0f;

	public Shadow(
			float _blur, float _offs_x, float _offs_y,
			float _r, float _g, float _b, float _a) {
		blur = _blur;
		offset_x = _offs_x; offset_y = _offs_y;
		r = _r; g = _g; b = _b; a = _a;
	}
}
