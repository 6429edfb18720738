/*
 * Robolectric tests that drive the city and location pickers through RequestDispatcher, then check
 * the Glide round-corner helpers, parcel record seeking and beacon log formatting. Each picker
 * test sends request options from a plain caller activity with answers::add as the callback.
 * open() then builds whichever activity the dispatcher started, from the caller's next started
 * intent. The test acts on that screen and reads the responses from answers in the order they
 * arrived. setUp runs before every test, so each test gets a freshly set-up framework and a new
 * caller.
 */
package net.rentarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.mpaas.tinyapi.ResponseModel;
import com.mpaas.tinyapi.city.view.CitySelectActivity;

import net.rentarex.city.CityRequestOptions;
import net.rentarex.city.CityResponse;
import net.rentarex.location.LocationResponse;
import net.rentarex.location.LocationSelectActivity;

import java.util.ArrayList;
import java.util.List;

import image.glide.RoundCornerLayoutListener;
import image.glide.RoundCornerTransform;
import parcel.ParcelDataWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The city and location pickers, the Glide background helpers and the small leftovers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest
{
    /**
     * Shared by the permission grant and the location manager shadow in grantLocation, so the
     * pickers see the same granted permission and simulated fix.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every response is appended here in arrival order, so index 0 is the first request answered
     * and index 1 the second; JUnit makes a new instance per test, so the list starts empty each
     * time.
     */
    private final List<ResponseModel> answers = new ArrayList<>();
    /**
     * The activity every request is sent from; its shadow records the intents the dispatcher
     * starts, which open() replays.
     */
    private Activity caller;

    @Before
    public void setUp()
    {
        QuinoxlessFramework.setup(app, null);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The first request is answered by a tap and the second by finishing without one.
     */
    @Test
    public void aTappedCityAnswersTheRequestAndClosingAnswersNotChosen()
    {
        CitySelectActivity picker = pickCity(true);
        // Position 3 of the list is a grid whose first cell is the single hot city that pickCity
        // passes.
        assertEquals("上海", ((TextView) ((GridLayout) row(picker, 3)).getChildAt(0)).getText().toString());
        // A row view built for position 1 is handed back as the recycled view for position 3. The
        // hot-city grid must still show 上海, so a reused view cannot leave stale cells behind.
        View currentGrid = picker.adapter.getView(1, null, picker.list);
        assertEquals("上海", ((TextView) ((GridLayout) picker.adapter.getView(3, currentGrid, picker.list)).getChildAt(0)).getText().toString());
        // Position 5 is a plain text row of the full city list, here 杭州.
        View hangzhou = row(picker, 5);
        assertEquals("杭州", ((TextView) hangzhou).getText().toString());
        hangzhou.performClick();
        CityResponse chosen = (CityResponse) answers.get(0);
        assertTrue(chosen.chosen);
        // 330100 is the code pickCity gives 杭州, so the response carries the tapped city's own
        // record.
        assertEquals("330100", chosen.city.code);
        assertTrue(picker.isFinishing());

        // A second request with setLocatedCity off, closed without a tap.
        pickCity(false).finish();
        // Exactly two answers, so the first picker finishing after its tap did not answer a second
        // time.
        assertEquals(2, answers.size());
        assertFalse(((CityResponse) answers.get(1)).chosen);
        // Both requests have left the registry once they were answered.
        assertTrue(RequestRegistry.instance.requests.isEmpty());
    }

    @Test
    public void theLocatedCityIsTheNearestAndATouchedLetterScrollsToItsSection()
    {
        grantLocation(30.25, 120.17);
        CitySelectActivity picker = pickCity(true);
        // The fix at 30.25, 120.17 is about 0.02 degrees from 杭州 (30.27, 120.15) on each axis,
        // against roughly 1.0 and 1.3 from 上海 (31.23, 121.47); the padding cities have no
        // coordinates.
        assertEquals("杭州", picker.locatedCity.name);
        int letters = picker.blade.letters.size();
        int s = picker.blade.letters.indexOf("S");
        // The touch lands in the middle of the S band of the letter bar: with 10 letters on a 200
        // px bar and S at index 3, y = 3.5 * 200 / 10 = 70, inside the band from 60 to 80.
        picker.blade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, (s + 0.5f) * picker.blade.getHeight() / letters, 0));
        // Runs the scroll the touch posted to the main looper before the list position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((int) picker.adapter.positionsByTitle.get("S"), picker.list.getFirstVisiblePosition());
    }

    @Test
    public void theLocationPickerAnswersTheDevicesLocationOrNotChosen()
    {
        grantLocation(30.25, 120.17);
        RequestDispatcher.send(caller, new RequestOptions(PickerType.CHOOSE_LOCATION), answers::add);
        LocationSelectActivity picker = (LocationSelectActivity) open();
        ((FrameLayout) picker.findViewById(android.R.id.content)).getChildAt(0).findViewById(com.mpaas.commonbiz.R.id.city).performClick();
        // Tapping the view with id city inside the content root answers with the simulated fix.
        LocationResponse response = (LocationResponse) answers.get(0);
        assertTrue(response.chosen);
        assertEquals(30.25, response.latitude, 1e-9);

        RequestDispatcher.send(caller, new RequestOptions(PickerType.CHOOSE_LOCATION), answers::add);
        // Finishing without a tap answers not chosen, as the second entry.
        open().finish();
        assertFalse(((LocationResponse) answers.get(1)).chosen);
    }

    @Test
    public void roundCornerBackgroundsFitTheViewAndTransformsDoNotCompound()
    {
        View view = new View(caller);
        // Radii of 20 on every corner and a blue fill; the listener sets the background when the
        // view is laid out.
        view.addOnLayoutChangeListener(new RoundCornerLayoutListener(view, 20, 20, 20, 20, new ColorDrawable(Color.BLUE)));
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 120, 60);
        // The background is sized to the laid-out 120 by 60 view, not to the intrinsic size of the
        // ColorDrawable.
        assertEquals(120, view.getBackground().getIntrinsicWidth());
        assertEquals(60, view.getBackground().getIntrinsicHeight());

        Bitmap portrait = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(Color.RED);
        RoundCornerTransform transform = new RoundCornerTransform(app, 10, 10, 10, 10);
        // A 100 by 300 bitmap asked for 50 by 50 comes back 100 by 100, the square of its short
        // side rather than the requested target.
        Bitmap first = transform.transform(app, BitmapResource.obtain(portrait, null), 50, 50).get();
        Bitmap second = transform.transform(app, BitmapResource.obtain(portrait, null), 50, 50).get();
        assertEquals(100, first.getWidth());
        assertEquals(100, first.getHeight());
        // The middle of the top edge stays red, because 10 px corners do not reach x = 50.
        assertEquals(Color.RED, first.getPixel(50, 1));
        // The first 20 diagonal pixels cover the 10 px top-left corner. Their equality shows that
        // a second call on the same transform, fed the same source bitmap, yields the same corner,
        // so nothing from the first call rounds it further.
        for (int x = 0; x < 20; x++)
        {
            assertEquals(first.getPixel(x, x), second.getPixel(x, x));
        }
    }

    @Test
    public void parcelRecordsAreFoundBySeekAndBeaconLogsAreFormatted()
    {
        Parcel parcel = Parcel.obtain();
        ParcelDataWriter writer = new ParcelDataWriter(parcel);
        // Record 1 holds "one" and record 2 holds "two"; closeRecord is called only after the
        // second.
        writer.beginRecord(1);
        parcel.writeString("one");
        writer.beginRecord(2);
        parcel.writeString("two");
        writer.closeRecord();
        // Rewinds so the reading writer starts from the first record.
        parcel.setDataPosition(0);
        ParcelDataWriter reader = new ParcelDataWriter(parcel);
        // A successful seek leaves the parcel at record 2's payload, so the next readString gives
        // "two".
        assertTrue(reader.seek(2));
        assertEquals("two", parcel.readString());
        // With an explicit range covering the whole parcel, an id that was never written gives
        // false rather than an exception.
        assertFalse(new ParcelDataWriter(parcel, 0, parcel.dataSize(), "", new androidx.collection.ArrayMap<>(),
                new androidx.collection.ArrayMap<>(), new androidx.collection.ArrayMap<>()).seek(3));

        // The arguments are formatted into the message before logging, and Robolectric's ShadowLog
        // captures it as a WARN entry under the tag.
        org.altbeacon.beacon.logging.LogManager.w("Beacon", "%d beacons", 3);
        assertTrue(ShadowLog.getLogsForTag("Beacon").stream().anyMatch(log -> log.type == Log.WARN && log.msg.equals("3 beacons")));
    }

    /**
     * Builds a request with one hot city and the located-city row shown; locate decides whether
     * the located city is set.
     */
    private CitySelectActivity pickCity(boolean locate)
    {
        CityRequestOptions options = new CityRequestOptions();
        options.showHotCities = true;
        options.hotCities = "[{\"name\":\"上海\",\"pinyin\":\"shanghai\",\"code\":\"310000\"}]";
        options.showLocatedCity = true;
        options.setLocatedCity = locate;
        // The only two cities with coordinates, so the nearest-city search picks between them.
        StringBuilder cities = new StringBuilder("[{\"name\":\"上海\",\"pinyin\":\"shanghai\",\"code\":\"310000\",\"latitude\":31.23,\"longitude\":121.47},"
                + "{\"name\":\"杭州\",\"pinyin\":\"hangzhou\",\"code\":\"330100\",\"latitude\":30.27,\"longitude\":120.15}");
        // Pads the list with cities T0 to T39 that have pinyin but no coordinates, making the list
        // run past one screen so a letter jump can move the first visible row.
        for (int i = 0; i < 40; i++)
        {
            cities.append(",{\"name\":\"T").append(i).append("\",\"pinyin\":\"t").append(i).append("\"}");
        }
        options.cities = cities.append("]").toString();
        // The dispatcher starts the picker from caller; its eventual response lands in answers.
        RequestDispatcher.send(caller, options, answers::add);
        return (CitySelectActivity) open();
    }

    private Activity open()
    {
        // Takes the intent the dispatcher started and builds that activity class with the same
        // intent, so the picker receives the request's extras.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        try
        {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }
        catch (ClassNotFoundException e)
        {
            // Wrapped as an unchecked exception, because the intent names a class that must exist
            // on the test classpath.
            throw new IllegalStateException(e);
        }
    }

    private static View row(CitySelectActivity picker, int position)
    {
        // populateItems makes the ListView create its visible children first; the list holds views
        // only for visible rows, so the child index is the position minus the first visible
        // position.
        shadowOf(picker.list).populateItems();
        return picker.list.getChildAt(position - picker.list.getFirstVisiblePosition());
    }

    private void grantLocation(double latitude, double longitude)
    {
        // Grants fine location to the app, then feeds a GPS fix stamped with the current time
        // through the LocationManager shadow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }
}
