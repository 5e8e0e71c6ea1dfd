/*
 * A LinearLayout subclass that, once inflated, links two range seek bars for one statistic column
 * of stored ball data. The value bar picks an integer range between minAllowed and maxAllowed. The
 * percent bar's max thumb shows what share of listOfValues that range covers. setSeekBar loads the
 * game settings from DbOpenHelper, picks limits, calculation mode and header text by column name,
 * then calls updateSeekBars, which rebuilds both bars so that moving either one recomputes the
 * other through StatsUtil. Each move also refreshes the header and average label, stores
 * minSet/maxSet/avgSet and notifies the listeners. View fields stay null until onFinishInflate
 * runs, and adjustSeekBars needs updateSeekBars to have created the bars.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.StatsUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

public class SeekBarHeaders  extends LinearLayout {
    private LinearLayout seekBarsContainerValue;
    private LinearLayout seekBarsContainerPercent;
    private RelativeLayout seekBarsHeader;
    private RangeSeekBar seekBarPercent;
    private RangeSeekBar seekBarValues;
    private TextView headerLimits;

    private TextView minVal;
    private TextView maxVal;
    private TextView avgVal;
    private Context context;
    private String columnName;
    private String headerTextType;
    private Integer minAllowed;
    private Integer maxAllowed;
    private StatsUtil.MAMode calculationMode;
    /**
     * Current selected range on the value bar, seeded by setSeekBar from settings and then
     * overwritten by each bar change and by adjustSeekBars; the min_ball branch seeds only maxSet
     * and the max_ball branch only minSet.
     */
    private Integer maxSet;
    private Integer minSet;
    private ArrayList<GameStatsItem> listOfValues;
    private OnUpdateValuesListener onValChangeListener;
    private RelativeLayout seekBarMainContainer;
    private CheckBox chkBxSelect;
    private boolean isSelectable;
    private OnSelectedChangeListener onSelectedChangeListener;
    private RelativeLayout avgContainer;
    /**
     * Stays null until one of the bar listeners runs, since neither setSeekBar nor adjustSeekBars
     * assigns it, so early snapshots carry a null average.
     */
    private Float avgSet;
    private Resources resources;
    /**
     * One-shot flag read by the checkbox callback; see setIsSelected.
     */
    private boolean shouldUpdateListener;
    /**
     * Builds a new snapshot from the current selection plus the allowed bounds each time, so
     * listeners get an object that later changes here do not touch.
     */
    public MinMaxAvg getMinMaxAvg() {
        Logs.logMsg("minSet"+minSet+" avgSet:"+avgSet + " maxSet:" + maxSet + " minAllowed:" + minAllowed + " maxAllowed:" +maxAllowed) ;
        return new MinMaxAvg(minSet, avgSet, maxSet, minAllowed, maxAllowed);
    }

    public void setOnValueChangeListener(OnUpdateValuesListener onValChangeListener) {
        this.onValChangeListener = onValChangeListener;
    }

    /**
     * Gets the full snapshot on every change, whether from the user, from adjustSeekBars or from
     * the other bar, while OnValuesChangedListener below gets only min and max and, inside
     * updateSeekBars, only for user changes.
     */
    public interface OnUpdateValuesListener {
        void onValuesChanged(MinMaxAvg newValues);
    }
    public interface OnValuesChangedListener {
        void onValuesChanged(int minValue, int maxValue);
    }

    public SeekBarHeaders(Context context) {
        super(context);
        this.context = context;
    }

    public SeekBarHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SeekBarHeaders(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    // shifts the average label proportionally along the bar
    private void updateAverage(Float avgValue, int seekPercentWidth, int minAcceptable, int maxAcceptable) {
        float avgOffsetPx;
        // A zero average hides the label, and this is also what a range with no matching values
        // yields if getAverage returns 0 for it.
        if (avgValue != 0) {
            avgContainer.setVisibility(View.VISIBLE);
            avgVal.setText(StatsUtil.formatAverage(avgValue));
            // The offset is the bar width less padding on both sides, scaled by avgValue over the
            // span of the allowed range; with a 500 px bar, a padding that resolves to 20 px,
            // average 25 and range 0..50 it gives (500 - 40) * 25 / 50 = 230 px of left padding.
            avgOffsetPx =  ((seekPercentWidth - context.getResources().getDimensionPixelSize(R.dimen.padding_left)*2) * avgValue)  / (maxAcceptable- minAcceptable) ;
            avgContainer.setPadding((int) avgOffsetPx, 0,  0, 0);
        } else {
            avgContainer.setVisibility(View.GONE);
        }
    }

    @Override

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every view lookup happens here, so setSeekBar, setSelectableItem and setIsSelected must
        // not run before inflation finishes; the checkbox starts hidden because
        // setSelectableItem(false) runs first.
        resources = getResources();
        seekBarsContainerValue  = (LinearLayout)findViewById(R.id.seek_bar_container_values);
        seekBarsContainerPercent  = (LinearLayout)findViewById(R.id.seek_bar_container_percent);
        seekBarsHeader  = (RelativeLayout)findViewById(R.id.seek_bar_headers);
        seekBarMainContainer  = (RelativeLayout)findViewById(R.id.seek_bar_main_container);
        avgContainer = (RelativeLayout) findViewById(R.id.average_container);
        headerLimits  = (TextView)findViewById(R.id.values_stats);
        chkBxSelect =(CheckBox) findViewById(R.id.checkbox_select);
        minVal =(TextView)findViewById(R.id.value_min);
        maxVal =(TextView)findViewById(R.id.value_max);
        avgVal =(TextView)findViewById(R.id.value_avg);
        setSelectableItem(false);
        chkBxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // When no listener is set or the item is not selectable, checking the box changes
                // neither the container's visibility nor the flag, which is why setIsSelected sets
                // visibility itself.
                if (onSelectedChangeListener!= null && isSelectable ) {
                    seekBarMainContainer.setVisibility( isSelectable && isChecked ? View.VISIBLE : View.GONE );
                    // A setIsSelected(x, false) call suppresses exactly one callback and then
                    // re-arms it, so a programmatic check does not report back as a user change.
                    // setIsSelected also re-arms the flag after setChecked, so it is reset even
                    // when the state does not change and no callback fires.
                    if (shouldUpdateListener){
                        onSelectedChangeListener.onSelectedChangeListener(isChecked);
                    } else {
                        shouldUpdateListener = true;
                    }
                }
            }
        });
    }
    /**
     * Only shows or hides the checkbox and gates the callback; it leaves the check state and
     * container visibility as they are.
     */
    public void setSelectableItem(boolean isSelectable) {
        this.isSelectable =isSelectable;
        chkBxSelect.setVisibility(isSelectable ? View.VISIBLE : View.GONE);
    }

    public void setIsSelected(boolean isSelected) {
        setIsSelected(isSelected, true);
    }

    /**
     * Example: setIsSelected(true, false) on a selectable item with a listener clears the flag,
     * shows the container, and setChecked fires the callback, which skips the listener and re-arms
     * the flag; the line after setChecked then re-arms it again.
     */
    public void setIsSelected(boolean isSelected, boolean shouldUpdateListener) {
        this.shouldUpdateListener = shouldUpdateListener;
        seekBarMainContainer.setVisibility(isSelectable && isSelected ? View.VISIBLE : View.GONE);
        chkBxSelect.setChecked(isSelected);
        this.shouldUpdateListener = true;
    }


    /**
     * Optional header view kept outside of this layout
     */
    private TextView externalHeader;
    public TextView getExternalHeader() {
        return externalHeader;
    }

    public void setExternalHeader(TextView externalHeader) {
        this.externalHeader = externalHeader;
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener onSelectedChangeListener) {
        this.onSelectedChangeListener = onSelectedChangeListener;
    }

    public interface OnSelectedChangeListener {

        void onSelectedChangeListener(boolean isSelected);
    }

    /**
     * Turns a target percentage into a value range through StatsUtil.getDeviation under the
     * current calculation mode, then moves both bars, refreshes the header and average label and
     * stores minSet and maxSet. A null percentage or an empty or missing list returns a new empty
     * MinMaxAvg and changes nothing. It never calls the OnValuesChangedListener passed to
     * updateSeekBars.
     */
    public MinMaxAvg adjustSeekBars(Float adjustTo) {
        MinMaxAvg minMaxAvg = new MinMaxAvg();
        if (adjustTo!= null && listOfValues !=null &&listOfValues.size() > 0 ){
            minMaxAvg= StatsUtil.getDeviation(listOfValues, calculationMode, adjustTo);
            headerLimits.setText(headerTextType + StatsUtil.formatLimits(minMaxAvg.getMin(), minMaxAvg.getMax()) + " " + StatsUtil.formatPercent(context.getResources(), adjustTo));
            Float newAverage = StatsUtil.getAverage(listOfValues, minMaxAvg.getMin(), minMaxAvg.getMax());
            updateAverage(newAverage, seekBarPercent.getWidth(), minAllowed, maxAllowed);
            seekBarValues.setSelectedMinValue(minMaxAvg.getMin());
            seekBarValues.setSelectedMaxValue(minMaxAvg.getMax());
            seekBarPercent.setSelectedMaxValue(adjustTo);
 
            minSet = minMaxAvg.getMin();

            maxSet= minMaxAvg.getMax();
            if (onValChangeListener != null) {
                onValChangeListener.onValuesChanged(getMinMaxAvg());
            }
            UtilityFn.logMsg("adjustFn: percent"+adjustTo + " minMaxAvg" +minMaxAvg.toString() )  ;
            // Runs after the listener already got its snapshot, so only the returned object
            // carries the percentage in its avg slot, not the average.
            minMaxAvg.setAvg(adjustTo);
        }
        return minMaxAvg;
    }
    /**
     * Expects minAllowed, maxAllowed, calculationMode, headerTextType and listOfValues to be set
     * first, as setSeekBar does; each call builds new bars and removes the old ones from both
     * containers, so listeners on earlier bars go away with them.
     */
    public void updateSeekBars(MinMaxAvg minMaxAvg, final OnValuesChangedListener listener) {
        // The percent bar's min thumb is pinned at this small positive lower bound and is not
        // adjustable, so only its max thumb moves.
        seekBarPercent = new RangeSeekBar(0.00001f, 100f,context );
        seekBarsContainerValue.removeAllViews();
        seekBarsContainerPercent.removeAllViews();
        seekBarPercent.setSelectedMinValue(0.00001f);
        seekBarPercent.setIsMaxValueAdjustable(true);
        seekBarPercent.setIsMinValueAdjustable(false);
        seekBarPercent.setNotifyWhileDragging(true);
        minVal.setText(String.valueOf(minAllowed));
        maxVal.setText(String.valueOf(maxAllowed));

        final int minSetValue = minMaxAvg.getMin();
        final int maxSetValue = minMaxAvg.getMax();


        seekBarValues = new RangeSeekBar <Integer>(minAllowed, 1, maxAllowed, context);
        seekBarValues.setSelectedMinValue( minSetValue) ;
        seekBarValues.setSelectedMaxValue( maxSetValue);

        // The starting percentage comes from the seeded range, so both bars agree before any drag.
        float adjustTo =StatsUtil.getPercentage(listOfValues, minSetValue, maxSetValue );
        seekBarPercent.setSelectedMaxValue(adjustTo);
        seekBarPercent.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener <Float> () {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue , boolean fromUser) {
                MinMaxAvg minMaxAvg = StatsUtil.getDeviation(listOfValues, calculationMode, maxValue);
                // Fallback when no deviation can be found: a range of 0 up to the whole percent
                // with half of it as avg; a max of 40.5 gives MinMaxAvg(0, 20.25, 40).
                if (minMaxAvg == null || (minMaxAvg.getMax() == null && minMaxAvg.getMin() == null) ) {
                    minMaxAvg= new MinMaxAvg(0, maxValue/2, maxValue.intValue());
                }
                headerLimits.setText(headerTextType + StatsUtil.formatLimits(minMaxAvg.getMin(), minMaxAvg.getMax()) + " " + StatsUtil.formatPercent(context.getResources(), maxValue));
                Float newAverage = StatsUtil.getAverage(listOfValues, minMaxAvg.getMin(), minMaxAvg.getMax());
                updateAverage(newAverage, seekBarPercent.getWidth(), minAllowed, maxAllowed);
                    seekBarValues.setSelectedMinValue(minMaxAvg.getMin());
                    seekBarValues.setSelectedMaxValue(minMaxAvg.getMax());
                    avgSet =newAverage;
                    minSet = minMaxAvg.getMin();
                    maxSet = minMaxAvg.getMax();
                if (onValChangeListener != null) {
                    onValChangeListener.onValuesChanged(getMinMaxAvg());
                }
                    // Only user drags reach the persisting listener; changes made in code still
                    // update the display and onValChangeListener.
                    if (fromUser){
                        listener.onValuesChanged(minMaxAvg.getMin(), minMaxAvg.getMax());
                    }
            }
        }) ;
        seekBarValues.setNotifyWhileDragging(true);
        // MIN mode locks the value bar's min thumb and MAX mode its max thumb; AVG leaves both
        // movable.
        seekBarValues.setIsMinValueAdjustable(!calculationMode.equals(StatsUtil.MAMode.MIN));
        seekBarValues.setIsMaxValueAdjustable(!calculationMode.equals(StatsUtil.MAMode.MAX));
        String headerText = headerTextType + StatsUtil.formatLimits(minSetValue, maxSetValue) + " " + StatsUtil.formatPercent(context.getResources(), adjustTo);
        headerLimits.setText(headerText);
        seekBarValues.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener <Integer> () {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue,boolean fromUser ) {
                // This listener runs the opposite way to the percent bar's: from a value range it
                // derives the percentage, the header text and the average.
                final Float adjustTo =StatsUtil.getPercentage(listOfValues, minValue, maxValue );
                final String headerText = headerTextType + StatsUtil.formatLimits(minValue, maxValue) + " " + StatsUtil.formatPercent(context.getResources(), adjustTo);
                final float avg = StatsUtil.getAverage(listOfValues, minValue, maxValue);
                updateAverage(avg, seekBarPercent.getWidth(), minAllowed, maxAllowed);
                headerLimits.setText(headerText);
                seekBarPercent.setSelectedMaxValue(adjustTo);
                avgSet =avg;
                minSet = minValue;
                maxSet= maxValue;
                if (onValChangeListener != null) {
                    onValChangeListener.onValuesChanged(getMinMaxAvg());

                }
                if (fromUser){
                    listener.onValuesChanged(minValue, maxValue);
                }
            }
        }) ;
        // The delayed run uses seekBarPercent's width after the new bar has had time to be laid
        // out, because getWidth returns 0 before layout and would place the average label at 0. If
        // the seeded range is still the full allowed range, the bars are then narrowed to 95
        // percent.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                final float avg = StatsUtil.getAverage(listOfValues, minSetValue, maxSetValue);
                updateAverage(avg, seekBarPercent.getWidth(), minAllowed, maxAllowed);
                if (minSetValue ==minAllowed && maxSetValue == maxAllowed) {
                    adjustSeekBars(95f);
                }
            }
        }, 100);

        seekBarsContainerValue.addView(seekBarValues);
        seekBarsContainerPercent.addView(seekBarPercent);
    }

    /**
     * A null updateSettings shows only the static header text and hides both bars before any
     * database read; true saves user changes, and false updates the display without saving.
     */
    public void setSeekBar(ArrayList<GameStatsItem> listOfValues, GameSettings gameSetting, String columnName, final Boolean updateSettings){
        this.columnName = columnName;
        this.listOfValues = listOfValues;
        final Resources resources = context.getResources();

        if (updateSettings == null)  {
            headerLimits.setText(resources.getString(R.string.ball_stats));
            seekBarMainContainer.setVisibility(View.GONE);
            seekBarsHeader.setVisibility(View.GONE);

            return;
        }
        seekBarMainContainer.setVisibility(View.VISIBLE);
        seekBarsHeader.setVisibility(View.VISIBLE);
        // Settings are read again from the database, so only the game id of the passed object is
        // used here.
        final GameSettings settings = DbOpenHelper.getGameSettingsFromDB(gameSetting.getGameId());

        final Integer numberOfExtractions = UtilityFn.getStringAsInt(settings.getBallsToExtract());
        final int maxBall = UtilityFn.getStringAsInt(settings.getMaxBall());




        // Limits above 9 start balls at 1; at 9 or below balls start at 0 and the average limits
        // are simply 0..maxBall.
        final int minBall = (maxBall <= 9)?0:1;
        // Integer division truncates, so a sum of 21 over 6 extractions gives 3; when maxBall is
        // above 9 numberOfExtractions must be nonzero.
        final int minAvgLimit =(maxBall <= 9)?0:(UtilityFn.sumOfFirstN(numberOfExtractions) / numberOfExtractions);
        final int maxAvgLimit = (maxBall <= 9)?maxBall :  UtilityFn.sumOfNumbersBeforeValue(settings.getBallsToExtract(),maxBall)/numberOfExtractions;


        if ("sum_of_balls".equals(columnName)) {
            minAllowed= minAvgLimit;
            maxAllowed = maxAvgLimit;
            calculationMode = StatsUtil.MAMode.AVG;
            // Stored average limits fall back to the computed limits when the setting gives no
            // number.
            minSet = UtilityFn.getStringAsInt(settings.getMinAvg(), minAvgLimit);
            maxSet = UtilityFn.getStringAsInt(settings.getMaxAvg(), maxAvgLimit);
            headerTextType = resources.getString(R.string.avg_limit);
            MinMaxAvg minMaxAvg = new MinMaxAvg(minSet, 0f, maxSet);
            Logs.logMsg(columnName + "minMaxAvg: "+minMaxAvg);
            updateSeekBars(minMaxAvg, new OnValuesChangedListener() {
                @Override
                public void onValuesChanged(int minValue, int maxValue) {
                    // Each save reloads the settings, so only these two fields are changed over
                    // the latest stored values.
                    final GameSettings settings = DbOpenHelper.getGameSettingsFromDB(gameSetting.getGameId());
                    settings.setMinAvg(String.valueOf(minValue));
                    settings.setMaxAvg(String.valueOf(maxValue));
                    if (updateSettings == null || updateSettings.equals(true)) {
                        DbOpenHelper.setValuesGameSettings(settings, false);
                    }
                }
            });
        }

        else if ("min_ball".equals(columnName)) {
            // The value bar's min is fixed at minBall, and the user moves only its max, which is
            // saved as MinBallVal; an empty or null stored value starts at maxBall, the full
            // range.
            minAllowed= minBall;
            maxAllowed = maxBall;
           calculationMode = StatsUtil.MAMode.MIN;
            maxSet = (settings.getMinBallVal() == null || settings.getMinBallVal().length() <=0  )?maxBall: UtilityFn.getStringAsInt(settings.getMinBallVal());
            headerTextType = resources.getString(R.string.max_for_min_ball_limit);
            MinMaxAvg minMaxAvg = new MinMaxAvg(minBall, 0f, maxSet);
            Logs.logMsg(columnName + "minMaxAvg: "+minMaxAvg);
            updateSeekBars( minMaxAvg, new OnValuesChangedListener() {
                @Override
                public void onValuesChanged(int minValue, int maxValue) {
                    final GameSettings settings = DbOpenHelper.getGameSettingsFromDB(gameSetting.getGameId());
                    settings.setMinBallVal(String.valueOf(maxValue));
                    if (updateSettings == null || updateSettings.equals(true)) {
                        DbOpenHelper.setValuesGameSettings(settings, false);
                    }
                }
            });
        }
        else if ("max_ball".equals(columnName)) {
            // Mirror of min_ball: the max is fixed at maxBall, and the user moves only the min,
            // which is saved as MaxBallVal; an empty or null stored value starts at minBall.
            minAllowed= minBall;
            maxAllowed = maxBall;
            calculationMode = StatsUtil.MAMode.MAX;
            minSet = (settings.getMaxBallVal() == null||settings.getMaxBallVal().length() <=0  )?minBall: UtilityFn.getStringAsInt(settings.getMaxBallVal());
            headerTextType = resources.getString(R.string.min_for_max_ball_limit);
            MinMaxAvg minMaxAvg =new MinMaxAvg(minSet, 0f, maxBall);
            Logs.logMsg(columnName + "minMaxAvg: "+minMaxAvg);
            updateSeekBars( minMaxAvg, new OnValuesChangedListener() {
                @Override
                public void onValuesChanged(int minValue, int maxValue) {
                    final GameSettings settings = DbOpenHelper.getGameSettingsFromDB(gameSetting.getGameId());
                    settings.setMaxBallVal(String.valueOf(minValue));
                    if (updateSettings == null || updateSettings.equals(true)) {
                        DbOpenHelper.setValuesGameSettings(settings, false);
                    }
                }
            });
        }
        else if ("odd_balls_count".equals(columnName)) {
            // Counts range from 0 to the number of extractions; both ends are saved, and stored
            // values default to that full range.
            minAllowed= 0;
            maxAllowed = numberOfExtractions;
            calculationMode = StatsUtil.MAMode.AVG;
            minSet = UtilityFn.getStringAsInt(settings.getOddsNumbersMin(),0);
            maxSet = UtilityFn.getStringAsInt(settings.getOddsNumbers(), maxAllowed);
            headerTextType = resources.getString(R.string.odd_numbers_limits);
            MinMaxAvg minMaxAvg = new MinMaxAvg(minSet, 0f, maxSet);
            Logs.logMsg(columnName + "minMaxAvg: "+minMaxAvg);
            updateSeekBars(minMaxAvg,  new OnValuesChangedListener() {
                @Override
                public void onValuesChanged(int minValue, int maxValue) {
                    final GameSettings settings = DbOpenHelper.getGameSettingsFromDB(gameSetting.getGameId());
                    settings.setOddsNumbersMin(String.valueOf(minValue));
                    settings.setOddsNumbers(String.valueOf(maxValue));
                    if (updateSettings == null || updateSettings.equals(true)) {
                        DbOpenHelper.setValuesGameSettings(settings, false);
                    }
                }
            });
        }
        else if ("even_balls_count".equals(columnName)) {
            // Same scheme as odd_balls_count, writing the even-number settings instead.
            minAllowed= 0;
            maxAllowed = numberOfExtractions;
            calculationMode = StatsUtil.MAMode.AVG;
            minSet = UtilityFn.getStringAsInt(settings.getEvenNumbersMin(),0);
            maxSet = UtilityFn.getStringAsInt(settings.getEvenNumbers(), maxAllowed);
            headerTextType = resources.getString(R.string.even_number_limits);
            MinMaxAvg minMaxAvg = new MinMaxAvg(minSet, 0f, maxSet);
            Logs.logMsg(columnName + "minMaxAvg: "+minMaxAvg);
            updateSeekBars(minMaxAvg, new OnValuesChangedListener() {
                @Override
                public void onValuesChanged(int minValue, int maxValue) {
                    final GameSettings settings = DbOpenHelper.getGameSettingsFromDB(gameSetting.getGameId());
                    settings.setEvenNumbersMin(String.valueOf(minValue));
                    settings.setEvenNumbers(String.valueOf(maxValue));
                    if (updateSettings == null || updateSettings.equals(true)) {
                        DbOpenHelper.setValuesGameSettings(settings, false);
                    }
                }
            });
        }
    }
}
