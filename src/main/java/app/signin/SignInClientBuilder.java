package app.signin;

import android.content.Context;
import android.os.Looper;

/**
 * Builds the sign-in client; the client settings are passed in twice, once as is and once through
 * i0.
 */
final class SignInClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {

	@Override
	public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper, com.google.android.gms.common.internal.e clientSettings,
					Object options, com.google.android.gms.common.api.d.a_2 connectionCallbacks,
					com.google.android.gms.common.api.d.b_2 connectionFailedListener) {
		// The cast fails with ClassCastException if options is not a SignInOptions.
		SignInOptions signInOptions = (SignInOptions) options;
		return new com.google.android.gms.signin.internal.a_2(context, looper, true, clientSettings,
				com.google.android.gms.signin.internal.a_2.i0(clientSettings),
				connectionCallbacks, connectionFailedListener);
	}
}
