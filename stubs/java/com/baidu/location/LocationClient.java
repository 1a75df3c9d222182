/*
 * Stand-in for the Baidu location SDK (a device's location service, not rebuilt here): start()
 * reports, on the main thread, the fix written in the settings file that the system property
 * stub.location names (stubs/location.properties).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        final Properties fix = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(System.getProperty("stub.location")),
                StandardCharsets.UTF_8)) {
            fix.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("no location settings", e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(new BDLocation(fix));
                }
            }
        });
    }

    public void stop() {
    }
}
