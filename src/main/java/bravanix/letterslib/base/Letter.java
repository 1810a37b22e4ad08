/*
 * Holds one letter's shape as an ordered list of lines, each a list of points on a 1000 by 1000
 * grid, along with the same lines grouped by z-index for drawing. fromJson builds a letter from a
 * JSON object whose "lines" array gives the points and optional per-line style, and records the
 * smallest and largest x it sees. Each path that changes the line list rebuilds the drawing-order
 * groups afterwards, and getLines exposes that same list read-only.
 */
package bravanix.letterslib.base;

import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import bravanix.letterslib.util.PointUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Letter {

    public static final int MAP_HEIGHT = 1000;
    public static final int MAP_WIDTH = 1000;

    private String letter;
    private List<Line> lines;
    private List<Line> immutableLines;
    /**
     * Groups of lines that share a z-index, in ascending z. Each rebuild replaces this list
     * instead of updating it, so a caller still holding the old list does not see later changes.
     */
    ArrayList<List<Line>> linesInDrawingOrder = new ArrayList<List<Line>>();
    /**
     * Both stay -1 for letters built with the constructor; only fromJson sets real bounds, and
     * addLine leaves them unchanged.
     */
    private int xMax = -1;
    private int xMin = -1;

    public Letter(String letter, List<Line> lines) {
        this.letter = letter;
        this.lines = lines;
        // A read-only view over lines, not a copy, so lines appended by addLine appear in it.
        this.immutableLines = Collections.unmodifiableList(this.lines);
        createLinesInDrawingOrder();
    }

    /**
     * Returns immutable list of lines, where
     * each line itself is still mutable.
     */
    public List<Line> getLines() {
        return immutableLines;
    }

    public List<List<Line>> getLinesInDrawingOrder() {
        return linesInDrawingOrder;
    }

    public String getLetter() {
        return letter;
    }

    public Point getFirstPoint() {
        // Returns null when there are no lines or the first line has no points; later lines are
        // not searched.
        if (this.getLines().isEmpty() || this.getLines().get(0).getPoints().isEmpty()) {
            return null;
        }
        return this.getLines().get(0).getPoints().get(0);
    }

    public void addLine(Line line) {
        lines.add(line);
        createLinesInDrawingOrder();
    }

    public Point getLastPoint() {
        // Returns null if the last line has no points, even when earlier lines have some.
        if (this.getLines().isEmpty() || this.getLastLine().getPoints().isEmpty()) {
            return null;
        }
        Line line = this.getLines().get(this.getLines().size() - 1);
        return line.getPoints().get(line.getPoints().size() - 1);
    }

    public Line getLastLine() {
        if (!this.getLines().isEmpty()) {
            return this.getLines().get(this.getLines().size() - 1);
        }
        return null;
    }

    public static Letter fromJson(String letterString, JSONObject json) throws JSONException {
        ArrayList<Line> linesList = new ArrayList<Line>();
        Letter letter = new Letter(letterString, linesList);
        // Starting the minimum at the grid width and the maximum at 0 lets the first point replace
        // both. A letter with no points keeps 1000 and 0, so getRealWidth returns -1000.
        letter.xMin = MAP_WIDTH;
        letter.xMax = 0;
        JSONArray lines = json.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            ArrayList<Point> pointsList = new ArrayList<Point>();
            JSONObject lineJ = lines.getJSONObject(i);
            JSONArray points = lineJ.getJSONArray("points");
            for (int j = 0; j < points.length(); j++) {
                JSONObject pointJ = points.getJSONObject(j);
                Point point;
                // isSpecial is optional; points where it is true become SpecialPoint, and all
                // others become plain Point.
                if (pointJ.has("isSpecial") && pointJ.getBoolean("isSpecial")) {
                    point = new PointUtils.SpecialPoint(pointJ.getInt("x"), pointJ.getInt("y"));
                } else {
                    point = new Point(pointJ.getInt("x"), pointJ.getInt("y"));
                }
                pointsList.add(point);
                if (point.x < letter.xMin) letter.xMin = point.x;
                if (point.x > letter.xMax) letter.xMax = point.x;
            }
            Line line = new Line(pointsList);
            // Colours are optional and empty strings are skipped; Color.parseColor throws
            // IllegalArgumentException for text it cannot parse.
            if (lineJ.has("fillColor") && !lineJ.getString("fillColor").isEmpty()) line.setFillColor(Color.parseColor(lineJ.getString("fillColor")));
            if (lineJ.has("strokeColor") && !lineJ.getString("strokeColor").isEmpty()) line.setStrokeColor(Color.parseColor(lineJ.getString("strokeColor")));
            if (lineJ.has("hasStroke")) line.setHasStroke(lineJ.getBoolean("hasStroke"));
            // lineWidth is stored in hundredths, so 250 becomes 2.5f.
            if (lineJ.has("lineWidth")) line.setWidth((float)lineJ.getInt("lineWidth") / 100);
            if (lineJ.has("zIndex")) line.setZIndex(lineJ.getInt("zIndex"));

            linesList.add(line);
        }
        // The lines went straight into the list, so the drawing order is built once they are all in.
        letter.createLinesInDrawingOrder();

        return letter;
    }

    public void createLinesInDrawingOrder(){
        linesInDrawingOrder = new ArrayList<List<Line>>();
        ArrayList<Line> listCopy = new ArrayList<Line>(lines);
        // Collections.sort is stable, so lines with equal z-index keep their list order inside a
        // group.
        Collections.sort(listCopy, new Comparator<Line>() {
            @Override
            public int compare(Line lhs, Line rhs) {
                return Integer.compare(lhs.getZIndex(), rhs.getZIndex());
            }
        });
        int zIndex = Integer.MIN_VALUE;
        ArrayList<Line> sameZ = null;
        for (Line line : listCopy) {
            // Because the copy is sorted, a new group starts exactly when z changes: z values 0,
            // 2, 0 give [[line0, line2], [line1]].
            if (line.getZIndex() != zIndex) {
                zIndex = line.getZIndex();
                sameZ = new ArrayList<Line>();
                linesInDrawingOrder.add(sameZ);
            }
            sameZ.add(line);
        }
    }

    public int getMaxX(){
        return xMax;
    }

    public int getMinX()
    {
        return xMin;
    }

    public void setMinX(int x)
    {
        this.xMin = x;
    }

    public int getRealWidth()
    {
        // The span between the extreme x values; for example, points at x 200 and 750 give 550.
        return xMax-xMin;
    }

}
