/*
 * One process-wide volatile flag; onTaskFinished clears it, and the change is visible to all
 * threads.
 */
package app.response;

/**
 * A federated sign-in in progress. Only one runs at a time; its listeners clear the flag when it
 * ends.
 */
public final class FederatedSignIn {
    public static volatile boolean inProgress = false;

    public static void onTaskFinished() {
        inProgress = false;
    }
}
