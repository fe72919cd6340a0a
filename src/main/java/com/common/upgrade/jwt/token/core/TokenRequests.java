/*
 * Builds the whitelist and uuid requests from TokenConfig. Both go through create, which returns
 * null when the authority or the path is null or empty. Only after that check does each builder
 * add its form parameters, so callers must handle null.
 */
package com.common.upgrade.jwt.token.core;

import com.common.upgrade.jwt.net.RequestOption;
import com.common.upgrade.jwt.token.TokenConfig;

import java.util.Collections;

/**
 * The two requests that get a token, built from the token settings; null while they lack the
 * service's address.
 */
public final class TokenRequests {
    private static RequestOption create(String path) {
        TokenConfig config = TokenConfig.getInstance();
        // Both values are checked for null before isEmpty, so a missing setting gives null instead
        // of an exception.
        if (config.getAuthority() == null || config.getAuthority().isEmpty() || path == null || path.isEmpty()) {
            return null;
        }
        RequestOption option = new RequestOption();
        option.setUrl(config.getScheme().getValue() + "://" + config.getAuthority() + "/" + path);
        option.setMethod(config.getMethod());
        // The same path is also kept as an immutable one-item list.
        option.setPaths(Collections.singletonList(path));
        return option;
    }

    public static RequestOption createWhiteListOption() {
        RequestOption option = create(TokenConfig.getInstance().getPathWhitelist());
        if (option != null) {
            // The whitelist request carries the application name and the app key parameter.
            option.addParam("application", TokenConfig.getInstance().getParamApplication());
            option.addParam("appKey", TokenConfig.getInstance().getParamAppKey());
        }
        return option;
    }

    public static RequestOption createAuthTokenOption(String uuid) {
        RequestOption option = create(TokenConfig.getInstance().getPathUuid());
        if (option != null) {
            option.addParam("application", TokenConfig.getInstance().getParamApplication());
            // The uuid request sends the uuid exactly as given, in place of the app key.
            option.addParam("uuid", uuid);
        }
        return option;
    }
}
