/*
 * Turns a view's window content into a bitmap through the view's drawing cache.
 */
package com.lanrelix.myeasydiary.Cards;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

class ViewCapture {

    public static Bitmap captureView(View view){

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        view.setBackgroundColor(Color.parseColor("#FFF7F4F4")); //background-for-the-card-shared-to-others FFF7F4F4 is almost white
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * Captures from the root, so the whole window holding the view is drawn; for a popup, that is
     * the popup's own content.
     */
    public static Bitmap captureRootView(View v){
        return captureView(v.getRootView());
    }
}
