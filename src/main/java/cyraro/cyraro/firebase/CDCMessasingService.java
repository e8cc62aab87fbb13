/*
 * Declares a Firebase messaging service that keeps the library's default message handling.
 */
package cyraro.cyraro.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

public class CDCMessasingService extends FirebaseMessagingService {
}
