// Stand-in for google-api-client-android's GoogleAccountCredential: the real one fetches an OAuth token
// from Play services, which can't be had here; this one only names the selected account in the
// Authorization header of each request.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private Account selectedAccount;

    /** The scopes matter only to the token service, which this stand-in has none of. */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        // The context is ignored as well.
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        selectedAccount = account;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        if (selectedAccount == null) throw new IOException("No account selected");
        request.getHeaders().setAuthorization("Bearer stand-in:" + selectedAccount.name);
    }
}
