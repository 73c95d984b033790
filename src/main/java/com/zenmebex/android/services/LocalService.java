/*
 * Base for services that are bound only within the application's own process. onBind returns a
 * single binder per service instance, and its getService gives back the service itself, so clients
 * can call it directly. getGDApplication casts the Android application to the app's own
 * Application class.
 */
package com.zenmebex.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenmebex.android.Application;

public class LocalService extends Service {
    final IBinder binder = new LocalBinder();

    public IBinder onBind(Intent intent) {
        return binder;
    }

    protected Application getGDApplication() {
        return (Application) getApplication();
    }

    public class LocalBinder extends Binder {
        public LocalService getService() {
            return LocalService.this;
        }
    }
}
