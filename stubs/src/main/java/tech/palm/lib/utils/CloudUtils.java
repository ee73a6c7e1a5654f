package tech.palm.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.List;

/** Stand-in for the host's cloud helpers: no cloud sync app here, so sync is off and lists no category. */
public class CloudUtils {
    public static boolean isCloudSyncOn(Context context) {
        return false;
    }

    public static Cursor getAllCloudSyncState(Context context) {
        return new MatrixCursor(new String[]{"sync_state", "string_id", "category"});
    }

    /** True when a task of this app is in front. */
    public static boolean isPalmIdForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (context.getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
