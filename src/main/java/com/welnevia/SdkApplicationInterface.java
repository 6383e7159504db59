/*
 * Declares three callbacks, named for the attach-base-context, configuration-change and create
 * steps, taking an Application, Context or Configuration.
 */
package com.welnevia;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface SdkApplicationInterface {
    void onApplicationAttachBaseContext(Application application, Context context);

    void onApplicationConfigurationChanged(Configuration configuration);

    void onApplicationCreate(Application application);
}
