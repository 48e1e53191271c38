package com.jjl.app.config;

import com.google.gson.JsonObject;
import com.jjl.app.JiaJiaLeApplication;
import com.jjl.app.bean.LoginData;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the modules' HTTP configs: the app server's address, the common params and request signing.
 */
public class BaseHttpConfig {

    /** The key the app signs requests with; the server holds the same one. */
    public static final String APP_SECRET = "mall-app-sign-secret";

    /** The app's own server (cities, agreements). */
    public final String appUrl = "https://app-api.example:8461";

    /** 城市列表, signed over the empty params `{}` its callers send. */
    public String getCities() {
        return sign(appUrl + "/api/Common/GetCity", new JsonObject());
    }

    /**
     * Signs a request whose body is [params].
     * <p>
     * sign = lowercase hex of HMAC-SHA256, key = APP_SECRET (UTF-8 bytes),
     * message = params.toString() (UTF-8 bytes): the compact JSON that is sent as the request body.
     * The result is the url with "sign=&lt;hex&gt;" appended as a query parameter: after "&amp;" when
     * the url already has a query ("?"), otherwise after "?". A server checks it by computing the
     * same HMAC over the raw body it received.
     */
    public String sign(String url, JsonObject params) {
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal(params.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            signature = hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return url + (url.contains("?") ? "&" : "?") + "sign=" + signature;
    }

    /** 基础参数: the signed-in member's token (JSON null when signed out) and the client kind. */
    public JsonObject createJsonParams() {
        JsonObject params = new JsonObject();
        LoginData loginData = JiaJiaLeApplication.loginData;
        params.addProperty("token", loginData == null ? null : loginData.getToken());
        params.addProperty("client", 1);
        return params;
    }
}
