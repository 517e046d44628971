package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UpiAppFinder {
    public static Map findUpiApps(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("upi://pay"));
        PackageManager packageManager = context.getPackageManager();
        // The intent carries only data and no action. MATCH_ALL turns off the platform's filtering
        // of the query results.
        List resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        List upiApps = new ArrayList();
        // Each matching activity adds its app's label, so an app with two matching activities
        // appears twice. A package that cannot be found is logged and skipped.
        for (Object obj : resolveInfoList) {
            ResolveInfo rinfo = (ResolveInfo) obj;
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo appinfo = pm.getApplicationInfo(rinfo.activityInfo.packageName, 0);
                String appName = pm.getApplicationLabel(appinfo).toString();
                upiApps.add(appName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        Map data = new HashMap();
        if (upiApps.size() > 0) {
            data.put("upi_apps", upiApps);
        }
        if (data.isEmpty()) {
            return null;
        } else {
            return data;
        }
    }
}
