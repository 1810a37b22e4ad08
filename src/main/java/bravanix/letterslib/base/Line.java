/*
 * Holds one stroke of a letter: an ordered list of points plus how to draw it. The view classes
 * use the stroke flag, the colors and the points, and build pixel-space copies with the copying
 * constructor. A null stroke or fill color means the drawing view falls back to its own default
 * color.
 */
package bravanix.letterslib.base;

import android.graphics.Point;
import android.support.annotation.ColorInt;

import java.util.List;

/**
 * Letters are formed as a list of lines, made of points
 */
public class Line {

	private float width = 1;
	/**
	 * When false, LetterView skips this line in its stroke pass but still draws its fill.
	 */
	private boolean hasStroke = true;
	private List<Point> points;
	private int zIndex = 0;
	private Integer strokeColor;
	private Integer fillColor;

	public Line(List<Point> points) {
		this.points = points;
	}

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * Copies every attribute except the points, so a rescaled point list keeps the original line's
	 * z-order, colors, stroke flag and width.
	 */
	public Line(List<Point> points, Line from) {
		this(points);
		this.zIndex = from.zIndex;
		this.strokeColor = from.strokeColor;
		this.fillColor = from.fillColor;
		this.hasStroke = from.hasStroke;
		this.width = from.width;
	}

	@ColorInt
	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(@ColorInt Integer fillColor) {
		this.fillColor = fillColor;
	}

	@ColorInt
	public Integer getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(@ColorInt Integer strokeColor) {
		this.strokeColor = strokeColor;
	}

	public boolean getHasStroke() {
		return hasStroke;
	}

	public void setHasStroke(boolean hasStroke) {
		this.hasStroke = hasStroke;
	}

	public List<Point> getPoints() {
		return points;
	}

	/**
	 * Returns null for an empty line instead of failing on index -1.
	 */
	public Point getLastPoint() {
		return !getPoints().isEmpty() ? getPoints().get(getPoints().size() - 1) : null;
	}
}
