// Stand-in for the Annca camera recorder library (no camera here): launchCamera opens
// NoCameraActivity for the configured request code; it records nothing, so the caller's
// onActivityResult gets RESULT_CANCELED and no video.
package io.github.prirevex.annca;

import android.app.Activity;
import android.content.Intent;

import io.github.prirevex.annca.internal.configuration.AnncaConfiguration;
import io.github.prirevex.annca.internal.ui.NoCameraActivity;

public class Annca {

    private final AnncaConfiguration configuration;

    public Annca(AnncaConfiguration configuration) {
        this.configuration = configuration;
    }

    public void launchCamera() {
        Activity activity = configuration.getActivity();
        activity.startActivityForResult(new Intent(activity, NoCameraActivity.class), configuration.getRequestCode());
    }
}
