/*
 * Wraps the given sign-in method list and returns that same list object, without copying it.
 */
package app.response;

import java.util.List;

public final class SignInMethodsResult implements com.google.firebase.auth.SignInMethodQueryResult {

    public final List<String> signInMethods;

    public SignInMethodsResult(final List<String> list){
        this.signInMethods= list;
    }

    @Override
    public final List<String> getSignInMethods() {
        return this.signInMethods;
    }
}
