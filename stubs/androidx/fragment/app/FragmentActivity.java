// Stand-in for AndroidX Fragment (androidx.fragment:fragment, not served): the activity base class that
// the app's activities and permission requests name; it adds nothing to android.app.Activity here.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
