package com.allenliu.versionchecklib.core;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for versionchecklib's core AllenChecker: starts the params' AVersionService with the
 * params as an extra; the service requests the version URL and answers through onResponses.
 */
public class AllenChecker {

    private AllenChecker() {
    }

    public static void startVersionCheck(Context context, VersionParams versionParams) {
        Intent intent = new Intent(context, versionParams.getService());
        intent.putExtra(AVersionService.VERSION_PARAMS_KEY, versionParams);
        context.startService(intent);
    }
}
