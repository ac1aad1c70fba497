// Stand-in for google-api-client-android's GoogleAccountCredential: the real one fetches an OAuth token
// from Play services, which can't be had here; this one only names the selected account in the
// Authorization header of each request.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private final Context context;
    private final List<String> scopes;
    private Account selectedAccount;

    private GoogleAccountCredential(Context context, Collection<String> scopes) {
        this.context = context;
        this.scopes = new ArrayList<>(scopes);
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context, scopes);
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
