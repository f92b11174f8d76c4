/*
 * Holds two public, non-final package-name strings that callers can reassign.
 */
package com.taltetro.mystudiolib.httpbase;

public class PackageNames {
	public static String modelPackage = "com.taltetro.util.model";
	public static String globPackage = "com.taltetro.util.glob";
}
