/*
 * Stand-in for the Baidu location SDK (a device's location service, not rebuilt here): one fix.
 */
package com.baidu.location;

import java.util.Properties;

public class BDLocation {

    /** The SDK's code for a fix from the network. */
    public static final int TypeNetWorkLocation = 161;

    private final Properties fix;

    BDLocation(Properties fix) {
        this.fix = fix;
    }

    public double getLatitude() {
        return Double.parseDouble(fix.getProperty("lat"));
    }

    public double getLongitude() {
        return Double.parseDouble(fix.getProperty("lng"));
    }

    public String getCity() {
        return fix.getProperty("city");
    }

    public String getDistrict() {
        return fix.getProperty("district");
    }

    public String getAddrStr() {
        return fix.getProperty("address");
    }

    public int getLocType() {
        return TypeNetWorkLocation;
    }
}
