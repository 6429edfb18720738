package floating.callback;

import com.imuxuan.floatingview.FloatingMagnetView;

/**
 * A single-method callback, so it can be implemented with a lambda.
 */
public interface FloatingMagnetListener {

    /**
     * Receives the floating magnet view.
     *
     * @param view the floating view
     */
    public abstract void onMagnetEvent(FloatingMagnetView view);
}
