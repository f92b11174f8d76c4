package app.signin;

import com.google.android.gms.common.api.Scope;

/**
 * Client keys and client builders for the sign-in APIs.
 */
public final class SignInApi
{
    /**
     * Key and builder pair registered under "SignIn.API" below.
     */
    public static final com.google.android.gms.common.api.Api.ClientKey CLIENT_KEY = new com.google.android.gms.common.api.Api.ClientKey();

    public static final com.google.android.gms.common.api.Api.AbstractClientBuilder CLIENT_BUILDER = new SignInClientBuilder();

    /** Client key for the internal sign-in API. **/
    public static final com.google.android.gms.common.api.Api.ClientKey INTERNAL_CLIENT_KEY
            = new com.google.android.gms.common.api.Api.ClientKey();
    /**
     * The builder for this key always throws when asked to build a client.
     */
    static final com.google.android.gms.common.api.Api.AbstractClientBuilder INTERNAL_CLIENT_BUILDER = new InternalSignInClientBuilder();

    // The scopes and API objects are created here but not kept.
    static
    {
        new Scope("profile");
        new Scope("email");
        // The API object pairs a name with a builder and its key; internal and public each have
        // their own key.
        new com.google.android.gms.common.api.Api("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);
        new com.google.android.gms.common.api.Api("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
    }
}
