// Stand-in for the Annca camera recorder library's camera screen: there is no camera here, so it
// closes at once without a result (the caller gets RESULT_CANCELED).
package io.github.prirevex.annca.internal.ui;

import android.app.Activity;
import android.os.Bundle;

public class NoCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
