package app.response;

public final class BackgroundStateListener implements lifecycle.AppStateTracker.Listener {
    public final TokenManager owner;

    public BackgroundStateListener(final TokenManager owner){
        this.owner = owner;
    }
    @Override
    public void onBackgroundStateChanged(final boolean b) {
        // Going to the background marks the owner first and then schedules a refresh. On return to
        // the foreground, the scheduler starts only if the owner reports that a refresh is due.
        if (b) {
            TokenManager.setInBackground(this.owner, true);
            this.owner.scheduleRefresh();
        } else {
            TokenManager.setInBackground(this.owner, false);
            if (TokenManager.shouldRefresh(this.owner)) {
                TokenManager.getRefreshScheduler(this.owner).start();
            }
        }
    }
}
