package com.game.usdk.stub;

import com.alibaba.fastjson.JSONObject;
import com.game.usdk.GameUSDK;
import com.game.usdk.platform.MD5Util;
import com.game.usdk.platform.Platform;
import com.game.usdk.platform.TencentConfig;
import com.game.usdk.platform.pay.IPayCode;
import com.game.usdk.xutils.http.HttpTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the SDK's game server, which is not rebuilt: only the two routes the plug-in
 * calls, on the address of SDK_SERVER_URL in the settings. It keeps what each route was sent.
 */
public class SdkServerStub {

    /** the pay key that MidasPay signs the deduct with */
    public static final String PAY_KEY = "YOUR_PAY_KEY";

    public final List<Map<String, String>> loginRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> deductRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final HttpServer server;

    public SdkServerStub(String serverUrl) throws IOException {
        URI uri = URI.create(serverUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath() + Platform.PATH_LOGIN_VERIFY, new Route(loginRequests) {
            @Override
            JSONObject answer(String path, Map<String, String> form) {
                if (isEmpty(form.get("puid")) || isEmpty(form.get("ptoken"))) {
                    return result(IPayCode.CODE_LOGIN_ERROR_PARAMS_ERROR, "params error", null);
                }
                JSONObject user = new JSONObject();
                user.put("puid", form.get("puid"));
                user.put("game_id", form.get("game_id"));
                return result(IPayCode.CODE_PAY_SUCCESS, "success", user);
            }
        });
        // /pay/yyb/{platform id}/{game id}
        server.createContext(uri.getPath() + TencentConfig.PATH_PAY_YYB, new Route(deductRequests) {
            @Override
            JSONObject answer(String path, Map<String, String> form) {
                String sign = MD5Util.getMd5(form.get("order_id") + form.get("amt") + form.get("game_id") + PAY_KEY);
                if (!sign.equals(form.get("sign")) || !path.endsWith("/" + form.get("game_id"))) {
                    return result(IPayCode.CODE_PAY_ERROR_VERIFY_SIGN_ERROR, "sign error", null);
                }
                JSONObject order = new JSONObject();
                order.put("order_id", form.get("order_id"));
                return result(IPayCode.CODE_PAY_SUCCESS, "success", order);
            }
        });
    }

    /** The server on the settings' address: GameUSDK.getInstance().init must have run. */
    public static SdkServerStub start() throws IOException {
        SdkServerStub stub = new SdkServerStub(GameUSDK.getInstance().getServerUrl());
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private abstract static class Route implements HttpHandler {
        private final List<Map<String, String>> requests;

        Route(List<Map<String, String>> requests) {
            this.requests = requests;
        }

        abstract JSONObject answer(String path, Map<String, String> form);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> form = parseForm(HttpTask.readAll(exchange.getRequestBody()));
            requests.add(form);
            byte[] body = answer(exchange.getRequestURI().getPath(), form).toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static JSONObject result(int code, String msg, JSONObject data) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        json.put("data", data == null ? new JSONObject() : data);
        return json;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Runs by itself on the address in the settings file (default: the shipped one). */
    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "src/main/assets/" + GameUSDK.CONFIG_FILE)) {
            settings.load(in);
        }
        SdkServerStub stub = new SdkServerStub(settings.getProperty("SDK_SERVER_URL"));
        stub.server.start();
        System.out.println("SDK server stand-in on " + settings.getProperty("SDK_SERVER_URL"));
    }
}
