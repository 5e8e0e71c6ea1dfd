/*
 * Provides a form screen for composing and sending promotional notifications. Each spinner fills a
 * paired text field, and every field stays editable by hand. One item-selection listener per
 * spinner saves the chosen position to preferences. That listener also keeps the date and duration
 * fields from both holding a value. On open, the saved positions are restored. The send button
 * picks one of four NotificationsUtil calls from the type spinner position and passes the trimmed
 * text of the fields. The verify button shows a toast listing the filled-in fields.
 */
package com.mitario.baseapp.main.prefs;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.SpinnerListStrAdapter;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.NotificationsUtil;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;

import java.util.ArrayList;

/**
 * Its layout is promo_send with a back icon, and the action bar title is fixed to "Send Promo".
 */
public class PromoSendEditView extends CustomWindow {
    
    /**
     * Each spinner below is paired with an EditText of the same role, and the send and verify
     * handlers read only the EditTexts. A spinner therefore only proposes a value, and whatever
     * the text field holds at click time is what gets sent.
     */
    private Spinner typeSpinner;
    private Spinner typePromoSpinner;
    private Spinner appSpinner;
    private Spinner dateSpinner;
    private Spinner topicSpinner;
    private Spinner durationSpinner;
    private Spinner discountSpinner;
    private EditText typeEdit;
    private EditText appEdit;
    private EditText durationEdit;
    private EditText discountEdit;
    private EditText typePromoEdit;
    private EditText dateEdit;
    private EditText idEdit;
    private EditText topicEdit;
    /**
     * Its checked state is passed as the show-notification flag to every send call, and it is
     * always appended to the verify summary.
     */
    private CheckBox showNotify;
    
    /**
     * Page state handed back to the fragment when the user goes back from this screen.
     */
    private Enum backState;
    
    public PromoSendEditView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.promo_send, R.drawable.ic_back);
        this.backState = backState;
    }
    
    /**
     * Clears the fragment's "GAME_DETAILS" state, reconfigures the fragment to backState with a
     * right shift, and returns true.
     */
    @Override
    public boolean currentPageGoBack() {
        fragment.putState("GAME_DETAILS", null);
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }
    
    
    /**
     * Binds all views, builds the spinner adapters, restores saved selections, seeds the id field
     * and wires both buttons. The spinner fields must be assigned before the setXSpin calls,
     * because those calls dereference them.
     */
    @Override
    public void configureForPageState(ViewGroup rootView, LayoutInflater inflater, Resources res) {
        EditText dateJackpot = (EditText) rootView.findViewById(R.id.date_selector_jackpot);
        EditText gameJackpot = (EditText) rootView.findViewById(R.id.game_jackpot);
        dateSpinner = (Spinner) rootView.findViewById(R.id.spinner_date);
        typeSpinner = (Spinner) rootView.findViewById(R.id.spinner_type);
        topicSpinner = (Spinner) rootView.findViewById(R.id.spinner_topic);
        typePromoSpinner = (Spinner) rootView.findViewById(R.id.spinner_promo_type);
        appSpinner = (Spinner) rootView.findViewById(R.id.spinner_app);
        durationSpinner = (Spinner) rootView.findViewById(R.id.spinner_duration);
        discountSpinner = (Spinner) rootView.findViewById(R.id.spinner_discount);
        typeEdit = (EditText) rootView.findViewById(R.id.type);
        typePromoEdit = (EditText) rootView.findViewById(R.id.promo_type);
        appEdit = (EditText) rootView.findViewById(R.id.promo_app);
        durationEdit = (EditText) rootView.findViewById(R.id.promo_duration);
        discountEdit = (EditText) rootView.findViewById(R.id.promo_discount);
        dateEdit = (EditText) rootView.findViewById(R.id.promo_date);
        idEdit = (EditText) rootView.findViewById(R.id.promo_id);
        topicEdit = (EditText) rootView.findViewById(R.id.topic_ed);
        showNotify = (CheckBox) rootView.findViewById(R.id.cb_promo_notify);
        final Button sendMsg = (Button) rootView.findViewById(R.id.btn_promo_send);
        final Button verifyMsg = (Button) rootView.findViewById(R.id.btn_promo_verify);
        
        // Adapters must be installed before the setSelection calls below, because a selection
        // index is only meaningful against the adapter's item list.
        setDateSpin();
        setTypePromoSpin();
        setTypeSpin();
        setDiscountSpin();
        setAppSpin();
        setDurationSpin();
        setTopicSpin();
        
        // Each saved position defaults to 1 when nothing is stored, so a fresh install opens on
        // the first real entry rather than the placeholder at index 0. The topic spinner is not
        // restored here, so it keeps its default position.
        dateSpinner.setSelection(PrefUtils.loadFromPrefsInt("dateSpinner", 1));
        typeSpinner.setSelection(PrefUtils.loadFromPrefsInt("typeSpinner", 1));
        typePromoSpinner.setSelection(PrefUtils.loadFromPrefsInt("typePromoSpinner", 1));
        appSpinner.setSelection(PrefUtils.loadFromPrefsInt("appSpinner", 1));
        durationSpinner.setSelection(PrefUtils.loadFromPrefsInt("durationSpinner", 1));
        discountSpinner.setSelection(PrefUtils.loadFromPrefsInt("discountSpinner", 1));
        // The id is the current time in milliseconds, reduced modulo 1520000000000 and then
        // divided by 10000. For example, 1530000000000 ms gives 10000000000 after the modulo and
        // 1000000 after the division. Integer division drops the remainder, so two opens within
        // the same 10-second window yield the same id.
        idEdit.setText(""+System.currentTimeMillis()%1520000000000L/10000);
        
        // Dispatch goes by the type spinner's position, not by typeEdit's text. Position 0 (the
        // "type" placeholder) matches no branch and sends nothing.
        sendMsg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Logs.logMsg("send message. Pos type:"+typeSpinner.getSelectedItemPosition());
                // Position 1 (in_app_promo) sends topic, app, id, notify flag, promo type, date
                // and duration, with no discount.
                if(typeSpinner.getSelectedItemPosition() == 1){
                    NotificationsUtil.sendNotifyInAppFeatureTry(topicEdit.getText().toString().trim(), appEdit.getText().toString().trim(),
                            idEdit.getText().toString().trim(), showNotify.isChecked(),
                            typePromoEdit.getText().toString().trim(), dateEdit.getText().toString().trim(),
                            durationEdit.getText().toString().trim());
                }else if(typeSpinner.getSelectedItemPosition() == 2){
                    // Position 2 (in_app_offer) takes the same arguments as position 1 plus the
                    // discount text.
                    NotificationsUtil.sendNotifyInAppOffer(topicEdit.getText().toString().trim(), appEdit.getText().toString().trim(),
                            idEdit.getText().toString().trim(), showNotify.isChecked(),
                            typePromoEdit.getText().toString().trim(), dateEdit.getText().toString().trim(),
                            durationEdit.getText().toString().trim(), discountEdit.getText().toString().trim());
                }else if(typeSpinner.getSelectedItemPosition() == 3){
    
                    // Position 3 (promote) also passes a title and message from string resources,
                    // two fixed colour strings and two fixed links.
                    NotificationsUtil.sendNotifyPromotions(topicEdit.getText().toString().trim(), appEdit.getText().toString().trim(),
                            idEdit.getText().toString().trim(), showNotify.isChecked(),
                            typePromoEdit.getText().toString().trim(), dateEdit.getText().toString().trim(),
                            durationEdit.getText().toString().trim(),
                            getString(R.string.math_ttl),
                            getString(R.string.math_msg1),
                            "#ffffff", "#222222",
                            "https://mathpromo.example/notif",
                            "https://apppromo.example/math_img");
                }else if(typeSpinner.getSelectedItemPosition() == 4){
                    // Position 4 (my_apps) sends only topic, app, id, the notify flag and
                    // duration. Promo type, date and discount are ignored here.
                    NotificationsUtil.sendNotifyMyAppPromo(topicEdit.getText().toString().trim(), appEdit.getText().toString().trim(),
                            idEdit.getText().toString().trim(), showNotify.isChecked(), durationEdit.getText().toString().trim());
                }
            }
        });
        
        
        // Only builds a summary for the user to check and never sends anything.
        verifyMsg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each line is added only when its trimmed field is non-empty. The first entry has
                // no leading newline, so an empty type field makes the text start with a newline.
                String msg = "";
                if(!TextUtils.isEmpty(typeEdit.getText().toString().trim()))
                    msg += "type:"+typeEdit.getText().toString().trim();
                if(!TextUtils.isEmpty(typePromoEdit.getText().toString().trim()))
                    msg += "\ntypePromo:"+typePromoEdit.getText().toString().trim();
                if(!TextUtils.isEmpty(appEdit.getText().toString().trim()))
                    msg += "\npromoApp:"+appEdit.getText().toString().trim();
                if(!TextUtils.isEmpty(dateEdit.getText().toString().trim()))
                    msg += "\ndate:"+dateEdit.getText().toString().trim();
                if(!TextUtils.isEmpty(idEdit.getText().toString().trim()))
                    msg += "\nid:"+idEdit.getText().toString().trim();
                if(!TextUtils.isEmpty(durationEdit.getText().toString().trim()))
                    msg += "\nduration:"+durationEdit.getText().toString().trim();
                if(!TextUtils.isEmpty(discountEdit.getText().toString().trim()))
                    msg += "\ndiscount:"+discountEdit.getText().toString().trim();
                // The notify flag is always listed, so the summary is never empty even when every
                // text field is blank.
                msg += "\nshowNotif:"+showNotify.isChecked();
    
                Toast.makeText(fragment.getActivityOnScreen(), "verify the parameters:\n"+msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * The list order must match the position checks for typePromoSpinner in onItemSelected. Index
     * 0 is a placeholder that clears the field, and indexes 1 to 6 map to the same strings shown
     * here.
     */
    private void setTypePromoSpin() {
        
        ArrayList<String> spinnerArray= new ArrayList<String>();
        spinnerArray.add("type");
        spinnerArray.add("MAGIC_WAND");
        spinnerArray.add("ADS_OFF");
        spinnerArray.add("MULTI_STATS");
        spinnerArray.add("FAV_EXC");
        spinnerArray.add("ALL_FEATURES");
        spinnerArray.add("PROMOTE_APP");
    
        
        // The same construction pattern repeats in every setXSpin method: a string adapter with a
        // simple drop-down layout, plus its own listener instance.
        SpinnerListStrAdapter dadapter =  new SpinnerListStrAdapter(fragment.getActivityOnScreen(),spinnerArray);
        dadapter.setDropDownViewResource(R.layout.simple_spinner_item);
        typePromoSpinner.setAdapter(dadapter);
        
        // The listener is told apart by the parent view it receives, not by the adapter passed in
        // here.
        myOnItemSelectedListener moisListener = new myOnItemSelectedListener(fragment.getActivityOnScreen() ,dadapter);
        typePromoSpinner.setOnItemSelectedListener(moisListener);
    }
    
    /**
     * Index order matches both the send handler (1 to 4) and the typeSpinner branch in
     * onItemSelected.
     */
    private void setTypeSpin() {
        ArrayList<String> spinnerArray= new ArrayList<String>();
        spinnerArray.add("type");
        spinnerArray.add("in_app_promo");
        spinnerArray.add("in_app_offer");
        spinnerArray.add("promote");
        spinnerArray.add("my_apps");
    
    
        SpinnerListStrAdapter dadapter =  new SpinnerListStrAdapter(fragment.getActivityOnScreen(),spinnerArray);
        dadapter.setDropDownViewResource(R.layout.simple_spinner_item);
        typeSpinner.setAdapter(dadapter);
    
        myOnItemSelectedListener moisListener = new myOnItemSelectedListener(fragment.getActivityOnScreen() ,dadapter);
        typeSpinner.setOnItemSelectedListener(moisListener);
    }
    
    /**
     * Index 0 is a placeholder, and indexes 1 to 4 are today and the next three days. 86400000 ms
     * is one day, so 3*86400000 = 259200000 still fits in an int. These labels use
     * getDateAsString, while setDate writes the dashed form into the field.
     */
    private void setDateSpin() {
    
        ArrayList<String> spinnerArray= new ArrayList<String>();
        spinnerArray.add("date");
        // Dates are computed when the screen is built, so the labels reflect the day the page was
        // opened, not the day of selection.
        spinnerArray.add(TimeUtil.getDateAsString(System.currentTimeMillis()));
        spinnerArray.add(TimeUtil.getDateAsString(System.currentTimeMillis()+86400000));
        spinnerArray.add(TimeUtil.getDateAsString(System.currentTimeMillis()+2*86400000));
        spinnerArray.add(TimeUtil.getDateAsString(System.currentTimeMillis()+3*86400000));
    
    
        SpinnerListStrAdapter dadapter =  new SpinnerListStrAdapter(fragment.getActivityOnScreen(),spinnerArray);
        dadapter.setDropDownViewResource(R.layout.simple_spinner_item);
        dateSpinner.setAdapter(dadapter);
    
        myOnItemSelectedListener moisListener = new myOnItemSelectedListener(fragment.getActivityOnScreen() ,dadapter);
        dateSpinner.setOnItemSelectedListener(moisListener);
    }
    
    /**
     * Indexes 1 to 4 map to fixed package names in onItemSelected. Index 5 falls to the else
     * branch there, which copies this label text into the app field.
     */
    private void setAppSpin() {
        ArrayList<String> spinnerArray= new ArrayList<String>();
        spinnerArray.add("app");
        spinnerArray.add("Finance");
        spinnerArray.add("Chess");
        spinnerArray.add("Converter");
        spinnerArray.add("Math");
        spinnerArray.add("PROMOTE_APP");
    
    
        SpinnerListStrAdapter dadapter =  new SpinnerListStrAdapter(fragment.getActivityOnScreen(),spinnerArray);
        dadapter.setDropDownViewResource(R.layout.simple_spinner_item);
        appSpinner.setAdapter(dadapter);
    
        myOnItemSelectedListener moisListener = new myOnItemSelectedListener(fragment.getActivityOnScreen() ,dadapter);
        appSpinner.setOnItemSelectedListener(moisListener);
    }
    
    /**
     * The labels describe the minute values set in setDuration. For example, index 3 ("1 week")
     * becomes 7*24*60 = 10080.
     */
    private void setDurationSpin() {
        ArrayList<String> spinnerArray= new ArrayList<String>();
        spinnerArray.add("duration");
        spinnerArray.add("1 Day");
        spinnerArray.add("2 Days");
        spinnerArray.add("1 week");
        spinnerArray.add("1 month");
        spinnerArray.add("5 hours");
        spinnerArray.add("10 hours");
    
    
        SpinnerListStrAdapter dadapter =  new SpinnerListStrAdapter(fragment.getActivityOnScreen(),spinnerArray);
        dadapter.setDropDownViewResource(R.layout.simple_spinner_item);
        durationSpinner.setAdapter(dadapter);
    
        myOnItemSelectedListener moisListener = new myOnItemSelectedListener(fragment.getActivityOnScreen() ,dadapter);
        durationSpinner.setOnItemSelectedListener(moisListener);
    }
    
    /**
     * Any index above 0 copies the label itself into topicEdit, so the list can be reordered or
     * extended without touching onItemSelected.
     */
    private void setTopicSpin() {
        ArrayList<String> spinnerArray= new ArrayList<String>();
        spinnerArray.add("topic");
        spinnerArray.add("all_topic");
        spinnerArray.add("all_debug");
        spinnerArray.add("cntr_US");
        spinnerArray.add("cntr__US");
        spinnerArray.add("lng_en");
        spinnerArray.add("cntr__AR");
        spinnerArray.add("cntr__AU");
        spinnerArray.add("cntr__CA");
        spinnerArray.add("cntr__ZA");
        spinnerArray.add("cntr__ZM");
        spinnerArray.add("cntr__RO");
        spinnerArray.add("cntr__RU");
        spinnerArray.add("cntr__FR");
        spinnerArray.add("cntr__GH");
        spinnerArray.add("cntr__GR");
        spinnerArray.add("cntr__GB");
        spinnerArray.add("cntr__DE");
        spinnerArray.add("cntr__DK");
        spinnerArray.add("cntr__BG");
        spinnerArray.add("cntr__BR");
        spinnerArray.add("cntr__PT");
        spinnerArray.add("cntr__BE");
        spinnerArray.add("cntr__BR");
        spinnerArray.add("cntr__UA");
        spinnerArray.add("cntr__CI");
        spinnerArray.add("cntr__");
        spinnerArray.add("cntr__AR");
        spinnerArray.add("cntr__HU");
        spinnerArray.add("cntr__HK");
        
        
        SpinnerListStrAdapter dadapter =  new SpinnerListStrAdapter(fragment.getActivityOnScreen(),spinnerArray);
        dadapter.setDropDownViewResource(R.layout.simple_spinner_item);
        topicSpinner.setAdapter(dadapter);
        
        myOnItemSelectedListener moisListener = new myOnItemSelectedListener(fragment.getActivityOnScreen() ,dadapter);
        topicSpinner.setOnItemSelectedListener(moisListener);
    }
    
    /**
     * Indexes 1 and 2 map to the same numeric strings in onItemSelected.
     */
    private void setDiscountSpin() {
        ArrayList<String> spinnerArray= new ArrayList<String>();
        spinnerArray.add("discount");
        spinnerArray.add("20");
        spinnerArray.add("50");
        
        
        
        SpinnerListStrAdapter dadapter =  new SpinnerListStrAdapter(fragment.getActivityOnScreen(),spinnerArray);
        dadapter.setDropDownViewResource(R.layout.simple_spinner_item);
        discountSpinner.setAdapter(dadapter);
        
        myOnItemSelectedListener moisListener = new myOnItemSelectedListener(fragment.getActivityOnScreen() ,dadapter);
        discountSpinner.setOnItemSelectedListener(moisListener);
    
    }
    
    /**
     * Created once per spinner. All instances share one body that branches on which spinner raised
     * the event, and writes into the enclosing view's text fields and preferences.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<String> mLocalAdapter;
        
        public myOnItemSelectedListener(Activity ctx, ArrayAdapter<String> locadapter) {
            mLocalContext = ctx;
            mLocalAdapter = locadapter;
        }
        
        /**
         * Every branch first saves the new position under that spinner's preference key, then
         * updates its paired field. Position 0 clears the paired field in every branch that
         * handles it.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Offer-only and promo fields are cleared when the chosen type does not send them.
            // Position 1 clears discount, and position 4 clears promo type and discount.
            if(parent == typeSpinner){
                PrefUtils.saveToPrefsInt("typeSpinner", pos);
                if(pos == 0){
                    typeEdit.setText("");
                }else if(pos == 1){
                    typeEdit.setText("in_app_promo");
                    discountEdit.setText("");
                }else if(pos == 2){
                    typeEdit.setText("in_app_offer");
                }else if(pos == 3){
                    typeEdit.setText("promote");
        
                }else if(pos == 4){
                    typeEdit.setText("my_apps");
                    typePromoEdit.setText("");
                    discountEdit.setText("");
                }
                // Re-applies the duration from the current duration spinner after any type change.
                // When that spinner is at 0, setDuration writes nothing and the duration field
                // keeps its text.
                setDuration(durationSpinner.getSelectedItemPosition());
            }else if(parent == dateSpinner){
                // Date and duration are kept mutually exclusive. Picking a real date clears the
                // duration, and clearing the date falls back to the spinner's duration.
                PrefUtils.saveToPrefsInt("dateSpinner", pos);
                // Cleared before the branch so the pos 0 path starts empty before setDuration
                // refills it.
                durationEdit.setText("");
                if(pos == 0){
                    dateEdit.setText("");
                    setDuration(durationSpinner.getSelectedItemPosition());
                }else{
                    // Clearing duration again after setDate keeps only the date set when a
                    // concrete day is chosen.
                    setDate(pos);
                    durationEdit.setText("");
                }
            }else if(parent == topicSpinner){
                // This key is written here, but configureForPageState does not read it back.
                PrefUtils.saveToPrefsInt("topicSpinner", pos);
                if(pos == 0){
                    topicEdit.setText("");
                }else{
                    topicEdit.setText(topicSpinner.getSelectedItem().toString());
                }
            } else if(parent == appSpinner){
                PrefUtils.saveToPrefsInt("appSpinner", pos);
                if(pos == 0){
                    appEdit.setText("");
                }else if(pos == 1){
                    appEdit.setText("com.example.financial_calc_free");
                }
                else if(pos == 2){
                    appEdit.setText("com.example.chess_puzzle");
                }
                else if(pos == 3){
                    appEdit.setText("com.example.converter_free");
                }
                else if(pos == 4){
                    appEdit.setText("com.example.game.math.simple");
                }else{
                    // Reached for position 5 (PROMOTE_APP) and for any later entries, using the
                    // label text as the app value.
                    appEdit.setText(appSpinner.getSelectedItem().toString());
                }
            }else if(parent == typePromoSpinner){
                // Positions map one-to-one onto the labels built in setTypePromoSpin.
                PrefUtils.saveToPrefsInt("typePromoSpinner", pos);
                if(pos == 0){
                    typePromoEdit.setText("");
                }else if(pos == 1){
                    typePromoEdit.setText("MAGIC_WAND");
                }else if(pos == 2){
                    typePromoEdit.setText("ADS_OFF");
                }else if(pos == 3){
                    typePromoEdit.setText("MULTI_STATS");
                }else if(pos == 4){
                    typePromoEdit.setText("FAV_EXC");
                }else if(pos == 5){
                    typePromoEdit.setText("ALL_FEATURES");
                }else if(pos == 6){
                    typePromoEdit.setText("PROMOTE_APP");
                }
            }else if(parent == durationSpinner){
                // Mirrors the date branch. A real duration clears the date, and position 0 clears
                // the duration and restores the date from the date spinner.
                PrefUtils.saveToPrefsInt("durationSpinner", pos);
                if(pos == 0){
                    durationEdit.setText("");
                    setDate(dateSpinner.getSelectedItemPosition());
                }else{
                    // For example, choosing "5 hours" (position 5) empties dateEdit and sets
                    // durationEdit to 300.
                    dateEdit.setText("");
                    setDuration(pos);
                }
            }else if(parent == discountSpinner){
                PrefUtils.saveToPrefsInt("discountSpinner", pos);
                if(pos == 0){
                    discountEdit.setText("");
                }else if(pos == 1){
                    discountEdit.setText("20");
                }else if(pos == 2){
                    discountEdit.setText("50");
                }
            }
            // Runs after every handled selection, including the automatic ones fired when
            // positions are restored on open.
            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "Settings");
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    
        /**
         * Writes today plus pos-1 days in the dashed date format, computed at call time. Any
         * position outside 1 to 4, including 0, leaves the field unchanged.
         */
        private void setDate(int pos) {
            if(pos == 1){
                dateEdit.setText(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()));
            }else if(pos == 2){
                dateEdit.setText(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()+86400000));
            }else if(pos == 3){
                dateEdit.setText(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()+2*86400000));
            }else if(pos == 4){
                dateEdit.setText(TimeUtil.getDateAsStringDashes(System.currentTimeMillis()+3*86400000));
            }
        }
    
        // durations are in minutes
        private void setDuration(int pos) {
            // Positions 1 to 6 give 1440, 2880, 10080, 43200, 300 and 600 minutes. Position 0 or
            // any other value leaves durationEdit as it is, so callers that want it empty must
            // clear it themselves.
            if (pos == 1) {
                durationEdit.setText("" + 24*60);
            } else if (pos == 2) {
                durationEdit.setText("" + 2 * 24 * 60);
            } else if (pos == 3) {
                durationEdit.setText("" + 7 * 24 * 60);
            } else if (pos == 4) {
                durationEdit.setText("" + 30 * 24 * 60);
            } else if (pos == 5) {
                durationEdit.setText("" + 5 * 60);
            } else if (pos == 6) {
                durationEdit.setText("" + 10 * 60);
            }
        }
    }
    
    
    /**
     * Fixed text, not taken from string resources.
     */
    @Override
    public String getActionBarTitle() {
        return "Send Promo";
    }
    
}
