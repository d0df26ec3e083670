/*
 * Lets the account tasks run through GoogleApi's call machinery. The mapper passed in decides
 * which exception a failed status becomes for the task's caller.
 */
package app.account;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.api.Api.ApiOptions;

import com.google.android.gms.common.api.GoogleApi;

import com.google.android.gms.common.api.internal.StatusExceptionMapper;

/**
 * Adds no behaviour; every argument is passed straight to GoogleApi.
 */
public final class AccountTaskApi<O extends ApiOptions> extends GoogleApi<O> {
    public AccountTaskApi(Context context, Api<O> clientApi, O options, StatusExceptionMapper exceptionMapper) {
        super(context, clientApi, options, exceptionMapper);
    }
}
