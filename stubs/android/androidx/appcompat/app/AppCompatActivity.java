// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat): the app uses only
// plain Activity members through it.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Adds nothing here; AndroidX adds action bar and theme support.
 */
public class AppCompatActivity extends FragmentActivity {
}
