package standin;

import com.lanmera.https.Urls;
import com.lanmera.utils.XXTea;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK server (stubs/), not the real server. HTTP on 127.0.0.1 at a free port,
 * in HttpManager's wire format: Base64 of XXTea keyed by the app's key, both ways. It serves one
 * app and answers each cmd from what the request holds: init gives the fdid (kept, or a new one),
 * the paid of the request's pid and the sub app's channel_params; login issues a token and a fuid
 * for the request's uid; an order needs an issued token and at least 1 fen, and ties a
 * third_order_no to its order_no; a ping gives next_ping_timeout. A body that the app's key
 * can't open is answered 400, an unknown app 404.
 */
public class SdkServer {

    private final HttpServer mServer;
    private final int mAppId;
    private final String mAppKey;
    private final int mSubAppId;
    private final String mSubAppKey;
    private final List<JSONObject> mRequests = new ArrayList<JSONObject>();
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Map<String, Integer> mFuids = new HashMap<String, Integer>();
    private final Map<Integer, Integer> mPaids = new HashMap<Integer, Integer>();
    private final Map<String, String> mOrders = new HashMap<String, String>();
    private int mNextPingTimeout = 60;

    public SdkServer(int appId, String appKey, int subAppId, String subAppKey) throws IOException {
        mAppId = appId;
        mAppKey = appKey;
        mSubAppId = subAppId;
        mSubAppKey = subAppKey;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * Points Urls' endpoint fields here (HOST_URL is fixed when Urls loads).
     */
    public void pointUrlsHere() {
        Urls.INIT_URL = baseUrl() + "api/user_init/";
        Urls.LOGIN_URL = baseUrl() + "api/user_login/";
        Urls.PAY_URL = baseUrl() + "pay/parnter_order/";
        Urls.UPLOAD_PLAYER_INFO_URL = baseUrl() + "api/ff_game_report/";
        Urls.UPLOAD_PLAYER_CERT_INFO_URL = baseUrl() + "api/user_init/";
        Urls.HEART_BEAT_URL = baseUrl() + "api/ff_online_report/";
    }

    public synchronized void setNextPingTimeout(int seconds) {
        mNextPingTimeout = seconds;
    }

    /**
     * The decoded requests with this cmd, oldest first.
     */
    public synchronized List<JSONObject> requests(int cmd) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject request : mRequests) {
            if (request.optJSONObject("function").optInt("cmd") == cmd) {
                result.add(request);
            }
        }
        return result;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] body = readAll(exchange.getRequestBody());
        if (!String.valueOf(mAppId).equals(path[path.length - 1])) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        byte[] plain = null;
        try {
            byte[] encrypted = Base64.getMimeDecoder().decode(body);
            plain = XXTea.XXTeaDecrypt(encrypted, encrypted.length, mAppKey.getBytes());
        } catch (IllegalArgumentException e) {
            // not Base64
        }
        JSONObject functionRes;
        try {
            functionRes = handle(new JSONObject(new String(plain, "UTF-8")));
        } catch (JSONException | NullPointerException e) {
            reply(exchange, 400, new byte[0]);
            return;
        }
        byte[] response;
        try {
            response = new JSONObject().put("function_res", functionRes).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] encrypted = XXTea.XXTeaEncrypt(response, response.length, mAppKey.getBytes());
        reply(exchange, 200, Base64.getEncoder().encode(encrypted));
    }

    private synchronized JSONObject handle(JSONObject request) throws JSONException {
        mRequests.add(request);
        JSONObject function = request.getJSONObject("function");
        JSONObject res = new JSONObject().put("result", 0);
        switch (function.getInt("cmd")) {
            case 1001: {
                String fdid = request.getJSONObject("device_info").optString("fdid");
                int pid = request.getJSONObject("channel_info").optInt("pid");
                if (!mPaids.containsKey(pid)) {
                    mPaids.put(pid, 5000 + mPaids.size() + 1);
                }
                JSONObject channelParams = new JSONObject().put("appid", mSubAppId).put("appkey", mSubAppKey);
                res.put("init_res", new JSONObject()
                        .put("fdid", fdid.isEmpty() ? UUID.randomUUID().toString() : fdid)
                        .put("paid", mPaids.get(pid))
                        .put("channel_params", channelParams.toString()));
                break;
            }
            case 1002: {
                JSONObject req = function.getJSONObject("login_req");
                String uid = req.optString("uid");
                if (uid.isEmpty()) {
                    return res.put("result", 1).put("msg", "uid empty");
                }
                if (!mFuids.containsKey(uid)) {
                    mFuids.put(uid, 90000 + mFuids.size() + 1);
                }
                String token = UUID.randomUUID().toString();
                mTokens.put(token, uid);
                res.put("login_res", new JSONObject().put("uid", uid).put("username", req.optString("username"))
                        .put("access_token", token).put("fuid", mFuids.get(uid)));
                break;
            }
            case 1003: {
                JSONObject req = function.getJSONObject("third_pay_req");
                if (!mTokens.containsKey(request.getJSONObject("game_info").optString("access_token"))) {
                    return res.put("result", 2).put("msg", "not logged in");
                }
                int amount = req.optInt("order_amount");
                if (amount < 1) {
                    return res.put("result", 3).put("msg", "order amount " + amount + " is below 1 fen");
                }
                String orderNo = req.optString("order_no");
                if (!mOrders.containsKey(orderNo)) {
                    mOrders.put(orderNo, "TP" + mAppId + "-" + (mOrders.size() + 1));
                }
                res.put("third_pay_res", new JSONObject().put("third_order_no", mOrders.get(orderNo))
                        .put("third_ext", new JSONObject().put("order_amount", amount).put("goods_id", req.optString("goods_id")).toString()));
                break;
            }
            case 1004:
                res.put("ping_res", new JSONObject().put("next_ping_timeout", mNextPingTimeout));
                break;
            case 1005:
            case 1202:
                break;
            default:
                res.put("result", 1).put("msg", "unknown cmd");
        }
        return res;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int size;
        while ((size = in.read(buffer)) != -1) {
            bos.write(buffer, 0, size);
        }
        return bos.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
