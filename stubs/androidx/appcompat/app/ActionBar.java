// Stand-in for AndroidX AppCompat (androidx.appcompat:appcompat, not served): the support action bar,
// backed by the platform action bar.
package androidx.appcompat.app;

/**
 * Concrete here and wrapping the platform bar, unlike AppCompat's abstract ActionBar.
 */
public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void hide() {
        bar.hide();
    }
}
