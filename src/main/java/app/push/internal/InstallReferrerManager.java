package app.push.internal;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

final public class InstallReferrerManager implements InstallReferrerStateListener {
    public final Context context;

    public final InstallReferrerReadListener installReferrerListener;
    public Timer timer = new Timer();
    public final AtomicBoolean connected;
    public InstallReferrerClient referrerClient;
    public int retryCount;

    public InstallReferrerManager(Context context, InstallReferrerReadListener installReferrerListener) {
        this.context = context;
        this.installReferrerListener = installReferrerListener;
        this.connected = new AtomicBoolean(false);
        this.timer.schedule(new StartConnectionTask(this), 0);
        this.retryCount = 0;
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        boolean shouldRetry = true;
        switch(responseCode) {
            case -1:
                String TAG = PushLogger.TAG;
                break;
            case 0:
                try {
                    ReferrerDetails referrerDetails = this.referrerClient.getInstallReferrer();
                    String referrer = referrerDetails.getInstallReferrer();
                    long referrerClickTs = referrerDetails.getReferrerClickTimestampSeconds();
                    long referrerInstallTs = referrerDetails.getInstallBeginTimestampSeconds();
                    this.installReferrerListener.onInstallReferrerRead(referrer, referrerClickTs, referrerInstallTs);
                    this.connected.set(true);
                    TAG = PushLogger.TAG;
                    shouldRetry = false;
                } catch (RemoteException e) {
                    TAG = PushLogger.TAG;
                    String couldnTGetInstallReferrerFromClientRetrying = "Couldn\'t get install referrer from client (" + e.getMessage() + "). Retrying...";
                }
                break;
            case 1:
                TAG = PushLogger.TAG;
                break;
            case 2:
                TAG = PushLogger.TAG;
                shouldRetry = false;
                break;
            case 3:
                TAG = PushLogger.TAG;
                break;
            default:
                String TAG1 = PushLogger.TAG;
                StringBuilder stringBuilderResponseCode = new StringBuilder();
                String unexpectedResponseCodeOfInstallReferrerResponse = "Unexpected response code of install referrer response: ";
                String thenIClosingConnection = ". Closing connection";
                String withThoThen = stringBuilderResponseCode.append(unexpectedResponseCodeOfInstallReferrerResponse).append(responseCode).append(thenIClosingConnection).toString();
                shouldRetry = false;
        }

        if (shouldRetry) {
            this.retryConnection();
        } else {
            this.closeConnection();
            this.timer.cancel();
        }

    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
        String TAG = PushLogger.TAG;

        // Support retry when disconnect event is called
        this.retryConnection();
    }

    public final void retryConnection() {
        if (this.connected.get()) {
            String tag = PushLogger.TAG;
            this.closeConnection();
        } else {
            int max_retries = 2;
            if (this.retryCount + 1 > max_retries) {
                String tag = PushLogger.TAG;
                this.timer.cancel();
            } else {
                this.retryCount++;
                String tag = PushLogger.TAG;
                StringBuilder retryAttemptStringBuilder = new StringBuilder();
                String retryNumber = "Retry number ";
                String toConnectToInstallReferrerApi = " to connect to install referrer API";
                String retryAttemptString = retryAttemptStringBuilder.append(retryNumber).append(this.retryCount).append(toConnectToInstallReferrerApi).toString();
                this.timer.schedule(new RetryConnectionTask(this), 3000);
            }
        }
    }

    public final void closeConnection() {
        if (this.referrerClient == null) {
            return;
        }
        try {
            ReflectionUtils.invokeMethod(this.referrerClient, "endConnection");
            String TAG = PushLogger.TAG;
        } catch (Exception e) {
            String TAG = PushLogger.TAG;
            StringBuilder stringBuilder = new StringBuilder();
            String errorString = "closeReferrerClient error ";
            String thrownBy = "thrown by ";
            String closing = stringBuilder.append(errorString).append(e.getMessage()).append(thrownBy).append(e.getClass().getCanonicalName()).toString();
        }
        this.referrerClient = null;
    }

    public final void startConnection() {
        if (this.referrerClient != null) {
            try {
                ReflectionUtils.invokeMethod(this.referrerClient, "startConnection");
                return;
            } catch (Exception e) {
                String TAG = PushLogger.TAG;
                StringBuilder stringBuilder = new StringBuilder();
                String errorString = "Call to Play startConnection error: ";

                String error = stringBuilder.append(errorString).append(e.getMessage()).toString();
            }
        }
        // close the connection to free the remote referrer client on all the tries
        closeConnection();

        if (this.connected.get()) {
            String TAG = PushLogger.TAG;
            return;
        }

        if (this.context == null) {
            return;
        }

        try {
            this.referrerClient = InstallReferrerClient.newBuilder(this.context).build();
            this.referrerClient.startConnection(this);
        } catch (Exception e) {
            String TAG = PushLogger.TAG;
            StringBuilder stringBuilder = new StringBuilder();
            String errorString = "startConnection error (";
            String thrownBy = ") thrown by (";
            String errorLogging = stringBuilder.append(errorString).append(e.getMessage()).append(thrownBy).append(e.getClass().getCanonicalName()).append(")").toString();
        }

    }
}
