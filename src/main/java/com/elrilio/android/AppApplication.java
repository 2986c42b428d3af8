package com.elrilio.android;

import android.app.Application;

import e.d.b.a.a_2;

import java.security.Security;

/**
 * Registers the additional security provider when the application class is loaded.
 */
public class AppApplication extends Application {
    static {
        // Runs once when the class loads, ahead of any component of the process.
        Security.addProvider(new a_2());
    }
}
