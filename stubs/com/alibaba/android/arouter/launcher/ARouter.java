/*
 * Stand-in for Alibaba's ARouter, whose real router reads a route table that its annotation
 * processor generates at build time. This one is handed the app's routes once by the app's
 * start, and holds only the members this app calls.
 */
package com.alibaba.android.arouter.launcher;

import com.alibaba.android.arouter.facade.Postcard;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final ARouter INSTANCE = new ARouter();

    private final Map<String, Class<?>> routes = new HashMap<>();

    /**
     * ARouter's getInstance() throws until init has run, while this one returns the instance at
     * any time.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    /** Takes the app's routes: path to the class routed there. */
    public static synchronized void init(Map<String, Class<?>> routes) {
        INSTANCE.routes.putAll(routes);
    }

    public synchronized Postcard build(String path) {
        return new Postcard(path, routes.get(path));
    }
}
