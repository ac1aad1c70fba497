/*
 * Gives the UI calendar entries as LiveData from the shared database, ordered by id, plus a rating
 * count whose query follows whatever rating is placed in ratingFilter.
 */
package com.lanrelix.myeasydiary.Room;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.MutableLiveData;

import java.util.List;

public class CalendarViewModel  extends AndroidViewModel {

    private CalendarEntryDao dao;

    LiveData<List<CalendarEntry>> entries;
    private MutableLiveData<Integer>ratingFilter=new MutableLiveData<>();

  LiveData<Integer> ratingCount;

    public CalendarViewModel(Application application) {
        super(application);

        this.dao= CalendarDatabaseHolder.getInstance(application).getDatabase().calendarEntryDao();

        this.entries = dao.observeAll();

        // Each new ratingFilter value drops the previous count source and subscribes to a fresh
        // observeCountByRating query. Until a value is set, ratingCount emits nothing.
        ratingCount=Transformations.switchMap(ratingFilter,rating -> dao.observeCountByRating(rating));


    }
    public LiveData<List<CalendarEntry>>getEntries(){
        return this.entries;
    }

}
