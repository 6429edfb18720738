// Stand-in for AndroidX AppCompat (androidx.appcompat:appcompat, not served): the activity base class of
// the app's screens; its support action bar is the platform action bar of the window.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /**
     * Wraps the platform bar in a new object on each call, unlike AppCompat, which returns its own
     * bar.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
