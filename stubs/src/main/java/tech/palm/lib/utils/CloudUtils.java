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

    /** True when the task in front shows an activity of this app. */
    public static boolean isPalmIdForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
    }
}
