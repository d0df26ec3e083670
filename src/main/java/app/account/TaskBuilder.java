/*
 * Contract for a task that names its operation, builds a Play services call, and toggles direct
 * calls or features.
 */
package app.account;

import com.google.android.gms.common.api.Api.AnyClient;

import com.google.android.gms.common.api.internal.TaskApiCall;

public interface TaskBuilder<A extends AnyClient, ResultT> {
    String getOperationName();
    TaskApiCall<A, ResultT> buildTask();
    TaskBuilder<A, ResultT> withDirectCall();
    TaskBuilder<A, ResultT> withFeaturesDisabled();
}
