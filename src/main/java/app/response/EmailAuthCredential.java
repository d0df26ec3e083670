package app.response;

import com.google.android.gms.common.internal.Preconditions;

public final class EmailAuthCredential extends auth.EmailCredential {

    /**
     * Both values must be non-empty. Only the email is stored; the password is checked and then
     * dropped.
     */
    public EmailAuthCredential(final String userMail, final String password){
        this.email= Preconditions.checkNotEmpty(userMail);
        Preconditions.checkNotEmpty(password);
    }

}
