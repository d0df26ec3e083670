/*
 * Lists the calls the account tasks make. A runner picks one method of each pair according to the
 * task's useDirectCall flag. Answers arrive later on the TaskCallbacks passed in, not as return
 * values. Every call can throw RemoteException, which the runners let propagate out of accept.
 */
package app.account;

import android.os.RemoteException;

import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.UserProfileChangeRequest;

import request.EmailRequest;
import request.UpdateProfileRequest;
import request.PhoneRequest;
import request.ProfileRequest;

/**
 * The account service that TaskClient reaches. Each call comes in two forms, with bare arguments
 * and with a request object; the service answers through the task's callbacks.
 */
public interface AccountService {
    void sendEmail(String email, ActionCodeSettings settings, TaskCallbacks callbacks) throws RemoteException;

    void sendEmailRequest(EmailRequest request, TaskCallbacks callbacks) throws RemoteException;

    /**
     * GetAccountInfoRunner and ReloadRunner use this method and sendProfileRequest. Both send the
     * token returned by the task's TokenProvider.
     */
    void sendProfileToken(String token, TaskCallbacks callbacks) throws RemoteException;

    void sendProfileRequest(ProfileRequest request, TaskCallbacks callbacks) throws RemoteException;

    /**
     * The bare form takes the token and the new phone credential; the request form carries them
     * inside a PhoneRequest.
     */
    void updatePhoneNumber(String token, PhoneAuthCredential phone, TaskCallbacks callbacks) throws RemoteException;

    void sendUpdatePhoneNumberRequest(PhoneRequest request, TaskCallbacks callbacks) throws RemoteException;

    void updateProfile(String token, UserProfileChangeRequest profile, TaskCallbacks callbacks) throws RemoteException;

    void sendUpdateProfileRequest(UpdateProfileRequest request, TaskCallbacks callbacks) throws RemoteException;
}
