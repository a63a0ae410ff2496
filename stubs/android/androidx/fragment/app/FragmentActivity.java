// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment): a plain Activity that
// hands out a FragmentManager for the pager's fragments.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager mFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (mFragmentManager == null) {
            mFragmentManager = new FragmentManager(this);
        }
        return mFragmentManager;
    }
}
