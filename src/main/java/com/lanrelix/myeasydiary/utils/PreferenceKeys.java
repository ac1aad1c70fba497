/*
 * Constants only; BackupTest writes DRIVE_ROOT_URL into the PREFS_NAME file to point backup and
 * restore at a local server.
 */
package com.lanrelix.myeasydiary.utils;

/**
 * Names of the app's SharedPreferences file and of the keys kept in it.
 */
public class PreferenceKeys {
    public static final String PREFS_NAME = "MyEasyDiaryPrefs";
    public static final String NOTIFICATION_ENABLED = "notification_enabled";
    // Root URL of the Drive client; unset means the real Google one.
    public static final String DRIVE_ROOT_URL = "drive_root_url";
}
