/*
 * Singleton that reloads CloudConfigCache only when forced or empty. After the first load, calls
 * that are not forced do nothing.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * Decides when the local cache is reloaded from the config file.
 */
public class CloudConfigUpdater {
    private static final CloudConfigUpdater instance = new CloudConfigUpdater();

    public static CloudConfigUpdater getInstance() {
        return instance;
    }

    /**
     * Reloads when forced, or when the cache holds nothing yet.
     */
    public void update(boolean force) {
        CloudConfigCache cache = CloudConfigCache.getInstance();
        if (force || cache.isCacheEmpty()) {
            cache.refreshConfig();
        }
    }
}
