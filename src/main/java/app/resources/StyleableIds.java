/*
 * Pairs attribute arrays with index constants: each Name_attr value is the position of that
 * attribute in the array Name. For example, SignInButton_colorScheme (1) selects SignInButton[1].
 */
package app.resources;

/**
 * Attribute arrays for styleables and the indices of their entries.
 */
public final class StyleableIds 
{
	public static final int SignInButton_buttonSize = 0;
	public static final int SignInButton_colorScheme = 1;
	/**
	 * Reordering entries in either array would break the index constants that point into it.
	 */
	public static final int[] LoadingImageView = {2130968736, 2130968986, 2130968987};
	public static final int LoadingImageView_circleCrop = 0;
	public static final int LoadingImageView_imageAspectRatio = 1;
	public static final int LoadingImageView_imageAspectRatioAdjust = 2;
	public static final int[] SignInButton = {2130968694, 2130968774, 2130969254};
	public static final int SignInButton_scopeUris = 2;
}
