package util.core.guard.resource;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

import util.fault.BoundedList;
import util.fault.Criteria;
import util.fault.DecodeException;
import util.fault.Pair2;

/**
 * Reads the lists that a resource code asks for into a Criteria, each entry an app's (label,
 * package name): kind 65536 lists the installed apps that may draw over other apps (the potential
 * overlay attackers HookDetector reports), kind 131072 all installed apps. Flag bit 2 marks the
 * first list as read, bit 4 the second.
 */
public final class ResourceReader {
    private static final int FIRST = 65536;
    private static final int SECOND = 131072;

    public Object read(Context context, int code) throws DecodeException {
        Criteria.CriteriaBuilder builder = new Criteria.CriteriaBuilder();
        int flags = 0;
        if ((code & FIRST) != 0) {
            builder.addItems(FIRST, readApps(context, Manifest.permission.SYSTEM_ALERT_WINDOW));
            flags |= 2;
        }
        if ((code & SECOND) != 0) {
            builder.addItems(SECOND, readApps(context, null));
            flags |= 4;
        }
        return builder.setFlags(flags).build();
    }

    /** The installed apps, only those that request the given permission when one is given. */
    private static BoundedList<Pair2> readApps(Context context, String permission) {
        PackageManager manager = context.getPackageManager();
        BoundedList<Pair2> apps = new BoundedList<>();
        for (PackageInfo info : manager.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (permission == null || (info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(permission))) {
                String label = info.applicationInfo == null ? info.packageName
                        : String.valueOf(manager.getApplicationLabel(info.applicationInfo));
                apps.add(new Pair2(label, info.packageName));
            }
        }
        return apps;
    }
}
