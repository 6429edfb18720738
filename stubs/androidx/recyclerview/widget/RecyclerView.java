// Stand-in for AndroidX RecyclerView (androidx.recyclerview:recyclerview, not served): the view type and
// the exception label that app/strings/StringHelper appends.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Leaves out the adapter and layout manager that RecyclerView's label includes.
     */
    public String exceptionLabel() {
        return " " + super.toString() + ", context:" + getContext();
    }
}
