package app.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils
{

    /**
     * Reports whether the hidden part of the window exceeds the system-bar baseline recorded by an
     * earlier call.
     */
    public static boolean isKeyboardShown(Activity activity)
    {
        View decorView = activity.getWindow().getDecorView();
        Rect outRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(outRect);
        Log.d("KeyboardUtils", new StringBuilder("getDecorViewInvisibleHeight: ").append((decorView.getBottom() - outRect.bottom)).toString());
        int i = Math.abs(decorView.getBottom() - outRect.bottom);
        int j = 0;
        Resources resources = AppContext.getContext().getResources();
        // getIdentifier returns 0 when the resource is missing, which leaves the navigation bar
        // height at 0.
        int k = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (k != 0) {
            j = resources.getDimensionPixelSize(k);
        }

        Resources statusResources = AppContext.getContext().getResources();
        int statusBarHeight = statusResources.getDimensionPixelSize(statusResources.getIdentifier("status_bar_height", "dimen", "android"));

        // A hidden height covered by the system bars alone is kept as the baseline
        if (i <= statusBarHeight + j)
        {
            keyboardHeight = i;
            i = 0;
        }
        else
        {
            // For example, 900 hidden pixels minus a 144 baseline leaves 756, so the keyboard
            // counts as shown.
            i -= keyboardHeight;
        }
        return i > 0;
    }

    public static void toggleSoftKeyboard()
    {
    	InputMethodManager imm = (InputMethodManager)AppContext.getContext().getSystemService("input_method");

        if (imm == null)
        {
        	return;
        }

    	((InputMethodManager)imm).toggleSoftInput(0, 0);
    }

    public static int keyboardHeight = 0;
}
