/*
 * Signs a request by adding uuid, timestamp and token headers from the shared TokenConfig, then a
 * signature header computed over the request. The signature base joins the path segments with "/",
 * appends the method value, then adds the three headers and all params as key=value pairs in name
 * order with no separators. The result is passed to SignatureDigest.
 */
package com.common.upgrade.jwt.token;

import java.security.DigestException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.common.upgrade.jwt.crypto.SignatureDigest;
import com.common.upgrade.jwt.crypto.UuidGenerator;
import com.common.upgrade.jwt.net.RequestOption;

/**
 * token的数字签名
 */
public class SignedRequest extends RequestOption {
    private static final String TAG = SignedRequest.class.getName();
    private TokenConfig config = TokenConfig.getInstance();

    /**
     * 计算签名
     *
     * @param option 输入请求内容
     * @return 签名
     */
    private String computeSignature(RequestOption option) {
        StringBuilder signatureBase = new StringBuilder();

        List<String> path = option.getPath();
        for (int i = 0; i < path.size(); i++) {
            signatureBase.append(path.get(i)).append("/");
        }
        // Removes the trailing slash, so the path must hold at least one segment or
        // deleteCharAt(-1) throws.
        signatureBase.deleteCharAt(signatureBase.length() - 1);

        signatureBase.append(option.getMethod().getValue());

        Map<String, String> header = option.getHeaders();
        List<String> headerKeyList = new ArrayList<>();
        if (header.size() > 0) {
            for (String key : header.keySet()) {
                // Only these three headers are signed, so x-signature and any other header never
                // enter the base. For example, x-uuid=u, x-token=t and x-timestamp=1 are sorted
                // and appended as x-timestamp=1x-token=tx-uuid=u.
                if ("x-uuid".equals(key) || "x-timestamp".equals(key) || "x-token".equals(key)) {
                    headerKeyList.add(key);
                }
            }
            Collections.sort(headerKeyList);
            for (String key : headerKeyList) {
                String value = header.get(key) == null ? "" : header.get(key);
                signatureBase.append(key).append("=").append(value);
            }
        }

        Map<String, String> param = option.getParams();
        List<String> paramKeyList = new ArrayList<String>();
        if (param.size() > 0) {
            paramKeyList.addAll(param.keySet());
            Collections.sort(paramKeyList);
            for (String key : paramKeyList) {
                String value = param.get(key) == null ? "" : param.get(key);
                signatureBase.append(key).append("=").append(value);
            }
        }

        String signatrue = null;
        try {
            // On DigestException the trace is printed and null is returned as the signature.
            signatrue = SignatureDigest.digest(signatureBase.toString());
        } catch (DigestException e) {
            e.printStackTrace();
        }
        return signatrue;
    }

    /**
     * 给request添加必要的签名项
     *
     * @return 当前请求
     */
    @Override
    public RequestOption sign() {
        String uuid = UuidGenerator.generate(config.getParamApplication() + config.getParamAppKey());
        // This local and the field both hold the singleton returned by TokenConfig.getInstance.
        TokenConfig config = TokenConfig.getInstance();
        addHeader("x-uuid", uuid);
        long timestamp = System.currentTimeMillis();
        addHeader("x-timestamp", String.valueOf(timestamp));
        addHeader("x-token", config.getToken());
        // Must come after the other headers, because computeSignature reads them back from this
        // request.
        addHeader("x-signature", computeSignature(this));
        return this;
    }
}
