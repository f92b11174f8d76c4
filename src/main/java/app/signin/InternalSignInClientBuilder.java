package app.signin;

import android.content.Context;
import android.os.Looper;

final class InternalSignInClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {

	@Override
	public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper, com.google.android.gms.common.internal.e clientSettings,
					Object signInKey, com.google.android.gms.common.api.d.a_2 connectionCallbacks,
					com.google.android.gms.common.api.d.b_2 connectionFailedListener) {
		// A non-SignInKey argument throws ClassCastException before the throw below is reached.
		SignInKey key = (SignInKey) signInKey;
		int value = com.google.android.gms.signin.internal.a_2.D;

		// This builder always fails.
		throw null;
	}
}
