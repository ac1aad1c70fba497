/*
 * Shows a diary entry, received as JSON in the "myjson" extra, as a card in one of two themes, and
 * shares a picture of that card. onCreate inflates the layout, initViews decodes the entry and
 * wires the clickable views to onClick, and initThemeOneViews fills the theme-one card. A share
 * click checks storage permission and then builds a popup copy of whichever theme is visible. A
 * second later the popup's root view is captured and handed to saveAndShare, which writes a PNG
 * and, after another second, dismisses the popup and opens a share chooser. The popup field links
 * these steps, so saveAndShare expects a popup to be showing.
 */
package com.lanrelix.myeasydiary.Cards;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrelix.myeasydiary.R;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareCard extends AppCompatActivity implements View.OnClickListener {

    // widgets
    ImageView cardImage;
    TextView messageView;
    TextView dateView;
    TextView fullDateViewOne;

    /**
     * Theme-one card parts in the activity layout, looked up in initThemeOneViews. The popups look
     * up their own local views with the same ids.
     */
    TextView dateViewOne;
    TextView monthViewOne;
    TextView messageViewOne;

    CardView cardTwo;

    //dataStorage
    CalendarEntry entry;

    /**
     * Containers of the two themes. Their visibility records the chosen theme, and share builds
     * the popup for whichever one is VISIBLE.
     */
    private View themeTwoView, themeOneView;

    // popup
    private PopupWindow popup;

    private String formatDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        return sdf.format(date);
    }

    /**
     * Yields the day, a dot, the month abbreviation, a dot and the year. Callers take the first
     * two characters as the day and indexes 3 to 5 as the month, which matches a three-letter
     * abbreviation.
     */
    private String formatDayMonth(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM.yyyy");
        return sdf.format(date);
    }

    /**
     * Fills the theme-one popup from entry's date and message, shows it over the theme view and
     * schedules the capture.
     */
    private void showThemeOnePopup(String message){

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.event_themeone, null);

            // A focusable popup of full width and content height. It is kept in the field so that
            // saveAndShare can dismiss it later.
            popup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

            final TextView dateViewOne = popupView.findViewById(R.id.tv_date_one);
            final TextView monthViewOne = popupView.findViewById(R.id.tv_month_one);
            final TextView messageViewOne = popupView.findViewById(R.id.tv_message_one);
            final TextView fullDateViewOne = popupView.findViewById(R.id.tv_fulldate);

            try {
                if (entry!=null && entry.getDateVal()!=null){
                    fullDateViewOne.setText(formatDate(entry.getDateVal()));
                    String date = formatDayMonth(entry.getDateVal());
                    String day = date.substring(0, 2);
                    String monthName = date.substring(3, 6);

                    dateViewOne.setText(day);
                    monthViewOne.setText(monthName);
                }

                if(entry.getMessage()!=null) messageViewOne.setText(entry.getMessage());
            } catch (NullPointerException e){
            }

            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(true);

            // Anchored on the visible theme view, which is attached and so gives the window token.
            popup.showAtLocation(themeOneView, Gravity.TOP, 20, 200);

            Handler handle = new Handler();
            // The one-second delay lets the popup lay out and draw before its root view is
            // captured. The shutter sound only signals the capture to the user.
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {

                    //play screenshot sound
                    MediaActionSound sound = new MediaActionSound();
                    sound.play(MediaActionSound.SHUTTER_CLICK);

                    Bitmap bitmap = ViewCapture.captureRootView(popupView);
                    saveAndShare(bitmap);
                }
            }, 1000);

        } catch (Exception e){
            // Any failure while building or showing the popup ends here, before the capture is
            // scheduled.
            Toast.makeText(this, "Unable to share the card", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true below API 23 or when write access is already granted. Otherwise it asks for the
     * permission and returns false, so the caller skips its action and the user must tap again
     * after granting.
     */
    private boolean checkStoragePermission(int request_code){

        // request storage permission for gallery intent (api 23+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request_code);
            return false;
        }
        return true;
    }

    /**
     * Builds the theme-two popup from the passed message text, the image currently in cardImage
     * and entry's date. It then shows the popup and schedules the capture the same way theme one
     * does.
     */
    private void showThemeTwoPopup(String message){

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.event_popup, null);

            popup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

            final ImageView cardImageTwo = popupView.findViewById(R.id.card_img);
            final TextView messageViewTwo = popupView.findViewById(R.id.tv_message);
            final TextView dateViewTwo = popupView.findViewById(R.id.tv_date);

            messageViewTwo.setText(message);
            cardImageTwo.setImageDrawable(cardImage.getDrawable());
            if (entry != null && entry.getDateVal() != null) dateViewTwo.setText(formatDate(entry.getDateVal()));

            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(true);

            popup.showAtLocation(themeTwoView, Gravity.TOP, 20, 200);

            Handler handle = new Handler();
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {

                    //play screenshot sound
                    MediaActionSound sound = new MediaActionSound();
                    sound.play(MediaActionSound.SHUTTER_CLICK);

                    Bitmap bitmap = ViewCapture.captureRootView(popupView);
                    saveAndShare(bitmap);
                }
            }, 1000);

        } catch (Exception e){
            Toast.makeText(this, "Unable to share the card", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The same request code serves both the share and the image-pick permission requests, so a
     * grant for either one shows the same hint toast.
     */
    private int permissionRequestCode = 20;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial, or an empty result from an interrupted request, shows nothing.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(requestCode==permissionRequestCode){
                Toast.makeText(this, "Click on plus button to add image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fills the in-layout theme-one card the same way showThemeOnePopup fills its popup. A null
     * entry throws inside the try and leaves the views unfilled.
     */
    private void initThemeOneViews(){

        fullDateViewOne = findViewById(R.id.tv_fulldate);

        dateViewOne = findViewById(R.id.tv_date_one);
        monthViewOne = findViewById(R.id.tv_month_one);
        messageViewOne = findViewById(R.id.tv_message_one);

        try {
            if (entry!=null && entry.getDateVal()!=null){
                fullDateViewOne.setText(formatDate(entry.getDateVal()));
                String date = formatDayMonth(entry.getDateVal());
                String day = date.substring(0, 2);
                String monthName = date.substring(3, 6);

                dateViewOne.setText(day);
                monthViewOne.setText(monthName);
            }

            if(entry.getMessage()!=null) messageViewOne.setText(entry.getMessage());
        } catch (NullPointerException e){}


    }

    /**
     * Decodes the entry first, because every later fill reads it. Gson returns null when the extra
     * is absent, and the try below absorbs the resulting exception.
     */
    private void initViews(){

        Gson gson = new Gson();
        entry = gson.fromJson(getIntent().getStringExtra("myjson"), CalendarEntry.class);

        cardImage = findViewById(R.id.card_img);
        cardTwo = findViewById(R.id.card_view_two);

        themeTwoView = findViewById(R.id.themetwo);
        themeOneView = findViewById(R.id.themeone);

        final Button butShare = findViewById(R.id.but_share);
        final Button butEdit = findViewById(R.id.but_edit);
        messageView = findViewById(R.id.tv_message);
        dateView = findViewById(R.id.tv_date);
        butShare.setOnClickListener(this);
        butEdit.setOnClickListener(this);

        final LinearLayout llThemeOne = findViewById(R.id.llsel_themeone);
        final LinearLayout llThemeTwo = findViewById(R.id.llsel_themetwo);

        llThemeOne.setOnClickListener(this);
        llThemeTwo.setOnClickListener(this);
        cardTwo.setOnClickListener(this);
        // Tapping the card image opens the gallery picker through onClick.
        cardImage.setOnClickListener(this);

        try {
            if (entry!=null && entry.getDateVal()!=null){
                dateView.setText(formatDate(entry.getDateVal()));
            }

            if(entry.getMessage()!=null) messageView.setText(entry.getMessage());
        } catch (NullPointerException e){
        }

    }

    public void saveAndShare(Bitmap bitmap){
        Bitmap bitmapToSave = Bitmap.createBitmap(bitmap);

        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "/EasyDiary/");
        if (!dir.exists()) dir.mkdirs(); // create directory if does not exist

        try {
            // The millisecond timestamp gives cards saved at different moments different file
            // names.
            final File imageFile = new File(dir, "CARD_"+System.currentTimeMillis()+".png");
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                // PNG is lossless, so the quality value of 100 has no effect. The finally block
                // closes the stream even if compressing or flushing throws.
                bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            final Handler mHandler = new Handler();
            // After a further second, the popup is dismissed and the saved file is offered to
            // other apps.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popup.dismiss();

                    // allow sharing a file:// uri on api 24+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try{
                            // The method is looked up by name and called through reflection. If
                            // the lookup or the call fails, the trace is printed and sharing still
                            // goes ahead.
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        }catch(Exception e) {
                            e.printStackTrace();
                        }

                    }

                    //share to any app
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setType("image/*");
                    startActivity(Intent.createChooser(share, "Share Image"));
                }
            }, 1000);


        } catch (FileNotFoundException e) {
            // A failed write is logged, the popup closed and the user told. The share step is
            // never scheduled, so no chooser opens.
            Log.e("GREC", e.getMessage(), e);
            popup.dismiss();
            Toast.makeText(this, "Unable to save the card", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // Handled the same way as a missing file: the error is logged, the popup is closed and
            // the user is told.
            Log.e("GREC", e.getMessage(), e);
            popup.dismiss();
            Toast.makeText(this, "Unable to save the card", Toast.LENGTH_SHORT).show();
        }

    }

    private static final int REQUEST_SELECT_IMAGE_IN_ALBUM_ORIGINAL = 0;
    private static final int REQUEST_SELECT_IMAGE_IN_ALBUM_API_23 = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Set Image in app view
        switch(requestCode) {
            // Both request codes are handled alike. On RESULT_OK the picked image's URI is shown
            // in cardImage, and a cancelled pick leaves the current image in place.
            case REQUEST_SELECT_IMAGE_IN_ALBUM_ORIGINAL:
                if(resultCode == RESULT_OK) {
                    Uri selectedImageOriginal = imageReturnedIntent.getData();
                    cardImage.setImageURI(selectedImageOriginal);
                }
                break;

            case REQUEST_SELECT_IMAGE_IN_ALBUM_API_23:
                if(resultCode == RESULT_OK) {
                    Uri selectedImageDirectApi23 = imageReturnedIntent.getData();
                    cardImage.setImageURI(selectedImageDirectApi23);
                }
                break;
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id) {
            case R.id.but_edit:
                Gson gson = new Gson();
                Intent editorIntent = new Intent(ShareCard.this, EditText.class);
                // Passes the entry as JSON under the key that EditText reads. This screen stays
                // open underneath the editor.
                editorIntent.putExtra("myjson", gson.toJson(entry));
                startActivity(editorIntent);

                break;
            case R.id.but_share:
                // check storage permission for sharing the created card
                if (checkStoragePermission(permissionRequestCode)) {
                    // save bitmap to directory and share
                    String inputText = messageView.getText().toString();
                    // Theme two is used if both themes are visible, and the click does nothing if
                    // neither is.
                    if(themeTwoView.getVisibility() == View.VISIBLE){
                        showThemeTwoPopup(inputText);
                    } else if (themeOneView.getVisibility() == View.VISIBLE){
                        showThemeOnePopup(inputText);

                    }
                }
                break;
            case R.id.card_img:
                // check storage permission
                if (checkStoragePermission(permissionRequestCode)) {
                    // The pick result comes back to onActivityResult with the API 23 request code.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_SELECT_IMAGE_IN_ALBUM_API_23);
                }
                break;
            case R.id.llsel_themeone:
                // Selecting a theme shows its card and hides the other one, which also decides
                // which popup share builds.
                themeOneView.setVisibility(View.VISIBLE);
                themeTwoView.setVisibility(View.GONE);
                break;
            case R.id.llsel_themetwo:
                themeOneView.setVisibility(View.GONE);
                themeTwoView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns on the up arrow, which onOptionsItemSelected handles by closing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        setContentView(R.layout.activity_share_card);
        initViews();

        // Runs after initViews because it reads the entry that initViews decoded.
        initThemeOneViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, the up arrow included, just closes this screen.
        finish();

        return true;
    }
}
