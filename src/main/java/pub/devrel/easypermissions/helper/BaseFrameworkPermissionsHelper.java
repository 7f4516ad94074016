/*
 * Abstract base that keeps one host object and declares what a permission flow needs from it: a
 * direct request, the system's rationale advice, a FragmentManager for dialogs, and a Context.
 * Subclasses implement these against their host type and reach the host through getHost.
 */
package pub.devrel.easypermissions.helper;

import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Base of the permission helpers: holds the host that permissions are requested through.
 *
 * @param <T> the host, an Activity or a Fragment
 */
public abstract class BaseFrameworkPermissionsHelper<T> {

    /**
     * Only the constructor assigns this field, so a helper serves a single host for its whole
     * life.
     */
    private T host;

    public BaseFrameworkPermissionsHelper(@NonNull T host) {
        this.host = host;
    }

    /**
     * The host given to the constructor.
     */
    public T getHost() {
        return host;
    }

    /**
     * The fragment manager that a rationale dialog is shown with.
     */
    public abstract FragmentManager getFragmentManager();

    /**
     * Asks the system for the permissions, without showing a rationale first.
     */
    public abstract void directRequestPermissions(int requestCode, @NonNull String... perms);

    /**
     * Whether the system advises showing a rationale for this permission.
     */
    public abstract boolean shouldShowRequestPermissionRationale(@NonNull String perm);

    /**
     * The context of the host.
     */
    public abstract Context getContext();
}
