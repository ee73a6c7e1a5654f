/*
 * Non-null callbacks get onSuccess from clearCloudData and state 0 from getSyncState.
 */
package tech.palm.lib.cloud;

import android.content.Context;
import android.util.Log;

/** Stand-in for the cloud-sync service client: there is no cloud here, so clearing succeeds and nothing syncs. */
public class ICloudManager {
    private static final ICloudManager INSTANCE = new ICloudManager();

    public static ICloudManager Instance() {
        return INSTANCE;
    }

    public void clearCloudData(Context context, boolean all, int[] categories, IClearDataCallback callback) {
        Log.i("ICloudManager", "clearCloudData all=" + all);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void getSyncState(Context context, ISyncStateCallback callback) {
        if (callback != null) {
            callback.onState(0);
        }
    }

    public interface IClearDataCallback {
        void onSuccess();

        void onFailure(int code);
    }

    public interface ISyncStateCallback {
        void onState(int state);
    }
}
