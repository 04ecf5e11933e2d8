/*
 * Makes the first occurrence of a piece of text in a TextView clickable, running a callback on
 * tap. clickify finds the text, attaches a CustomClickableSpan over it, and makes sure the
 * TextView uses LinkMovementMethod, which is what delivers taps to spans.
 */
package org.calribex.mobile;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class CustomClickableSpan extends ClickableSpan {
    private OnClickListener mListener;

    public CustomClickableSpan(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener the tap does nothing.
        if (mListener != null) mListener.onClick();
    }
    /**
     * Interface for click action
     *
     */
    public interface OnClickListener {
        public void onClick();
    }

    /**
     * Call this function to create the clickable span
     * @param textView
     * @param textRegEx
     * @param listener
     */
    public static void clickify(TextView textView, final String textRegEx,
            final OnClickListener listener) {
        CharSequence  text = textView.getText();
        String string = text.toString();
        CustomClickableSpan span = new CustomClickableSpan(listener);

        // indexOf matches the text literally, not as a pattern, and only the first match is
        // spanned; e.g. "Terms" in "See Terms" gives start 4, end 9.
        int start = string.indexOf(textRegEx);
        int end = start + textRegEx.length();
        // With no match it returns before any span or movement method is set.
        if (start == -1) return;

        // Spannable text is changed in place; other text is copied into a SpannableString, which
        // is then set back on the view.
        if (text instanceof Spannable) {
            ((Spannable)text).setSpan(span, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            SpannableString s = SpannableString.valueOf(text);
            s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(s);
        }

        MovementMethod m = textView.getMovementMethod();
        // An existing LinkMovementMethod is kept; any other movement method is replaced.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
