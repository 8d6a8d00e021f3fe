/*
 * Drives the Outdoor map through Robolectric. Map files are copied from src/test/maps into the
 * download map directory, GPS positions are fed through the shadow LocationManager and sensor
 * readings through the shadow SensorManager, and drawer or menu items are selected directly on the
 * activity. Every step idles or ticks the main looper, so the MapFragment's layers, markers,
 * heading and text views reflect the input before they are read.
 */
package com.bravozo.Maps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravozo.Devices.GpsNew;
import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.MyActivity;
import com.bravozo.FitClock.R;
import com.bravozo.FitClock.TestHost;
import com.bravozo.tools.ConfJson;
import com.bravozo.tools.Others;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** src/test/maps/test.map: a one-tile mapsforge v3 map near Sofia with one highway=primary way, made for these tests. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    static File PutMap(String name) throws Exception {
        // Others.MAP_DIR is joined to the name, so callers pass the bare file name.
        File map = new File(Others.GetDownload(), Others.MAP_DIR + name);
        map.getParentFile().mkdirs();
        // Files.copy without options fails if the target already exists.
        Files.copy(new File("src/test/maps/test.map").toPath(), map.toPath());
        return map;
    }

    static MapFragment OpenMap(MyActivity activity) throws Exception {
        activity.findViewById(R.id.Outdoor).performClick();
        // Each tick runs the started services and a second of looper time before the next click.
        TestHost.Tick(1);
        activity.findViewById(R.id.outMap).performClick();
        TestHost.Tick(1);
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detail_Fragment);
    }

    static void Pick(String name) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Every item equal to the name is clicked; with no match nothing is clicked, and the
        // looper is still idled.
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void Fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Accuracy of 3 m and a bearing of 90 degrees; the map test later expects the same 90 as
        // the map heading.
        l.setAccuracy(3);
        l.setBearing(90);
        // Time is set to now, so the position is a current one.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Polyline Line(MapFragment map, int points) {
        for (Layer layer : map.mapView.getLayerManager().getLayers())
            if (layer instanceof Polyline && ((Polyline) layer).getLatLongs().size() == points) return (Polyline) layer;
        return null;
    }

    @Test
    public void outMapShowsMapPositionTrackAndControls() throws Exception {
        // The name the app looks for by default, with the MAP_DIR prefix cut off because PutMap
        // adds it back.
        File file = PutMap(GpsNew.GetMapFile().substring(Others.MAP_DIR.length()));
        MapFragment map = OpenMap(TestHost.Start());
        assertEquals(ClockApplication.MIDDLE_GPS_MAP, ClockApplication.clockApplication.middleFragment);
        TileRendererLayer tiles = (TileRendererLayer) map.mapView.getLayerManager().getLayers().get(0);
        // Equal bounding boxes show that the first layer reads the placed file.
        assertEquals(new org.mapsforge.map.reader.MapFile(file).boundingBox(), tiles.getMapDataStore().boundingBox());

        View root = map.getView();
        root.findViewById(R.id.outStart).performClick();
        // Ten identical positions at the start point come before tracking is switched on.
        for (int i = 0; i < 10; i++) Fix(42.69, 23.32);
        root.findViewById(R.id.outTrack).performClick();
        // Only the two positions after outTrack are expected in the two-point line; the start
        // marker sits on the last of them.
        Fix(42.6905, 23.3205);
        Fix(42.691, 23.321);
        root.findViewById(R.id.compassButt).performClick();
        assertEquals("Bearing orientation. Depends of movement.", ShadowToast.getTextOfLatestToast());
        byte zoom = map.mapView.getModel().mapViewPosition.getZoomLevel();
        root.findViewById(R.id.zoomInButton).performClick();
        TestHost.Tick(1);
        assertEquals(zoom + 1, map.mapView.getModel().mapViewPosition.getZoomLevel());
        assertEquals(new LatLong(42.691, 23.321), map.startMarker.getLatLong());
        assertEquals(90f, map.rotateView.getHeading(), 0.1);
        assertNotNull(Line(map, 2));
        assertEquals(ClockApplication.clockApplication.gpsDevice.GetLat(), ((TextView) root.findViewById(R.id.tvLat)).getText().toString());

        View bar = root.findViewById(R.id.mapScaleBarView);
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // A blank bitmap of the same size is the reference, so the scale bar must have drawn at
        // least one pixel.
        assertFalse(drawn.sameAs(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void getMapDownloadsClickedLinkAndSelectedMapSurvivesRestart() throws Exception {
        MyActivity activity = TestHost.Start();
        activity.findViewById(R.id.Outdoor).performClick();
        TestHost.Tick(1);
        Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onPrepareOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.get_map));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GetMaps getMaps = Robolectric.buildActivity(GetMaps.class, started).setup().get();
        WebView web = getMaps.findViewById(R.id.webView);
        // The destination must be the URL's last path segment inside the map directory; the empty
        // strings and length 1 are the listener's other arguments.
        shadowOf(web).getDownloadListener().onDownloadStart("http://maps.example/europe/malta.map", "", "", "", 1);
        DownloadManager dm = (DownloadManager) getMaps.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(new File(Others.GetDownload(), Others.MAP_DIR + "malta.map").getPath(), shadowOf(shadowOf(dm).getRequest(0)).getDestination().getPath());
        assertTrue(new File(Others.GetDownload(), Others.MAP_DIR).isDirectory());

        PutMap("b.map");
        new File(Others.GetDownload(), Others.MAP_DIR + "a.map").createNewFile();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.selectMaps));
        Pick("b.map");

        // a restart: statics and the config read anew from the file; a.map is no map, b.map is
        Field mapFile = GpsNew.class.getDeclaredField("MAP_FILE");
        mapFile.setAccessible(true);
        mapFile.set(null, "bulgaria.map");
        ClockApplication.clockApplication.confJson = new ConfJson("fitclock_conf.json");
        MapFragment map = OpenMap(activity);
        assertTrue(map.mapView.getLayerManager().getLayers().get(0) instanceof TileRendererLayer);
    }

    @Test
    public void loadRouteShowsItOnTheMap() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "FitClock");
        dir.mkdirs();
        // A GPX track of three points; the route line must keep their order, so its middle point
        // is the second one.
        Files.write(new File(dir, "hill.gpx").toPath(), ("<gpx version=\"1.1\" creator=\"t\" xmlns=\"x\"><trk><trkseg>\n  "
                + "<trkpt lat=\"42.69\" lon=\"23.32\"/>\n  <trkpt lat=\"42.70\" lon=\"23.33\"/>\n  <trkpt lat=\"42.71\" lon=\"23.31\"/>\n</trkseg></trk></gpx>").getBytes());
        MyActivity activity = TestHost.Start();
        MapFragment map = OpenMap(activity);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.loadRoute));
        Pick("hill.gpx");
        assertEquals(new LatLong(42.70, 23.33), Line(map, 3).getLatLongs().get(1));
    }

    @Test
    public void getAgpsResetsGpsData() throws Exception {
        MyActivity activity = TestHost.Start();
        activity.findViewById(R.id.Outdoor).performClick();
        TestHost.Tick(1);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.getAGPS));
        // The toast is the only result checked for this drawer item.
        assertEquals("GPS data reset", ShadowToast.getTextOfLatestToast());
    }

    /** Heading north west of Greenwich (bearings 355 and 5), the map opened mid-session, then the compass flat facing south. */
    @Test
    public void mapInSessionTurnsToMeanBearingAndSouthCompass() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensors are registered before the app starts so the map's compass can find them.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        MyActivity activity = TestHost.Start();
        activity.findViewById(R.id.Outdoor).performClick();
        TestHost.Tick(1);
        activity.findViewById(R.id.outStart).performClick();
        for (int i = 0; i < 3; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(51.5);
            l.setLongitude(-0.1275);
            l.setAccuracy(3);
            // Bearings 355, 5, 355: their plain average is 238.3, about south-west, while their
            // mean as directions is about 358.3, close to north; cos > 0.99 accepts only headings
            // within about 8.1 degrees of north.
            l.setBearing(i == 1 ? 5 : 355);
            shadowOf((LocationManager) activity.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // -0.1275 degrees is 0.1275 × 60 = 7.65 minutes, that is 7 minutes and 0.65 × 60 = 39.00
        // seconds.
        assertEquals("-0:7:39.00", ClockApplication.clockApplication.gpsDevice.GetLonDeg());
        MapFragment map = OpenMap(activity);
        map.getView().findViewById(R.id.compassButt).performClick();    // bearing
        TestHost.Tick(1);
        assertTrue(Math.cos(Math.toRadians(map.rotateView.getHeading())) > 0.99);
        map.getView().findViewById(R.id.compassButt).performClick();    // compass
        for (int i = 0; i < 6; i++) {
            // The field's x alternates +1 and -1, cancelling across pairs, and leaves the
            // horizontal part along -y while gravity lies on z for a flat device; cos < -0.99
            // expects a heading within about 8.1 degrees of 180, facing south.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{i % 2 == 0 ? 1 : -1, -30, -30}).build());
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 0, 9.8f}).build());
        }
        TestHost.Tick(1);
        assertTrue(Math.cos(Math.toRadians(map.rotateView.getHeading())) < -0.99);
    }
}
