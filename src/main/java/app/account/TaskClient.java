/*
 * An Api.Client that holds an AccountService directly, so GoogleApi can hand it to the runners
 * through getService. Connecting succeeds at once and disconnecting only clears a flag. Every
 * sign-in, account and Play services requirement is off, so calls need nothing beyond the connect
 * step.
 */
package app.account;

import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

import request.FeatureSpec;

/**
 * The client that GoogleApi runs the account tasks on. It is connected to the account service it is
 * given as soon as it is asked to connect, and it offers the request-object feature.
 */
public final class TaskClient implements Api.Client {
    private final AccountService service;
    private boolean connected;

    public TaskClient(AccountService service) {
        this.service = service;
    }

    public AccountService getService() {
        return service;
    }

    @Override
    public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        // The flag is set before success is reported, so isConnected is already true when
        // GoogleApi learns the binding succeeded.
        connected = true;
        callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
    }

    @Override
    public void disconnect() {
        // Only the flag changes; the service reference is kept, so a later connect reuses it.
        connected = false;
    }

    @Override
    public void disconnect(String reason) {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        // A connection is never in progress, since connect completes within the call.
        return false;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        // Offering FeatureSpec.FEATURE lets the request-object calls pass GetAccountInfoTask's
        // feature check.
        return new Feature[]{FeatureSpec.FEATURE};
    }

    @Override
    public Feature[] getRequiredFeatures() {
        // No feature is required of the service, so connecting never fails a feature check.
        return new Feature[0];
    }

    @Override
    public int getMinApkVersion() {
        // Zero sets no minimum version.
        return 0;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public String getEndpointPackageName() {
        return "";
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        // Sign-out completes at once because the client holds no signed-in state.
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        // The client runs without Google Play services.
        return false;
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }
}
