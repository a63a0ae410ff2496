// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment): arguments, onCreate and
// onCreateView, as FragmentManager drives them for the pager.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    View mView;
    private Bundle mArguments;

    public void setArguments(Bundle args) {
        // Unchecked; AndroidX throws if added and state is saved.
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
