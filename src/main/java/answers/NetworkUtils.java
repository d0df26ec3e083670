/*
 * Reports whether the device has any active network; a non-null NetworkInfo counts as online even
 * if that network is not yet connected.
 */
package answers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null);
    }

    public NetworkUtils() {
        super();
    }

}
