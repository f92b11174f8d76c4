/*
 * Empty type taken as the last SignInOptions constructor argument, which ignores it.
 */
package app.signin;

public final class SignInExtras
{
}
