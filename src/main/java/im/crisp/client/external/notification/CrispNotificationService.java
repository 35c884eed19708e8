package im.crisp.client.external.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;

/**
 * A service for handling Crisp-specific push notifications and token updates.
 *
 * <p>This service extends {@link FirebaseMessagingService} to process incoming messages
 * from Firebase Cloud Messaging (FCM) and manage FCM token updates.</p>
 *
 * <p>When a message is received, it verifies if the message originates from Crisp using
 * {@link CrispNotificationClient#isCrispNotification(RemoteMessage)}. If valid, the notification
 * is processed using {@link CrispNotificationClient#handleNotification(android.content.Context, RemoteMessage)}.</p>
 *
 * <p>Additionally, it sends updated FCM tokens to the Crisp SDK using
 * {@link CrispNotificationClient#sendTokenToCrisp(android.content.Context, String)}.</p>
 *
 * <p>Example usage:</p>
 * <pre>
 * {@code
 * // Add CrispNotificationService to your AndroidManifest.xml:
 * <service
 *     android:name="im.crisp.client.external.notification.CrispNotificationService"
 *     android:exported="false">
 *     <intent-filter>
 *         <action android:name="com.google.firebase.MESSAGING_EVENT" />
 *     </intent-filter>
 * </service>
 * }
 * </pre>
 */
public class CrispNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Pushes from other senders are ignored here, so the host app must handle them itself.
        boolean isCrispNotification = CrispNotificationClient.isCrispNotification(message);
        if (isCrispNotification) {
            Crisp.log(
                Logger.Level.INFO,
                "Crisp",
                "Notification received from Crisp"
            );
            CrispNotificationClient.handleNotification(this, message);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Every new token goes to sendTokenToCrisp, which sends it on only if it differs from the
        // cached token.
        CrispNotificationClient.sendTokenToCrisp(this, token);
    }
}
