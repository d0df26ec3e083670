/*
 * Repeats a call, feeding each attempt the input the decider returns, until that input is null or
 * the limit runs out; exceptions from the call propagate at once.
 */
package app.network2;

public final class RetryHelper {

    public static <TInput, TResult, TException extends Throwable> TResult retry(int retryLimit,
            TInput input,
            RetryCall<TInput, TResult, TException> call,
            RetryDecider<TInput, TResult> decider) throws TException {
        if (retryLimit < 1) {
            return call.apply(input);
        }
        while (true) {
            TResult result = call.apply(input);
            input = decider.shouldRetry(input, result);
            // The decider runs after every call, the last one included; a limit of 3 allows three
            // calls at most.
            if (input == null || --retryLimit < 1) {
                return result;
            }
        }
    }
}
