/*
 * Captures Token as a generic type argument for parsing the auth-token response in
 * RequestExecutor.execute, and keeps the given manager.
 */
package com.common.upgrade.jwt.token;

import com.bluelinelabs.logansquare.ParameterizedType;
import com.common.upgrade.jwt.token.core.Token;

class TokenResultType extends ParameterizedType<Token> {

    final TokenManager tokenManager;

    TokenResultType(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

}
