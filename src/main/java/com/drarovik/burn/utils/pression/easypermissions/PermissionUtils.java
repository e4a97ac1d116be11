/*
 * Checks, requests and dispatches Android runtime permissions. requestPermissions asks the system
 * directly, or first shows a rationale dialog when the system says one is due. The host's
 * onRequestPermissionsResult should forward its arguments to the static method here, which splits
 * the results into granted and denied lists, calls each PermissionCallbacks receiver and, when
 * everything was granted, reflectively runs that receiver's methods marked with
 * AfterPermissionGranted for the same code.
 */
package com.drarovik.burn.utils.pression.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.drarovik.burn.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission helper: asks (after a rationale when needed), reports the result to
 * {@link PermissionCallbacks} and re-runs the methods annotated with the granted request code.
 */
public class PermissionUtils {

    /**
     * Extending the support library's result callback means an implementing activity also receives
     * the raw results, which it can forward here.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            // Returns false at the first missing permission; an empty list of permissions counts
            // as granted.
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final Activity host, String rationale, final int requestCode, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            // A single permission that needs a rationale is enough to show the dialog for the
            // whole set.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
        }
        if (!showRationale) {
            // Without a dialog, the system prompt appears and its result arrives later in the
            // host's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(host, perms, requestCode);
            return;
        }
        // The dialog cannot be cancelled, so the user must choose: OK runs the system request,
        // while Cancel reports every requested permission as denied without asking the system.
        new AlertDialog.Builder(host)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(host, perms, requestCode))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // Only a host that implements the callbacks hears about the cancel.
                    if (host instanceof PermissionCallbacks) {
                        ((PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
                    }
                })
                .show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read at the same index as permissions; for example, [CAMERA, STORAGE]
        // with [granted, denied] puts one entry in each list.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                // Each list is reported only when it is non-empty, so with mixed results both
                // callbacks run, granted first.
                if (!granted.isEmpty()) ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                if (!denied.isEmpty()) ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
            // Annotated methods run only when nothing was denied, and this step applies to every
            // receiver, whether or not it implements the callbacks.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    /** A denied permission without rationale was refused with "don't ask again". */
    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> perms) {
        for (String perm : perms) {
            // One such permission is enough to return true; an empty list gives false.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
                return true;
            }
        }
        return false;
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // Walks up the class chain so that annotated methods declared in superclasses run too,
        // stopping at framework classes whose names start with "android.".
        for (Class<?> clazz = receiver.getClass(); clazz != null && !clazz.getName().startsWith("android."); clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                AfterPermissionGranted after = method.getAnnotation(AfterPermissionGranted.class);
                if (after == null || after.value() != requestCode) continue;
                try {
                    // setAccessible lets private annotated methods run; invoke passes no
                    // arguments, and a failure is logged while the remaining methods still run.
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    LogUtil.error("runAnnotatedMethods", e);
                }
            }
        }
    }
}
