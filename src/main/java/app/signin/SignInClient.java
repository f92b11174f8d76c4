package app.signin;

/**
 * Client for the sign-in API.
 */
public interface SignInClient extends com.google.android.gms.common.api.Api.Client
{
    /**
     * Receives the result delivered by the sign-in service.
     */
    void onResult(com.google.android.gms.signin.internal.zak result);

    void disconnect();

}
