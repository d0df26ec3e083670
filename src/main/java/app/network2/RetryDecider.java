/*
 * Returns the input for the next attempt, or null to stop retrying.
 */
package app.network2;

public interface RetryDecider<TInput, TResult> {

    TInput shouldRetry(TInput input, TResult result);
}
