/*
 * One attempt of a retried operation: maps an input to a result, or throws.
 */
package app.network2;

public interface RetryCall<TInput, TResult, TException extends Throwable> {

    TResult apply(TInput input) throws TException;
}
