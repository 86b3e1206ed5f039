package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.apptimize.Apptimize;

/** The example's screen: reads a flag and a variable, tracks two events; a visual change may restyle its title. */
public class ExampleActivity extends Activity {
    TextView title;
    boolean newCheckout;
    String welcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title view is the activity's whole content, so the tracked root of this screen is
        // this one view.
        title = new TextView(this);
        title.setId(1);
        title.setText("Welcome");
        setContentView(title);
        // Both reads give their fallbacks (off and "Hello") when setup has not run or the device
        // is disabled.
        newCheckout = Apptimize.isFeatureFlagOn("new_checkout");
        welcome = Apptimize.getString("welcome_text", "Hello");
        Apptimize.track("screen_opened");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, so with screen_opened it makes the two records the launcher
        // waits for.
        Apptimize.track("screen_resumed");
    }
}
