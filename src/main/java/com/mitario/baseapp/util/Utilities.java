package com.mitario.baseapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mitario.baseapp.R;

/**
 * Small helpers for the drawer activity and the stats headers.
 */
public class Utilities {

    /**
     * The drawer index saved by saveStartMenuIndex, 0 when none was saved.
     */
    public static int getStartMenuIndex() {
        return PrefUtils.loadFromPrefsInt("menu_start_index", 0);
    }

    public static void saveStartMenuIndex(int index) {
        PrefUtils.saveStartMenuIndex(index);
    }

    /**
     * Current width of the activity's display, in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Converts dp to pixels for the context's display.
     */
    public static float getPixels(Context context, int dp) {
        // Example: 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void log(String message) {
        Logs.logMsg(message);
    }

    /**
     * Shows the text view's own text (its label from the layout) with the number of draws used in
     * place of its %1$s (or after it), with that number clickable. A click opens the number picker
     * from 1 to max, set to the current number, and the picked number goes to listener.updateDraw.
     * A null current counts as max. With no draws (max below 1) the number is shown but not
     * clickable.
     */
    public static void handleSpanClickable(final TextView textView, Integer current, Integer max,
                                           final BallsDrawUtil.EditDraw listener) {
        // The label is kept on the view, so a view that is filled again does not repeat the number.
        Object label = textView.getTag(R.id.based_on_test);
        // Only the first fill saves the label. Later fills reuse it, because by then setText has
        // put the number into the view's text.
        if (!(label instanceof CharSequence)) {
            // A view with no text gets an empty label, and the number is shown alone.
            label = textView.getText() == null ? "" : textView.getText().toString();
            textView.setTag(R.id.based_on_test, label);
        }
        // With no max, current serves as max. With neither, the value is 0, which leaves the
        // number unclickable.
        final int maxValue = max == null ? (current == null ? 0 : current) : max;
        final int currentValue = current == null ? maxValue : current;

        // The number goes where the label has %1$s ("Based on %1$s draws"), otherwise after it.
        String[] parts = label.toString().trim().split("%1\\$s", 2);
        // Example: "Based on %1$s draws" with 100 gives "Based on ", then "100", then " draws",
        // and the span covers "100". The limit of 2 keeps any later %1$s in the tail.
        SpannableStringBuilder text = new SpannableStringBuilder(parts[0]);
        // With no placeholder, a space separates label and number, unless the label is empty.
        if (parts.length < 2 && text.length() > 0) {
            text.append(" ");
        }
        int start = text.length();
        text.append(String.valueOf(currentValue));
        int end = text.length();
        if (parts.length > 1) {
            text.append(parts[1]);
        }
        final Activity activity = getActivity(textView.getContext());
        // The picker needs an Activity. A view whose context chain has none gets plain text.
        if (maxValue > 0 && activity != null) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // currentValue and maxValue are fixed when the span is made, so a new number
                    // only shows after this method runs again.
                    BallsDrawUtil.editBallField(activity, 1, maxValue, currentValue, listener);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod, the TextView does not pass taps to a ClickableSpan.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(text);
    }

    private static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers until it reaches an Activity or a context that wraps
        // nothing.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Null when the chain ends without an Activity.
        return context instanceof Activity ? (Activity) context : null;
    }
}
