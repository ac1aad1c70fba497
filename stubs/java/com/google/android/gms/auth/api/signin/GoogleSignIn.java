// Stand-in for play-services-auth's GoogleSignIn (Play services can't be had here): the signed-in account is
// the one the account chooser's result names.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACCOUNT_TYPE = "com.google";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The activity is ignored; the client keeps only the options.
        return new GoogleSignInClient(options);
    }

    /** Fails with an ApiException (SIGN_IN_REQUIRED) when the result names no account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            // A cancelled chooser also lands here, whereas the library reports cancellation as
            // SIGN_IN_CANCELLED (12501).
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No account was chosen")));
        }
        String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        return Tasks.forResult(new GoogleSignInAccount(new Account(name, type == null ? ACCOUNT_TYPE : type)));
    }
}
