// Stand-in for PermissionGen's kr.co.namee.permissiongen.PermissionGen: asks Android for runtime permissions.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class PermissionGen {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** The answer comes to the activity's onRequestPermissionsResult with the request code. */
    public void request() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
