// Stands in for the Baidu map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map), which no
// registry serves: makes a marker image from a drawable.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
