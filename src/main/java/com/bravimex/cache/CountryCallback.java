/*
 * Receives a resolved country id and where it came from.
 */
package com.bravimex.cache;

public interface CountryCallback {
    void onCountryResult(String countryId, ResultType resultType);
}
