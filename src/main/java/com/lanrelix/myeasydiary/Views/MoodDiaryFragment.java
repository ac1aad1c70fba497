/*
 * Runs the diary screen: a month calendar with days coloured by stored mood, a three-step mood
 * seek bar, and a text box that adds messages to the selected day. Reads go through LoadEntryTask,
 * which calls back into onEvent through EventBus to fill the date line, the seek bar and the
 * message card. Writes run on a background executor and use replace: saveMood keeps the stored
 * message, and saveEntry appends text and keeps the stored rating. A CalendarViewModel list feeds
 * the entries field, and MoodDayDecorator uses it on every calendar refresh. Dates are reduced to
 * midnight with normalizeDate so that they match stored dateVal values.
 */
package com.lanrelix.myeasydiary.Views;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrelix.myeasydiary.Calendar.CalendarSelectionListener;
import com.lanrelix.myeasydiary.Calendar.CustomCalendarView;
import com.lanrelix.myeasydiary.Calendar.DayDecorator;
import com.lanrelix.myeasydiary.Calendar.DayView;
import com.lanrelix.myeasydiary.R;
import com.lanrelix.myeasydiary.Room.CalendarDatabaseHolder;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.lanrelix.myeasydiary.Room.CalendarViewModel;
import com.lanrelix.myeasydiary.async.LoadEntryTask;
import com.lanrelix.myeasydiary.model.EntryWrapper;
import com.lanrelix.myeasydiary.model.PlaceholderEntry;
import com.lanrelix.myeasydiary.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MoodDiaryFragment extends Fragment implements View.OnClickListener {



    ImageView neutralImage, happyImage, sadImage;
    Button pasteButton;
    Context context;
    SeekBar moodSeekBar;
    EditText messageInput;
    /**
     * The day that mood and message saves go to; it is set from calendar selection or month change
     * and is normalized before each use.
     */
    private Date selectedDate;
    LinearLayout moodCardLayout;
    /**
     * Replaced on each view-model change and read by MoodDayDecorator; it is null until the first
     * change arrives, and until then no day gets a mood colour.
     */
    List<CalendarEntry> entries;
    private TextView moodColorText;
    private TextView dateText;
    CustomCalendarView calendarView;
    TextView messageView;
    private boolean moodChanged = false;
    private CalendarViewModel viewModel;
    /**
     * The month that refreshCalendar redraws; it is updated on each date selection or month change
     * so that repaints stay on the visible month.
     */
    Calendar currentCalendar;

    public MoodDiaryFragment() {

    }

    /**
     * Styling a DayView like today, event day etc
     */
    private class MoodDayDecorator implements DayDecorator {

        @Override
        public void decorate(DayView dayView) {
            // Future days are left unstyled. Past days and today first get a grey base, and a
            // stored mood colour then replaces it.
            if (DateUtils.isPastOrToday(dayView.getDate())) {
                styleDayByColor(dayView, "#DEDEDE");

                if(entries != null){

                    for(CalendarEntry entry: entries){
                        // Both sides are normalized to midnight, so the time of day in the cell's
                        // date does not stop a match; if several entries match, the last one in
                        // the list decides the colour.
                        if(entry.getDateVal().equals(normalizeDate(dayView.getDate()))){
                            styleDayByMood(dayView, entry.getRating());
                        }
                    }

                }

                // Today keeps its mood or grey background but gets black text instead of white, so
                // it stands out.
                if (DateUtils.isToday(dayView.getDate())) {
                    styleDayText(dayView);
                }
            }
        }
    }

    /**
     * Only the three snap positions map to a rating: 0 gives 1, 50 gives 2 and 100 gives 3. Any
     * other progress gives 0, which no other method here treats as a mood.
     */
    private int progressToMood(int progress){
        switch (progress) {
            case 0:
                return 1;
            case 50:
                return 2;
            case 100:
                return 3;
        }

        return 0;
    }

    private String formatDate(Date date){
            // Month names come from the default locale because no locale is passed.
            DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
            return dateFormat.format(date);
    }

    private void loadEntryForSelectedDate(){
        // Starts from the calendar's current date. The field keeps the full time, but the load
        // uses the normalized day.
        selectedDate = calendarView.getCurrentCalendar().getTime();
        new LoadEntryTask(normalizeDate(selectedDate), context).execute();
    }

    private void bindViews(View v){
        this.moodColorText = v.findViewById(R.id.mood_color);
        this.moodSeekBar = v.findViewById(R.id.seekbar);
        this.pasteButton = v.findViewById(R.id.button_chatbox_paste);
        this.messageInput = v.findViewById(R.id.edittext_chatbox);
        this.dateText = v.findViewById(R.id.tv_date);

        // The fragment itself handles the click, and onClick tells buttons apart by view id.
        this.pasteButton.setOnClickListener(this);

        messageView = v.findViewById(R.id.tv_message);
        happyImage = v.findViewById(R.id.img_happy);
        neutralImage = v.findViewById(R.id.img_neutral);
        sadImage = v.findViewById(R.id.img_sad);
        moodCardLayout = v.findViewById(R.id.ll_cardview);

        calendarView = v.findViewById(R.id.calendar_view);
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        // Weeks start on Monday and days from neighbouring months are hidden, and the calendar is
        // drawn once for the current month before any entries are known.
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setShowOverflowDate(false);
        calendarView.refreshCalendar(currentCalendar);



        // assign event handler
        calendarView.setCalendarListener(new CalendarSelectionListener() {
            @Override
            public void onDateSelected(Date date) {
                // Every tapped day becomes the save target. Only past days or today trigger a
                // load, so for a future day the panel keeps what it showed before.
                selectedDate = normalizeDate(date);
                if(DateUtils.isPastOrToday(date))
                {
                    new LoadEntryTask(normalizeDate(selectedDate), context).execute();
                }
                currentCalendar = calendarView.getCurrentCalendar();
            }

            @Override
            public void onMonthChanged(Date date) {
               // The shown day becomes the selected one, so mood and message saves go to it.
               selectedDate = normalizeDate(date);
               new LoadEntryTask(selectedDate, context).execute();
               currentCalendar = calendarView.getCurrentCalendar();
            }

            @Override
            public void onDateLongPressed(Date date) {

            }
        });

        moodSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                System.out.println(".....111.......");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int color;
                CalendarEntry calendarEntry;
                int moodProgress = 0;
                // Snaps the released thumb to the nearest of three stops. For example, 20 gives
                // happy at 0, 40 gives neutral at 50, and 65 or more gives sad at 100.
                if (seekBar.getProgress() <= 35) {
                    color = getResources().getColor(R.color.color_happy_light);
                    seekBar.setProgress(0);
                    seekBar.setThumb(getResources().getDrawable(R.mipmap.ic_happy));
                    seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    moodColorText.setText("Happy");
                    dateText.setText(formatDate(selectedDate) + " feeling Happy");
                    calendarEntry = new CalendarEntry();
                    calendarEntry.setDateVal(normalizeDate(selectedDate));
                    moodProgress = 1;
                } else if (seekBar.getProgress() < 65) {
                    color = getResources().getColor(R.color.color_neutral);
                    seekBar.setProgress(50);
                    seekBar.setThumb(getResources().getDrawable(R.mipmap.ic_neutral));
                    seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    moodColorText.setText("Neutral");
                    dateText.setText(formatDate(selectedDate) + " feeling Neutral");
                    calendarEntry = new CalendarEntry();
                    calendarEntry.setDateVal(normalizeDate(selectedDate));
                    moodProgress = 2;
                } else {
                    color = getResources().getColor(R.color.color_sad);
                    seekBar.setProgress(100);
                    seekBar.setThumb(getResources().getDrawable(R.mipmap.ic_sad));
                    seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    moodColorText.setText("Sad");
                    dateText.setText(formatDate(selectedDate) + " feeling Sad");
                    calendarEntry = new CalendarEntry();
                    calendarEntry.setDateVal(normalizeDate(selectedDate));
                    moodProgress = 3;
                }

                // The rating is 1, 2 or 3, matching the branch taken above and the codes used by
                // progressToMood.
                calendarEntry.setRating(moodProgress);
                // Saves only the mood. saveMood keeps whatever message is already stored
                // for that date.
                saveMood(calendarEntry);
            }
        });

        // Called last, after the listeners are in place, so the first onEvent finds all views
        // bound.
        loadEntryForSelectedDate();
    }

    /**
     * Styling day cell with normal text color
     *
     * @param dayView calendar day view
     */
    private void styleDayText(DayView dayView) {
        int textColor = Color.parseColor("#000000");
        dayView.setTextColor(textColor);

    }

    /**
     * Styling position of a date in the calendar according to mood level
     *
     * @param dayView datecell
     * @param code represent number for mood level
     */
    private void styleDayByMood(DayView dayView, int code) {
        // Unknown codes get the neutral colour from moodColor; text is white on the filled cell.
        int color = moodColor(code);
        int textColor = Color.parseColor("#ffffff");
        dayView.setBackgroundColor(color);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color); // Changes this drawable to use a single color instead of a gradient
        gd.setCornerRadius(5);
        gd.setStroke(4, 0x0000FFFF);
        dayView.setBackground(gd);
        dayView.setBackgroundColor(color);
        dayView.setTextColor(textColor);

    }

    /**
     * Same cell styling as styleDayByMood, but with an explicit hex colour instead of a mood code.
     */
    private void styleDayByColor(DayView dayView, String hexColor) {
        int color = Color.parseColor(hexColor);
        int textColor = Color.parseColor("#ffffff");
        dayView.setBackgroundColor(color);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(5);
        gd.setStroke(4, 0x0000FFFF);
        dayView.setBackground(gd);
        dayView.setBackgroundColor(color);
        dayView.setTextColor(textColor);

    }

    /**
     * Merges a new message into the stored row on a background thread, then reloads that date so
     * onEvent shows the result.
     */
    private void saveEntry(CalendarEntry calendarEntry){

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                CalendarEntry storedEntry = CalendarDatabaseHolder.getInstance(context).getDatabase().calendarEntryDao().findByDate(calendarEntry.getDateVal());
                // If a message is already stored, the new text is appended on a new line: stored
                // "A" plus new "B" gives "A\nB". In that case the stored rating overrides the seek
                // bar rating set in onClick.
                if(storedEntry != null && storedEntry.getMessage() != null){
                    calendarEntry.setMessage(storedEntry.getMessage() +"\n"+ calendarEntry.getMessage());
                    calendarEntry.setRating(storedEntry.getRating());
                }

                CalendarDatabaseHolder.getInstance(context).getDatabase().calendarEntryDao().replace(calendarEntry);

                // Uses getActivity() instead of context for the reload, so it depends on the
                // fragment still being attached when this background step runs.
                new LoadEntryTask(normalizeDate(calendarEntry.getDateVal()), getActivity()).execute();

            }
        });
    }

    /**
     * A fresh decorator list is set before each redraw, so every cell is styled again from the
     * current entries.
     */
    private void refreshCalendar(Calendar calendarInstance){

        List<DayDecorator> decorators = new ArrayList<>();

        // decorator for the calendar
        decorators.add(new MoodDayDecorator());
        calendarView.setDecorators(decorators);

        calendarView.refreshCalendar(calendarInstance);
    }

    /**
     * Returns null for any code other than 1, 2 or 3, so callers concatenate "null" for an unknown
     * rating.
     */
    private String moodName(int mood){

        switch (mood){
            case 1:
                return "Happy";
            case 2:
                return "Neutral";
            case 3:
                return "Sad";
        }

        return null;
    }

    /**
     * Formats to day/month/year and parses back, which drops the time of day and gives midnight in
     * the default time zone. It returns null if the parse fails.
     */
    private Date normalizeDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = sdf.format(date);

        try {
            return sdf.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void observeEntries(){
        // The view model is scoped to this fragment, so it lasts across view recreation while the
        // fragment lives.
        this.viewModel = ViewModelProviders.of(this).get(CalendarViewModel.class);

        // Observed with the fragment's view as lifecycle owner, so the observer goes with the view
        // it repaints. Each change replaces the list the day decorator reads and repaints the
        // current month.
        viewModel.getEntries().observe(getViewLifecycleOwner(), new Observer<List<CalendarEntry>>() {
            @Override
            public void onChanged(List<CalendarEntry> calendarEntries) {
                entries = calendarEntries;
                refreshCalendar(currentCalendar);
                System.out.println(".....111.......");
            }
        });
    }

    /**
     * Writes only the mood: any stored message is copied onto the new entry before replace, so the
     * written row keeps it. Nothing is reloaded afterwards.
     */
    private void saveMood(CalendarEntry calendarEntry){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                CalendarEntry storedEntry = CalendarDatabaseHolder.getInstance(context).getDatabase().calendarEntryDao().findByDate(calendarEntry.getDateVal());

                // If there is no stored row, the entry is written with no message.
                if(storedEntry != null){
                    calendarEntry.setMessage(storedEntry.getMessage());
                }

                CalendarDatabaseHolder.getInstance(context).getDatabase().calendarEntryDao().replace(calendarEntry);
            }
        });
    }

    /**
     * Sets the thumb icon, bar colour and label for a rating and returns the matching progress, 0,
     * 50 or 100. For any other rating nothing is changed and 0 is returned.
     */
    private int applyMoodProgress(int mood){

        int progress = 0;

        switch (mood){
            case 1:
                // Thumb
                moodSeekBar.setThumb(getResources().getDrawable(R.mipmap.ic_happy));
                // Seekbar Color
                moodSeekBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.color_happy), PorterDuff.Mode.SRC_IN);
                moodColorText.setText("Happy");
                progress = 0;
                break;
            case 2:
                // Thumb
                moodSeekBar.setThumb(getResources().getDrawable(R.mipmap.ic_neutral));
                // Seekbar Color
                moodSeekBar.getProgressDrawable().setColorFilter(getContext().getResources().getColor(R.color.color_neutral), PorterDuff.Mode.SRC_IN);
                progress = 50;

                moodColorText.setText("Neutral");
                break;
            case 3:
                // Thumb
                moodSeekBar.setThumb(getResources().getDrawable(R.mipmap.ic_sad));
                // Seekbar Color
                moodSeekBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.color_sad), PorterDuff.Mode.SRC_IN);
                progress = 100;
                moodColorText.setText("Sad");
                break;
        }

        return progress;

    }

    private int moodColor(int mood){
        // Neutral is the fallback for codes outside 1 to 3.
        int color = context.getResources().getColor(R.color.color_neutral);
        switch (mood){
            case 1:
                color = context.getResources().getColor(R.color.color_happy);
                break;
            case 2:
                color = context.getResources().getColor(R.color.color_neutral);
                break;
            case 3:
                color = context.getResources().getColor(R.color.color_sad);
        }
        return color ;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context is stored here for database access and colour lookups, so those need the
        // fragment to be attached first.
        this.context = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_chatbox_paste:
                    // Only empty text is skipped; whitespace-only input is still saved.
                    if(!TextUtils.isEmpty(messageInput.getText().toString()))
                    {
                        CalendarEntry calendarEntry = new CalendarEntry();
                        calendarEntry.setDateVal(normalizeDate(selectedDate));
                        calendarEntry.setMessage(messageInput.getText().toString());
                        // Takes the rating from the seek bar's snapped position; saveEntry may
                        // replace it with the stored rating.
                        calendarEntry.setRating(progressToMood(moodSeekBar.getProgress()));
                        saveEntry(calendarEntry);
                        messageInput.setText("");
                    }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and unregistered in onDestroy, so events can
        // arrive while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.diary_layout_correction, container, false);
        bindViews(v);
        observeEntries();
        return v;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Subscribe
    public void onEvent(EntryWrapper wrapper){
        //progress = 0 happy
        //progress = 50 neutral
        //progress = 100 sad

        CalendarEntry entry = wrapper.getEntry();
        // An entry with a message shows the message card along with the mood and date.
        if(entry != null && entry.getMessage() != null){
            moodCardLayout.setVisibility(View.VISIBLE);
            messageView.setText(entry.getMessage());
            moodSeekBar.setProgress(applyMoodProgress(entry.getRating()));
            dateText.setText(formatDate(entry.getDateVal()) + " feeling "+ moodName(entry.getRating()));

        }else if(entry != null && entry.getDateVal() != null){
            // An entry without a message shows its date and mood but hides the card.
            dateText.setText(formatDate(entry.getDateVal()) + " feeling "+moodName(entry.getRating()));
            messageView.setText("");
            moodCardLayout.setVisibility(View.INVISIBLE);
            moodSeekBar.setProgress(applyMoodProgress(entry.getRating()));
        }else {
            // With no entry, the thumb is centred without calling applyMoodProgress, so the thumb
            // icon and bar colour stay as they were while the label asks for a mood.
            moodSeekBar.setProgress(50);
            messageView.setText("");
            dateText.setText("");
            moodColorText.setText("Select your mood");
            moodCardLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onEvent(PlaceholderEntry placeholder){
        // Sets the seek bar to neutral: rating 2 gives progress 50 with the neutral icon and
        // colour.
        moodSeekBar.setProgress(applyMoodProgress(2));
    }

}
