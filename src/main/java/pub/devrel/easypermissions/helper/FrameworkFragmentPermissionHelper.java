/*
 * Binds the permission operations to a framework android.app.Fragment. Requests and rationale
 * checks are passed straight to the fragment. Dialogs use its child fragment manager, which needs
 * API 17. The Context is the hosting Activity, which Fragment.getActivity returns as null while
 * the fragment is not attached, so calls made then get no Context.
 */
package pub.devrel.easypermissions.helper;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

/**
 * Permissions helper for {@link android.app.Fragment} using framework methods.
 */
class FrameworkFragmentPermissionHelper extends BaseFrameworkPermissionsHelper<Fragment> {

    /**
     * Wraps a framework Fragment, so permission requests and rationale checks go through the
     * fragment and results come back to its onRequestPermissionsResult.
     */
    public FrameworkFragmentPermissionHelper(@NonNull Fragment host) {
        // The base class keeps the fragment; this class holds no state of its own.
        super(host);
    }

    /** {@inheritDoc} */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public FragmentManager getFragmentManager() {
        // The child fragment manager exists from API 17 on, which the RequiresApi mark states.
        return getHost().getChildFragmentManager();
    }

    /** {@inheritDoc} */
    @Override
    public void directRequestPermissions(int requestCode, @NonNull String... perms) {
        //noinspection NewApi
        getHost().requestPermissions(perms, requestCode);
    }

    /** {@inheritDoc} */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        //noinspection NewApi
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    /** {@inheritDoc} */
    @Override
    public Context getContext() {
        //noinspection ConstantConditions
        return getHost().getActivity();
    }
}
