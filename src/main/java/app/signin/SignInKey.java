package app.signin;

/**
 * Options for the internal sign-in API; equality checks on them always fail.
 */
public final class SignInKey implements com.google.android.gms.common.api.Api.ApiOptions.HasOptions
{

    /**
     * Throws NullPointerException, so instances cannot be used as hash keys.
     */
    @Override
    public final int hashCode()
    {
        throw null;
    }

    @Override
    public final boolean equals(Object another)
    {
        // Throws NullPointerException on every call.
        throw null;
    }

}
