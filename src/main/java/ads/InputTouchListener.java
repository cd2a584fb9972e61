/*
 * Touch handler that starts an edit of the address bar. When a finger lifts from the field, it
 * focuses it, shows the current url with all text selected and raises the keyboard.
 */
package ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputTouchListener implements View.OnTouchListener {
    public final AddressBar bar;

    public InputTouchListener(AddressBar bar) {
        this.bar = bar;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (null != this.bar.input) {
            // Acting on ACTION_UP runs this once per tap, not for each down or move event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Turns touch focus back on, after hideKeyboard turned it off, so that
                // requestFocus can succeed.
                this.bar.input.setFocusableInTouchMode(true);
                this.bar.input.requestFocus();
                // Shows the full url in place of the display text; with it selected, typing
                // replaces it.
                this.bar.input.setText(this.bar.url);
                this.bar.input.selectAll();
                Context context = this.bar.context;
                EditText editText = this.bar.input;
                if (null != context && null != editText) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is only requested when the input method manager reports it is
                    // not active.
                    if (!imm.isActive()) {
                        imm.showSoftInput(editText,
                                InputMethodManager.SHOW_FORCED);
                    }
                }
                this.bar.editing = true;
            }
        }
        // Returning false lets the field still handle the touch, such as placing the cursor.
        return false;
    }
}
