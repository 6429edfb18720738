/*
 * Lets page JavaScript query, show and hide the soft keyboard. onPrepare registers three actions,
 * and handleEvent dispatches on the action string, using the bridge context's activity in each
 * case. Only the visibility query sends a result back; show and hide act silently. Every path
 * returns true, whether or not it did anything, including a null action, a missing activity or an
 * unknown action.
 */
package app.h5.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.AppContext;
import app.util.KeyboardUtils;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

public final class SoftInputPlugin extends H5SimplePlugin {

    public static final String[] TOOL_ACTIONS = {"tool.isSoftInputVisible", "tool.showSoftInput", "tool.hideSoftInput"};

    @Override
    public boolean handleEvent(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        View currentFocus;
        String action = h5Event.getAction();
        if (action == null) {
            return true;
        }
        // The hash code picks a branch and equals then confirms the exact string, so an unknown
        // action whose hash collides with a known one still does nothing.
        int hashCode = action.hashCode();
        if (hashCode != -1250375315) {
            if (hashCode == -359955256) {
                if (action.equals("tool.hideSoftInput")) {
                    Activity activity = h5BridgeContext.getActivity();
                    if (activity == null) {
                        return true;
                    }
                    Window window = activity.getWindow();
                    View focusedView = window.getCurrentFocus();
                    if (focusedView == null) {
                        // Without a focused view, focus a hidden tagged EditText to get a window token.
                        View decorView = window.getDecorView();
                        // Tagging the view lets later hide calls reuse the EditText added the
                        // first time, instead of adding another one on every hide.
                        currentFocus = decorView.findViewWithTag("keyboardTagView");
                        if (currentFocus == null) {
                            // The fallback EditText is added as the decor view's first child with
                            // zero width and height, so it takes no visible space.
                            View editText = new EditText(window.getContext());
                            editText.setTag("keyboardTagView");
                            ((ViewGroup) decorView).addView(editText, 0, 0);
                            currentFocus = editText;
                        }
                        currentFocus.requestFocus();
                    } else {
                        currentFocus = focusedView;
                    }
                    // The input method service comes from the application context, not the
                    // activity; if it is unavailable, the keyboard is left as it is.
                    InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                    return true;
                }
                return true;
            } else if (hashCode != 2086903794) {
                return true;
            } else {
                if (action.equals("tool.isSoftInputVisible")) {
                    Activity activity = h5BridgeContext.getActivity();
                    if (activity == null) {
                        return true;
                    }
                    // The flag is boxed and sent under the single key visible, for example
                    // visible: true while the keyboard is up.
                    h5BridgeContext.sendBridgeResult("visible", Boolean.valueOf(KeyboardUtils.isKeyboardShown(activity)));
                    return true;
                }
                return true;
            }
        } else if (!action.equals("tool.showSoftInput")) {
            return true;
        } else {
            Activity activity = h5BridgeContext.getActivity();
            if (activity == null) {
                return true;
            }
            // The toggle runs only when the keyboard is not already shown, so a repeated show
            // request leaves an open keyboard open.
            if (!KeyboardUtils.isKeyboardShown(activity)) {
                KeyboardUtils.toggleSoftKeyboard();
            }
            return true;
        }
    }

    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        h5EventFilter.addAction("tool.isSoftInputVisible");
        h5EventFilter.addAction("tool.showSoftInput");
        h5EventFilter.addAction("tool.hideSoftInput");
    }
}
