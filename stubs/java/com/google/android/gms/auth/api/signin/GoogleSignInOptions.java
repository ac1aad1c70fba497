// Stand-in for play-services-auth's GoogleSignInOptions (Play services can't be had here): the options asked for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * Holds only the email flag and scopes, where the library's default also asks for the user ID
     * and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, new ArrayList<>());

    private final boolean emailRequested;
    private final List<Scope> scopes;

    private GoogleSignInOptions(boolean emailRequested, List<Scope> scopes) {
        this.emailRequested = emailRequested;
        this.scopes = Collections.unmodifiableList(scopes);
    }

    public static final class Builder {
        private boolean email;
        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions base) {
            email = base.emailRequested;
            scopes = new ArrayList<>(base.scopes);
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            Collections.addAll(scopes, more);
            return this;
        }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(email, scopes); }
    }
}
