package pub.devrel.easypermissions.a;

import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Base of the permission helpers: holds the host that permissions are requested through.
 *
 * @param <T> the host, an Activity or a Fragment
 */
public abstract class c<T> {

    private T host;

    public c(@NonNull T host) {
        this.host = host;
    }

    /**
     * The host given to the constructor.
     */
    public T c() {
        return host;
    }

    /**
     * The fragment manager that a rationale dialog is shown with.
     */
    public abstract FragmentManager a();

    /**
     * Asks the system for the permissions, without showing a rationale first.
     */
    public abstract void a(int requestCode, @NonNull String... perms);

    /**
     * Whether the system advises showing a rationale for this permission.
     */
    public abstract boolean a(@NonNull String perm);

    /**
     * The context of the host.
     */
    public abstract Context b();
}
