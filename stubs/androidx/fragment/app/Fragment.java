// Stand-in for AndroidX Fragment (androidx.fragment:fragment, not served): only named by the code.
package androidx.fragment.app;

/**
 * Empty here, unlike AndroidX Fragment.
 */
public class Fragment {
}
