// Stand-in for YImagePicker (com.ypx.imagepicker, JitPack/JCenter only, not served): the picker screen.
// A gallery pick lists the device's media of the configured types (MediaStore) and the user taps items (a video
// ends a video-single pick at once);
// a camera pick asks the device's camera app for a photo. A crop pick center-crops the image to the
// configured ratio and saves the copy (cropUrl). The screen must be declared in the manifest.
package com.ypx.imagepicker.activity.multi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.bean.SelectMode;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.bean.selectconfig.MultiSelectConfig;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.helper.PickerErrorExecutor;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiImagePickerActivity extends Activity {

    private static final int REQUEST_CAMERA = 0x1001;
    private static final int THUMBNAIL_SIZE = 160;

    /** One pick; handed to the screen in memory because a listener is not parcelable. */
    private static final class Request {
        MultiSelectConfig selectConfig;
        CropConfig cropConfig;
        IPickerPresenter presenter;
        OnImagePickCompleteListener listener;
        String imageName;
        boolean camera;
    }

    private static Request pending;

    private Request request;
    private final List<ImageItem> items = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();

    public static void intent(Activity activity, MultiSelectConfig selectConfig, IPickerPresenter presenter,
                              OnImagePickCompleteListener listener) {
        Request request = new Request();
        request.selectConfig = selectConfig;
        request.cropConfig = selectConfig.getSelectMode() == SelectMode.MODE_CROP ? selectConfig : null;
        request.presenter = presenter;
        request.listener = listener;
        start(activity, request);
    }

    /** A camera photo; cropConfig null leaves it uncropped. */
    public static void takePhoto(Activity activity, String imageName, CropConfig cropConfig, OnImagePickCompleteListener listener) {
        Request request = new Request();
        request.camera = true;
        request.imageName = imageName;
        request.cropConfig = cropConfig;
        request.listener = listener;
        start(activity, request);
    }

    private static void start(Activity activity, Request request) {
        pending = request;
        activity.startActivity(new Intent(activity, MultiImagePickerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = pending;
        pending = null;
        if (request == null) {
            finish();
            return;
        }
        if (request.camera) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            return;
        }
        items.addAll(queryMedia(request.selectConfig));
        ListView list = new ListView(this);
        list.setAdapter(new MediaAdapter());
        list.setOnItemClickListener((parent, view, position, id) -> onItemPicked(items.get(position)));
        setContentView(list);
    }

    private List<ImageItem> queryMedia(MultiSelectConfig config) {
        List<ImageItem> found = new ArrayList<>();
        List<String> types = new ArrayList<>();
        StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.MIME_TYPE + " IN (");
        for (MimeType type : config.getMimeTypes()) {
            selection.append(types.isEmpty() ? "?" : ",?");
            types.add(type.getMimeTypeName());
        }
        selection.append(")");
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION};
        Uri uri = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = getContentResolver().query(uri, projection, selection.toString(),
                types.toArray(new String[0]), MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.id = cursor.getLong(0);
                item.path = cursor.getString(1);
                item.mimeType = cursor.getString(2);
                item.duration = cursor.isNull(3) ? 0 : cursor.getLong(3);
                found.add(item);
            }
        }
        return found;
    }

    private void onItemPicked(ImageItem item) {
        int maxCount = request.selectConfig.getMaxCount();
        if (item.isVideo() && request.selectConfig.isVideoSinglePick()) {
            ArrayList<ImageItem> video = new ArrayList<>();
            video.add(item);
            complete(video);
            return;
        }
        if (selected.remove(item)) return;
        if (selected.size() >= maxCount) {
            request.presenter.overMaxCountTip(this, maxCount);
            return;
        }
        selected.add(item);
        if (selected.size() == maxCount) complete(selected);
    }

    @Override
    public void onBackPressed() {
        if (selected.isEmpty()) fail(PickerError.CANCEL);
        else complete(selected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        if (resultCode != RESULT_OK) {
            fail(PickerError.CANCEL);
            return;
        }
        // The camera intent is sent without EXTRA_OUTPUT, and in that case Android's camera app
        // returns only a small thumbnail bitmap in the "data" extra, so this stub saves that
        // reduced image.
        Bitmap photo = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        String name = request.imageName != null ? request.imageName : "IMG_" + System.currentTimeMillis();
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String path = photo == null ? null : save(photo, new File(dir != null ? dir : getFilesDir(), name + ".jpg"));
        if (path == null) {
            fail(PickerError.TAKE_PHOTO_FAILED);
            return;
        }
        ImageItem item = new ImageItem();
        item.path = path;
        item.mimeType = MimeType.JPEG.getMimeTypeName();
        ArrayList<ImageItem> result = new ArrayList<>();
        result.add(item);
        complete(result);
    }

    private void complete(ArrayList<ImageItem> result) {
        if (request.cropConfig != null) {
            for (ImageItem item : result) {
                item.cropUrl = crop(this, item.path, request.cropConfig);
                if (item.cropUrl == null) {
                    fail(PickerError.CROP_FAILED);
                    return;
                }
            }
        }
        finish();
        request.listener.onImagePickComplete(new ArrayList<>(result));
    }

    private void fail(PickerError error) {
        finish();
        PickerErrorExecutor.executeError(request.listener, error.getCode());
    }

    /** Center-crops the image to the configured ratio and saves it; null if it cannot be read or written. */
    private static String crop(Context context, String path, CropConfig config) {
        // This stub crops at once to the centered largest area of the configured ratio;
        // YImagePicker instead shows a crop screen where the user places the frame.
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) return null;
        int ratioX = Math.max(1, config.getCropRatioX());
        int ratioY = Math.max(1, config.getCropRatioY());
        int width = source.getWidth();
        int height = width * ratioY / ratioX;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * ratioX / ratioY;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                Math.max(1, width), Math.max(1, height));
        File dir = config.isSaveInDCIM() ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                : new File(context.getFilesDir(), "imagePicker");
        return save(cropped, new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    private static String save(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private final class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageItem item = items.get(position);
            LinearLayout row = new LinearLayout(MultiImagePickerActivity.this);
            ImageView image = new ImageView(MultiImagePickerActivity.this);
            row.addView(image, new LinearLayout.LayoutParams(THUMBNAIL_SIZE, THUMBNAIL_SIZE));
            TextView name = new TextView(MultiImagePickerActivity.this);
            name.setText(item.path == null ? "" : new File(item.path).getName());
            row.addView(name);
            request.presenter.displayImage(image, item, THUMBNAIL_SIZE, true);
            return row;
        }
    }
}
