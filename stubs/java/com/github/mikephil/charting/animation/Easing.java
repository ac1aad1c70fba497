// Stand-in for MPAndroidChart 3.1.0's Easing (the library is not served here): only the curve the app uses.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public interface EasingFunction extends TimeInterpolator {
    }

    /** Quadratic ease in, then out. */
    public static final EasingFunction EaseInOutQuad = t -> t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
}
