package com.mimetec.app.setting;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen the app starts on.
 */
public class EngineerModelActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout resource; the whole screen is built in code.
        setContentView(new EngineerModelLayout(this, null));
    }
}
