/*
 * Builds an AlertDialog with title, message and both buttons and shows it in one call; cancelable
 * decides whether back or a touch outside closes it. Either button closes the dialog after its
 * listener runs, and a null listener makes the button only close it.
 */
package com.lanrelix.myeasydiary.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Shows simple alert dialogs.
 */
public class DialogHelper {
    public static void showDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener positive, String positiveText,
                                  DialogInterface.OnClickListener negative, String negativeText,
                                  boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative)
                .setCancelable(cancelable)
                .show();
    }
}
