/*
 * Stand-in for ShowHidePasswordEditText (not served by any registry here): a password EditText
 * with an eye icon at its end; a tap on the icon shows the password, another hides it again.
 */
package com.scottyab.showhidepasswordedittext;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ShowHidePasswordEditText extends AppCompatEditText {

    private boolean mShown;

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_view, 0);
        showPassword(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= getWidth() - getTotalPaddingRight()) {
            showPassword(!mShown);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void showPassword(boolean shown) {
        mShown = shown;
        // setInputType switches a password field to monospace; the field keeps its own typeface.
        Typeface typeface = getTypeface();
        setInputType(InputType.TYPE_CLASS_TEXT
                | (shown ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        setTypeface(typeface);
        setSelection(length());
    }
}
