package com.elrilio.android;

import android.app.Application;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

/**
 * Registers the additional security provider when the application class is loaded.
 */
public class AppApplication extends Application {
    static {
        // Runs once when the class loads, ahead of any component of the process.
        Security.addProvider(new BouncyCastleProvider());
    }
}
