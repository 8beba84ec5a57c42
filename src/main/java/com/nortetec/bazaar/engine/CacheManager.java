/*
 * Holds no state and does no work; its only constructor is empty.
 */
package com.nortetec.bazaar.engine;

public class CacheManager {

    public CacheManager() {

    }
}
