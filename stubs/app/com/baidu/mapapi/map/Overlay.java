// Stands in for the Baidu map SDK's Overlay (com.baidu.mapapi.map), which no registry serves:
// what the map returns for each added OverlayOptions.
package com.baidu.mapapi.map;

public class Overlay {
    private final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    public OverlayOptions getOptions() {
        return options;
    }
}
