package pub.devrel.easypermissions.a;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

/**
 * Permissions helper for {@link android.app.Fragment} using framework methods.
 */
class e extends c<Fragment> {

    /**
     * Wraps a framework Fragment, so permission requests and rationale checks go through the
     * fragment and results come back to its onRequestPermissionsResult.
     */
    public e(@NonNull Fragment host) {
        super(host);
    }

    /** {@inheritDoc} */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public FragmentManager a() {
        // The child fragment manager exists from API 17 on, which the RequiresApi mark states.
        return c().getChildFragmentManager();
    }

    /** {@inheritDoc} */
    @Override
    public void a(int requestCode, @NonNull String... perms) {
        //noinspection NewApi
        c().requestPermissions(perms, requestCode);
    }

    /** {@inheritDoc} */
    @Override
    public boolean a(@NonNull String perm) {
        //noinspection NewApi
        return c().shouldShowRequestPermissionRationale(perm);
    }

    /** {@inheritDoc} */
    @Override
    public Context b() {
        //noinspection ConstantConditions
        return c().getActivity();
    }
}
