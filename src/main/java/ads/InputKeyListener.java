/*
 * Key handler for the address bar input field. Enter or Search loads the normalized text into the
 * web view, hides the keyboard and clears the editing flag.
 */
package ads;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputKeyListener implements View.OnKeyListener {
    public final AddressBar bar;

    public InputKeyListener(AddressBar bar) {
        this.bar = bar;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        try {
            // Only the key-down event counts, so one key press loads the page once, not again on
            // key-up.
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                if (null != this.bar.webView) {
                    // Loading is skipped when no web view is set, but the keyboard is still hidden
                    // and editing still ends.
                    this.bar.webView.loadUrl(this.bar.normalizeUrl(this.bar.input.getText().toString()));
                }
                Context context = this.bar.context;
                EditText editText = this.bar.input;
                if (null != context && null != editText) {
                    try {
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(editText
                                            .getWindowToken(),
                                    0);
                        }
                    } catch (Exception e) {
                    }
                }
                this.bar.editing = false;
            }

            // Returning false in every case lets the field's default key handling still run.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
