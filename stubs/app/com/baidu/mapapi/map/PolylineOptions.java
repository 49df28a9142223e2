// Stands in for the Baidu map SDK's PolylineOptions (com.baidu.mapapi.map), which no registry
// serves: a line through points, with its colour (ARGB) and width (pixels).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private int color;
    private int width;
    private List<LatLng> points;

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
