/*
 * Captures UUID as a generic type argument for parsing the whitelist response in
 * RequestExecutor.execute, and keeps the given manager.
 */
package com.common.upgrade.jwt.token;

import com.bluelinelabs.logansquare.ParameterizedType;
import com.common.upgrade.jwt.token.core.UUID;

class UuidResultType extends ParameterizedType<UUID> {

    final TokenManager tokenManager;

    UuidResultType(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

}
