/*
 * Guesses whether the soft keyboard is up from how much of the window the visible frame leaves
 * uncovered, and toggles it through the input method service.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils
{

    public static boolean isKeyboardShown(Activity activity)
    {
        View decorView = activity.getWindow().getDecorView();
        Rect outRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(outRect);
        Log.d("KeyboardUtils", new StringBuilder("getDecorViewInvisibleHeight: ").append((decorView.getBottom() - outRect.bottom)).toString());
        // The gap between the decor view's bottom and the visible frame's bottom, taken as a
        // positive height.
        int hiddenHeight = Math.abs(decorView.getBottom() - outRect.bottom);
        int navigationBarHeight = 0;
        Resources resources = AppContext.getContext().getResources();
        int navigationBarId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        // Identifier 0 means the platform has no such dimension, so the navigation bar counts as
        // 0.
        if (navigationBarId != 0) {
            navigationBarHeight = resources.getDimensionPixelSize(navigationBarId);
        }

        Resources statusResources = AppContext.getContext().getResources();
        int statusBarHeight = statusResources.getDimensionPixelSize(statusResources.getIdentifier("status_bar_height", "dimen", "android"));

        // A hidden height covered by the system bars alone is kept as the baseline
        if (hiddenHeight <= statusBarHeight + navigationBarHeight)
        {
            systemBarsHeight = hiddenHeight;
            hiddenHeight = 0;
        }
        else
        {
            // Subtracts the baseline stored by an earlier call: with bars of 63 and 126, a gap of
            // 189 stores 189, and a later gap of 900 gives 711, so true.
            hiddenHeight -= systemBarsHeight;
        }
        return hiddenHeight > 0;
    }

    public static void toggleSoftKeyboard()
    {
    	InputMethodManager imm = (InputMethodManager)AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null)
        {
        	return;
        }

    	// Passing 0, 0 shows the keyboard if it is hidden and hides it if it is shown.
    	imm.toggleSoftInput(0, 0);
    }

    public static int systemBarsHeight = 0;
}
