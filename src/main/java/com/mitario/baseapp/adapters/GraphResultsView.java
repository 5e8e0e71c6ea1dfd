/*
 * Plots per-drawing statistics (min ball, "sum_of_balls" and max ball) as line series over a
 * window of results from startPoint to endPoint, drawn from right to left. Horizontal drags pan
 * the window, a tap selects a drawing for a dashed marker and info box, and a range of past games
 * can be shaded. setGamesDetails must run first to supply the results and scale. draw writes each
 * plotted point's x pixel into its result through setPointView, and the tap handling and the
 * shaded range read those positions back. Touch input therefore depends on the last frame drawn,
 * as does distPoints, which draw computes and dragging uses.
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

public class GraphResultsView extends View {

	/* begin: draw the graphic */
	private int startPoint, endPoint;
	/**
	 * Finger x at which the current drag step began; it is moved forward whenever the window
	 * shifts.
	 */
	private float xStartMove;
	/**
	 * Used only to build minMaxAvg, which supplies the y scale.
	 */
	private GameSettings gameSettings;
	private MinMaxAvg minMaxAvg;
	/**
	 * Shared result objects; draw overwrites their stored point positions on every frame.
	 */
	private ArrayList<GamesResultsNY> results;
	/**
	 * Reused on every frame instead of being created inside draw.
	 */
	private final Paint boardPaint = new Paint(), textPaint = new Paint();
	private float textSize;
	/**
	 * Pixels between neighbouring points, recomputed in draw as width / (endPoint - startPoint).
	 */
	private float distPoints;
	// number of points on the screen
	private int pointsOnGraphic = 100;
	// add or remove details
	private boolean isAvg = false, isMax = false, isMin = true;
	/**
	 * One dp in pixels; it scales stroke widths, margins and the drag threshold.
	 */
	private float pointSize;
	private GamesResultsNY selectedGame;

	/*
	 * draw the selection as a halo from idStart to idEnd
	 */
	private int idStart = -1, idEnd = -1, gameIdEnd, count;

	/**
	 * Shows or hides the average series. With deselect false it also hides min and max. invalidate
	 * runs only when isAvg itself changes, not when only the other flags were cleared.
	 */
	public void setAvg(boolean isAvg, boolean deselect) {
		boolean isChanged = this.isAvg != isAvg;
		this.isAvg = isAvg;
		if (!deselect) {
			isMax = false;
			isMin = false;
		}
		if (isChanged)
			invalidate();
	}

	public void setMax(boolean isMax, boolean deselect) {
		boolean isChanged = this.isMax != isMax;
		this.isMax = isMax;
		if (!deselect) {
			isMin = false;
			isAvg = false;
		}
		if (isChanged)
			invalidate();
	}

	public void setMin(boolean isMin, boolean deselect) {
		boolean isChanged = this.isMin != isMin;
		this.isMin = isMin;
		if (!deselect) {
			isMax = false;
			isAvg = false;
		}
		if (isChanged)
			invalidate();
	}

	public void updateView() {
		invalidate();
	}

	/**
	 * Finds the drawing with game_id gameIdEnd and shades it plus the count-1 older entries after
	 * it, clamped to the last index. The window is then widened so the range, with a margin of up
	 * to 10 points, is visible. Example: count 5, found at 40, 300 results: idStart 44, startPoint
	 * at most 34, endPoint at least 50. If the id is not found the previous ids stay; if results
	 * is null nothing is redrawn.
	 */
	public void setIdsSelected(int count, int gameIdEnd) {
		this.gameIdEnd = gameIdEnd;
		this.count = count;
		selectedGame = null;
		if (results != null) {
			for (int i = 0; i < results.size(); i++)
				if (results.get(i).getGame_id() == this.gameIdEnd) {
					Logs.logMsg(" found id:" + i);
					idEnd = i;
					idStart = Math.min(results.size() - 1, idEnd + count - 1);

					// Pulls startPoint up so the window is never wider than pointsOnGraphic before
					// it is stretched to fit the selection.
					startPoint = Math.max(startPoint, endPoint - pointsOnGraphic);
					startPoint = Math.min(startPoint, Math.max(idStart - 10, 0));
					endPoint = Math.min(endPoint, startPoint + pointsOnGraphic);
					endPoint = Math.max(endPoint, Math.min(results.size(), idEnd + 10));
					break;
				}
			invalidate();
		}
	}

	// look for the selected game among the points on the screen
	private void updateSelection() {
		// Searches only the visible window after a pan. If the selected game has scrolled off,
		// both ids become -1, and draw then skips the shading because -1 is below any startPoint.
		boolean isDrawSelection = false;
		for (int i = startPoint; i < endPoint; i++)
			if (results.get(i).getGame_id() == gameIdEnd) { // found the range on the screen
				Logs.logMsg(" found id:" + i);
				idEnd = i;
				idStart = Math.min(results.size() - 1, idEnd + count);
				isDrawSelection = true;
				break;
			}
		if (!isDrawSelection) {
			Logs.logMsg("id not found! remove selection.");
			idStart = -1;
			idEnd = -1;
		}
	}

	/**
	 * Sets all three flags at once without invalidating; call updateView to see the change.
	 */
	public void setChecks(boolean isMin, boolean isAvg, boolean isMax) {
		this.isAvg = isAvg;
		this.isMax = isMax;
		this.isMin = isMin;

	}

	/* end: draw the graphic */

	public GraphResultsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * results must be non-null because its size is read here. The window starts at index 0 and is
	 * min(100, size-1) points wide; 50 results give endPoint 49. The initial shading covers
	 * indices 0 to 4 when at least five results exist.
	 */
	public void setGamesDetails(GameSettings gameSettings, ArrayList<GamesResultsNY> results) {
		this.gameSettings = gameSettings;
		this.results = results;
		pointSize = getContext().getResources().getDimension(R.dimen.oneDp);
		setBackgroundColor(getContext().getResources().getColor(R.color.ylish));
		minMaxAvg = new MinMaxAvg(gameSettings);
		startPoint = 0;
		pointsOnGraphic = Math.min(100, results.size() - 1);
		endPoint = pointsOnGraphic;
		selectedGame = null;
		idEnd = 0;
		count = 5;
		idStart = Math.min(results.size() - 1, idEnd + count - 1);
		this.invalidate();
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Masks off the pointer-index bits so multi-touch variants map to the base action codes.
		int actionCode = action & MotionEvent.ACTION_MASK;

		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			Logs.logMsg("ACTION_DOWN X:" + event.getX() + " Y:" + event.getY());
			xStartMove = event.getX();
			this.invalidate();
			break;

		case MotionEvent.ACTION_UP:
			Logs.logMsg("ACTION_UP X:" + event.getX() + " Y:" + event.getY());
			int idSelected = 0;
			// Points are stored at decreasing x as the index grows, so the loop keeps the last
			// drawn point right of the touch. It stops at the first drawn point at or left of it.
			// Example: points at x 300, 290, 280 and a touch at 285 select the second. A touch
			// left of every drawn point leaves selectedGame as it was.
			if (event.getX() > 0)
				if (results != null && results.size() > 2) {
					// the points run from right to left: select the last one right of the touch
					for (int i = 0; i < results.size(); i++) {
						if (results.get(i).getPointView() >= 0) {
							if (event.getX() < results.get(i).getPointView()) {
								idSelected = i;
							} else {
								selectedGame = results.get(idSelected);
								break;
							}
						}
					}
				}
			Logs.logMsg("id found:" + idSelected);
			invalidate();
			return true; // for this event;

		case MotionEvent.ACTION_MOVE:
			// Moves shorter than 3 dp are not treated as a drag and are reported as unhandled.
			if (Math.abs(xStartMove - event.getX()) < pointSize * 3)
				return false;
			if (results == null)
				return true;

			selectedGame = null;
			// Converts the pixel drag into points. Example: distPoints 10 and a 25 px drag to the
			// left give 2.5, so a 40 to 140 window becomes 37 to 137.
			float dist = ((xStartMove - event.getX()) / distPoints);
			int newStartPt = (int) (startPoint - dist);
			int newEndPt = (int) (endPoint - dist);
			// The anchor moves only when the window actually shifts, so small drags add up until
			// they reach a whole point.
			if (newStartPt != startPoint || newEndPt != endPoint)
				xStartMove = event.getX();
			// At the start the window is pinned to index 0 and keeps at least pointsOnGraphic
			// points, capped at the list size.
			if (newStartPt < 0) {
				startPoint = 0;
				endPoint = Math.min(results.size(), Math.max(pointsOnGraphic, Math.abs(newEndPt - newStartPt)));
			} else if (newEndPt > results.size()) {
				newStartPt -= (newEndPt - results.size());
				newStartPt = Math.max(0, Math.abs(newStartPt));
				newEndPt = results.size();
				startPoint = newStartPt;
				endPoint = newEndPt;
			} else {
				startPoint = newStartPt;
				endPoint = newEndPt;
			}
			// The window changed, so the shaded range is re-located or removed.
			updateSelection();

			this.invalidate();
			return true;
		}

		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// A 5 dp margin used for the plot's right edge, text baselines and the dashed marker.
		int pictureOffset = (int) (pointSize * 5);

		float padding = 0;
		float height = getHeight();
		float width = getWidth() - padding;

		// set the colors
		int redColor, greenColor, blueColor;
		redColor = getContext().getResources().getColor(R.color.red_middle);
		greenColor = getContext().getResources().getColor(R.color.green_middle);
		blueColor = getContext().getResources().getColor(R.color.blue_header);

		float pointSize = this.pointSize;

		textSize = getHeight() / 8.0f;
		distPoints = width / (endPoint - startPoint);

		boardPaint.setStrokeWidth(pointSize);
		boardPaint.setColor(getContext().getResources().getColor(R.color.black_middle));

		// draw the axes
		canvas.drawLine(0, 0, 0, this.getHeight(), boardPaint);
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1, boardPaint);

		if (results == null) {
			Logs.logMsg("the results graph is empty!");
			return;
		}

		// Clearing every position means only the points drawn in this frame carry an x, which the
		// tap handling and the shading rely on.
		for (int pos = 0; pos < results.size(); pos++)
			results.get(pos).setPointView(-1); // reset the positions

		// Fewer than four results are not plotted; only the axes appear.
		if (this.results != null && results.size() > 3) {

			int skipFactorOverride;
			// Index labels appear every 20th point for lists over 100 results, otherwise every
			// 10th.
			if (this.results.size() > 100)
				skipFactorOverride = 20;
			else
				skipFactorOverride = 10;

			float x = 2.0f;
			int offset = 1;
			// Stops one short of endPoint because each segment also reads the point at pos+1.
			for (int pos = startPoint; pos < endPoint - offset; pos++) {
				if (results.size() <= endPoint && results.size() <= pos - 1) {
					Logs.logMsg("at the end of the list. endPoint:" + endPoint + "list Size:" + results.size());
					break;
				}
				int pMinPos = pos;
				// - display the balls
				boardPaint.setColor(blueColor);
				boardPaint.setStyle(Paint.Style.FILL);
				// the points are drawn from right to left
				float x1 = width - (pictureOffset + x);
				{ // the min!
					float min = results.get(pMinPos).getDrawStats("min_ball");
					// Maps a value to a y pixel, with larger values drawn higher. Example: min
					// allowed 1, max allowed 50, height 400 and value 26 give 400 - 25/50*400 =
					// 200.
					float y = this.getHeight() - (min - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * this.getHeight();

					int pMinPosNext = pMinPos + 1;
					// The position is recorded even when the min series is hidden, so taps work in
					// every display mode.
					results.get(pMinPos).setPointView((int) x1);

					if (isMin) {
						min = results.get(pMinPosNext).getDrawStats("min_ball");
						float y0 = this.getHeight() - (min - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * this.getHeight();
						canvas.drawLine(x1, y, x1 - distPoints, y0, boardPaint);
					}
					// add a divider
					if (pos % skipFactorOverride == 0 && pos > 0) {
						boardPaint.setColor(getContext().getResources().getColor(R.color.black_middle));
						canvas.drawLine(x1, this.getHeight() - pictureOffset / 2.0f, x1, height - offset, boardPaint);
						// draw the text under it

						textPaint.setColor(getContext().getResources().getColor(R.color.transparent50));
						textPaint.setTextSize(textSize * 0.7f);
						textPaint.setFakeBoldText(true);
						textPaint.setColor(getResources().getColor(R.color.black_middle));

						// The label is the list index, not a date or game id.
						String tx = String.valueOf(pos);
						Rect rect = new Rect();
						textPaint.getTextBounds(tx, 0, tx.length(), rect);

						canvas.drawText(tx, 0, tx.length(), x1 - pointSize * 8, height - pictureOffset, textPaint);
					}

					/*
					 * draw a line and the year where the year changes
					 */
					if (!results.get(pos).getYear().equals(results.get(pMinPosNext).getYear())) {
						// A faint full-height line and the year label mark where this drawing's
						// year differs from the next one's.
						boardPaint.setColor(getContext().getResources().getColor(R.color.transparent50));
						canvas.drawLine(x1, 0, x1, this.getHeight(), boardPaint);
						textPaint.setColor(getContext().getResources().getColor(R.color.transparent50));
						textPaint.setTextSize(textSize * 0.8f);
						textPaint.setFakeBoldText(true);
						textPaint.setColor(getResources().getColor(R.color.black_middle));
						String tx = results.get(pos).getYear();
						Rect rect = new Rect();
						textPaint.getTextBounds(tx, 0, tx.length(), rect);

						canvas.drawText(tx, 0, tx.length(), x1 + pointSize * 2, pictureOffset + textSize + pointSize, textPaint);
					}

				}
				if (isAvg) {
					float avg0, avg1;

					boardPaint.setColor(redColor);
					boardPaint.setStrokeWidth(pointSize);

					avg0 = results.get(pMinPos).getDrawStats("sum_of_balls");
					float y0 = this.getHeight() - (avg0 - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * this.getHeight();

					avg1 = results.get(pos + 1).getDrawStats("sum_of_balls");
					float y1 = this.getHeight() - (avg1 - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * this.getHeight();

					canvas.drawLine(x1, y0, x1 - distPoints, y1, boardPaint);
				}
				if (isMax) {
					float max0, max1;

					boardPaint.setColor(greenColor);
					boardPaint.setStrokeWidth(pointSize);

					max0 = results.get(pMinPos).getDrawStats("max_ball");
					float y0 = this.getHeight() - (max0 - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * this.getHeight();

					max1 = results.get(pos + 1).getDrawStats("max_ball");
					float y1 = this.getHeight() - (max1 - minMaxAvg.getMinAllowed()) / minMaxAvg.getMaxAllowed() * this.getHeight();

					canvas.drawLine(x1, y0, x1 - distPoints, y1, boardPaint);
				}
				x += distPoints;
				// Ends the loop once x nears the full width, so points never run past the left
				// edge.
				if (x > width - pointSize)
					break;// do not paint over the margins
			}

			// draw the selection of the past games
			if (idStart < startPoint || idEnd > endPoint) {
				// the selection is not available on the screen!
			} else {
				// Both ends of the range must lie in the window, since their stored x values come
				// from this frame. idStart is the larger index, so it is the left edge of the
				// rectangle.
				Logs.logMsg("DRAW idStart:" + idStart + " idEnd:" + idEnd + " count:" + count);
				boardPaint.setColor(getContext().getResources().getColor(R.color.transparent20));
				canvas.drawRect(results.get(idStart).getPointView(), 0, results.get(idEnd).getPointView(), height, boardPaint);
			}
		}

		// highlight the selected game on screen!
		if (selectedGame != null) {
			// Draws a dashed vertical marker at the selected point: 10 dp dashes with 2 dp gaps,
			// starting below pictureOffset.
			boardPaint.setColor(getContext().getResources().getColor(R.color.black_top));
			boardPaint.setStrokeWidth(pointSize * 2);
			float dashWidth = 10 * pointSize;
			float maxDashes = getHeight() / dashWidth;
			for (int i = 0; i < maxDashes; i++) {
				float yTop = pictureOffset + i * dashWidth;
				float yBottom = pictureOffset + i * dashWidth + dashWidth - 2 * pointSize;
				canvas.drawLine(selectedGame.getPointView(), yTop, selectedGame.getPointView(), yBottom, boardPaint);
				if (yBottom > getHeight())
					break;
			}

			String date = selectedGame.getDateStr();
			String max = String.format(getContext().getResources().getString(R.string.max_ball) + ": %.0f", selectedGame.getDrawStats("max_ball"));
			String avg = String.format(getContext().getResources().getString(R.string.balls_avg) + ": %.2f", selectedGame.getDrawStats("sum_of_balls"));
			String min = String.format(getContext().getResources().getString(R.string.min_ball) + ": %.0f", selectedGame.getDrawStats("min_ball"));

			// Width of the box in characters: the longest shown line plus one.
			int maxCharInLeftBox = Math.max(date.length(), isAvg ? avg.length() : 1);
			maxCharInLeftBox = Math.max(maxCharInLeftBox, isMin ? min.length() : 1);
			maxCharInLeftBox = Math.max(maxCharInLeftBox, isMax ? max.length() : 1) + 1;

			float offset = pictureOffset + getHeight() / 4.0f;
			// The box opens to the right of the point when the point is in the left half,
			// otherwise to the left. Example: point at 100, width 600, pointSize 2, textSize 30
			// and 20 characters give lX 120 and rX 402.
			float lX = (selectedGame.getPointView() + (selectedGame.getPointView() < getWidth() / 2 ? 1 : -1) * pointSize * 10);
			float rX = (selectedGame.getPointView() + (selectedGame.getPointView() < getWidth() / 2 ? 1 : -1) * (maxCharInLeftBox * textSize) / 2 + pointSize);
			// the date line plus one line for each shown detail
			float lines = (isMin ? 1 : 0) + 1.0f + (isAvg ? 1 : 0) + (isMax ? 1 : 0);
			// Height is one textSize per line, plus one pointSize of spacing between and around
			// the lines.
			float bY = offset + lines * textSize + (lines + 1) * pointSize;

			boardPaint.setColor(getContext().getResources().getColor(R.color.transparent20_white));
			canvas.drawRect(lX, offset, rX, bY, boardPaint);
			boardPaint.setColor(getContext().getResources().getColor(R.color.black_top));
			boardPaint.setStrokeWidth(pointSize * 2);
			canvas.drawLine(rX, offset, selectedGame.getPointView(), offset, boardPaint);
			boardPaint.setStyle(Paint.Style.STROKE);
			boardPaint.setStrokeWidth(pointSize);
			canvas.drawRect(lX, offset, rX, bY, boardPaint);
			// draw the strings

			textPaint.setTextSize(textSize);
			textPaint.setFakeBoldText(true);
			textPaint.setColor(getResources().getColor(R.color.black_middle));

			Rect rect = new Rect();
			float lText = pointSize * 2;
			// Text always starts from the box's left edge, whichever side of the point the box
			// lies on.
			lX = Math.min(lX, rX);
			offset += textSize;
			textPaint.getTextBounds(date, 0, date.length(), rect);
			canvas.drawText(date, 0, date.length(), lX + lText, offset, textPaint);
			offset += textSize;
			if (isMax) {
				textPaint.setColor(greenColor);
				textPaint.getTextBounds(max, 0, max.length(), rect);
				canvas.drawText(max, 0, max.length(), lX + lText, offset + pointSize, textPaint);
				offset += textSize;
			}
			if (isAvg) {
				textPaint.setColor(redColor);
				textPaint.getTextBounds(avg, 0, avg.length(), rect);
				canvas.drawText(avg, 0, avg.length(), lX + lText, offset + pointSize, textPaint);
				offset += textSize;
			}
			if (isMin) {
				textPaint.setColor(blueColor);
				textPaint.getTextBounds(min, 0, min.length(), rect);
				canvas.drawText(min, 0, min.length(), lX + lText, offset + pointSize, textPaint);
			}
		}

		// Clears the STROKE style and the widths set above so they don't carry into the next
		// frame; draw sets the stroke width and colours again at its start.
		boardPaint.reset();

	}

}
