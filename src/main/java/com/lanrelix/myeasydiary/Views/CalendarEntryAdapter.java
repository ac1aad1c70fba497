/*
 * Shows diary entries in a RecyclerView in the reverse of the order the list was given, because
 * the constructor reverses that list. RecyclerView calls onCreateViewHolder and onBindViewHolder,
 * which hand off to createHolder and bindEntry. bindEntry fills a row with the message, date, mood
 * label and colour, then wires four click handlers. Delete, edit and share each store the row's
 * entry in selectedEntry. Delete then opens a confirm dialog whose Yes handler removes that entry
 * from the Room database on a background thread. Edit and share serialize the entry with Gson into
 * a "myjson" extra and start another activity.
 */
package com.lanrelix.myeasydiary.Views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrelix.myeasydiary.Cards.ShareCard;
import com.lanrelix.myeasydiary.R;
import com.lanrelix.myeasydiary.Room.CalendarDatabaseHolder;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.lanrelix.myeasydiary.utils.DialogHelper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarEntryAdapter extends RecyclerView.Adapter<CalendarEntryAdapter.EntryHolder> {

    /**
     * The caller's list object itself, not a copy, so the caller also sees it in reversed order.
     */
    private final List<CalendarEntry> entries;
    private final NotesListFragment.EntryClickListener listener;
    private Context context;
    /**
     * One field shared by all rows, overwritten by each delete, edit or share click;
     * onDeleteConfirm reads it, so the most recently clicked row's entry is the one deleted.
     */
    private CalendarEntry selectedEntry;


    public CalendarEntryAdapter(List<CalendarEntry> entries, NotesListFragment.EntryClickListener listener, Context context) {
        this.entries = entries;
        this.listener = listener;
        this.context = context;
        // Reverses in place, so an input of [A, B, C] becomes [C, B, A] and position 0 shows C.
        Collections.reverse(this.entries);
        this.selectedEntry = null;
    }

    private String formatDate(Date date) {
        // Builds a new formatter on each call using the default locale, so for example the fifth
        // of March 2021 prints as "05 March 2021".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        return dateFormat.format(date);
    }

    /**
     * Runs the DAO delete off the main thread and reports nothing back; the adapter's own list is
     * not changed here, so the row stays until a new adapter or list is supplied.
     */
    private void deleteEntry(CalendarEntry entry) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                CalendarDatabaseHolder.getInstance(context).getDatabase().calendarEntryDao().delete(entry);

            }
        });
    }

    // Deletes the selected entry once the dialog is confirmed
    DialogInterface.OnClickListener onDeleteConfirm = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            deleteEntry(selectedEntry);
        }
    };

    // Skipping the dialog does nothing
    DialogInterface.OnClickListener onDeleteCancel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    };

    /**
     * Maps rating 1 to the happy colour, 2 to neutral and 3 to sad; any other value, such as 0 or
     * 4, falls through to the neutral default.
     */
    private int colorForRating(int rating) {
        int colorRes = R.color.color_neutral;
        switch (rating) {
            case 1:
                colorRes = R.color.color_happy;
                return context.getResources().getColor(colorRes);
            case 2:
                colorRes = R.color.color_neutral;
                return context.getResources().getColor(colorRes);
            case 3:
                colorRes = R.color.color_sad;
                return context.getResources().getColor(colorRes);
        }
        return context.getResources().getColor(colorRes);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public CalendarEntryAdapter.EntryHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_notes, parent, false);
        return new CalendarEntryAdapter.EntryHolder(view);
    }

    /**
     * Sets holder.entry first because all the click handlers below read it when clicked, not when
     * bound, so a recycled holder acts on its latest entry.
     */
    public void bindEntry(CalendarEntryAdapter.EntryHolder holder, int position) {
        holder.entry = entries.get(position);
        holder.contentView.setText(entries.get(position).getMessage());
        holder.dateView.setText(formatDate(entries.get(position).getDateVal()));
        holder.colorView.setBackgroundColor(colorForRating(entries.get(position).getRating()));

        // Any rating other than 1, 2 or 3 sets no text, leaving the label as it was.
        if (entries.get(position).getRating() == 1) {
            holder.moodView.setText("Happy");
        } else if (entries.get(position).getRating() == 2) {
            holder.moodView.setText("Neutral");
        } else if (entries.get(position).getRating() == 3) {
            holder.moodView.setText("Sad");
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null, for example if the adapter was built without one; the
                // click is then ignored.
                if (listener != null) {
                    listener.onEntryClick(holder.entry);
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved before showing the dialog because the confirm handler has no access to
                // this holder and reads the entry from selectedEntry instead.
                selectedEntry = holder.entry;
                DialogHelper.showDialog(
                        context,
                        "Delete",
                        "Are you sure want to delete",
                        onDeleteConfirm,
                        "Yes",
                        onDeleteCancel,
                        "Skip",
                        false
                );
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedEntry = holder.entry;
                Gson gson = new Gson();
                // EntryEdit receives the whole entry as JSON under the "myjson" key.
                final Intent editActivity = new Intent(context, EntryEdit.class);
                String entry = gson.toJson(holder.entry);

                editActivity.putExtra("myjson", entry);

                context.startActivity(editActivity);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedEntry = holder.entry;
                Gson gson = new Gson();
                final Intent shareActivity = new Intent(context, ShareCard.class);
                String entry = gson.toJson(holder.entry);
                // Uses the same "myjson" key as the edit action, so both target activities read
                // the entry the same way.
                shareActivity.putExtra("myjson", entry);
                context.startActivity(shareActivity);
            }
        });


    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        bindEntry(holder, position);

    }

    @Override
    public CalendarEntryAdapter.EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * Inner, non-static class, so each holder keeps a reference to its adapter; it looks up the
     * row's child views once, when the row is inflated.
     */
    public class EntryHolder extends RecyclerView.ViewHolder {

        public CalendarEntry entry;
        public final View rootView;
        public final TextView dateView;
        public final TextView contentView;
        public final TextView moodView;
        public final View colorView;
        public final ImageView editButton;
        public final ImageView deleteButton;
        public final ImageView shareButton;



        public EntryHolder(View view) {
            super(view);
            rootView = view;
            dateView = view.findViewById(R.id.tv_date);
            contentView = view.findViewById(R.id.tv_content);
            moodView = view.findViewById(R.id.tv_mood);
            colorView = view.findViewById(R.id.view);
            editButton = view.findViewById(R.id.img_edit);
            deleteButton = view.findViewById(R.id.img_delete);
            shareButton = view.findViewById(R.id.img_share);

        }

        @Override
        public String toString() {
            // Adds the row's date text, so a holder prints as its default description followed by,
            // for example, '05 March 2021'.
            return super.toString() + " '" + dateView.getText() + "'";
        }
    }

}
