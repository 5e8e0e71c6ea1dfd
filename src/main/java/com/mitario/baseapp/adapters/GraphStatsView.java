/*
 * Draws a scrollable line chart of one per-game statistic from a list of GamesResultsNY entries.
 * It can add 7- and 30-entry running averages and horizontal reference lines taken from a
 * MinMaxAvg. setGamesDetails must run first: it computes the running averages, stores the list and
 * sets the visible index window startPoint..endPoint. draw places each visible entry, records its
 * x on the entry through setPointView and stores distPoints; onTouchEvent reads those x values to
 * pick a tapped entry and uses distPoints to turn a drag into a window shift. Three flags choose
 * which series are drawn and which rows the tap tooltip shows.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.util.Logs;

import java.util.ArrayList;

public class GraphStatsView extends View {

    private final Paint boardPaint = new Paint();
    private final Paint textPaint = new Paint();
    ;
    /**
     * Width of the first visible window in entries; setGamesDetails sets it to the first endPoint,
     * and a drag past index 0 keeps at least this many entries in view.
     */
    private int pointsOnGraphic = 100;
    /**
     * Entry picked by the last tap; draw marks it with a dashed vertical line and a value box. New
     * data, a new MinMaxAvg or a drag clears it.
     */
    private GamesResultsNY selectedGame;
    private GameSettings gameSettings;
    private MinMaxAvg minMaxAvg;
    private ArrayList<GamesResultsNY> results;
    private String columnName;
    /**
     * One dp in pixels, loaded in setGamesDetails; it is the unit for stroke widths, margins, the
     * drag threshold and the dash pattern.
     */
    private float pointSize;
    /**
     * Pixels between neighbouring entries, recomputed on each draw as view width divided by the
     * window span; onTouchEvent divides drag distance by it.
     */
    private float distPoints;
    /**
     * Series switches: isByDate draws the raw value line, isSeven and isThirty the 7- and 30-entry
     * averages; each also adds a row to the tooltip.
     */
    private boolean isSeven = false;
    private boolean isThirty = false;
    private boolean isByDate = true;

    /**
     * Visible window as indices into results; startPoint is drawn at the right edge and higher
     * indices further left.
     */
    private int startPoint;
    private int endPoint;
    /**
     * X of ACTION_DOWN or of the move that last shifted the window; drag distances are measured
     * from it.
     */
    private float xStartMove;
    private float textSize;

    public GraphStatsView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public void setMinMaxAvg(MinMaxAvg minMaxAvg) {
        this.minMaxAvg = minMaxAvg;
        selectedGame = null;
        invalidate();
    }

    /**
     * With isClearAll false this is an exclusive choice and the other two flags are cleared; with
     * true only this flag changes. A redraw happens only if this flag itself changed, so clearing
     * the other two alone does not invalidate.
     */
    public void setSeven(boolean flag, boolean isClearAll) {
        boolean fl = (isSeven != flag);
        isSeven = flag;
        if (!isClearAll) {
            isThirty = false;
            isByDate = false;
        }
        if (fl) invalidate();
    }

    /**
     * Same rules as setSeven, for the 30-entry average.
     */
    public void setThirty(boolean flag, boolean isClearAll) {
        boolean fl = (isThirty != flag);
        isThirty = flag;
        if (!isClearAll) {
            isByDate = false;
            isSeven = false;
        }
        if (fl) invalidate();
    }

    /**
     * Same rules as setSeven, for the raw value line.
     */
    public void setByDate(boolean flag, boolean isClearAll) {
        boolean fl = (isByDate != flag);
        isByDate = flag;
        if (!isClearAll) {
            isThirty = false;
            isSeven = false;
        }
        if (fl) invalidate();
    }

    /**
     * Sets all three switches at once without invalidate, so the change appears on the next
     * redraw.
     */
    public void setChecks(boolean seven, boolean thirty, boolean byDate) {
        isSeven = seven;
        isThirty = thirty;
        isByDate = byDate;
    }


    /**
     * Walks the list from the last index down to 0, keeping up to 7 and up to 30 recent values in
     * FIFO lists with running sums. Each entry thus gets the mean of itself and up to 6 (or 29)
     * entries at higher indices. Example with values 1..8 met in that order: on the 8th, the sum
     * becomes 28 + 8 - 1 = 35 and the average 35 / 7 = 5. An empty list changes nothing.
     */
    public void updateResultsWithStats(ArrayList<GamesResultsNY> gamesResults, String columnName) {

        int j = 1;
        int k = 1;
        Float sum = 0f;
        Float sumLong = 0f;
        ArrayList<Float> last7Values = new ArrayList<>();
        ArrayList<Float> last30Values = new ArrayList<>();
        for (int i = gamesResults.size() - 1; i >= 0; i--) {
            float value = gamesResults.get(i).getDrawStats(columnName);
            // The first seven values fill the window; after that each new value pushes the oldest
            // out of both the list and the sum.
            if (j < 8) {
                last7Values.add(value);
                sum = sum + value;
            } else {
                sum = sum + value - last7Values.get(0);
                last7Values.remove(0);
                last7Values.add(value);
            }
            if (k < 31) {
                last30Values.add(value);
                sumLong = sumLong + value;
            } else {
                sumLong = sumLong + value - last30Values.get(0);
                last30Values.remove(0);
                last30Values.add(value);
            }
            // Dividing by min(j, 7) averages only the values seen so far near the end of the list,
            // e.g. the third processed entry is divided by 3.
            gamesResults.get(i).calculateStats(columnName, sum / Math.min(j, 7), sumLong / (Math.min(k, 30)));
            j++;
            k++;
        }
    }


    /**
     * Averages are computed here before draw reads getGameStats, and the dp size is loaded here
     * too. endPoint is min(100, size - 1): 250 entries give window 0..100, 40 entries give 0..39.
     */
    public void setGamesDetails(GameSettings gameSettings, ArrayList<GamesResultsNY> results, String columnName, MinMaxAvg minMaxAvg) {
        this.gameSettings = gameSettings;
        updateResultsWithStats(results, columnName);
        this.results = results;
        this.columnName = columnName;
        this.pointSize = getContext().getResources().getDimension(R.dimen.oneDp);
        setBackgroundColor(getContext().getResources().getColor(R.color.ylish));
        this.minMaxAvg = minMaxAvg;
        this.startPoint = 0;
        this.endPoint = Math.min(100, results.size() - 1);
        this.pointsOnGraphic = endPoint;
        selectedGame = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Masking drops the pointer index bits so multi-touch events reduce to their base action.
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Logs.logMsg("ACTION_DOWN X:" + motionEvent.getX() + " Y:" + motionEvent.getY());
                // Anchor for ACTION_MOVE; a tap that never moves far leaves it and ends in
                // selection on ACTION_UP.
                xStartMove = motionEvent.getX();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                Logs.logMsg("ACTION_UP X:" + motionEvent.getX() + " Y:" + motionEvent.getY());
                // Only entries drawn in the last frame have pointView >= 0, since draw resets the
                // rest to -1. oldpos follows the last drawn entry still right of the touch; the
                // first one at or left of it ends the search and selects that neighbour. If none
                // lies left of the touch, the selection stays as it was.
                if (motionEvent.getX() > 0 && results != null && results.size() > 2) {
                    int oldpos = 0;
                    for (int i = 0; i < results.size(); i++)
                        if (results.get(i).getPointView() >= 0) {
                            // points are laid out right to left, so the first one left of the touch ends the search
                            if (!(motionEvent.getX() < results.get(i).getPointView())) {
                                selectedGame = results.get(oldpos);
                                break;
                            }
                            oldpos = i;
                        }
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves shorter than three dp are not handled, so a slightly shaky tap still
                // selects on ACTION_UP.
                if (Math.abs(xStartMove - motionEvent.getX()) < pointSize * 3)
                    return false;
                if (results == null)
                    return true;
                selectedGame = null;
                // Pixels moved divided by pixels per entry gives the shift in entries. Example:
                // distPoints 10 and a 55 px move to the right give offset -5.5, so window 0..100
                // becomes (int) 5.5 = 5 .. (int) 105.5 = 105.
                float offset = (xStartMove - motionEvent.getX()) / distPoints;
                int newStartPoint = (int) (startPoint - offset);
                int newEndPoint = (int) (endPoint - offset);
                // Past index 0 the window starts at 0 and keeps at least pointsOnGraphic entries,
                // capped by the list size. Past the end it stops at size and the start moves back
                // by the overflow.
                if (newStartPoint < 0) {
                    newEndPoint = Math.min(results.size(), Math.max(pointsOnGraphic, Math.abs(newEndPoint - newStartPoint)));
                    newStartPoint = 0;
                } else if (newEndPoint > results.size()) {
                    int overflow = newEndPoint - results.size();
                    newEndPoint = results.size();
                    newStartPoint = Math.max(0, Math.abs(newStartPoint - overflow));
                }
                // The anchor moves only when the window changed, so moves smaller than one entry
                // add up until they shift it.
                if (newStartPoint != startPoint || newEndPoint != endPoint)
                    xStartMove = motionEvent.getX();
                startPoint = newStartPoint;
                endPoint = newEndPoint;
                invalidate();
                return true;
            }
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float graphHeight = getHeight();
        int margin = (int) (pointSize * 5);
        float graphWidth = getWidth() - 0;
        int colorRed = getContext().getResources().getColor(R.color.red_middle);
        int colorGreen = getContext().getResources().getColor(R.color.green_middle);
        int pointColor = getContext().getResources().getColor(R.color.blue_header);
        int colorStat = getContext().getResources().getColor(R.color.green_bottom);
        this.textSize = getHeight() / 8f;
        float pixel = pointSize;

        // Stored for onTouchEvent; the same spacing places points here and converts drags there.
        distPoints = graphWidth / (endPoint - startPoint);
        boardPaint.setStrokeWidth(pixel);
        boardPaint.setColor(getContext().getResources().getColor(R.color.black_middle));
        canvas.drawLine(0, 0, 0, graphHeight, boardPaint);
        // The axis line sits at the top for min_ball and at the bottom for every other column;
        // tick lines and index labels follow the same side.
        float heightX;
        if ("min_ball".equals(columnName)) {
            heightX = 1;
        } else heightX = graphHeight - 1;
        canvas.drawLine(0, heightX, getWidth(), heightX, boardPaint);

        if (results == null) {
            Logs.logMsg("the results for Stats is empty!");
            return;
        }

        // Clearing every pointView first means only entries placed in this frame can be hit by a
        // tap.
        for (int i = 0; i < results.size(); i++) results.get(i).setPointView(-1);

        if (results != null && results.size() > 3) {
            // Index labels and tick lines appear every 20 entries for lists over 100 entries,
            // otherwise every 10.
            int freq = results.size() > 100 ? 20 : 10;
            float xOffset = 2;
            for (int indx = startPoint; indx < (endPoint - 1) && ((results.size() > endPoint) || (results.size() > indx - 1)); indx++) {
                boardPaint.setColor(pointColor);
                boardPaint.setStyle(Paint.Style.FILL);
                // Value to pixels is height - (value - minAllowed) / maxAllowed * height; e.g.
                // minAllowed 0, maxAllowed 50, value 25 and height 400 give y = 200.
                float y = graphHeight - (results.get(indx).getGameStats().getValue() - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * graphHeight;
                // The first visible entry sits at width - margin - 2, and each next one distPoints
                // further left.
                float x = 0 + graphWidth - (margin + xOffset);
                results.get(indx).setPointView((int) x);
                if (isByDate) {
                    // Each segment joins this entry to entry indx + 1 one step to the left; the 7-
                    // and 30-entry lines below use the same pairing.
                    float y2 = graphHeight - (results.get(indx + 1).getGameStats().getValue() - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * graphHeight;
                    float x2 = x - distPoints;
                    canvas.drawLine(x, y, x2, y2, boardPaint);
                }
                if (indx % freq == 0 && indx > 0) {
                    boardPaint.setColor(getContext().getResources().getColor(R.color.black_middle));
                    canvas.drawLine(x, "min_ball".equals(columnName) ? margin / 2f : graphHeight - margin / 2f, x, heightX, boardPaint);
                    textPaint.setColor(getContext().getResources().getColor(R.color.transparent50));
                    textPaint.setTextSize(textSize * 0.7f);
                    textPaint.setFakeBoldText(true);
                    textPaint.setColor(getResources().getColor(R.color.black_middle));
                    String strBall = String.valueOf(indx);
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(strBall, 0, strBall.length(), bounds);
                    float yb = "min_ball".equals(columnName) ? margin + pointSize * 8 : graphHeight - margin;
                    canvas.drawText(strBall, 0, strBall.length(), x - pointSize * 8, yb, textPaint);
                }
                // A faint full-height line with a year label marks where entry indx and the next
                // one fall in different years.
                if (!results.get(indx).getYear().equals(results.get(indx + 1).getYear())) {
                    boardPaint.setColor(getContext().getResources().getColor(R.color.transparent50));
                    canvas.drawLine(x, 0, x, graphHeight, boardPaint);
                    textPaint.setColor(getContext().getResources().getColor(R.color.transparent50));
                    textPaint.setTextSize(textSize * 0.8f);
                    textPaint.setFakeBoldText(true);
                    textPaint.setColor(getResources().getColor(R.color.black_middle));
                    String year = results.get(indx).getYear();
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(year, 0, year.length(), bounds);
                    // The year label goes near the bottom for max_ball and near the top otherwise.
                    float yb = "max_ball".equals(columnName) ? graphHeight - margin - textSize - pixel : margin + textSize + pixel;
                    canvas.drawText(year, 0, year.length(), x + pointSize * 2, yb, textPaint);
                }

                if (isSeven) {
                    boardPaint.setColor(colorRed);
                    boardPaint.setStrokeWidth(pixel);
                    float value7day = results.get(indx).getGameStats().getAvg7Days();
                    float value7day2 = results.get(indx + 1).getGameStats().getAvg7Days();
                    float y7_1 = graphHeight - (value7day - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * graphHeight;
                    float y7_2 = graphHeight - (value7day2 - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * graphHeight;

                    float x2 = x - distPoints;
                    canvas.drawLine(x, y7_1, x2, y7_2, boardPaint);
                }
                if (isThirty) {
                    boardPaint.setColor(colorGreen);
                    boardPaint.setStrokeWidth(pixel);
                    float value30day = results.get(indx).getGameStats().getAvg30Days();
                    float value30day2 = results.get(indx + 1).getGameStats().getAvg30Days();
                    float y30_1 = graphHeight - (value30day - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * graphHeight;
                    float y30_2 = graphHeight - (value30day2 - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * graphHeight;

                    float x2 = x - distPoints;
                    canvas.drawLine(x, y30_1, x2, y30_2, boardPaint);
                }
                xOffset += distPoints;
                // Stops once the x offset would pass the left edge, even if the window still has
                // entries.
                if (xOffset > graphWidth - pixel) break;
            }
        }
        // Horizontal lines at the MinMaxAvg min and max use the same value-to-y mapping; the min
        // line is omitted for min_ball and the max line for max_ball.
        if (minMaxAvg != null) {
            boardPaint.setStrokeWidth(pixel);

            if (!"min_ball".equals(columnName)) {
                boardPaint.setColor(colorStat);
                canvas.drawLine(0, graphHeight - (minMaxAvg.getMin() - (float) minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * graphHeight, graphWidth,
                        graphHeight - (minMaxAvg.getMin() - (float) minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * graphHeight, boardPaint);
            }

            if (!"max_ball".equals(columnName)) {
                boardPaint.setColor(colorStat);
                canvas.drawLine(0, graphHeight - (Float.valueOf(minMaxAvg.getMax()) - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * graphHeight, graphWidth,
                        graphHeight - (Float.valueOf(minMaxAvg.getMax()) - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * graphHeight, boardPaint);
            }
        }
        if (selectedGame != null) {
            Logs.logMsg("selectedGame:" + selectedGame);
            boardPaint.setColor(getContext().getResources().getColor(R.color.black_top));
            boardPaint.setStrokeWidth(pointSize * 2);
            // Dashed marker: 8 dp dashes every 10 dp from margin down, stopping once a dash ends
            // below the view.
            for (int i = 0; i < (graphHeight / (pointSize * 10)); i++) {
                canvas.drawLine(selectedGame.getPointView(), margin + (pointSize * 10) * i, selectedGame.getPointView(), margin + (pointSize * 10) * (i + 1) - pointSize * 2, boardPaint);
                if (margin + (pointSize * 10) * (i + 1) - pointSize * 2 > graphHeight) {
                    Logs.logMsg("exit dashes");
                    break;
                }
            }
            String dateTitle = selectedGame.getDateStr();
            // sum_of_balls values show two decimals, other columns whole numbers.
            String tb = getContext().getResources().getString(R.string.value) + (("sum_of_balls".equals(columnName)) ? ": %.2f" : ": %.0f");
            String ts = String.format(tb, selectedGame.getGameStats().getValue());
            String ts7 = String.format(getContext().getResources().getString(R.string.last7) + ": %.2f", selectedGame.getGameStats().getAvg7Days());
            String ts30 = String.format(getContext().getResources().getString(R.string.last30) + ": %.2f", selectedGame.getGameStats().getAvg30Days());

            // Box width is estimated from the longest shown line plus one character, at half
            // textSize per character.
            int maxTextLength = Math.max(dateTitle.length(), isByDate ? ts.length() : 1);
            int maxTextLength2 = Math.max(isSeven ? ts7.length() : 1, isThirty ? ts30.length() : 1);
            maxTextLength = Math.max(maxTextLength, maxTextLength2);
            maxTextLength++;
            float y = margin + graphHeight / 4;
            // The box opens right of a point in the left half of the view and left of it
            // otherwise, keeping it on screen.
            float x = selectedGame.getPointView() + (selectedGame.getPointView() < getWidth() / 2 ? 1 : -1) * pointSize * 10;
            float x2 = selectedGame.getPointView() + (selectedGame.getPointView() < getWidth() / 2 ? 1 : -1) * maxTextLength * textSize / 2;
            // Rows are the date plus one per enabled series; e.g. isByDate and isSeven give 3 rows
            // and a height of 3 textSize plus 4 dp.
            float howMuch = (isByDate ? 1 : 0) + 1 + (isSeven ? 1 : 0) + (isThirty ? 1 : 0);
            float y2 = y + textSize * howMuch + pointSize * (howMuch + 1);
            boardPaint.setColor(getContext().getResources().getColor(R.color.transparent20_white));
            // Fill first, then the connector to the point, then the outline in STROKE style, so
            // the outline stays on top.
            canvas.drawRect(x, y, x2, y2, boardPaint);
            boardPaint.setColor(getContext().getResources().getColor(R.color.black_top));
            boardPaint.setStrokeWidth(pointSize * 2);
            canvas.drawLine(x2, y, selectedGame.getPointView(), y, boardPaint);
            boardPaint.setStyle(Paint.Style.STROKE);
            boardPaint.setStrokeWidth(pixel);
            canvas.drawRect(x, y, x2, y2, boardPaint);

            textPaint.setTextSize(textSize);
            textPaint.setFakeBoldText(true);
            textPaint.setColor(getResources().getColor(R.color.black_middle));
            x2 = Math.min(x, x2) + pointSize * 2;
            Rect bounds = new Rect();
            textPaint.getTextBounds(dateTitle, 0, dateTitle.length(), bounds);

            // z is the next text row; the date takes row 1 and each enabled series the next one.
            int z = 2;
            canvas.drawText(dateTitle, 0, dateTitle.length(), x2, y + textSize, textPaint);
            if (isByDate) {
                textPaint.setColor(pointColor);
                textPaint.getTextBounds(ts, 0, ts.length(), bounds);
                canvas.drawText(ts, 0, ts.length(), x2, y + textSize * 2 + pointSize, textPaint);
                z++;
            }
            if (isSeven) {
                textPaint.setColor(colorRed);
                textPaint.getTextBounds(ts7, 0, ts7.length(), bounds);
                canvas.drawText(ts7, 0, ts7.length(), x2, y + textSize * z + pointSize, textPaint);
                z++;
            }
            if (isThirty) {
                textPaint.setColor(colorGreen);
                textPaint.getTextBounds(ts30, 0, ts30.length(), bounds);
                canvas.drawText(ts30, 0, ts30.length(), x2, y + textSize * z + pointSize, textPaint);
            }
        }
        // Restores default paint settings, since the tooltip left boardPaint in STROKE style with
        // a changed width and color.
        boardPaint.reset();
    }


}
