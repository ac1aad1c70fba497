// Stand-in for play-services-auth's GoogleSignInClient (Play services can't be had here): its sign-in
// intent is the system account chooser, limited to Google accounts.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) { this.options = options; }

    public Intent getSignInIntent() {
        // Ignores the options: there is no scope consent, only an account pick.
        return AccountManager.newChooseAccountIntent(null, null, new String[]{GoogleSignIn.ACCOUNT_TYPE},
                null, null, null, null);
    }
}
