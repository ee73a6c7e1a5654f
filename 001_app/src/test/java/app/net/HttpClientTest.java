package app.net;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Base64;

import app.net.api.impl.AccountApiImpl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.transsion.xuanniao.lib.SdkHost;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        SdkHost.start(server.url("").toString().replaceAll("/$", ""), null);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void everyRequestCarriesTheClientHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        Context app = RuntimeEnvironment.getApplication();
        new AccountApiImpl().checkAccountExists(app, 3, "86-13800000000", new JsonCallback<Object>(app, Object.class) {
            @Override
            public void onResult(int status, Object data, String tag) {
            }
        });
        RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/xuanniao/account/exist?category", r.getPath());
        System.out.println(r.getHeaders());
        JsonObject data = JsonParser.parseString(new String(Base64.decode(r.getHeader("Client-Data"), Base64.DEFAULT))).getAsJsonObject();
        System.out.println(data);
    }
}
