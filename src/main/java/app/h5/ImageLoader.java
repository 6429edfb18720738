/*
 * displayImage loads the full image by URI, into ImageViews only, and ignores size and
 * isThumbnail. tip skips a null context, and overMaxCountTip builds its text from the limit.
 */
package app.h5;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.presenter.IPickerPresenter;

/**
 * Picker presenter: shows a picked item's image from its path and tips as short toasts.
 */
public class ImageLoader implements IPickerPresenter {

    @Override
    public void displayImage(View view, ImageItem item, int size, boolean isThumbnail) {
        if (view instanceof ImageView && item != null && item.path != null) {
            ((ImageView) view).setImageURI(Uri.parse(item.path));
        }
    }

    @Override
    public void tip(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void overMaxCountTip(Context context, int maxCount) {
        // With maxCount 9 the toast reads 最多选择9个文件.
        tip(context, "最多选择" + maxCount + "个文件");
    }
}
