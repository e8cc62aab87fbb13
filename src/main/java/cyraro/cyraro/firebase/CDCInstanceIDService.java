/*
 * Receives Firebase instance-ID refresh callbacks and logs the newly issued registration token
 * under a debug tag.
 */
package cyraro.cyraro.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CDCInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Reads the token again here, since a refresh replaces the earlier one.
        String tokenRegistrationFirebase = FirebaseInstanceId.getInstance().getToken();
        Log.d("Token da App", tokenRegistrationFirebase);
    }
}
