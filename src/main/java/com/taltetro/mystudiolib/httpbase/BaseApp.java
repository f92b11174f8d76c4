package com.taltetro.mystudiolib.httpbase;

import android.app.Application;

/*
 * app基类
 * 
 * 缺点：No Data Storage
 * 
 * */

public class BaseApp extends Application {
}
