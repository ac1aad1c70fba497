/*
 * Backs up every diary entry to Drive as one JSON file, and restores entries from that file into
 * the local database. onCreate starts Google sign-in with the Drive appdata scope, and
 * onActivityResult passes the result to handleSignInResult, which builds the Drive client and
 * stores it in driveHelper. Until sign-in succeeds, driveHelper is null and both buttons only show
 * the progress dots. Backing up observes the entry list, creates a file named backup_data and
 * writes the Gson JSON into it. Restoring lists the files, reads the backup_data found, parses it
 * back into entries and inserts them on a background thread.
 */
package com.lanrelix.myeasydiary.Views;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lanrelix.myeasydiary.R;
import com.lanrelix.myeasydiary.Room.CalendarDatabaseHolder;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.lanrelix.myeasydiary.Room.CalendarViewModel;
import com.lanrelix.myeasydiary.drive.DriveRepository;
import com.lanrelix.myeasydiary.utils.PreferenceKeys;
import com.lanrelix.myeasydiary.utils.ToolDotedProgress;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackUp extends AppCompatActivity implements View.OnClickListener {

    /**
     * Id of the file created by the latest backup, set in the second success listener; saveFile
     * gets its id as a parameter and only logs this field.
     */
    private String fileId;
    private CalendarViewModel viewModel;
    private ToolDotedProgress progress;
    /**
     * Drive wrapper, null until sign-in succeeds; every Drive path checks it before use.
     */
    private DriveRepository driveHelper;

    /**
     * Gson writes the list as a JSON array, so an empty list gives "[]".
     */
    private String serializeEntries(List<CalendarEntry> entries) {
        final Gson gson = new Gson();
        return gson.toJson(entries);
    }

    private void downloadBackup(String id) {
        // The task result is a pair whose second value is the file content; empty content parses
        // and inserts nothing, so the dots stay visible and the screen stays open.
        driveHelper.readFile(id)
                .addOnSuccessListener(nameAndContent -> {
                    String content = nameAndContent.second;
                    if (!content.equals("")) {
                        final Gson gson = new Gson();
                        // The anonymous TypeToken keeps the generic element type so Gson builds
                        // CalendarEntry objects instead of maps; assigning to ArrayList works
                        // because Gson creates an ArrayList for a List type.
                        ArrayList<CalendarEntry> entriesFromBackUp = gson.fromJson(content, new TypeToken<List<CalendarEntry>>() {
                        }.getType());
                        Log.d("Backup Activity", "Querying for files content." + entriesFromBackUp);
                        saveEntriesToDatabase(entriesFromBackUp);
                    }

                });
    }

    private void saveFile(String fileId, String fileName, String fileContent) {
        // Does nothing when not signed in or when the id is null; a failed update is only logged.
        if (driveHelper != null && fileId != null) {
            Log.d("Backup Activity", "Saving " + BackUp.this.fileId);
            driveHelper.updateFile(fileId, fileName, fileContent)
                    .addOnFailureListener(exception -> Log.e("Backup Activity", "Unable to save file via REST.", exception));
        }
    }

    private void saveEntriesToDatabase(ArrayList<CalendarEntry> entries) {
        // insertAll runs on AsyncTask's serial background executor because Room rejects
        // main-thread queries by default; the dots are hidden and the activity finishes right
        // after the insert is queued, without waiting for it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                CalendarDatabaseHolder.getInstance(BackUp.this).getDatabase().calendarEntryDao().insertAll(entries);

            }
        });
        progress.setVisibility(View.GONE);
        finish();
    }

    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.d("Backup Activity", "Signed in as " + googleAccount.getEmail());
                    // The credential is limited to the same appdata scope requested at sign-in and
                    // is bound to the account that signed in.
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService = new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName("Drive API Migration")
                            .setRootUrl(getSharedPreferences(PreferenceKeys.PREFS_NAME, MODE_PRIVATE).getString(PreferenceKeys.DRIVE_ROOT_URL, Drive.DEFAULT_ROOT_URL))
                            .build();
                    // From here on, clicks on either button reach Drive.
                    driveHelper = new DriveRepository(googleDriveService);
                })
                .addOnFailureListener(exception -> Log.e("Backup Activity", "Unable to sign in.", exception));
    }

    private void requestSignIn() {
        Log.d("Backup Activity", "Requesting sign-in");

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(new Scope(DriveScopes.DRIVE_APPDATA)).build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // Request code 1 is the one onActivityResult matches to hand the result to
        // handleSignInResult.
        startActivityForResult(client.getSignInIntent(), 1);
    }

    private void backUpEntries() {
        viewModel = ViewModelProviders.of(this).get(CalendarViewModel.class);
        // The observer is tied to this activity's lifecycle and runs on each emission of the entry
        // list, receiving the full current list.
        viewModel.getEntries().observe(this, new Observer<List<CalendarEntry>>() {
            @Override
            public void onChanged(List<CalendarEntry> entries) {
                // not signed in to Drive
                if (driveHelper == null) {
                    // Returning here leaves the progress dots visible.
                    return;
                }
                // Both success listeners receive the new file id: the first writes the serialized
                // entries into it, the second keeps the id, hides the dots and closes the screen
                // without waiting for the write.
                driveHelper.createFile("backup_data")
                        .addOnSuccessListener(fileId -> saveFile(fileId, "backup_data", serializeEntries(entries)))
                        .addOnSuccessListener(s -> {
                            BackUp.this.fileId = s;
                            progress.setVisibility(View.GONE);
                            finish();

                        })
                        .addOnFailureListener(exception -> Log.e("Backup Activity", "Couldn't create file.", exception));
            }
        });

    }


    /**
     * Only the newest file named "backup_data" is downloaded and inserted; the list comes newest
     * first. With no such file the progress dots are hidden. When not signed in, they stay
     * visible.
     */
    private void restoreFromDrive() {

        if (driveHelper != null) {
            Log.d("Backup Activity", "Querying for files.");

            driveHelper.listFiles()
                    .addOnSuccessListener(fileList -> {
                        List<File> files = fileList.getFiles();
                        for (File file : files) {
                            // Names are compared exactly, case included.
                            if (file.getName().equals("backup_data")) {
                                downloadBackup(file.getId());
                                return;
                            }
                        }
                        // With a match, the dots are hidden later by saveEntriesToDatabase
                        // instead.
                        progress.setVisibility(View.GONE);
                    })
                    .addOnFailureListener(
                            exception -> Log.e("Backup Activity", "Unable to query files.", exception));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // A cancelled or failed sign-in leaves driveHelper null; super is still called for
                // every request code.
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInResult(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_up:
                // Each path shows the dots first and hides them only on its success route.
                progress.setVisibility(View.VISIBLE);
                backUpEntries();
                break;
            case R.id.but_restore:
                progress.setVisibility(View.VISIBLE);
                restoreFromDrive();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the up arrow; selecting it is handled by onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_back_up);

        Button backUp = findViewById(R.id.back_up);

        backUp.setOnClickListener(this);

        Button restore = findViewById(R.id.but_restore);

        progress = findViewById(R.id.dots_progress);

        restore.setOnClickListener(this);

        // Sign-in is requested on every creation of this screen, so Drive works only after the
        // user completes it.
        requestSignIn();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Any menu item, not just up, starts HomeActivity and finishes this screen; request code 0
        // gets no result handling here.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

        startActivityForResult(intent, 0);
        //manual back to go up functionality
        finish();

        return true;
    }


}
