package com.common.upgrade.jwt.token;

/**
 * Just a marker in token class
 */
class TokenMarker {
}
