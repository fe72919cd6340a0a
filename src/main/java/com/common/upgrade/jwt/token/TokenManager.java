/*
 * Supplies an access token from the singleton manager, either from TokenConfig or by
 * authenticating against the server in two requests. authenticate first sends the whitelist
 * request and decrypts the returned UUID with the configured app key. It then sends the auth-token
 * request built from that UUID, and stores and persists the token it receives. Each failed step
 * logs an error and ends the attempt with a null token.
 */
package com.common.upgrade.jwt.token;

import android.text.TextUtils;

import com.common.upgrade.jwt.JwtLog;
import com.common.upgrade.jwt.crypto.UuidDecryptor;
import com.common.upgrade.jwt.net.RequestExecutor;
import com.common.upgrade.jwt.net.RequestOption;
import com.common.upgrade.jwt.net.UFOResult;
import com.common.upgrade.jwt.token.core.Token;
import com.common.upgrade.jwt.token.core.TokenRequests;
import com.common.upgrade.jwt.token.core.UUID;
import com.common.upgrade.util.StringUtil;

public class TokenManager {
    private TokenConfig config = TokenConfig.getInstance();
    private static final String TAG = TokenManager.class.getName();

    TokenManager() {

    }

    public static TokenManager getInstance() {
        return ManagerHolder.instance;
    }

    /**
     * 先获取UUID，再用UUID获取token
     * 结果码为-999或在-1000到-1999之间时，一律设置为-400
     *
     * @return 获取到的token
     */
    private String authenticate() {
        String token = null;
        JwtLog.debug(TAG, "start authenticate....");
        // do-while(false) lets each failed check break straight to the return with token still
        // null.
        do {
            RequestOption whiteListOption = TokenRequests.createWhiteListOption();
            if (whiteListOption == null) {
                JwtLog.error(TAG, "whiteListOption is null!");
                break;
            }

            //1.获取uuid
            RequestExecutor executor = new RequestExecutor(whiteListOption);
            UFOResult<UUID> result = executor.execute(new UuidResultType(this));
            // Integer division maps codes -1000 to -1999 to 1. For example, -1500 / -1000 == 1,
            // while -999 / -1000 == 0 and -2000 / -1000 == 2, which is why -999 is tested on its
            // own.
            if (result.getCode() == -999
                    || result.getCode() / -1000 == 1) {
                result.setCode(-400);
            }

            if (result.getCode() == 0 && result.getData()
                    != null) {
                UUID uuidResult = result.getData();

                if (TextUtils.isEmpty(uuidResult.getUuid())) {
                    JwtLog.error(TAG, "the uuid is null");
                    break;
                }

                //2.解码uuid
                String uuid = "";
                try {
                    // Decryption failures are swallowed; the empty uuid they leave is caught by
                    // the check below.
                    uuid = UuidDecryptor.decrypt(uuidResult.getUuid(), config.getParamAppKey());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(uuid)) {
                    JwtLog.error(TAG, "decrypt uuid error, uuid is null.");
                    break;
                }

                RequestOption authTokenOption = TokenRequests.createAuthTokenOption(uuid);
                if (authTokenOption == null) {
                    JwtLog.error(TAG, "authTokenOption is null!");
                    break;
                }

                //3.请求token
                executor = new RequestExecutor(authTokenOption);
                UFOResult<Token> resultToken = executor.execute(new TokenResultType(this));
                if (resultToken.getCode() == -999
                        || resultToken.getCode() / -1000 == 1) {
                    resultToken.setCode(-400);
                }

                if (resultToken.getCode() == 0 && resultToken.getData()
                        != null) {
                    Token tokenResult = resultToken.getData();
                    token = tokenResult.getToken();
                    // Stored in memory, then persisted. setToken throws a NullPointerException for
                    // a null token, because the config map is a ConcurrentHashMap.
                    config.setToken(token);
                    config.saveToPreferences();
                    break;
                } else {
                    JwtLog.error(TAG, "request token error!");
                }
            } else {
                JwtLog.error(TAG, "request uuid error!");
            }
        } while (false);

        return token;
    }

    /**
     * 获取Token
     *
     * @param pathType 1 先取已保存的token；2 重新认证
     * @return token
     */
    public String getToken(int pathType) {

        String token = null;
        if (pathType == 1) {
            token = config.getToken();
        }
        // With pathType 1, re-authentication happens only when the saved token is empty; with 2 it
        // always happens.
        if (pathType == 2 || StringUtil.isEmpty(token)) {
            token = authenticate();
        }
        return token;
    }

}
