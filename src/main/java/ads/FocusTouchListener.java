/*
 * Touch handler for the address bar that, if the input field has focus, ends the edit through
 * hideKeyboard and consumes the touch. Otherwise it returns false so the touch is handled
 * normally.
 */
package ads;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class FocusTouchListener implements View.OnTouchListener {
    public final AddressBar bar;

    public FocusTouchListener(AddressBar bar) {
        this.bar = bar;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (bar.input.hasFocus()) {
            bar.hideKeyboard();
            return true;
        } else {
            return false;
        }
    }
}
