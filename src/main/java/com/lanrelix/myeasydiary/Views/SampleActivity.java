/*
 * Small screen that shows an emoji in a text view and, when the button is pressed, opens a popup
 * with two more emoji. Each emoji string is built from an int code point by emojiFromCodePoint.
 */
package com.lanrelix.myeasydiary.Views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrelix.myeasydiary.R;

public class SampleActivity extends Activity
{
    String tag = "MainActivity";
    private PopupWindow popup;

    private void showPopup() {
        try {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popupwindow, null);
            // The size comes from dimension resources in pixels, truncated to int; the true flag
            // makes the popup focusable so it takes key events such as back.
            popup = new PopupWindow(popupView, (int)getResources().getDimension(R.dimen._200sdp), (int)getResources().getDimension(R.dimen._300sdp), true);
            // On older Android versions setOutsideTouchable needs a background set before touches
            // outside dismiss the popup.
            popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            popup.setOutsideTouchable(true);
            popup.showAtLocation(popupView, Gravity.TOP, 20, 90);
            TextView tv_one = popupView.findViewById(R.id.tv_one);
            TextView tv_two = popupView.findViewById(R.id.tv_two);
            tv_one.setText(emojiFromCodePoint(128522));
            tv_two.setText(emojiFromCodePoint(128514));

        } catch (Exception e) {
        }
    }
    public String emojiFromCodePoint(int unicode) {
        // Character.toChars gives one char for code points up to 0xFFFF and a surrogate pair above
        // it; an invalid code point throws IllegalArgumentException.
        return new String(Character.toChars(unicode));
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_activity);
        TextView tv_emoji = findViewById(R.id.tv_emoji);

//      add buttons functionality and emoji
        Button startButton = findViewById(R.id.startButton);
        // Each press builds and shows a new popup, replacing the reference to the previous one.
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopup();
            }
        });
        tv_emoji.setText(emojiFromCodePoint(128522));
    }
}
