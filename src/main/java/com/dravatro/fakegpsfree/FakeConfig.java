/*
 * Serializable holder of location-faking settings: coordinates, mode option, overlay offsets,
 * radius, step distance, auto-walk flag and loop time, each with a default.
 */
package com.dravatro.fakegpsfree;

import java.io.Serializable;

public class FakeConfig implements Serializable{
    boolean fakeSecurityMode = false;
    double latitude = 0.0;
    double longitude = 0.0;

    boolean showOverlay = false;
    int fakeOption = 1;
    int paramX = 0;
    int paramY = 0;

    int radius = 100;
    int moveDistance = 15;
    boolean autoWalk = false;
    long loopTime = 1000L;
}
