/*
 * Answers whether the device has a connected network, through one shared instance made when the
 * class loads; getInstance ignores its context and isOnline ignores its flag.
 */
package cyraro.cyraro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppStatus {
    private static AppStatus instance = new AppStatus();

    public static AppStatus getInstance(Context ctx)
    {
        return instance;
    }

    /**
     * True when the device has a connected network.
     */
    public boolean isOnline(boolean bverifica, Context ctx)
    {
        NetworkInfo rede = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline, as does a network
        // that exists but isn't connected.
        return rede != null && rede.isConnected();
    }
}
