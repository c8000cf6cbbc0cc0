/*
 * The result page is outside this code: preloading its result for a scene is recorded like the
 * analytics stand-ins, to android's Log under the tag "stat".
 */
package com.special.connector.result;

import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * This path lets the router resolve "/result/service" to this class, matching the map passed to
 * ARouter.init.
 */
@Route(path = "/result/service")
public class ResultProvider implements IResultProvider {

    @Override
    public void preloadResult(int scene) {
        Log.i("stat", "result preload scene=" + scene);
    }
}
