// Stand-in for the AMap location SDK (no location device here): startLocation delivers one fix
// to the listener on the main thread, taken from the "post.location" setting
// "province,city,district,longitude,latitude" (default 广东省,深圳市,南山区,113.93,22.53).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private boolean destroyed;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Only stored here, because fix() never reads it; in the AMap SDK the option sets the mode,
     * interval and address lookup.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onLocationChanged(fix());
                }
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private static AMapLocation fix() {
        String[] parts = System.getProperty("post.location", "广东省,深圳市,南山区,113.93,22.53").split(",");
        AMapLocation location = new AMapLocation("lbs");
        location.setProvince(parts[0].trim());
        location.setCity(parts[1].trim());
        location.setDistrict(parts[2].trim());
        location.setLongitude(Double.parseDouble(parts[3].trim()));
        location.setLatitude(Double.parseDouble(parts[4].trim()));
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
