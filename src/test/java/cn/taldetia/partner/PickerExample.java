/*
 * Drives the bundled city and location pickers under Robolectric and prints what each callback
 * receives, then exercises a rounded background, a log call, parcel records and a magnet callback.
 * Each picker request goes through RequestDispatcher.send with the caller activity. open then
 * builds the activity the caller started, so the test can act on it, and print receives the
 * response after the main looper is drained. Each send is followed by exactly one open, because
 * open takes the caller's oldest started intent not yet taken; a skipped open would hand the next
 * step the wrong picker.
 */
package cn.taldetia.partner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework;
import com.imuxuan.floatingview.FloatingMagnetView;
import com.mpaas.tinyapi.ResponseModel;

import net.rentarex.PickerType;
import net.rentarex.RequestDispatcher;
import net.rentarex.RequestOptions;
import net.rentarex.city.CityRequestOptions;
import net.rentarex.city.CityResponse;
import net.rentarex.location.LocationResponse;

import java.io.File;
import java.io.FileOutputStream;

import floating.callback.FloatingMagnetListener;
import image.glide.RoundCornerLayoutListener;
import parcel.ParcelDataWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example of the bundled city and location pickers, Glide background helpers and small leftovers
 * (README): picks a city by tapping it, cancels a second pick, picks the device's location, sets a rounded
 * background on a view (screenshot=FILE.png saves it), and calls the AltBeacon log, the parcel record
 * writer and the floating view callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerExample
{
    @Test
    public void run() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        QuinoxlessFramework.setup(app, null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        CityRequestOptions options = new CityRequestOptions();
        options.showHotCities = true;
        options.hotCities = "[{\"name\":\"上海\",\"pinyin\":\"shanghai\",\"code\":\"310000\"}]";
        options.showLocatedCity = true;
        // Hot cities and the full list are passed as JSON array strings of name, pinyin and code;
        // 上海 appears in both, so it can show in the hot row and in the list.
        options.cities = "[{\"name\":\"北京\",\"pinyin\":\"beijing\",\"code\":\"110000\"},"
                + "{\"name\":\"杭州\",\"pinyin\":\"hangzhou\",\"code\":\"330100\"},{\"name\":\"上海\",\"pinyin\":\"shanghai\",\"code\":\"310000\"}]";
        RequestDispatcher.send(caller, options, PickerExample::print);
        Activity picker = open(caller);
        ListView list = ((com.mpaas.tinyapi.city.view.CitySelectActivity) picker).list;
        // populateItems makes the shadow create the row views from the adapter, so the loop below
        // has children to scan.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View row = list.getChildAt(i);
            // Only rows that are TextViews are checked, and the one whose text equals 杭州 is
            // clicked, as a user picking that city would.
            if (row instanceof android.widget.TextView && "杭州".contentEquals(((android.widget.TextView) row).getText()))
            {
                System.out.println("tap 杭州");
                row.performClick();
            }
        }
        // A second request opens the picker again, and finishing it without a tap shows what the
        // callback gets for a cancelled pick; print leaves the city out when it is null.
        RequestDispatcher.send(caller, options, PickerExample::print);
        System.out.println("close a second pick");
        open(caller).finish();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.27);
        location.setLongitude(120.15);
        location.setTime(System.currentTimeMillis());
        // Fine location is granted and a GPS fix at 30.27, 120.15 is fed to the shadow
        // LocationManager before the location picker starts, so the picker has a position to
        // offer.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        RequestDispatcher.send(caller, new RequestOptions(PickerType.CHOOSE_LOCATION), PickerExample::print);
        System.out.println("tap the location");
        // The first TextView found depth-first in the picker's window is tapped as the location
        // choice.
        firstText(open(caller).getWindow().getDecorView()).performClick();

        View view = new View(caller);
        FrameLayout frame = new FrameLayout(caller);
        frame.setBackgroundColor(Color.WHITE);
        // The 300x160 view sits inside a 340x200 frame, and the listener added next applies the
        // rounded blue drawable once the view is laid out.
        frame.addView(view, new FrameLayout.LayoutParams(300, 160));
        caller.setContentView(frame);
        view.addOnLayoutChangeListener(new RoundCornerLayoutListener(view, 40, 0, 40, 0, new ColorDrawable(Color.rgb(0x33, 0x66, 0xCC))));
        // Measuring and laying out the frame at exactly 340x200 gives the view its bounds and
        // fires the layout change listener before the background is read and printed.
        frame.measure(View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 340, 200);
        System.out.println("view background: " + view.getBackground() + " " + view.getBackground().getIntrinsicWidth() + "x" + view.getBackground().getIntrinsicHeight());
        String screenshot = System.getProperty("screenshot");
        if (screenshot != null)
        {
            // The bitmap matches the frame's laid-out size, so the whole frame, rounded background
            // included, is drawn into it; PNG is lossless, so the quality of 100 has no effect.
            Bitmap bitmap = Bitmap.createBitmap(340, 200, Bitmap.Config.ARGB_8888);
            frame.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screenshot)))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + screenshot);
        }

        org.altbeacon.beacon.logging.LogManager.i("Example", "AltBeacon log line %d", 1);
        Parcel parcel = Parcel.obtain();
        ParcelDataWriter writer = new ParcelDataWriter(parcel);
        writer.beginRecord(1);
        parcel.writeString("one");
        writer.beginRecord(2);
        parcel.writeString("two");
        writer.closeRecord();
        // The reader wraps the same parcel after it is rewound to 0, and readString runs after
        // seek returns. The output therefore shows both whether record 2 was found and the string
        // that follows wherever seek left the data position.
        parcel.setDataPosition(0);
        ParcelDataWriter reader = new ParcelDataWriter(parcel);
        System.out.println("parcel record 2 found: " + reader.seek(2) + ", holds " + parcel.readString());
        FloatingMagnetListener listener = magnet -> System.out.println("floating view event: " + magnet.getClass().getSimpleName());
        // The lambda is called directly with a new FloatingMagnetView, so the output shows only
        // the argument's type, not a real magnet event.
        listener.onMagnetEvent(new FloatingMagnetView(caller));
    }

    private static Activity open(Activity caller)
    {
        // Robolectric hands back intents in the order they were started. When the caller has
        // started nothing, the intent is null and getComponent throws, so open is only called
        // after a request.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        System.out.println("started " + intent.getComponent().getShortClassName());
        try
        {
            // The class named in the intent is built with that intent and taken through setup, so
            // the picker is created and resumed with the request's extras.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void print(ResponseModel response)
    {
        // Tasks posted to the main looper run before the response is printed.
        shadowOf(Looper.getMainLooper()).idle();
        if (response instanceof CityResponse)
        {
            CityResponse city = (CityResponse) response;
            System.out.println("callback: chosen=" + city.chosen + (city.city == null ? "" : " city=" + JSON.toJSONString(city.city)));
        }
        else
        {
            // Any response that is not a CityResponse is cast to LocationResponse, so this
            // callback handles just the two picker types used here.
            LocationResponse location = (LocationResponse) response;
            System.out.println("callback: chosen=" + location.chosen + " at " + location.latitude + "," + location.longitude);
        }
    }

    private static ListView firstList(View view)
    {
        if (view instanceof ListView)
        {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup)
        {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                ListView found = firstList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private static View firstText(View view)
    {
        // The search is depth-first, taking children in index order, and returns null when the
        // subtree holds no TextView.
        if (view instanceof android.widget.TextView)
        {
            return view;
        }
        if (view instanceof android.view.ViewGroup)
        {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                View found = firstText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
