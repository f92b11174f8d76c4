/*
 * Declares an empty public class with no fields or methods.
 */
package com.taltetro.mystudiolib.httpbase;

public class Placeholder {

}
