/*
 * Shows one diary entry passed in as JSON and lets the user edit and save its message. onCreate
 * inflates the layout, and loadEntry parses the "myjson" extra with Gson, fills the date, mood and
 * text views and wires both buttons. Saving writes the edited text into the same object and hands
 * it to the DAO's update on a background thread.
 */
package com.lanrelix.myeasydiary.Views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrelix.myeasydiary.R;
import com.lanrelix.myeasydiary.Room.CalendarDatabaseHolder;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EntryEdit extends AppCompatActivity implements View.OnClickListener {
    EditText contentEdit;
    CalendarEntry entry;

    /**
     * Rating 1 gives Happy, 3 gives Sad, and any other value, such as 0 or 2, gives Neutral.
     */
    private String moodLabel(int rating) {
        switch (rating) {
            case 1:
                return "Happy";
            case 3:
                return "Sad";
            default:
                return "Neutral";
        }
    }

    private String formatDate(Date date) {
        // Two-digit day, full month name, four-digit year; a new formatter is built on each call,
        // using the default locale for month names.
        return new SimpleDateFormat("dd MMMM yyyy").format(date);
    }

    private void updateEntry(final CalendarEntry entry) {
        // The caller does not wait for the update to finish.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                CalendarDatabaseHolder.getInstance(EntryEdit.this).getDatabase().calendarEntryDao().update(entry);
            }
        });
    }

    private void loadEntry() {

        Gson gson = new Gson();
        String json = getIntent().getStringExtra("myjson");
        // A missing extra gives a null entry, since Gson returns null for null JSON input.
        entry = gson.fromJson(json, CalendarEntry.class);
        TextView moodView = findViewById(R.id.tv_mood);
        TextView date = findViewById(R.id.tv_date);
        contentEdit = findViewById(R.id.et_content);
        Button save = findViewById(R.id.img_save);
        ImageView back = findViewById(R.id.img_back);

        save.setOnClickListener(EntryEdit.this);
        back.setOnClickListener(EntryEdit.this);
        try {
            // The mood is shown only when the entry has a date.
            if (entry != null && entry.getDateVal()!=null){
                date.setText(formatDate(entry.getDateVal()));
                moodView.setText(moodLabel(entry.getRating()));
            }

            // A null entry throws NullPointerException here, which the catch swallows, so the
            // screen opens with empty fields.
            if (entry.getMessage() != null)
            {
                contentEdit.setText(entry.getMessage());

            }

        }
        catch (NullPointerException ignored){}


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // No break: after the update is queued, control falls through to the back case and the
            // screen closes.
            case R.id.img_save:
                String text = contentEdit.getText().toString();
                entry.setMessage(text);
                updateEntry(entry);

            case R.id.img_back:
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_edit);
        loadEntry();
    }
}
