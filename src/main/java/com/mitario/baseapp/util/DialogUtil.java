/*
 * Shows alert dialogs built from values stored in the fragment's argument Bundle and passes their
 * button clicks back to the hosting activity. Each showDialog overload creates a
 * MyAlertDialogFragment through newInstance and shows it under the tag "dialog:" plus the id.
 * onCreateDialog later reads the title, message, buttons and optional checkbox back from those
 * arguments, so the framework can rebuild the dialog from them alone. The host must implement
 * DialogUtilActivity, which onAttach checks, and receives the dialog id and extras on a positive
 * or negative click. A boolean preference for each dialog, keyed by the id as text, backs the
 * checkbox.
 */
package com.mitario.baseapp.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;

public class DialogUtil {

  /**
   * Labels default to the ok and cancel strings and no checkbox is added; the two flags decide
   * which of those buttons appear.
   */
  public static void showDialog(Fragment fragment, int dialog_id, String title, String msg, boolean positiveButton,
      boolean negativeButton, String... extras) {
    final MyAlertDialogFragment fragmentD = MyAlertDialogFragment
        .newInstance(dialog_id, title, msg, positiveButton, negativeButton, extras);
    fragmentD.show(fragment.getFragmentManager(), "dialog:" + dialog_id);
  }

  /**
   * Both buttons always appear with the given string resources as labels; the checkbox is added
   * only if showCheckBox is true and a stored preference value was read.
   */
  public static void showDialog(Fragment fragment, int dialog_id, String title, String msg,
      int positive_action, int negative_action, boolean showCheckBox, String... extras) {
    final MyAlertDialogFragment fragmentD = MyAlertDialogFragment
        .newInstance(dialog_id, title, msg, true, true, positive_action, negative_action, showCheckBox, extras);
    fragmentD.show(fragment.getFragmentManager(), "dialog:" + dialog_id);
  }

  /**
   * Same as the checkbox overload above, with showCheckBox passed as false.
   */
  public static void showDialog(Fragment fragment, int dialog_id, String title, String msg,
      int positive_action, int negative_action, String... extras) {
    final MyAlertDialogFragment fragmentD = MyAlertDialogFragment
        .newInstance(dialog_id, title, msg, true, true, positive_action, negative_action, false, extras);
    fragmentD.show(fragment.getFragmentManager(), "dialog:" + dialog_id);
  }

  /**
   * Adds a neutral button labelled by the cancel string resource that only dismisses the dialog.
   * This factory stores no showCheck key, so getBoolean returns false and the checkbox is never
   * added.
   */
  public static void showDialog(Fragment fragment, int dialog_id, String title, String msg,
      int positive_action, int negative_action, int cancel, String... extras) {
    final MyAlertDialogFragment fragmentD = MyAlertDialogFragment
        .newInstance(dialog_id, title, msg, true, true, true, positive_action, negative_action, cancel, extras);
    fragmentD.show(fragment.getFragmentManager(), "dialog:" + dialog_id);
  }

  /**
   * Shows only the positive button; any exception from creating or showing the dialog is printed
   * and swallowed, so the caller is not told about it.
   */
  public static void showErrorDialog(Fragment fragment, int dialog_id, String title, String msg) {
    try {
      final MyAlertDialogFragment fragmentD = MyAlertDialogFragment
          .newInstance(dialog_id, title, msg, true, false);
      fragmentD.show(fragment.getFragmentManager(), "dialog:" + dialog_id);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public static class MyAlertDialogFragment extends DialogFragment {

    @Override
    public void onAttach(Context context) {
      super.onAttach(context);
      // Rejects the host at attach time, before the click handlers can try to call it.
      if (!(context instanceof DialogUtilActivity)) {
        throw new IllegalAccessError("Activities using MyAlertDialogFragment must implement DialogUtilActivity");
      }
    }

    public FragmentActivity getLifecycleActivity() {
      return getActivity();
    }

    public static MyAlertDialogFragment newInstance(int dialog_id, String title, String msg,
        boolean positiveButton, boolean negativeButton, String... extras) {
      return newInstance(dialog_id, title, msg, positiveButton, negativeButton, R.string.ok_st, R.string.cancel, false,
          extras);
    }

    /**
     * The two factories write different key sets: this one stores showCheck but no cancel keys,
     * while the next one stores cancelButton and cancel_action but no showCheck. onCreateDialog
     * tells them apart with containsKey and getBoolean's false default.
     */
    public static MyAlertDialogFragment newInstance(int dialog_id, String title, String msg,
        boolean positiveButton, boolean negativeButton, int positive_action, int negative_action, boolean showCheckBox,
        String... extras) {
      MyAlertDialogFragment fragment = new MyAlertDialogFragment();

      Bundle args = new Bundle();
      args.putInt("dialog_id", dialog_id);
      args.putString("title", title);
      args.putString("message", msg);
      args.putBoolean("positiveButton", positiveButton);
      args.putBoolean("negativeButton", negativeButton);
      args.putSerializable("extras", extras);
      args.putInt("positive_action", positive_action);
      args.putInt("negative_action", negative_action);
      args.putBoolean("showCheck", showCheckBox);

      fragment.setArguments(args);
      return fragment;
    }

    public static MyAlertDialogFragment newInstance(int dialog_id, String title, String msg,
        boolean positiveButton, boolean negativeButton, boolean cancelButton,
        int positive_action, int negative_action, int cancel, String... extras) {
      MyAlertDialogFragment fragment = new MyAlertDialogFragment();

      Bundle args = new Bundle();
      args.putInt("dialog_id", dialog_id);
      args.putString("title", title);
      args.putString("message", msg);
      args.putBoolean("positiveButton", positiveButton);
      args.putBoolean("negativeButton", negativeButton);
      args.putBoolean("cancelButton", cancelButton);
      args.putSerializable("extras", extras);
      args.putInt("positive_action", positive_action);
      args.putInt("negative_action", negative_action);
      args.putInt("cancel_action", cancel);

      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final int dialog_id = getArguments().getInt("dialog_id");
      String title = getArguments().getString("title");
      String msg = getArguments().getString("message");
      boolean positiveButton = getArguments().getBoolean("positiveButton");
      boolean negativeButton = getArguments().getBoolean("negativeButton");
      // Stays null for arguments from the factory without cancel keys, so the neutral button is
      // skipped.
      Boolean cancelButton = null;
      if (getArguments().containsKey("cancelButton")) {
        cancelButton = getArguments().getBoolean("cancelButton");
      }
      // The varargs array is read back as the same String[]; with no extras passed it is an empty
      // array, not null.
      final String[] extras = (String[]) getArguments().getSerializable("extras");
      final int positive_action = getArguments().getInt("positive_action");
      int negative_action = getArguments().getInt("negative_action");
      Integer cancelAction = null;
      if (getArguments().containsKey("cancel_action")) {
        cancelAction = getArguments().getInt("cancel_action");
      }

      // The preference key is the dialog id as text, so id 7 reads key "7", and true is passed as
      // the default value.
      Boolean checkNeeded = PrefUtils.loadFromPrefsBoolean(String.valueOf(dialog_id), true);
      // The checkbox view is inflated with the application context on every creation, even when it
      // is not added to the dialog.
      View v = View.inflate(MainApplication.getAppContext(), R.layout.check_box, null);
      CheckBox checkBox = v.findViewById(R.id.check_box_dialog);

      if (checkNeeded != null) {
        // The box shows the stored flag the same way the listener below stores it.
        checkBox.setChecked(dialog_id == DrawerFragmentActivity.EXIT_DIALOG ? !checkNeeded : checkNeeded);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // For the exit dialog the stored flag is the inverse of the box: checking it saves
            // false and unchecking it saves true. Other dialogs store the box state as it is.
            if (dialog_id == DrawerFragmentActivity.EXIT_DIALOG) {
              PrefUtils.saveToPrefsBoolean(String.valueOf(dialog_id), !isChecked);
            } else {
              PrefUtils.saveToPrefsBoolean(String.valueOf(dialog_id), isChecked);
            }
          }
        });
      }

      final AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
      builder.setTitle(title);
      builder.setMessage(msg);
      // Needs both the showCheck argument and a non-null stored value.
      if (getArguments().getBoolean("showCheck")) {
        if (checkNeeded != null) {
          builder.setView(v);
        }
      }

      if (positiveButton) {
        builder.setPositiveButton(positive_action, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // The activity is looked up when the click happens, not when the dialog is built, so
            // after recreation the current activity gets the callback.
            FragmentActivity act = getLifecycleActivity();
            if (act instanceof DialogUtilActivity) {
              ((DialogUtilActivity) act).positiveActionDialogClick(dialog_id, extras);
            } else {
              ((DrawerFragmentActivity) act).positiveActionDialogClick(dialog_id, extras);
            }
          }
        });
      }

      if (negativeButton) {
        builder.setNegativeButton(negative_action, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            FragmentActivity act = getLifecycleActivity();
            if (act instanceof DialogUtilActivity) {
              ((DialogUtilActivity) act).negativeActionDialogClick(dialog_id, extras);
            } else {
              ((DrawerFragmentActivity) act).negativeActionDialogClick(dialog_id, extras);
            }
          }
        });
      }

      // Needs both the cancel flag and the cancel action, which only the ten-argument factory
      // stores.
      if (cancelButton != null && cancelButton && cancelAction != null) {
        builder.setNeutralButton(cancelAction, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Dismisses the dialog without notifying the activity.
            dialog.dismiss();
          }
        });
      }

      return builder.create();
    }

    /**
     * idRes receives the dialog id and extras receives the strings given to showDialog.
     */
    public interface DialogUtilActivity {

      void positiveActionDialogClick(int idRes, String... extras);

      void negativeActionDialogClick(int idRes, String... extras);
    }
  }
}
