/*
 * Builds the lottery ball views and the dialogs that edit them. ballsList splits a drawing's ball
 * string and its bonus balls into one list, lays the balls out in centered rows sized to the
 * screen width, and asks createBallView for each ball. createBallView inflates a colored ball
 * through setBallView and wires a click to the EditDraw callback, either directly or through
 * editBall's number-picker dialog. Balls start invisible; ballsList shows them at once or lets
 * animateBall reveal them one by one, and the touch-blocking view is hidden once they are shown.
 * editBallField offers a plain min–max picker, and the SelectedBall variant of createBallView
 * builds toggleable balls.
 */
package com.mitario.baseapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles the layout for the balls (colored balls) used in the app
 *
 */
public class BallsDrawUtil {
	
	/**
	 * Constant order matters: setBallView picks values()[ballNumber % 7] for ANY, so the first
	 * seven constants cycle with the number (ball 9 gives 9 % 7 = 2, PURPLE), and ANY itself is
	 * never picked that way.
	 */
	public enum BallColor {
		BLUE,
		WHITE,
		PURPLE,
		GREEN,
		BLACK,
		YELLOW,
		RED,
		ANY;
	}
	
	/**
	 * The meaning of index depends on the caller: editBall passes the ball position, editBallField
	 * passes the picked number, and createBallView's direct path passes the position with the
	 * unchanged number.
	 */
	public interface EditDraw {
		public void updateDraw(int index, String updatedDraw);
	}
	
	/**
	 * Opens a picker for the ball at position ballId and reports the chosen number through the
	 * callback with that same position; the choices come from the game's settings when the drawing
	 * has them, otherwise 0–99.
	 */
	public static void editBall(Context activity, final LottoDrawing draw, final int ballId,
			String ballNo, final EditDraw editBallInterface) {
		GameSettings settings = null;
		// Settings are read from the database only for a positive settings id; otherwise the
		// default picker below is used.
		if (draw != null && draw.getSettingsId() != null && draw.getSettingsId() > 0 )
			settings = DbOpenHelper.getGameSettingsFromDB(draw.getSettingsId());
		
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle("Select a new value");
        dialog.setContentView(R.layout.dialog_ball_picker);
        Button btnUpdate = (Button)dialog.findViewById(R.id.button1);
        Button btnCancel = (Button)dialog.findViewById(R.id.button2);
        
        // check if the number is a ball 
        ArrayList<Integer> drawBallList = UtilityFn.getAllItemsSplitted(draw.getBalls());
        ArrayList<Integer> drawBonusList = null;
        if(draw.getBonusBall() != null && draw.getBonusBall().length() > 0) 
        	drawBonusList = UtilityFn.getAllItemsSplitted(draw.getBonusBall());
        
        // check if the ball is a bonus ball with this position 
        final Boolean isBonusNo = drawBonusList != null && ballId >= drawBallList.size() ? true : false;
        
        final NumberPicker ballPicker = (NumberPicker)dialog.findViewById(R.id.numberPicker1);         
        final ArrayList<String> values = new ArrayList<String>();
        
        // if we have game settings prefill the number picker
        if ( settings != null ) {
        
        	// The top of the range comes from the bonus maximum for bonus balls and from the main
        	// maximum otherwise.
        	Integer maxNo = UtilityFn.getStringAsInt( isBonusNo ? settings.getBonusMaxNumber() : settings.getMaxBall() );
        	
        	// min no depends on maximum value
	        int minNo = maxNo < 10 ? 0 : 1;
	        
	        // fill array with all appropriate values
	        for(int i = minNo; i <= maxNo; i++) {
	        	// Numbers already drawn in the same list are dropped only when the maximum is
	        	// above 9; single-digit games allow repeats. Example: max 49, drawn 3, 17, 22,
	        	// editing 17 leaves 1–49 without 3 and 22, which is 47 values.
	        	boolean isBall = true;        	
	        	if(maxNo > 9) {
	        		// check if the ball number has already been drawn 
		        	for(Integer j : ( isBonusNo ? drawBonusList : drawBallList ) ) {  
						if ( j.equals(i) && !(UtilityFn.getStringAsInt(ballNo).equals(i)) ) {
							UtilityFn.logMsg("ball check:" + j);
							isBall = false;
						}			
					}
	        	}	        	
	        	if(isBall)
	        		values.add(String.valueOf(i));
	        }    
	        
	        // The picker runs over indexes 0..size-1 and shows these strings, so getValue later
	        // returns an index into values, not the number itself.
	        final String[] finalValuesList = new String[values.size()];
	        for(int i=0;i< values.size();i++) finalValuesList[i] = values.get(i); 
	 
	        ballPicker.setMaxValue(values.size() - 1);
	        ballPicker.setMinValue(0); 
	        ballPicker.setDisplayedValues(finalValuesList);
	        // The current ball is exempt from the duplicate check, so its string is looked up in
	        // values to preselect it.
	        ballPicker.setValue( values.indexOf(ballNo) );
	        ballPicker.setWrapSelectorWheel(false);
        	
        } else {
        	// if no settings are set just present a default numberPicker (0 - 99)
        	for(int i = 0; i <= 99; i++) values.add(String.valueOf(i));
        	// Here the index equals the number, so the same values lookup on Update still works.
        	ballPicker.setMaxValue(99);
	        ballPicker.setMinValue(0);   
	        ballPicker.setWrapSelectorWheel(false);
        }    
        
        // No-op listener; the value is read only when Update is pressed.
        ballPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {		
			}
        });       
	        
        btnUpdate.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  
        	// Maps the picker index back to the displayed number before reporting it.
        	if ( editBallInterface != null )
        		editBallInterface.updateDraw(ballId, String.valueOf(values.get(ballPicker.getValue())));
			dialog.dismiss();
          }
        }); 
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {		
				dialog.dismiss();
	          }
	    }); 
        
        dialog.show(); 
		
	}
	
	/**
	 * The picker runs directly over minNo..maxNo, so its value is the number itself and is
	 * reported as both index and text.
	 */
	public static void editBallField(Activity activity, int minNo, int maxNo, int currentBall,
			final EditDraw editBallInterface) {
		
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle("Select a new value");
        dialog.setContentView(R.layout.dialog_ball_picker);
        Button btnUpdate = (Button)dialog.findViewById(R.id.button1);
        Button btnCancel = (Button)dialog.findViewById(R.id.button2);
                       
        final NumberPicker ballPicker = (NumberPicker)dialog.findViewById(R.id.numberPicker1);
        
        ballPicker.setMaxValue(maxNo);
        ballPicker.setMinValue(minNo);
        // A current value above the maximum falls back to 1 (max 10, current 25 gives 1).
        ballPicker.setValue(currentBall > maxNo ? 1 : currentBall);
        ballPicker.setWrapSelectorWheel(false);
        ballPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
        });       
	        
        btnUpdate.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  
        	if ( editBallInterface != null )
        		editBallInterface.updateDraw(ballPicker.getValue(), String.valueOf(ballPicker.getValue()));
			dialog.dismiss();
          }
        }); 
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {		
				dialog.dismiss();
	          }
	    }); 
        
        dialog.show(); 
		
	}
	
		
	/**
	 * Convenience overload with both animation flags off.
	 */
	public static LinearLayout ballsList(Activity activity ,final LottoDrawing draw,EditDraw editBallInterface ) {			
		return ballsList( activity, draw, false, false, editBallInterface );		
	}
	
	public static LinearLayout ballsList(Activity activity
			,final GamesResultsNY draw
			,EditDraw editBallInterface ) {
		
		// Wraps the NY result in a LottoDrawing and lays it out without animation.
		return ballsList( activity, new LottoDrawing(draw), false, false, editBallInterface );		
	}
	
	public static LinearLayout ballsList(Activity activity
			,final GamesResultsNY draw
			, boolean lastShouldAnimate
			, boolean shouldAnimate
			,EditDraw editDrawInterface ) {
		
		return ballsList( activity, new LottoDrawing(draw), false, false, editDrawInterface );		
	}
	
	/**
	 * Returns an empty layout when the drawing has no balls; otherwise wraps one horizontal
	 * LinearLayout per row in the inflated container.
	 */
	public static LinearLayout ballsList(Activity activity
			,final LottoDrawing draw
			, boolean lastShouldAnimate
			, boolean shouldAnimate
			,EditDraw editDrawInterface ) {
		
		DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
		
		boolean portraitmode = activity.getResources().
				getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			
		// These two values hold the portrait-orientation width and height whatever the current
		// rotation.
		int screenWidth = portraitmode ? displaymetrics.widthPixels : displaymetrics.heightPixels;
		int screenHeight = portraitmode ? displaymetrics.heightPixels : displaymetrics.widthPixels;
		
		if ( draw.getBalls() == null || draw.getBalls().length() == 0 )
			return new LinearLayout(activity); 
		
		LinearLayout mainWrapper = (LinearLayout)LayoutInflater.from(
				activity).inflate(R.layout.balls_container, null);
		@SuppressWarnings("unchecked")
		
		String character = " ";
		// A comma anywhere makes the comma the separator, otherwise a space; bonus commas are
		// turned into the same separator so both strings split alike.
		if( draw.getBalls().contains(",") ) character = ","; 
		ArrayList<String> arrBalls = UtilityFn.createBallArray(draw.getBalls(), character, 0);	
				
		// The sort compares strings, so unpadded numbers sort by text: "9", "10", "3" become "10",
		// "3", "9".
		if ( PrefUtils.loadFromPrefsBoolean("ballsInOrder", false) )
			Collections.sort(arrBalls, new Comparator() {
	            @Override
	            public int compare(Object o1, Object o2) {
	                return ((String)o1).compareTo( (String)o2 );
	            }
	        });
		
		// extract bonus ball(s) 
		if ( draw.hasBonusBall() ) {
			ArrayList<String> arrBonusBall = UtilityFn.createBallArray(
					draw.getBonusBall().replace(",", character), character, 0);	
			
			if ( arrBonusBall.size() > 1 && PrefUtils.loadFromPrefsBoolean("ballsInOrder", false) ) 
				Collections.sort(arrBonusBall, new Comparator() {
		            @Override
		            public int compare(Object o1, Object o2) {
		                return ((String)o1).compareTo( (String)o2 );
		            }
		        });
			
			// Only the first bonus ball gets the "+" marker, which the row loop turns into a
			// single "+" label between main and bonus balls.
			boolean first = true;
			for(String bonus : arrBonusBall ) {
				arrBalls.add((first ? "+" : "") + bonus);
				first = false;
			} 
		}
		
		// The count includes bonus balls. Below, layoutWidth ends up equal to the current
		// widthPixels in both orientations, and balls per row is the integer quotient of (width -
		// (padding_left - padding_below) * 2) / (ball size + 2 * padding_below). Example: width
		// 1080, paddings 16 and 4, ball 100 gives 1056 / 108 = 9 per row.
		int numberOfBalls = arrBalls.size();		
	 			
		// counter
		int k = 0;
		
		// find main screen dimension
		int layoutWidth = activity.getResources().
				getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? screenHeight : screenWidth;
		
		// Get the ball view to determine the width
		int ballViewWidth = activity.getResources().getDimensionPixelSize(R.dimen.imgSizeLarge)
				+ (activity.getResources().getDimensionPixelSize(R.dimen.padding_below) * 2);

		// calculate number of hor. and ver. balls based on the available width and ball size - it won't be 100%
		int ballsHor = Math.round(((layoutWidth
				- (activity.getResources().getDimensionPixelSize(R.dimen.padding_left) 
				- activity.getResources().getDimensionPixelSize(R.dimen.padding_below)) * 2)
				/ ballViewWidth));
		
		// calculate the number of vertical balls
		int ballsVer = numberOfBalls/ballsHor;
		// ballsVer is the number of rows after the first. Each row then takes up to numberOfBalls
		// / (ballsVer + 1) + 1 balls: 12 balls at 9 per row give 2 rows of 7 and 5. An exact fit,
		// such as 9 balls at 9 per row, stays on one row instead of two.
		if (numberOfBalls == ballsHor) ballsVer = 0;			
		
		boolean lastBall = false;
		
		for (int i=0; i<=ballsVer; i++) {
			
			LinearLayout rowLayout = new LinearLayout(activity); 
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setGravity(Gravity.CENTER_VERTICAL);
			rowLayout.setHorizontalGravity(Gravity.CENTER);
			for(int j=0;j<= ( numberOfBalls / (ballsVer+1) ); j++) {					
				
				// k runs across all rows, so once every ball is placed the remaining iterations do
				// nothing.
				if(numberOfBalls <= k) continue;	
				
				// Handle balls + (bonus rules)
				if (arrBalls.get(k) != null && arrBalls.get(k).contains("+") ) {
					// The "+" marker becomes its own label and is stripped from the entry so the
					// ball shows only its number.
					TextView lblPlus = new TextView(activity);
					lblPlus.setText("+");
					lblPlus.setTextColor(activity.getResources().getColor(R.color.myTxtDrkColor));
					rowLayout.addView(lblPlus);
					arrBalls.set(k, arrBalls.get(k).replace("+", ""));
				}
				
				// colored balls - display balls in rows of max columns defined above
				LinearLayout ballView = createBallView(activity, draw, k, arrBalls.get(k), editDrawInterface, false );			
				
				// Only the final ball is flagged, so only its animation hides the touch blocker.
				if ( lastShouldAnimate && k == numberOfBalls - 1)
					lastBall = true;
				
				// The delay grows by 100 ms per ball on top of numberOfBalls * 100, and
				// animateBall adds 200: with 6 balls, ball k=2 appears after 600 + 200 + 200 =
				// 1000 ms.
				if (shouldAnimate)
					animateBall(activity.findViewById(R.id.block_all_touches_layout), ballView
							,(numberOfBalls * 100) + (100 * k), lastBall);
				else {
					// Without animation each ball is shown at once and the touch blocker, if
					// present, is hidden.
					ballView.setVisibility(View.VISIBLE);
					if ( activity.findViewById(R.id.block_all_touches_layout)!= null )
						activity.findViewById(R.id.block_all_touches_layout).setVisibility(View.GONE);
				}
				
				rowLayout.addView(ballView);	
				k++;	
			}
			
			mainWrapper.addView(rowLayout);
		}
		
		return mainWrapper;
	}
	
	/**
	 * Inflates the small or large ball layout and gives it the background and text color for the
	 * requested color, or for the number's own color when ANY is passed.
	 */
	public static RelativeLayout setBallView( Context context, String ballNo, BallColor color, boolean isSmall) {
		
		// define drawable and textColor
				int ballNumber = UtilityFn.getStringAsInt(ballNo);    			
				BallColor specColor = color;
				int ballBgr = -1;
				int textColor = Color.WHITE;
				int rectId = isSmall ? R.layout.ball_new_small : R.layout.ball_new;

				if ( color.equals(BallColor.ANY) ) 
					specColor = BallColor.values()[ballNumber % 7];
				
				switch ( specColor ) {
					// Yellow and white backgrounds get black text; every other color gets white
					// text.
					case YELLOW: 	ballBgr = R.drawable.balls_ylw; textColor = Color.BLACK; break;
					case BLACK: 	ballBgr = R.drawable.ball_black; textColor = Color.WHITE; break;
					case WHITE: 	ballBgr = R.drawable.ball_white; textColor = Color.BLACK; break;
					case BLUE:  	ballBgr = R.drawable.balls_blue; textColor = Color.WHITE; break;
					case PURPLE: 	ballBgr = R.drawable.balls_prpl; textColor = Color.WHITE; break;
					case GREEN: 	ballBgr = R.drawable.my_ball; textColor = Color.WHITE; break;
					case RED: 		ballBgr = R.drawable.balls_red; textColor = Color.WHITE; break;
					default:		ballBgr = R.drawable.ball_white; textColor = Color.BLACK; break;
				}
				
				RelativeLayout ballContainer = (RelativeLayout)LayoutInflater.from(context).inflate(rectId, null);
				
				// Handle colored/white rectangular balls settings
				if ( ballBgr == R.drawable.ball_white && rectId == R.layout.ball_new_white_rectangular && rectId == R.layout.ball_new_small_rectangular_white )
					ballContainer.findViewById(R.id.ball_white_number).setVisibility(View.VISIBLE);
					

				TextView txt = ((TextView)ballContainer.findViewById(R.id.ball_tv_id));
				txt.setTextColor(textColor);	
				
				// The drawable goes on the inner ball_background view, leaving the container's own
				// background free for the selection state set by the selectable variant.
				ballContainer.findViewById(R.id.ball_background).setBackground(context.getResources().getDrawable(ballBgr));
				
				// numbers with a single leading zero are shown without their zeros
				txt.setText( ballNo != null && ballNo.length() > 1	
						&& ballNo.startsWith("0") && !ballNo.startsWith("00")
						? ballNo.replace("0", "") : String.valueOf(UtilityFn.getStringAsInt(ballNo)) );
				
				return ballContainer;
	}

	/** Creates a ball view for the given number, without edit support.
	 * 
	 * @param context
	 * @param ballNo
	 * @param isSmall
	 * @return
	 */
	public static LinearLayout createBallView(Context context, String ballNo, boolean isSmall) {		
		// With a null callback the click handler does nothing, and since the null check comes
		// first the null drawing is never read.
		return createBallView(context, null, -1, ballNo, null, isSmall);
	}

	/**
	 * Creates a ball view for a ball of the given drawing; a click on it
	 * edits the ball.
	 * 
	 * @param activity
	 * @param lottoDrawing
	 * @param ballId
	 * @param ballNo
	 * @param editBallInterface 
	 * @param isSmall 
	 * @return
	 */
	public static LinearLayout createBallView(final Context activity, 
			final LottoDrawing lottoDrawing, final int ballId, final String ballNo, 
			final EditDraw editBallInterface, boolean isSmall) {			
		
		LinearLayout ballContainer = new LinearLayout(activity);
		
		// ANY lets the number choose the color.
		final RelativeLayout ballLayout = setBallView(activity, ballNo, BallColor.ANY, isSmall);		
		
		// init ball not visible so it can be animated - only if the ball is drawn
		ballContainer.setVisibility(View.INVISIBLE);
		ballContainer.addView(ballLayout);
		
		// Display the edit popup on click
		ballLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drawings with neither a settings id nor a date hand the ball straight to the
				// callback; other drawings open the picker dialog, but only for a real position (0
				// or more).
				if ( editBallInterface != null && lottoDrawing.getSettingsId() == null && lottoDrawing.getDate() == null )
					editBallInterface.updateDraw(ballId, ballNo);
				else if ( editBallInterface != null && ballId >= 0 )
					editBall(activity, lottoDrawing, ballId, ballNo, editBallInterface);
			}			
		});	
			
		return ballContainer;
	}
	
	/**
	 * Callback for a clicked selectable ball
	 */
	public interface SelectedBall {
		/**
		 * Receives the ball number, a position (-1 from createBallView) and the clicked ball view.
		 */
		public void updateView(int ot, int position, View ballview);
	}	
	
	/**
	 * Builds a ball of a fixed color whose container background shows the selected state; a click
	 * tags the ball "selected" and reports its number to the SelectedBall listener.
	 */
	public static LinearLayout createBallView(final Context activity, final int ball_id, 
			final BallColor color, final SelectedBall editBallInterface, final boolean selected, boolean isSmall) {			
		
		LinearLayout ballContainer = new LinearLayout(activity);
		
		final RelativeLayout ballLayout = setBallView(activity, String.valueOf(ball_id), color, isSmall);
		
		// init ball not visible so it can be animated - only if the ball is drawn
		ballContainer.setVisibility(View.INVISIBLE);
		ballContainer.addView(ballLayout);
		
		ballLayout.setBackground( activity.getResources().getDrawable( selected ? R.drawable.ball_selected : R.drawable.ball_not_selected ) );
		
		// Notify the listener on click
		ballLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( editBallInterface != null ) {
					// The tag is set before the listener runs, so the listener sees the view
					// already marked.
					ballLayout.setTag("selected");
					ballLayout.setBackground( activity.getResources().getDrawable( selected ? R.drawable.ball_selected : R.drawable.ball_not_selected ) );
					editBallInterface.updateView(ball_id, -1, ballLayout);
				}
			}	
		});
			
		return ballContainer;
	}
	
	/**
	 * Attempt to animate the balls which are displayed in a specific ball layout;
	 * 
	 * @param touchBlocker
	 *            - view hidden once the last ball is shown
	 * @param view
	 *            - the ball view to animate
	 * @param delay
	 * @param isLastBall
	 */
	public static void animateBall(final View touchBlocker, final View view, int delay, final boolean isLastBall) {
		
		// The Timer fires on its own thread after delay + 200 ms, and the Handler, bound to the
		// calling thread's Looper, posts the view changes back to it, so this must be called from
		// a thread with a Looper such as the UI thread.
		Timer timer = new Timer();
        final Handler handler = new Handler();
        timer.schedule( new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                    		try {
                                Animation animation1 = AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_slide_in_top);
                                view.startAnimation(animation1);
                                view.setVisibility(View.VISIBLE);
                                
                                // Only the last ball hides the blocker, so touches stay blocked
                                // until every ball has appeared.
                                if ( isLastBall && touchBlocker != null )
                                    touchBlocker.setVisibility(View.GONE);
                          } catch (Exception e) {
                              // Failures while loading or starting the animation are printed and
                              // the remaining balls still run.
                              e.printStackTrace();
                          }
                    }
                });
            }
        }, delay + 200);
		
	}
}
