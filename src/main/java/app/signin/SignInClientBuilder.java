/*
 * Builds the client for the public sign-in API, passing the context, looper, settings and both
 * callbacks unchanged to a new SignInClientImpl. A fresh client is created on every call.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

/**
 * Builds the sign-in client; the client settings are passed in twice, once as is and once through
 * createBundleFromClientSettings.
 */
final class SignInClientBuilder extends com.google.android.gms.common.api.Api.AbstractClientBuilder {

	@Override
	public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings clientSettings,
					Object options, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks,
					com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		SignInOptions signInOptions = (SignInOptions) options;
		// The bundle is derived from the same clientSettings object during this call, so both
		// arguments reflect the settings as they stand when buildClient runs.
		return new com.google.android.gms.signin.internal.SignInClientImpl(context, looper, true, clientSettings,
				com.google.android.gms.signin.internal.SignInClientImpl.createBundleFromClientSettings(clientSettings),
				connectionCallbacks, connectionFailedListener);
	}
}
