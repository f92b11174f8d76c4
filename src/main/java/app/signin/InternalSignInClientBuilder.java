/*
 * Client builder for the internal sign-in API whose buildClient never returns a client. The cast
 * runs first, so a key of another type throws ClassCastException. Otherwise throw null raises a
 * NullPointerException.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

final class InternalSignInClientBuilder extends com.google.android.gms.common.api.Api.AbstractClientBuilder {

	@Override
	public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings clientSettings,
					Object signInKey, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks,
					com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		SignInKey key = (SignInKey) signInKey;

		// This builder always fails.
		throw null;
	}
}
