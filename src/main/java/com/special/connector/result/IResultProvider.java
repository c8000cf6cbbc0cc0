/*
 * Contract through which callers ask the result service to preload the result of a scene.
 */
package com.special.connector.result;

/**
 * The result page's service, reached through the router at "/result/service".
 */
public interface IResultProvider {

    void preloadResult(int scene);
}
