/*
 * Tests for the captcha flow and the gateway observer. Two tests serve a captcha from
 * StandInServer, start it through the GT3GeetestUtils module, and inspect both the gateway request
 * and what reaches JS. A third feeds results to ApiGwObserver directly to check which failure
 * message it chooses.
 */
package com.elnetro.mdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.elnetro.mdb.apigw.ApiGwObserver;
import com.elnetro.mdb.apigw.GwBaseResp;
import com.elnetro.mdb.utils.AppUtility;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ConnectException;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {
    private StandInServer server;

    @After
    public void stop() {
        // The observer test starts no server, so the field may still be null here.
        if (server != null) {
            server.stop();
        }
    }

    private JsSide verify(String captchaId) throws Exception {
        server = new StandInServer(JsSide.PORT).captcha(captchaId).start();
        JsSide js = new JsSide();
        js.call("GT3GeetestUtils", "init", server.url());
        js.call("GT3GeetestUtils", "startVerity");
        // Waits until the one gateway request has been answered, so tests can read both its body
        // and the reply.
        JsSide.await(() -> server.seen().size() == 1 && server.seen().get(0).reply != null);
        return js;
    }

    @Test
    public void confirmedCaptchaReachesJsWithTheGatewaysChallenge() throws Exception {
        JsSide js = verify("gt-demo");
        JsSide.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Object[] event = js.awaitEvent("veritySuccessFromAndroid");

        StandInServer.Seen request = server.seen().get(0);
        // The challenge from the gateway's reply must come back unchanged in the JSON string that
        // JS receives as the event's third argument.
        String challenge = JsonParser.parseString(request.reply).getAsJsonObject()
                .getAsJsonObject("result").get("challenge").getAsString();
        assertEquals(challenge, JsonParser.parseString((String) event[2]).getAsJsonObject()
                .get("geetest_challenge").getAsString());
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        assertEquals("usercenter.behavior.preProcess", body.get("api").getAsString());
        assertEquals("1.0", body.get("version").getAsString());
        // 32 characters is the length of an MD5 hex digest.
        assertEquals(32, body.get("sign").getAsString().length());
        // The API name travels in the body, not as a header. Platform and both version forms are
        // sent as headers: version name 2.4.0 and code 240.
        assertNull(request.headers.getFirst("api"));
        assertEquals("android", request.headers.getFirst("app-platform"));
        assertEquals("2.4.0", request.headers.getFirst("app-version-name"));
        assertEquals("240", request.headers.getFirst("app-version"));
    }

    @Test
    public void refusedPreProcessShowsTheCaptchaFailureAndNoSuccessReachesJs() throws Exception {
        // A null captcha id makes the gateway reply with success false.
        JsSide js = verify(null);
        assertTrue(server.seen().get(0).reply.contains("\"success\":false"));
        JsSide.await(() -> ShadowDialog.getLatestDialog() != null);
        // The failure reaches the user as a dialog whose message starts with failed, and JS gets
        // no success event.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("failed"));
        assertNull(js.event("veritySuccessFromAndroid"));
    }

    @Test
    public void observerTellsGatewayErrorsConnectionErrorsAndOthersApart() {
        Object[] failure = new Object[2];
        ApiGwObserver<Object> observer = new ApiGwObserver<Object>() {
            protected void onRequestStart() {
            }

            protected void onSuccess(Object o) {
            }

            protected void onFailure(Throwable e, String msg) {
                failure[0] = e;
                failure[1] = msg;
            }

            protected void onRequestComplete() {
            }
        };
        GwBaseResp<Object> refused = new Gson().fromJson("{\"success\":false,\"error\":{\"code\":404,\"message\":\"unknown api\"}}",
                new TypeToken<GwBaseResp<Object>>() { }.getType());
        // Called directly, without a subscription, to drive the observer's branches one by one.
        observer.onNext(refused);
        assertNull(failure[0]);
        // A gateway refusal carries no exception, only the error's message.
        assertEquals("unknown api", failure[1]);

        ConnectException refusedConnection = new ConnectException("refused");
        observer.onError(refusedConnection);
        assertSame(refusedConnection, failure[0]);
        // A connection error gets the same text that AppUtility.getHttpError gives, and that text
        // must not be empty.
        assertEquals(AppUtility.getHttpError(refusedConnection), failure[1]);
        assertFalse(((String) failure[1]).isEmpty());

        observer.onError(new IllegalStateException("boom"));
        // Any other exception gets the system-exception string followed by the exception's own
        // message.
        assertEquals(MainApplication.instance.getString(R.string.api_system_exception) + "boom", failure[1]);
    }
}
