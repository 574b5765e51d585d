package com.melmemex.iphoneringtones.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class Utils {

    /**
     * Whether the app may write system settings, which RingtoneManager's defaults need. Where it
     * may not, the system screen that grants it to this app is opened and false is returned.
     */
    public static boolean checkSystemWritePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }
}
