/*
 * Feeds push messages straight into SBFirebaseMessagingService.onMessageReceived and checks two
 * outcomes: a PUSH event in the harness and a notification posted to the NotificationManager, read
 * through Robolectric's shadow. Each message carries title, body and data entries. The data entry
 * is passed on as a string whether or not it holds JSON.
 */
package com.galnedex.prinerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.galnedex.prinerex.helpers.SBFirebaseMessagingService;
import com.galnedex.prinerex.start.AppHarness;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A push message is shown as a notification and reaches the pages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AppHarness h;

    @After
    public void tearDown() {
        if (h != null) h.stop();
    }

    @Test
    public void messageIsShownAndPassedToThePages() throws Exception {
        h = new AppHarness().start(true);
        // Robolectric builds and creates the service, so onMessageReceived can be called on it
        // directly.
        SBFirebaseMessagingService service = Robolectric.setupService(SBFirebaseMessagingService.class);
        NotificationManager manager = AppHarness.app().getSystemService(NotificationManager.class);

        service.onMessageReceived(new RemoteMessage(message("Race day", "{\"type\":\"news\"}")));
        JSONObject push = h.await("PUSH", 5000);
        // The event's data.data field is the raw data string, so it is parsed a second time to
        // reach "type".
        assertEquals("news", new JSONObject(push.getJSONObject("data").getString("data")).getString("type"));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Race day", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        // data that is not JSON is only logged: the message is still shown and passed on
        service.onMessageReceived(new RemoteMessage(message("Plain", "not json")));
        // Matched by title, because the first message's PUSH event may still be among the recorded
        // events.
        assertNotNull(h.await("PUSH", e -> "Plain".equals(e.optJSONObject("data").optString("title")), 5000));
        // Two in total: the first notification plus this one.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    private static Map<String, String> message(String title, String data) {
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("body", "Bring your bricks");
        map.put("data", data);
        return map;
    }
}
