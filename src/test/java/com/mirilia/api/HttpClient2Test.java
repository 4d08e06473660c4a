/*
 * Runs HttpClient2.post against a real HttpServer on a loopback port that the test opens itself.
 * The server's handler keeps the last posted JSON body in received, then answers every command
 * name in its Command object with Result "1" and the SessionId that was posted. Before each test,
 * setup also fills the static CSConstants session, language and contact, so the head values the
 * second test expects come from those globals. The first test checks a full round trip of a
 * builder envelope. The second posts a bean with no head and checks what the client added to it.
 */
package com.mirilia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.codec.session.SessionCodec;
import com.google.gson.Gson;
import com.mirilia.activity.BuildInfo;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.smart.httplibrary.model.BaseCommandBean;
import com.smart.httplibrary.model.BaseRequestBean;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;

/**
 * The transport against a local endpoint: a command envelope goes out as one POST, the reply
 * comes back parsed, and a request left without its head gets it filled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClient2Test {

    /**
     * Created for each test in startEndpoint and stopped in stopEndpoint, so no test reuses
     * another's port.
     */
    private HttpServer server;
    /**
     * Written on the server's thread before the response goes out, so by the time post returns a
     * reply it holds the body that post sent.
     */
    private JSONObject received;

    @Before
    public void startEndpoint() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back; backlog 0 keeps the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers every command of the envelope with Result "1" and the session it was sent under.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, so the loop stops there and on a zero-length read.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            byte[] reply;
            try {
                // received is assigned before Command is looked up, so a body that parses but has
                // no Command is still recorded; any throw here turns the reply into "{}".
                received = new JSONObject(body.toString("UTF-8"));
                JSONObject commands = new JSONObject();
                Iterator<String> names = received.getJSONObject("Command").keys();
                while (names.hasNext()) {
                    // With Command {"GETDOMAINLISTBETA":…} and SessionId "session-1", the reply's
                    // Command becomes
                    // {"GETDOMAINLISTBETA":{"Result":"1","SessionId":"session-1"}}; optString
                    // gives "" when no SessionId was posted.
                    commands.put(names.next(), new JSONObject().put("Result", "1")
                            .put("SessionId", received.optString("SessionId")));
                }
                reply = new JSONObject().put("UnixTime", 1700000000L).put("Command", commands)
                        .toString().getBytes("UTF-8");
            } catch (Exception e) {
                reply = "{}".getBytes("UTF-8");
            }
            // The declared length equals the byte count of the reply, so the client reads exactly
            // one JSON document.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // These static globals are read by the code under test; uid 7 is what the second test
        // expects encoded into SessionCode.
        CSConstants.sessionId = "session-1";
        CSConstants.defaultLanguage = "en-US";
        CSConstants.contact = new Contact();
        CSConstants.contact.setUid(7);
    }

    @After
    public void stopEndpoint() {
        server.stop(0);
    }

    private String url() {
        // The host comes from BuildInfo and the port from this server; the context is registered
        // at "/", so it also receives the /server.php path.
        return "http://" + BuildInfo.SERVER_HOST + ":" + server.getAddress().getPort() + "/server.php";
    }

    @Test
    public void envelopeFromJsonCommandBuilderIsPostedAndTheReplyParsed() throws Exception {
        JSONObject reply = HttpClient2.post(url(), JsonCommandBuilder.buildDomainList());

        assertTrue(received.getJSONObject("Command").has("GETDOMAINLISTBETA"));
        JSONObject result = reply.getJSONObject("Command").getJSONObject("GETDOMAINLISTBETA");
        assertEquals("1", result.getString("Result"));
        // The echoed SessionId shows that the envelope carried CSConstants.sessionId.
        assertEquals("session-1", result.getString("SessionId"));
    }

    @Test
    public void headLeftEmptyByARequestBeanIsFilledAsPutCommonHeadWritesIt() throws Exception {
        // The bean sets no Protocol, System, SessionId, Language or SessionCode, so the values
        // asserted below must have been added by post.
        BaseRequestBean<BaseCommandBean> bean = new BaseRequestBean<BaseCommandBean>();
        bean.setCommandNum(1);
        bean.setCommandOrder(new String[]{"GETWEALTHHOME"});
        bean.setCommand(new BaseCommandBean());

        HttpClient2.post(url(), new Gson().toJson(bean));

        assertEquals("11", received.getString("Protocol"));
        assertEquals("Android", received.getString("System"));
        assertEquals("session-1", received.getString("SessionId"));
        assertEquals("en-US", received.getString("Language"));
        // Compared with SessionCodec's output for the uid as a string, so the test does not depend
        // on what that encoding looks like.
        assertEquals(SessionCodec.encode("7"), received.getString("SessionCode"));
        assertEquals(1, received.getInt("CommandNum"));
    }
}
