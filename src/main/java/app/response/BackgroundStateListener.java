package app.response;

public final class BackgroundStateListener implements com.google.android.gms.common.api.internal.BackgroundDetector.BackgroundStateChangeListener {
    public final TokenManager owner;

    public BackgroundStateListener(final TokenManager owner){
        this.owner = owner;
    }
    @Override
    public void onBackgroundStateChanged(final boolean b) {
        // Going to the background marks the owner first and then stops the refresh. On return to
        // the foreground, the scheduler starts only if the owner reports that a refresh is due.
        if (b) {
            TokenManager.setInBackground(this.owner, true);
            this.owner.stopRefresh();
        } else {
            TokenManager.setInBackground(this.owner, false);
            if (TokenManager.canRefresh(this.owner)) {
                TokenManager.getScheduler(this.owner).scheduleRefresh();
            }
        }
    }
}
