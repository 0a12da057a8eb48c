// Stand-in for the Annca camera recorder library: what to record and where the result goes back
// (the activity and request code). There is no camera here; see Annca.
package io.github.prirevex.annca.internal.configuration;

import android.app.Activity;

public class AnncaConfiguration {

    private final Activity activity;
    private final int requestCode;
    /**
     * Action and quality are stored but never read here; Annca's camera screen records by them.
     */
    private final int mediaAction;
    private final int mediaQuality;

    private AnncaConfiguration(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        mediaAction = builder.mediaAction;
        mediaQuality = builder.mediaQuality;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public static class Builder {

        private final Activity activity;
        private final int requestCode;
        private int mediaAction;
        private int mediaQuality;

        public Builder(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        public Builder setMediaAction(int mediaAction) {
            this.mediaAction = mediaAction;
            return this;
        }

        public Builder setMediaQuality(int mediaQuality) {
            this.mediaQuality = mediaQuality;
            return this;
        }

        public AnncaConfiguration build() {
            return new AnncaConfiguration(this);
        }
    }
}
