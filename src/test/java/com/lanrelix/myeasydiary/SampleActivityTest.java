/*
 * Starts SampleActivity under Robolectric and checks its emoji text, then clicks the start button
 * and expects the newest popup from the application shadow to be showing with two emoji views.
 */
package com.lanrelix.myeasydiary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrelix.myeasydiary.Views.SampleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SampleActivityTest extends AppTestSupport {
    /**
     * Takes any root, so the same helper reads views in the activity window and in the popup's
     * content view, which lives in a window of its own.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEmojiAndPopupWithTwoMore() {
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        assertEquals("\uD83D\uDE0A", text(activity.getWindow().getDecorView(), R.id.tv_emoji));
        activity.findViewById(R.id.startButton).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("\uD83D\uDE0A", text(popup.getContentView(), R.id.tv_one));
        assertEquals("\uD83D\uDE02", text(popup.getContentView(), R.id.tv_two));
    }
}
