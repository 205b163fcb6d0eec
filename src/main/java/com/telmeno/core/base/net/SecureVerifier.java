/*
 * Adds an access key and an HMAC signature to an outgoing JSON object. The key and secret come
 * from the scene-ad module service; the key is AES-encrypted once and cached. The signature is an
 * uppercase hex HMAC over a payload built from fields of the same JSON. Both values are written
 * only when both are non-empty, so a missing key or secret leaves the JSON unchanged.
 */
package com.telmeno.core.base.net;

import android.text.TextUtils;

import com.telmeno.core.base.services.IModuleSceneAdService;
import com.telmeno.core.base.services.ModuleService;
import com.telmeno.core.encode.AESUtils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

/**
 * 风控验证
 */
public class SecureVerifier {

    private static final String HEADER_AK = StringDecoder.decode("");
    private static final String HEADER_SIGN = StringDecoder.decode("");
    private static final String macAlgorithm = StringDecoder.decode("");
    private static final String charsetName = StringDecoder.decode("");
    /**
     * Volatile so a key encrypted on one thread is seen by readers that skip the lock.
     */
    private static volatile String encryptedAk;

    /**
     * The signature reads its payload fields from json, so those fields must already be set when
     * this is called.
     */
    public static void SecureVerifyAdHead(JSONObject json) {
        String encryptedAk = getEncryptedAk();
        String signature = computeSignature(json);
        if (!TextUtils.isEmpty(encryptedAk) && !TextUtils.isEmpty(signature)) {
            try {
                json.put(HEADER_AK, encryptedAk);
                json.put(HEADER_SIGN, signature);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static String getEncryptedAk() {
        if (encryptedAk == null) {
            synchronized (SecureVerifier.class) {
                String ak = fetchAk();
                try {
                    // An empty key leaves the cache null, and an encryption failure leaves it
                    // unset, so the next call fetches and encrypts again.
                    if (!TextUtils.isEmpty(ak))
                        encryptedAk = AESUtils.encrypt(ak);
                    else
                        encryptedAk = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return encryptedAk;
    }

    private static String hmacHex(String sk, String payload) throws Exception {
        // Key and payload are turned into bytes with the same charset, and that charset must match
        // the one used by the verifying side for the HMAC to agree.
        SecretKeySpec signingKey = new SecretKeySpec(sk.getBytes(charsetName), macAlgorithm);
        Mac mac = Mac.getInstance(macAlgorithm);
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(payload.getBytes(charsetName));
        StringBuilder hexBuilder = new StringBuilder();
        for (byte b : rawHmac) {
            // OR-ing with 0x100 forces three hex digits, and the last two keep the leading zero:
            // byte 0x0A gives "10a" then "0a", and byte -1 gives "1ff" then "ff".
            hexBuilder.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
        }
        return hexBuilder.toString().toUpperCase();
    }

    private static String computeSignature(JSONObject json) {
        String sk = fetchSk();
        // A null signature makes SecureVerifyAdHead skip both fields, as does an HMAC failure
        // below.
        if (TextUtils.isEmpty(sk)) {
            return null;
        }
        String payLoad = buildSignPayload(json);
        String result = null;
        try {
            result = hmacHex(sk, payLoad);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String fetchSk() {
        // The service result is used directly, so a registered scene-ad service is a precondition
        // here and in fetchAk.
        IModuleSceneAdService sceneAdService = ModuleService.getService(IModuleSceneAdService.class);
        return sceneAdService.getSk();
    }

    private static String fetchAk() {
        IModuleSceneAdService sceneAdService = ModuleService.getService(IModuleSceneAdService.class);
        return sceneAdService.getAk();
    }

    private static String buildSignPayload(JSONObject json) {
        // Takes the body from one field; if that is empty and a second field exists, it uses that
        // field's value decrypted with AES. If decryption fails, the still-encrypted text is
        // signed.
        String body = json.optString(StringDecoder.decode(""));
        if (TextUtils.isEmpty(body) && json.has(StringDecoder.decode(""))) {
            body = json.optString(StringDecoder.decode(""));
            try {
                body = AESUtils.decrypt(body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Missing fields count as "" for strings and 0 for the long, so the payload is always
        // built even from an empty JSON.
        return StringDecoder.decode("") + json.optString(StringDecoder.decode("")) +
                StringDecoder.decode("") + body + StringDecoder.decode("") +
                json.optLong(StringDecoder.decode(""));
    }
}
