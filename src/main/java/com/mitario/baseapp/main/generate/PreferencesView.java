/*
 * Shows the text stored under the "ACTION_Notification" preference and lets the user copy it to
 * the clipboard with one button. The constructor decides once whether this window is the
 * fragment's current state. Going back switches the fragment to the stored back state unless it
 * is.
 */
package com.mitario.baseapp.main.generate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.PrefUtils;

public class PreferencesView extends CustomWindow {

    private boolean isMainState;

    private Enum backState;

    public PreferencesView(MyFragment fragment, Enum backState) {
        super(fragment, R.layout.drawer_home_layout, R.drawable.ic_back);
        // Compared only once, at construction, so later changes to the fragment's state do not
        // alter this flag.
        isMainState = backState == fragment.getCurrentState();
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public void configureForPageState(ViewGroup content, LayoutInflater inflater, Resources res) {
       final TextView myTextView = (TextView) content.findViewById(R.id.text_logs);
        // When the preference is absent, the text view shows "NOTHING".
        myTextView.setText(PrefUtils.loadFromPrefs("ACTION_Notification", "NOTHING"));
        Button btnCopyTxt = (Button) content.findViewById(R.id.btn_copy_txt);
        btnCopyTxt.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ClipboardManager clipboard = (ClipboardManager) MainApplication.
                        getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the text view holds at click time, with the clip label
                // "all_logs".
                ClipData clip = ClipData.newPlainText("all_logs", myTextView.getText().toString());
                clipboard.setPrimaryClip(clip);
            }
        } );

    }

    @Override
    public boolean currentPageGoBack() {
        // Returns true only after asking the fragment to show backState shifted right. When the
        // window was built as the current state, it returns false and does not navigate.
        if( !isMainState ) {
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
            return true;
        }
        return false;
    }

}
