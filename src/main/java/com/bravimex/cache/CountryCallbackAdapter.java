/*
 * Bridges a country-id result into ConfigManager: any usable id, fresh or stale, goes on to the
 * remote config fetch, while invalid ends the config request with an invalid result.
 */
package com.bravimex.cache;

class CountryCallbackAdapter implements CountryCallback {
    final ConfigManager owner;

    CountryCallbackAdapter(ConfigManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onCountryResult(String countryId, ResultType resultType) {
        switch (resultType) {
            case fromCache:
            case fromNetwork:
            case fromCacheTimeout:
                owner.fetchRemoteConfig(countryId);
                break;
            case invalid:
                owner.notifyListeners(null, ResultType.invalid);
                break;
            default:
                break;
        }
    }
}
