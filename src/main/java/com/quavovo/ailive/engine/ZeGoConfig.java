/*
 * Decodes a Base64 string of comma-separated, 0x-prefixed hex values into a byte array.
 */
package com.quavovo.ailive.engine;

import com.quavovo.framework.util.Base64;

public class ZeGoConfig {

    /**
     * 解析加密全为的签名数据
     *
     * @param strSignJson 用Base64 编码的16进制
     * @return 解析后的签名
     */
    public static final byte[] decodeSign(String strSignJson) {

        byte[] bytesignkey;
        try {

            byte[] decodesign = Base64.decodeFast(strSignJson);
            String str = new String(decodesign);
            str = str.replaceAll("0x", "");

            String[] signsplit = str.split(",");

            // The first and last comma fields are dropped, so n fields give n - 2 bytes. Fewer
            // than two fields, a non-hex field, or any exception while decoding all land in the
            // catch and return null.
            bytesignkey = new byte[signsplit.length - 2];
            for (int i = 1; i < signsplit.length - 1; i++) {
                bytesignkey[i - 1] = (byte) Integer.parseInt(signsplit[i], 16);
            }
        } catch (Exception ex) {
            bytesignkey = null;
        }

        return bytesignkey;
    }
}
