/*
 * Stand-in for ARouter's Postcard (see ARouter in this folder): a route that has been looked up.
 */
package com.alibaba.android.arouter.facade;

public final class Postcard {
    private final String path;
    private final Class<?> destination;

    public Postcard(String path, Class<?> destination) {
        this.path = path;
        this.destination = destination;
    }

    /** A new instance of the class routed at this path. */
    public Object navigation() {
        // Here a path with no route throws, while ARouter's navigation() returns null after its
        // lost-route handling.
        if (destination == null) {
            throw new IllegalStateException("No route at " + path);
        }
        try {
            return destination.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create the route at " + path, e);
        }
    }
}
