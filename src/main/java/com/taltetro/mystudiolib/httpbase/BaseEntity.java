package com.taltetro.mystudiolib.httpbase;

/**
 * Common superclass of the app's data entities; holds no members.
 */
public class BaseEntity {

}
