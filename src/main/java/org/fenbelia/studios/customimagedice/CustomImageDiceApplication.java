package org.fenbelia.studios.customimagedice;

import android.app.Application;

import org.fenbelia.studios.customimagedice.db.DaoManager;

/**
 * Opens the database before any activity runs.
 */
public class CustomImageDiceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DaoManager.INSTANCE.init(this);
    }
}
