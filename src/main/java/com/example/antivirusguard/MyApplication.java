/*
 * Saves the Application instance in a static field from attachBaseContext, so code with no Context
 * at hand can get one through currentapplication().
 */
package com.example.antivirusguard;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context currentApplication;
    public static Context currentapplication(){
        return currentApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        currentApplication = this;
    }
}
