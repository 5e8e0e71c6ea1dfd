/*
 * Shows a date-only picker inside an AlertDialog hosted by a DialogFragment and passes the picked
 * day to a callback. showDialog creates the fragment through newInstance, which puts the dialog id
 * and the starting calendar into the arguments Bundle. It then stores the optional callback in a
 * field and shows the fragment under a tag built from the id. onCreateDialog reads those arguments
 * back, limits the picker to about a year on either side of now, and on OK reports midnight of the
 * picked day together with the id.
 */
package com.mitario.baseapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.mitario.baseapp.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerDialog {

    public static void showDialog(Activity mActivity, final int dialogId, GregorianCalendar gc, SetDateTimeInterface SetDateTimeCallback){
        MyDateTimeDialogFragment dialog = MyDateTimeDialogFragment.newInstance(dialogId, gc);

        if(SetDateTimeCallback!=null) {
            dialog.setDateTimeInterface(SetDateTimeCallback);
        }
        // The tag includes the id, so id 3 is shown as dialog:3.
        dialog.show(mActivity.getFragmentManager(), "dialog:" + dialogId);
    }

    public static class MyDateTimeDialogFragment extends DialogFragment {

        public SetDateTimeInterface setDateTimeInterface;
        public void setDateTimeInterface(SetDateTimeInterface callback){
            this.setDateTimeInterface = callback;
        }
        public static MyDateTimeDialogFragment newInstance(
                int dialogId, GregorianCalendar calendar) {
            MyDateTimeDialogFragment f = new MyDateTimeDialogFragment();
            Bundle args = new Bundle();

            args.putInt("dialog_id", dialogId);
            args.putSerializable("calendar", calendar);
            f.setArguments(args);
            return f;

        }

        @Override
        public void onAttach(Activity activity) {
            // IllegalAccessError is an Error, not an Exception, so an ordinary catch (Exception)
            // does not intercept it.
            super.onAttach(activity);
            // Verify that the host activity implements DialogUtilActivity
            if (!(activity instanceof DialogUtil.MyAlertDialogFragment.DialogUtilActivity))
                throw new IllegalAccessError(
                        "Activities using MyAlertDialogFragment must implement DialogUtilActivity");
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Resources res = getActivity().getResources();
            final int dialogId = getArguments().getInt("dialog_id");
            String title = res.getString(R.string.select_date);
            LayoutInflater factory = getActivity().getLayoutInflater();

            // A null calendar passed to showDialog comes back from the Bundle as null and is
            // replaced below.
            Calendar c = (GregorianCalendar) getArguments().getSerializable("calendar");

            if(c==null){
                c = new GregorianCalendar();
                // Near midnight the five minutes can cross into the next day: 23:58 becomes 00:03,
                // so the picker opens on tomorrow.
                c.add(Calendar.MINUTE, 5);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final View iv = factory.inflate(R.layout.custom_date_time_picker, null);
            builder.setView(iv);

            final DatePicker datePicker = (DatePicker) iv.findViewById(R.id.date_picker);

            Long date = (new Date()).getTime();
            datePicker.setMinDate(date - 31540000000L); // about one year ago
            // 31,556,926,000 ms is about 365.24 days ahead, slightly wider than the 31,540,000,000
            // ms (about 365.05 days) allowed back.
            datePicker.setMaxDate(date + 31556926000L);
            // Calendar.MONTH and DatePicker both count months from 0, so the value passes through
            // unchanged.
            datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            builder.setTitle(title);
            builder.setPositiveButton(res.getString(R.string.ok_st), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int whichButton) {
                    GregorianCalendar gc = getGregorianCalendar(datePicker);
                    // With no callback attached, OK only closes the dialog.
                    if (setDateTimeInterface != null)
                        setDateTimeInterface.dateTimeSet(gc, dialogId);
                }
            });
            builder.setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int whichButton) {
                }
            });
            return builder.create();
        }
        private GregorianCalendar getGregorianCalendar(DatePicker datePicker){
            // Hour and minute are fixed at 0, so the time of day in the starting calendar is
            // dropped; the result uses the default time zone.
            return new GregorianCalendar(datePicker.getYear(),
                    datePicker.getMonth(),
                    datePicker.getDayOfMonth(),
                    0, 0);
        }
    }


    /**
     * Receives the dialog id along with the date, so one implementation can serve several dialogs
     * and tell them apart.
     */
    public interface SetDateTimeInterface {
        void dateTimeSet(GregorianCalendar date, int dialogId);
    }
}
