package com.taltetro.mystudiolib.httpbase;

/**
 * Common superclass of the app's data models; holds no members.
 */
public class BaseModel {

}
