// Stand-in for LitePal's LitePalApplication: an Application that makes LitePal usable from the start.
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
