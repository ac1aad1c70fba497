/*
 * Hosts the diary entry list. The host activity must implement EntryClickListener, or onAttach
 * throws. onCreate reads the column count from the arguments. onCreateView inflates the layout and
 * subscribes to CalendarViewModel entries, but only when the root is a RecyclerView. Each emitted
 * list replaces both the layout manager and the adapter. Row clicks reach the activity through
 * listener, which onDetach clears.
 */
package com.lanrelix.myeasydiary.Views;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrelix.myeasydiary.R;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.lanrelix.myeasydiary.Room.CalendarViewModel;

import java.util.List;

public class NotesListFragment extends Fragment {

    private EntryClickListener listener;
    private int columnCount = 1;
    private CalendarViewModel viewModel;
    private RecyclerView recyclerView;
    private Context context;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NotesListFragment() {
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EntryClickListener) {
            listener = (EntryClickListener) context;
            // Saved only when the listener check passes, so context and listener always refer to
            // the same activity.
            this.context = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement EntryClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is missing, and the check in onChanged treats 0
            // the same as one column.
            columnCount = getArguments().getInt("column-count");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            recyclerView = (RecyclerView) view;
            // If the root is not a RecyclerView, no observer is registered and the list is never
            // filled.
            observeEntries();
        }
        return view;
    }


    private void observeEntries() {
        // Scoped to this fragment, so the same view model instance survives configuration changes
        // while the fragment is retained.
        viewModel = ViewModelProviders.of(this).get(CalendarViewModel.class);
        // The observer is tied to this fragment's view lifecycle, so it goes with the list it fills.
        // Every change builds a new layout manager and adapter, so the list returns to the top.
        viewModel.getEntries().observe(getViewLifecycleOwner(), new Observer<List<CalendarEntry>>() {
            @Override
            public void onChanged(List<CalendarEntry> entries) {
                // Uses a linear list for one column or fewer; for example, a column count of 3
                // gives a three-column grid.
                if (columnCount <= 1) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
                }
                // The new adapter reverses the emitted list in place, so the list held by the
                // LiveData is reordered as well.
                recyclerView.setAdapter(new CalendarEntryAdapter(entries, listener, getContext()));

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host activity taken in onAttach.
        listener = null;
    }

    /**
     * Implemented by the host activity, which is handed the clicked row's entry.
     */
    public interface EntryClickListener {
        void onEntryClick(CalendarEntry item);
    }

}
