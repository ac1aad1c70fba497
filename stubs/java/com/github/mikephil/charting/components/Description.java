// Stand-in for MPAndroidChart 3.1.0's Description (the library is not served here).
package com.github.mikephil.charting.components;

/**
 * Only the enabled flag is kept; this stub has no description text.
 */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
