// Stand-in for play-services-auth's GoogleSignInAccount (Play services can't be had here): the chosen account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;

    GoogleSignInAccount(Account account) { this.account = account; }

    /** A Google account's name is its e-mail address. */
    public String getEmail() { return account.name; }

    public Account getAccount() { return account; }
}
