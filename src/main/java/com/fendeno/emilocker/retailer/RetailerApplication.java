/*
 * Initializes Firebase in the Application's onCreate, after the superclass, so it is ready before
 * any activity or service of the app starts.
 */
package com.fendeno.emilocker.retailer;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Starts Firebase with the app, as the library's init provider would.
 */
public class RetailerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
