/*
 * Click handler that clears the address bar's input field when its clear button is tapped.
 */
package ads;

import android.view.View;

public class ClearClickListener implements View.OnClickListener {
    public final AddressBar bar;

    public ClearClickListener(AddressBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        this.bar.input.setText("");
    }
}
