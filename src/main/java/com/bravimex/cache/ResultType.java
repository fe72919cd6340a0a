/*
 * Labels where a delivered result came from, or that none is usable.
 */
package com.bravimex.cache;

public enum ResultType {
    fromCache, fromNetwork, fromCacheTimeout, invalid
}
