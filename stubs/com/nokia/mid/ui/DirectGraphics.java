// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the members that the
// games call.
package com.nokia.mid.ui;

public interface DirectGraphics {
    void setARGBColor(int argbColor);
}
