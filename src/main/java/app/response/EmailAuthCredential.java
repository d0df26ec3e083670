package app.response;

import com.google.android.gms.common.internal.Preconditions;

public final class EmailAuthCredential extends auth.EmailCredential {
    public final String password;

    /**
     * Both values must be non-empty, and both are stored.
     */
    public EmailAuthCredential(final String userMail, final String password){
        this.email= Preconditions.checkNotEmpty(userMail);
        this.password= Preconditions.checkNotEmpty(password);
    }

}
