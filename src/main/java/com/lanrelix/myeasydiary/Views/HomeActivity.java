/*
 * Main screen: a toolbar, a navigation drawer and a tab strip over a pager with three fragments.
 * onCreate builds the pager, links the tabs to it, wires the drawer toggle, closes the drawer and
 * schedules the reminder alarm from stored settings. Drawer items open Settings or BackUp. Day
 * clicks and loaded entries are forwarded over the default EventBus as PlaceholderEntry and
 * EntryWrapper events.
 */
package com.lanrelix.myeasydiary.Views;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;

import com.lanrelix.myeasydiary.Calendar.DayClickListener;
import com.lanrelix.myeasydiary.Calendar.DayView;
import com.lanrelix.myeasydiary.Notification.NotificationReceiver;
import com.lanrelix.myeasydiary.R;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.lanrelix.myeasydiary.callbacks.EntryLoadListener;
import com.lanrelix.myeasydiary.model.EntryWrapper;
import com.lanrelix.myeasydiary.model.PlaceholderEntry;
import com.lanrelix.myeasydiary.utils.PreferenceKeys;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, DayClickListener, NotesListFragment.EntryClickListener, EntryLoadListener {
    private int[] tabIcons = {
            R.drawable.calendar,
            R.drawable.calendar,
    };
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * nav_diary starts nothing; every id, known or not, ends by closing the drawer.
     */
    private void navigateTo(int id)
    {
        Intent newActivity = null;
        switch (id) {
            case R.id.nav_diary:
                break;
            case R.id.nav_manage:
                newActivity = new Intent(HomeActivity.this, Settings.class);
                startActivity(newActivity);
                break;
            case R.id.nav_backup:
                newActivity = new Intent(HomeActivity.this, BackUp.class);
                startActivity(newActivity);
                break;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Fragments are added in page order, and each title goes in with its fragment so both
        // lists keep the same index.
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new MoodDiaryFragment(), "Dairy");
        adapter.addFragment(new NotesListFragment(), "Notes");
        adapter.addFragment(new MoodChartFragment(), "Stats");

        viewPager.setAdapter(adapter);
    }

    /**
     * Uses the same receiver, the same request codes 0 (daily) and 1 (exact) and stored keys as
     * Settings.scheduleReminder, so both refer to the same PendingIntents. Defaults are hour 20,
     * minute 0, enabled true.
     */
    private void scheduleNotification()
    {

        SharedPreferences settings = getSharedPreferences(PreferenceKeys.PREFS_NAME, MODE_PRIVATE);
        // The hour and minute keys are the ones written by the time picker in Settings.
        int hour = settings.getInt("hour", 20);
        int min = settings.getInt("minute", 0);
        Boolean swStatus = settings.getBoolean(PreferenceKeys.NOTIFICATION_ENABLED, true);

        Intent notificationIntent = new Intent(this, NotificationReceiver.class);
        PendingIntent pendingNotificationIntent = PendingIntent.getBroadcast(this, 0,
                notificationIntent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (swStatus) {

            // Today's date with the stored hour and minute and seconds set to 1; at 21:00 with the
            // default 20:00 the time has passed, so it moves to tomorrow at 20:00:01.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 1);
            Calendar alarm = Calendar.getInstance();
            //if time as already passed move it up by a day so it's not instantly called
            if (calendar.before(alarm)) {
                calendar.add(Calendar.DATE, 1);
            }

            if (alarmManager != null) {
                // INTERVAL_DAY repeats the alarm every 24 hours from the first trigger, and
                // setting it replaces any earlier alarm with the same PendingIntent.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingNotificationIntent);
                // On API 23 and up, an exact alarm that fires even while idle is also set for the
                // same time with its own PendingIntent, so it does not replace the daily one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(this, 1, notificationIntent, 0));
                }
            }

        } else {
            //disable notification
            Intent notIntent = new Intent(this, NotificationReceiver.class);
            PendingIntent pNotIntent = PendingIntent.getBroadcast(this, 0,
                    notIntent, 0);
            // Cancels by the matching PendingIntents, the daily one built above and the exact one.
            if (pNotIntent != null && alarmManager != null) {
                alarmManager.cancel(pendingNotificationIntent);
                alarmManager.cancel(PendingIntent.getBroadcast(this, 1, notificationIntent, 0));
            }
        }
    }

    /**
     * getItem returns the stored instance by position; the pager calls it only when no fragment
     * exists yet for that position.
     */
    class FragmentTabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState matches the icon to
        // the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navigateTo(R.id.nav_diary);
        //set the daily alarm that reminds the user to fill in an entry
        scheduleNotification();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        navigateTo(item.getItemId());
        return true;
    }

    @Override
    public void onDayClick(DayView dayView, int position) {
        // Posts an empty PlaceholderEntry whatever day is clicked; the day view and position are
        // not used.
        EventBus.getDefault().post(new PlaceholderEntry());
    }

    @Subscribe
    public void onEvent(EntryWrapper entry) {

    }

    @Override
    public void onEntryClick(CalendarEntry entry) {

    }

    @Override
    public void onEntryLoaded(CalendarEntry entry) {

        // Wraps the loaded entry so EntryWrapper subscribers receive it.
        EventBus.getDefault().post(new EntryWrapper(entry));
    }
}
