/*
 * Edits the message of one diary entry that arrives as JSON in the "myjson" intent extra, and
 * shows the entry's date and mood beside it. onCreate inflates the layout, and initViews decodes
 * the entry, fills the views and wires the save and back buttons to onClick. Saving writes the
 * edited text into the same entry object, sends it on as JSON to ShareCard and closes this screen.
 * Back only closes it.
 */
package com.lanrelix.myeasydiary.Cards;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrelix.myeasydiary.R;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EditText extends AppCompatActivity implements View.OnClickListener {

    // data
    CalendarEntry entry;

    // widgets
    android.widget.EditText contentEdit;

    /**
     * Maps a rating to a label: 1 gives Happy, 3 gives Sad, and any other value, such as 2 or 0,
     * gives Neutral.
     */
    private String moodName(int mood){
        String moodStr;
        switch(mood){
            case 1:
                moodStr = "Happy"; break;
            case 3:
                moodStr = "Sad"; break;
            default:
                moodStr = "Neutral"; break;
        }
        return moodStr;
    }

    private String formatDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        return sdf.format(date);
    }

    private void initViews(){
        Gson gson = new Gson();
        entry = gson.fromJson(getIntent().getStringExtra("myjson"), CalendarEntry.class);

        TextView moodView = findViewById(R.id.tv_mood);
        TextView dateView = findViewById(R.id.tv_date);
        contentEdit = findViewById(R.id.et_content);

        final Button butSave = findViewById(R.id.img_save);
        ImageView imgBack = findViewById(R.id.img_back);

        butSave.setOnClickListener(EditText.this);
        imgBack.setOnClickListener(EditText.this);

        // If entry is null, entry.getMessage() throws and the catch swallows it, so the views keep
        // their layout text. A missing date alone skips the date and mood but still loads the
        // message.
        try{
            if (entry!=null && entry.getDateVal()!=null){
                dateView.setText(formatDate(entry.getDateVal()));
                moodView.setText(moodName(entry.getRating()));
            }

            if(entry.getMessage()!=null) contentEdit.setText(entry.getMessage());
        } catch (NullPointerException e){
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.img_save:
                // Uses the same extra key that ShareCard reads, so the card opened next shows the
                // edited text.
                entry.setMessage(contentEdit.getText().toString());

                Gson gson = new Gson();
                Intent savedIntent = new Intent(EditText.this, ShareCard.class);
                savedIntent.putExtra("myjson", gson.toJson(entry));
                startActivity(savedIntent);

                // falls through: the editor closes after saving
            case R.id.img_back:
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_edit);
        initViews();
    }
}
