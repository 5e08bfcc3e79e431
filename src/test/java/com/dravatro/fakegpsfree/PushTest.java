/*
 * Robolectric tests that hand push messages straight to the app's Firebase messaging service and
 * check the notification it posts, then refresh the token service and check its log line. Each
 * push goes through receive, which builds the message and returns whatever the shadow notification
 * manager holds after the call.
 */
package com.dravatro.fakegpsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.dravatro.fakegpsfree.fcm.MyFirebaseInstanceIDService;
import com.dravatro.fakegpsfree.fcm.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own created
     * service and starts with no notifications.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    private List<Notification> receive(String packageName, String body) {
        // A null package sends an empty data map; otherwise the package is the only entry, under
        // the key extra_new_app_package.
        service.onMessageReceived(new RemoteMessage(packageName == null ? Collections.<String, String>emptyMap()
                : Collections.singletonMap("extra_new_app_package", packageName), body));
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void newAppPushPostsNotificationOpeningItsStorePage() {
        // Without the package key, nothing is posted, whatever the body says.
        assertTrue(receive(null, "ignored").isEmpty());

        Notification notification = receive("com.example.newapp", "Try our new app").get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Try our new app", shadowOf(notification).getContentText());
        assertEquals("market://details?id=com.example.newapp",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());

        // With a null body, the text falls back to the get_new_app_from_kfn_studio string.
        Notification plain = receive("com.example.other", null).get(0);
        assertEquals(app.getString(R.string.get_new_app_from_kfn_studio), shadowOf(plain).getContentText());
    }

    @Test
    public void refreshedTokenIsLogged() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The token is read after the refresh, so the log line and the assertion see the same
        // token.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(ShadowLog.getLogsForTag("KFN").get(0).msg.endsWith("refreshedToken " + token));
    }
}
