/*
 * Immutable description of one email send, handed to the service's request-object call; action is
 * read as a public field, and the address and link settings are read through getters.
 */
package request;

import com.google.firebase.auth.ActionCodeSettings;

/**
 * Asks the service to send an email: to whom, with which link settings, for which action.
 */
public final class EmailRequest {
    private final String email;
    private final ActionCodeSettings emailArgs;
    public final String action;

    /**
     * Nothing is checked here, so null settings are carried as given.
     */
    public EmailRequest(String email, ActionCodeSettings emailArgs, String action) {
        this.email = email;
        this.emailArgs = emailArgs;
        this.action = action;
    }

    public String getEmail() {
        return email;
    }

    public ActionCodeSettings getEmailArgs() {
        return emailArgs;
    }
}
