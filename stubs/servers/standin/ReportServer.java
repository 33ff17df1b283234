package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veltevio.xsj.crasheye.session.ApiClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash and session report server (stubs/), not the real server. HTTP on
 * 127.0.0.1 at a free port: it keeps each body that is posted, answers a session upload (the
 * ApiClient header first) with the remote settings it was given and anything else with "ok".
 * setFailing makes it answer 500 and keep nothing, so that the keep-and-retry paths run.
 */
public class ReportServer {

    private final HttpServer mServer;
    private final List<String> mPosts = new ArrayList<String>();
    private String mRemoteSettings = "{}";
    private boolean mFailing;

    public ReportServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(SdkServer.readAll(exchange.getRequestBody()), "UTF-8");
                String reply;
                synchronized (ReportServer.this) {
                    if (mFailing) {
                        SdkServer.reply(exchange, 500, new byte[0]);
                        return;
                    }
                    mPosts.add(body);
                    reply = body.startsWith(ApiClient.API_REQUEST_HEADER_STRING) ? mRemoteSettings : "ok";
                }
                SdkServer.reply(exchange, 200, reply.getBytes("UTF-8"));
            }
        });
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/report";
    }

    public synchronized List<String> posts() {
        return new ArrayList<String>(mPosts);
    }

    public synchronized void setRemoteSettings(String json) {
        mRemoteSettings = json;
    }

    public synchronized void setFailing(boolean failing) {
        mFailing = failing;
    }

    public void stop() {
        mServer.stop(0);
    }
}
