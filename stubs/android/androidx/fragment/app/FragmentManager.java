// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment): adds a fragment's view
// to a container and removes it again, for FragmentStatePagerAdapter.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentManager {

    private final FragmentActivity mActivity;

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    void addFragment(ViewGroup container, Fragment fragment) {
        // Only onCreate and onCreateView run, with null saved state; AndroidX drives the whole
        // lifecycle.
        fragment.onCreate(null);
        View view = fragment.onCreateView(LayoutInflater.from(mActivity), container, null);
        fragment.mView = view;
        if (view != null) {
            container.addView(view);
        }
    }

    void removeFragment(ViewGroup container, Fragment fragment) {
        if (fragment.mView != null) {
            container.removeView(fragment.mView);
        }
        fragment.mView = null;
    }
}
