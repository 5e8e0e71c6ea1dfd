/*
 * Renders lottery balls as rows of BallView children inside this LinearLayout, in two modes.
 * ballsList and ballsListPlayed parse a drawing's ball and bonus strings, optionally sort them,
 * and split them into rows that fit the available width. ballsList wires each ball to an edit
 * callback, while ballsListPlayed shades the balls that are missing from a reference result. The
 * setBalls path instead builds a pool of numbered ball views, lays them out in rows (optionally
 * shuffled) and lets the user toggle selections, reporting the sorted selection through
 * OnSelectedBallsChanged. setSelectedBalls and setColored act on the views that setBalls creates,
 * so they only take effect after it.
 */
package com.mitario.baseapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.Ball;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BallsLayout extends LinearLayout {
  /**
   * Holds the caller's list by reference when set through setSelectedBalls; the click handlers add
   * and remove balls in it directly and hand that same list to the listener.
   */
  private ArrayList<Ball> selectedBalls;
  private ArrayList<Integer> ballIds;
  /**
   * Cached shuffled order of indexes into ballViews, kept across setBalls calls while its size
   * still matches, so the shuffle stays the same.
   */
  private ArrayList<Integer> randomBallIds;
  /**
   * Filled by generateBallViews in creation order, which is number-major: each number's group
   * copies sit next to each other.
   */
  private BallView[] ballViews;
  private Context context;
  private OnSelectedBallsChanged onSelectedBall;

  public void setOnSelectedBallChanged(OnSelectedBallsChanged onSelected) {
    onSelectedBall = onSelected;
  }

  public interface OnSelectedBallsChanged {
    void onSelectedChanged(ArrayList<Ball> selected);
  }

  public BallsLayout(Context context) {
    super(context);
    this.context = context;
  }

  public BallsLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public BallsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }



  public void ballsList(final Activity activity, final GamesResultsNY gameResult,
      boolean tagBall, boolean animate, final BallsDrawUtil.EditDraw editBallInterface) {
    // Wraps the result in a LottoDrawing and delegates with markLast and animate both false.
    ballsList(activity, new LottoDrawing(gameResult), false, false, editBallInterface);
  }

  public void ballsList(Activity activity, LottoDrawing lottoDrawing,
                        final BallsDrawUtil.EditDraw editBall) {
    ballsList(activity, lottoDrawing, false, false, editBall);
  }

  public void ballsList(final Activity activity, LottoDrawing lottoDraw,
                        boolean markLast, boolean animate, final BallsDrawUtil.EditDraw editBallInterface) {
    final LottoDrawing lottoDrawing = lottoDraw;
    removeAllViews();
    if (lottoDrawing.getBalls() == null
        || lottoDrawing.getBalls().length() == 0) {
       return;
    }

    // A comma anywhere makes it the delimiter for the whole string; otherwise balls are taken as
    // space separated, and the bonus string is normalised to the same delimiter below.
    String delimeter = lottoDraw.getBalls().contains(",") ? "," : " ";
    final ArrayList<String> balls = UtilityFn.createBallArray(lottoDraw.getBalls(), delimeter, 0);
    if (PrefUtils.loadFromPrefsBoolean("ballsInOrder", false)) {
      // Numeric ascending sort (a compared to b after parsing), so "10" lands after "9" rather
      // than before "2" as a string sort would; every ball must parse as an integer when the
      // preference is on.
      Collections.sort(balls, new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
          Integer i1 = Integer.parseInt(b);
          Integer i2 = Integer.parseInt(a);
          return i2.compareTo(i1);
        }
      });
    }

    if (lottoDraw.hasBonusBall()) {
      ArrayList<String> bonusBalls = UtilityFn.createBallArray(lottoDraw.getBonusBall().replace
          (",", delimeter), delimeter, 0);
      if (bonusBalls.size() > 1 && PrefUtils.loadFromPrefsBoolean("ballsInOrder"
          , false)) {
        Collections.sort(bonusBalls, new Comparator<String>() {
          @Override
          public int compare(String a, String b) {
            Integer i1 = Integer.parseInt(b);
            Integer i2 = Integer.parseInt(a);
            return i2.compareTo(i1);
          }
        });
      }
      // Only the first bonus ball gets the "+" prefix, which marks where the row loop inserts a
      // single plus sign before the bonus group; e.g. main "1,2" and bonus "7,8" give 1, 2, +7, 8.
      boolean isFirst = true;

      for (String bBall : bonusBalls) {
        balls.add((isFirst ? "+" : "") + bBall);
        isFirst = false;
      }
    }

    final int totalBalls = balls.size();
    int paddingTBSize = getResources().getDimensionPixelOffset(R.dimen.padding_left);
    int maxWidth = MainApplication.getScreenWidth();
    // Before the first measure pass the width is under 100, so the screen width less padding
    // serves as an estimate.
    if (getMeasuredWidth() < 100) {
      maxWidth -= paddingTBSize;
    } else {
      maxWidth = getMeasuredWidth();
    }
    final int ballSize = getResources().getDimensionPixelSize(R.dimen.size_ball);
    // Integer division already truncates, so the rounding has no effect; e.g. 1000 px / 120 px
    // gives 8.
    int ballsPerRow = Math.round(maxWidth / ballSize);
    // numRows counts extra rows: the loop builds numRows + 1 rows with up to totalBalls / (numRows
    // + 1) + 1 slots each. Example: 7 balls at 5 per row gives numRows 1 and two rows of up to 4
    // slots, so balls 0-3, then 4-6.
    final int numRows = ballsPerRow > 0 && totalBalls > ballsPerRow ?
        (totalBalls / ballsPerRow) : 0;
    int allBalls = 0;
    setMinimumHeight(ballSize * numRows);

    for (int r = 0; r <= numRows; r++) {
      LinearLayout rowLayout = (LinearLayout) LayoutInflater.from(activity).inflate(
          R.layout.balls_container_h, null);
      // allBalls advances on every slot, including empty slots past the last ball, and is the
      // ball's index in balls.
      for (int i = 0; i <= (totalBalls / (numRows + 1)); i++) {
        if (allBalls < totalBalls) {
          if (balls.get(allBalls) != null && balls.get(allBalls).contains("+")) {
            TextView plus = new TextView(activity);
            plus.setText("+");
            plus.setTextColor(activity.getResources().getColor(R.color
                .myTxtDrkColor));
            rowLayout.addView(plus);
            // The "+" is stripped from the list entry itself so the BallView and the click handler
            // below both see the bare number.
            balls.set(allBalls, balls.get(allBalls).replace("+", ""));
          }

          final BallView ballView = (BallView) LayoutInflater.from(activity).inflate(R.layout
              .ball_view, null);

          ballView.setLocation(0, 0, getResources().getDimensionPixelSize(R.dimen.size_ball),
              balls.get(allBalls));
          // Starts hidden so an animated ball only appears when animateBall reveals it.
          ballView.setVisibility(INVISIBLE);

          final int finalBallsCount = allBalls;
          ballView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              // A drawing with neither settings id nor date goes to updateDraw with the index and
              // value; any other drawing goes to BallsDrawUtil.editBall; with no callback the
              // click only logs.
              if (editBallInterface != null && lottoDrawing.getSettingsId() == null && lottoDrawing.getDate() == null) {
                editBallInterface.updateDraw(finalBallsCount, balls.get(finalBallsCount));
              } else if (editBallInterface != null && finalBallsCount >= 0) {
                BallsDrawUtil.editBall(activity, lottoDrawing, finalBallsCount, balls.get(finalBallsCount), editBallInterface);
              }
              Logs.logMsg("Ball Click:" + v.toString());
            }
          });

          boolean isLastItem = markLast && finalBallsCount == totalBalls - 1;

          if (animate) {
             // The delay grows with both ball count and index so balls appear one after another;
             // e.g. 6 balls, index 2: 600 + 200 ms, plus the fixed 250 ms in animateBall, gives
             // 1050 ms. Here the touch-blocking overlay is hidden only by the ball flagged as
             // last.
             animateBall(activity.findViewById(R.id.block_all_touches_layout), ballView,
                (totalBalls * 100) + (finalBallsCount * 100), isLastItem);
          } else {
            ballView.setVisibility(VISIBLE);
            // Without animation nothing else hides the touch-blocking overlay, so it is hidden
            // right away if the activity has one.
            if (activity.findViewById(R.id.block_all_touches_layout) != null) {
              activity.findViewById(R.id.block_all_touches_layout).setVisibility(GONE);
            }
          }

          rowLayout.addView(ballView);
          ballView.invalidate();
        }
        allBalls++;
      }
      addView(rowLayout);
    }
  }

  /**
   * Same parsing and row layout as ballsList, but balls get no click handler and each one is
   * flagged for highlighting when it does not match lastResult.
   */
  public void ballsListPlayed(Activity activity, LottoDrawing lottoDrawNum, LottoDrawing lastResult) {
    removeAllViews();
    if (lottoDrawNum.getBalls() == null
        || lottoDrawNum.getBalls().length() == 0) {
      return;
    }

    String delimeter = lottoDrawNum.getBalls().contains(",") ? "," : " ";
    final ArrayList<String> balls = UtilityFn.createBallArray(lottoDrawNum.getBalls(), delimeter, 0);
    if (PrefUtils.loadFromPrefsBoolean("ballsInOrder", false)) {
      Collections.sort(balls, new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
          Integer i1 = Integer.parseInt(b);
          Integer i2 = Integer.parseInt(a);
          return i2.compareTo(i1);
        }
      });
    }

    if (lottoDrawNum.hasBonusBall()) {
      ArrayList<String> bonusBalls = UtilityFn.createBallArray(lottoDrawNum.getBonusBall().replace
          (",", delimeter), delimeter, 0);
      if (bonusBalls.size() > 1 && PrefUtils.loadFromPrefsBoolean("ballsInOrder"
          , false)) {
        Collections.sort(bonusBalls, new Comparator<String>() {
          @Override
          public int compare(String a, String b) {
            Integer i1 = Integer.parseInt(b);
            Integer i2 = Integer.parseInt(a);
            return i2.compareTo(i1);
          }
        });
      }
      boolean isFirst = true;

      for (String bBall : bonusBalls) {
        balls.add((isFirst ? "+" : "") + bBall);
        isFirst = false;
      }
    }

    final int totalBalls = balls.size();
    int paddingTBSize = getResources().getDimensionPixelOffset(R.dimen.padding_left);
    int maxWidth = MainApplication.getScreenWidth();
    if (getMeasuredWidth() < 100) {
      maxWidth -= paddingTBSize;
    } else {
      maxWidth = getMeasuredWidth();
    }
    final int ballSize = getResources().getDimensionPixelSize(R.dimen.size_ball);
    int ballsPerRow = Math.round(maxWidth / ballSize);
    final int numRows = ballsPerRow > 0 && totalBalls > ballsPerRow ?
        (totalBalls / ballsPerRow) : 0;
    int allBalls = 0;

    // Wrapping in commas and turning spaces into commas lets whole numbers be matched as ",n,":
    // for result "1 12 30" the text is ",1,12,30,", so ",2," does not match even though "12"
    // contains a 2.
    String resultBalls = ("," + lastResult.getBalls() + ",").replace(" ", ",");
    String resultBonusBalls = "," + lastResult.getBonusBall() + ",";
    ArrayList<String> resultBall = UtilityFn.createBallArray(lastResult.getBalls(), delimeter, 0);
    // A "-" in the result switches to position-by-position comparison; the result is split with
    // the played delimiter and needs an entry at every played index.
    boolean isNY = resultBalls.contains("-");

    setMinimumHeight(ballSize * numRows);
    boolean isBonusBall = false;
    for (int r = 0; r <= numRows; r++) {
      LinearLayout rowLayout = (LinearLayout) LayoutInflater.from(activity).inflate(
          R.layout.balls_container_h, null);
      for (int i = 0; i <= (totalBalls / (numRows + 1)); i++) {
        if (allBalls < totalBalls) {
          if (balls.get(allBalls) != null && balls.get(allBalls).contains("+")) {
            TextView plus = new TextView(activity);
            plus.setText("+");
            plus.setTextColor(activity.getResources().getColor(R.color
                .myTxtDrkColor));
            rowLayout.addView(plus);
            balls.set(allBalls, balls.get(allBalls).replace("+", ""));
            // Stays true for the rest of the loop, so every ball after the "+" is checked against
            // the bonus result.
            isBonusBall = true;
          }

          final BallView ballView = (BallView) LayoutInflater.from(activity).inflate(R.layout
              .ball_view, null);

          // True means a miss: the ball is absent from the result, or in positional mode differs
          // from, or faces a "-" at, the same index.
          boolean highlightPlayed = false;
          if (isBonusBall) {
            highlightPlayed = !resultBonusBalls.contains("," + balls.get(allBalls) + ",");
          } else if (isNY) {
            String comparePlayed = resultBall.get(allBalls);
            if (comparePlayed.equals("-") || !comparePlayed.equals(balls.get(allBalls))) {
              highlightPlayed = true;
            }
          } else {
            highlightPlayed = !resultBalls.contains("," + balls.get(allBalls) + ",");
          }

          ballView.setLocation(0, 0, getResources().getDimensionPixelSize(R.dimen.size_ball),
            balls.get(allBalls), -1, highlightPlayed);
          rowLayout.addView(ballView);
          ballView.invalidate();
        }
        allBalls++;
      }
      addView(rowLayout);
    }
  }

  /**
   * Schedules on a java.util.Timer thread after 250 ms plus delayTime, then posts the work to a
   * Handler built on the calling thread, so it must be called from a thread with a Looper,
   * normally the UI thread, where the view changes then run. Each call creates its own Timer;
   * failures while animating are only printed.
   */
  public static void animateBall(final View blockAllTouches, final View ballhHolder, final int delayTime,
                                 final boolean isLastAnimation) {
    Timer timer;
    final Handler handler = new Handler();
    timer = new Timer();
    TimerTask doAsyncTask = new TimerTask() {
      @Override
      public void run() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              Animation slideIn;

              slideIn = AnimationUtils.loadAnimation(ballhHolder.getContext(), R.anim
                  .abc_slide_in_top);

              ballhHolder.startAnimation(slideIn);
              ballhHolder.setVisibility(VISIBLE);
              if (isLastAnimation && blockAllTouches != null) {
                blockAllTouches.setVisibility(GONE);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
    };
    timer.schedule(doAsyncTask, 250 + delayTime);
  }

  /**
   * Does nothing until generateBallViews has built ballViews. Favorites switch every ball to its
   * colored state; otherwise each ball gets ballColor.
   */
  public void setColored(boolean isFavorite, int ballColor) {
    if (ballViews == null) {
      return;
    }

    for (BallView ball : ballViews) {
      if (isFavorite) {
        ball.setIsBallColored(isFavorite);
      } else {
        ball.setBallColor(ballColor);
      }
    }
  }

  private void generateBallViews(int start, int end, int group, int ballColor) {
    // One view per number per group: start 1, end 3, group 2 gives 6 views, with indexes 0 and 1
    // for number 1 in groups 0 and 1, then 2 and 3 for number 2, and so on.
    int totalBalls = ((end - start) + 1) * group;
    ballViews = new BallView[totalBalls];
    ballIds = new ArrayList<>();
    int count = 0;
    for (int ballNum = start; ballNum <= end; ballNum ++) {
      for (int groupId = 0; groupId < group; groupId++) {
        Ball ball = new Ball(ballNum + "", count, groupId);
        // A color of zero or below keeps the ball's default color.
        if (ballColor > 0) {
          ball.setColor(ballColor);
        }

        BallView ballView = new BallView(context);
        ballView.setLocation(0, 0, getResources().getDimensionPixelSize(R.dimen.size_ball),
            ball);
        ballView.setVisibility(VISIBLE);
        // The id from the Ball is what setSelectedBalls later finds with findViewById.
        ballView.setId(ball.getViewId());
        ballIds.add(count);
        ballViews[count] = ballView;
        count ++;
      }
    }
  }

  public boolean isViewWithBalls() {
    return ballViews != null && ballViews.length > 0;
  }

  /**
   * Needs the views attached by setBalls, since findViewById only searches this layout's children;
   * balls whose view is missing or holds a different ball are skipped.
   */
  public void setSelectedBalls(ArrayList<Ball> balls) {
    selectedBalls = balls;
    if (selectedBalls == null) {
      return;
    }

    for (Ball ball: selectedBalls) {
      BallView ballView = (BallView) findViewById(ball.getViewId());
      if (ballView != null) {
        Ball hasBall = ballView.getBall();
        if (hasBall != null && hasBall.equals(ball)) {
          ballView.setSelected(true);
        }
      }
    }
  }

  public void setBalls(int start, int end, int group, int ballColor, boolean randomBalls) {
    // Single-digit games (end below 10) get one copy of every number per group and a row width of
    // group, so with number-major order each row holds one number across all groups; larger games
    // get a single copy and rows as wide as the view allows. group also becomes the number of
    // balls that may be selected.
    int requiredBallsPerRow = end < 10 ? group : 1;
    generateBallViews(start, end, requiredBallsPerRow, ballColor);
    if (randomBalls) {
      if (randomBallIds == null || randomBallIds.size() != ballViews.length) {
        randomBallIds = getBallsIds(ballViews.length, randomBalls);
      }
      setBallsInView(end, group, true, false, randomBallIds, requiredBallsPerRow);
    } else {
      setBallsInView(end, group, true, false, ballIds, requiredBallsPerRow);
    }
  }

  private void setBallsInView(final int end, final int neededNum, final boolean selectable,
                              final boolean showSelected, ArrayList<Integer> balls, int ballsPerRow) {
    int widthBall = getResources().getDimensionPixelSize(R.dimen.size_ball);
    int maxWidth = getMeasuredWidth();
    // For one-copy layouts the row width comes from the measured width, which is 0 before layout;
    // maxBalls is then 0 and all balls end up in one row closed at the last ball.
    int maxBalls = ballsPerRow < 2 ? maxWidth / widthBall : ballsPerRow;

    LinearLayout hcontainer = new LinearLayout(context);
    hcontainer.setOrientation(LinearLayout.HORIZONTAL);
    hcontainer.setGravity(Gravity.CENTER_VERTICAL);
    hcontainer.setHorizontalGravity(Gravity.CENTER);

    int ballIndex = 0;
    for (Integer ballId: balls) {
      View ball = getBallView(ballId, end, neededNum, selectable, showSelected);
      hcontainer.addView(ball);
      // A row is added after the last ball or after every maxBalls balls; e.g. maxBalls 3 closes
      // rows at indexes 2, 5 and 8.
      if (ballIndex == ballViews.length - 1 || (maxBalls > 0 &&
          ballIndex % maxBalls == maxBalls - 1)) {
        //Add row
        addView(hcontainer);
        hcontainer = new LinearLayout(context);
        hcontainer.setOrientation(LinearLayout.HORIZONTAL);
        hcontainer.setGravity(Gravity.CENTER_VERTICAL);
        hcontainer.setHorizontalGravity(Gravity.CENTER);
      }
      ballIndex++;
    }
  }

  private BallView getBallView(int arrayID, final int end, final int neededNum,
          final boolean selectable, final boolean showSelected) {
    BallView ballView = ballViews[arrayID];

    ballView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        BallView bv = (BallView) v;
        boolean isSelected = bv.isSelected();
        if (selectedBalls == null) {
          selectedBalls = new ArrayList<>();
        }

        // A ball is added when it is unselected, or marked selected but absent from the list;
        // otherwise the click deselects it and removes it.
        if (!isSelected || (isSelected && selectedBalls.indexOf(bv.getBall()) < 0)) {
          // Adds only while fewer than neededNum balls are chosen; further clicks change nothing.
          if (selectable && selectedBalls != null && selectedBalls. size() < neededNum) {
            // Single-digit games allow only one ball per group
            if (end > 9 || !hasGroup(selectedBalls, bv.getBall().getGroupId())) {
              selectedBalls.add(bv.getBall());
              bv.setBallSelected(!isSelected);
            }
          }
        } else {
          selectedBalls.remove(bv.getBall());
          bv.setBallSelected(false);
        }

        // The list is sorted by group id ascending, and only when a listener is set, before being
        // passed on.
        if (onSelectedBall != null) {
          Collections.sort(selectedBalls, new Comparator<Ball>() {
            public int compare(Ball a, Ball b) {
              Integer i1 = b.getGroupId();
              Integer i2 = a.getGroupId();
              return i2.compareTo(i1);
            }
          });
          onSelectedBall.onSelectedChanged(selectedBalls);
        }
      }
    });

    return ballView;
  }

  /**
   * Linear scan; a null list counts as no group taken.
   */
  private boolean hasGroup(ArrayList<Ball> selectedBalls, int newBallGroup) {
    if (selectedBalls == null) {
      return false;
    }

    for (Ball ball: selectedBalls) {
      if (ball.getGroupId() == newBallGroup) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns 0..count-1 in order, or as a random permutation when randomBalls is set. count must be
   * positive for the random case, since the do-while draws at least once and nextInt(0) throws.
   */
  private ArrayList<Integer> getBallsIds(int count, boolean randomBalls) {
    ArrayList<Integer> balls = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      balls.add(i);
    }

    if (!randomBalls) {
      return balls;
    }

    ArrayList<Integer> randomiBalls = new ArrayList<>();
    Random r = new Random();

    // Rejection sampling: because balls.get(i) equals i, a position already taken is drawn again
    // until all count indexes are added, so later picks take more draws.
    do {
      int newPosition = r.nextInt(balls.size());
      if (!randomiBalls.contains(newPosition)) {
        randomiBalls.add(balls.get(newPosition));
      }
    } while (randomiBalls.size() < count);

    return randomiBalls;
  }
}
