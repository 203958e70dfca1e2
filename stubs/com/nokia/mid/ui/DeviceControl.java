// Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the emulator has no
// backlight, so the call does nothing.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
