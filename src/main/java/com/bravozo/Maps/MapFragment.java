/*
 * Shows a mapsforge offline map centered on the current GPS fix, with a rotating position marker,
 * two route paths, a panel of speed, distance, position and time texts, and start, track and
 * waypoint buttons that drive the app's GPS device. onCreateView builds the map in SetupMapView
 * and registers addLoc on the GPS device, so pushed fixes extend newRoute and update loc.
 * GpsReceiver, registered in onResume, calls CenterIt on each tick broadcast to move and rotate
 * the view, or clears both paths on a new-route broadcast. onPause unregisters the receivers, and
 * onDestroyView detaches addLoc and frees the map.
 */
package com.bravozo.Maps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravozo.Devices.GpsNew;
import com.bravozo.Dialogs.ListDialog;
import com.bravozo.Edit.ResultInterface;
import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.Maps.mymapstools.AllPath;
import com.bravozo.Maps.mymapstools.RotateMarker;
import com.bravozo.Maps.scalebar.MapScaleBarImpl;
import com.bravozo.Maps.scalebar.MapScaleBarView;
import com.bravozo.gps_base.AddLoc;
import com.bravozo.gps_base.PlayStatus;
import com.bravozo.tools.Others;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rotation.RotateView;
import org.mapsforge.map.android.util.AndroidPreferences;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.hills.HillsRenderConfig;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.scalebar.DefaultMapScaleBar;
import org.mapsforge.map.scalebar.ImperialUnitAdapter;
import org.mapsforge.map.scalebar.MetricUnitAdapter;

public class MapFragment extends Fragment  {

    Bitmap bitmap;
    MapView mapView;
    LatLong latLong;
    StatusReceiver statusReceiver;
    Location loc;
    private Context CurrentContext;
    RotateMarker startMarker=null;
    RotateView rotateView;
    /**
     * Holds the single cache created in SetupMapView; the tile layer takes index 0, and
     * purgeTileCaches empties the list on view destruction.
     */
    protected List<TileCache> tileCaches = new ArrayList<TileCache>();
    /**
     * newRoute receives the points and markers pushed through addLoc; here mainRoute is only
     * rotated and reset.
     */
    AllPath mainRoute,newRoute;
    /**
     * Set by onResume and cleared by onPause; CenterIt does nothing while it is false.
     */
    boolean isActive=true;
    ImageView compBut,navBut;
    /**
     * When true CenterIt moves the map center to each fix; when false it only redraws, so the user
     * can pan freely.
     */
    boolean boCenter=true;
    ImageView iStart,iTrack,iPoint;
    TextView tvSpeed,tvMeanSp,tvMaxSp,tvDist,tvLat,tvLon,tvClock,tvTime;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The graphic factory is created before the layout is inflated, because the MapView in it
        // and the bitmap conversion in SetupMapView depend on it.
        AndroidGraphicFactory.createInstance(ClockApplication.clockApplication);
        // Captured before SetupMapView, which needs it for the preferences and the tile cache.
        CurrentContext = getContext();
        View v=inflater.inflate(R.layout.fragment_map, container, false);
        SetupMapView(v);
        compBut=(ImageView) v.findViewById(R.id.compassButt);
        compBut.setOnClickListener(this.CompassChange);
        compBut.setOnLongClickListener(this.CompassSelect);
        navBut=(ImageView) v.findViewById(R.id.navButt);
        navBut.setOnClickListener(this.NavChange);
        navBut.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClockApplication.clockApplication.SendToChild("app_command", "click", R.id.outMap);
                return false;
            }
        });

        // Only created here; it is registered in onResume, so no ticks arrive before the fragment
        // resumes.
        gpsReceiver=new GpsReceiver();
        ClockApplication.clockApplication.SendToChild("SetToolBar","",View.GONE);
        SetupButtons(v);
        statusReceiver=new StatusReceiver();
        // Switches the compass on for the azimuth read in CenterIt; onDestroyView switches it off
        // again.
        ClockApplication.clockApplication.compass.ChangeStatus(true);
        return v;
    }

    /**
     * The three tracking buttons act directly on the GPS device; any other id is forwarded to the
     * application as an "app_command" click.
     */
    View.OnClickListener oclButtons= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.outTrack:
                    ClockApplication.clockApplication.gpsDevice.SwitchTracking();
                    break;
                case R.id.outPoint:
                    ClockApplication.clockApplication.gpsDevice.SetWayPoint("");
                    break;
                case R.id.outStart:
                    ClockApplication.clockApplication.gpsDevice.SwitchStartStop(0);
                    break;
                default:
                    ClockApplication.clockApplication.SendToChild("app_command", "click", v.getId());
            }
        }
    };

    /**
     * A long press on start toggles pause and any other button forwards a "press" command;
     * returning true consumes the press so no click follows.
     */
    View.OnLongClickListener olClick= new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId()!= R.id.outStart)
                ClockApplication.clockApplication.SendToChild("app_command", "press", v.getId());
            else {
                ClockApplication.clockApplication.gpsDevice.SwitchPause();
            }
            return true;
        }
    };

    /**
     * The image updates run only after iStart and iTrack are assigned, since both methods write to
     * those views.
     */
    void SetupButtons(View v) {
        iStart= (ImageView) v.findViewById(R.id.outStart);
        iTrack= (ImageView) v.findViewById(R.id.outTrack);
        iPoint= (ImageView) v.findViewById(R.id.outPoint);
        iStart.setOnClickListener(oclButtons);
        iTrack.setOnClickListener(oclButtons);
        iPoint.setOnClickListener(oclButtons);
        iStart.setOnLongClickListener(olClick);
        iTrack.setOnLongClickListener(olClick);
        iPoint.setOnLongClickListener(olClick);
        ChangePlayImage();
        ChangeTrackImage();
        tvSpeed=(TextView) v.findViewById(R.id.tvSpeed);
        tvMeanSp=(TextView) v.findViewById(R.id.tvMeanSpeed);
        tvMaxSp=(TextView) v.findViewById(R.id.tvMaxSpeed);
        tvDist=(TextView) v.findViewById(R.id.tvDistance);
        tvLat=(TextView) v.findViewById(R.id.tvLat);
        tvLon=(TextView) v.findViewById(R.id.tvLon);
        tvClock=(TextView) v.findViewById(R.id.tvClock);
        tvTime=(TextView) v.findViewById(R.id.tvTime);
    }

    /**
     * Orientation mode read by CenterIt: 0 none, 1 GPS bearing, 2 compass, 3 bearing when moving
     * and compass otherwise.
     */
    int compBear=0;

    /**
     * The chosen list index arrives as "resultI" and maps straight onto compBear in the order of
     * the CompassSelect list; -1, the value when the extra is missing, leaves the mode unchanged.
     */
    ResultInterface ri= new ResultInterface() {
        @Override
        public void result(Intent data) {
            String s="";
            int i=data.getIntExtra("resultI",-1);
            if (i>=0) {
                compBear=i;
                switch(compBear) {
                    case 0: s="Orientation OFF.";
                        break;
                    case 1: s="Bearing orientation. Depends of movement.";
                        break;
                    case 2: s="Compass orientation. Depends of magnet sensor.";
                        break;
                    case 3: s="Smart orientation - if moving - bearing, else - compass";
                }
                // An index above 3 is still stored but shows no toast, and CenterIt then leaves
                // the heading at 0.
                if (s.length()>0) Toast.makeText(MapFragment.this.getContext(),s,Toast.LENGTH_SHORT).show();
            }
        }
    };


    View.OnLongClickListener CompassSelect= new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Item order None, Bearing, Compass, Smart must match the mode numbers 0 to 3 used by
            // ri and CenterIt.
            ListDialog lsd= new ListDialog(MapFragment.this.getContext(),"Please select orientation type",ri);
            ArrayList<String> al=new ArrayList<String>();
            al.add("None");
            al.add("Bearing");
            al.add("Compass");
            al.add("Smart");
            lsd.AddItems(al);
            lsd.show();
            return false;
        }
    };

    /**
     * Cycles the mode on each tap: from 3 it increments to 4, wraps to 0 and shows "Orientation
     * OFF."
     */
    View.OnClickListener CompassChange = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String s="";
            compBear++;
            if (compBear>3) compBear=0;
            switch(compBear) {
                case 0: s="Orientation OFF.";
                    break;
                case 1: s="Bearing orientation. Depends of movement.";
                    break;
                case 2: s="Compass orientation. Depends of magnet sensor.";
                    break;
                case 3: s="Smart orientation - if moving - bearing, else - compass";
            }
            if (s.length()>0) Toast.makeText(MapFragment.this.getContext(),s,Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Flips between following the fix and free panning, and swaps the icon to match.
     */
    View.OnClickListener NavChange = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boCenter=!boCenter;
            if (boCenter) navBut.setImageResource(R.drawable.gps_fix);
            else navBut.setImageResource(R.drawable.gps_float);
        }
    };

    /**
     * Callback installed on the GPS device in SetupMapView. PushLocation and PushPoint add to
     * newRoute at once. PushCenter only stores the fix, and the map moves on the next CenterIt
     * tick.
     */
    AddLoc addLoc= new AddLoc() {
        @Override
        public void PushLocation(Location loc) {
            newRoute.AddPoint(loc);
        }

        @Override
        public void PushPoint(Location marker, String markerName) {
            newRoute.AddMarker(marker,markerName);
        }

        @Override
        public void PushCenter(Location loc) {
            MapFragment.this.loc=loc;
        }
    };

    /**
     * Order matters here: the model is initialised with the stored preferences before
     * initializePosition reads its center, and the marker is added after the tile layer so it is
     * drawn above the map.
     */
    void SetupMapView (View v) {
        rotateView = (RotateView) v.findViewById(R.id.rotateView);
        mapView = (MapView) v.findViewById(R.id.mapview);
        // An overdraw factor of 1.0 makes the frame buffer cover only the visible view, with no
        // margin around it.
        mapView.getModel().frameBufferModel.setOverdrawFactor(1.0);

        mapView.setClickable(true);
        v.findViewById(R.id.rotateView).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mapView.getModel().frameBufferModel.setOverdrawFactor(1.0);
        // The preferences file is named by getPersistableId, so the last map position and zoom
        // survive between sessions.
        AndroidPreferences preferencesFacade = new AndroidPreferences(CurrentContext.getSharedPreferences(
                getPersistableId(), Context.MODE_PRIVATE));
        mapView.getModel().init(preferencesFacade);

        mapView.setClickable(true);
        // The built-in scale bar is hidden and replaced by one drawn in its own view. That view
        // observes the map position so it redraws on each move, showing metric units first and
        // imperial second.
        mapView.getMapScaleBar().setVisible(false);

        MapViewPosition mapViewPosition = (MapViewPosition)mapView.getModel().mapViewPosition;
        MapScaleBarImpl mapScaleBar = new MapScaleBarImpl(mapViewPosition, mapView.getModel().mapViewDimension, AndroidGraphicFactory.INSTANCE, mapView.getModel().displayModel);
        mapScaleBar.setVisible(true);
        mapScaleBar.setScaleBarMode(DefaultMapScaleBar.ScaleBarMode.BOTH);
        mapScaleBar.setDistanceUnitAdapter(MetricUnitAdapter.INSTANCE);
        mapScaleBar.setSecondaryDistanceUnitAdapter(ImperialUnitAdapter.INSTANCE);
        MapScaleBarView mapScaleBarView= (MapScaleBarView) v.findViewById(R.id.mapScaleBarView);
        mapScaleBarView.setMapScaleBar(mapScaleBar);
        mapView.getModel().mapViewPosition.addObserver(mapScaleBarView);

        mapView.setBuiltInZoomControls(this.hasZoomControls());
        mapView.getMapZoomControls().setZoomLevelMin(this.getZoomLevelMin());
        mapView.getMapZoomControls().setZoomLevelMax(this.getZoomLevelMax());
        // The map file's start position is applied only when no center was restored; the zoom
        // limits are set both here and on the zoom controls.
        this.initializePosition(mapViewPosition);
        int tileSize = mapView.getModel().displayModel.getTileSize();
        // Cache size is a square the size of the screen diagonal scaled by 1.2, which covers the
        // view at any rotation: a 1080 by 1920 screen gives 1296 by 2304 and a diagonal of 2643
        // pixels.
        int diagonal=(int) Math.hypot(ClockApplication.clockApplication.Size.x * 1.2f,ClockApplication.clockApplication.Size.y * 1.2f);
        TileCache tileCache = AndroidUtil.createTileCache(CurrentContext, "mapcache",
                tileSize, diagonal,diagonal,
                mapView.getModel().frameBufferModel.getOverdrawFactor(), true);
        this.tileCaches.add(tileCache);

        MapDataStore mapDataStore = this.getMapFile();
        // If the map file can't be opened, no tile layer is added and only the marker and paths
        // are drawn.
        if (mapDataStore != null) {
            TileRendererLayer tileRendererLayer = AndroidUtil.createTileRendererLayer(this.tileCaches.get(0),
                    mapView.getModel().mapViewPosition, mapDataStore, InternalRenderTheme.DEFAULT, false, true, false, this.getHillsRenderConfig());
            mapView.getLayerManager().getLayers().add(tileRendererLayer);
        }

        loc = ClockApplication.clockApplication.gpsDevice.getNetLastLocation();
        // With a last network fix, the map centers on it at zoom 16; without one it uses zoom 10,
        // and latLong keeps its previous value until CenterIt sets it.
        if (loc!=null) {
            latLong=new LatLong(loc.getLatitude(),loc.getLongitude());
            mapView.setCenter(latLong);
            this.mapView.setZoomLevel(this.getZoomLevelDefault());
        }
        else {
            mapView.setZoomLevel((byte)10);
        }

        bitmap=AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(R.drawable.gps_empty));
        startMarker=new RotateMarker(latLong,bitmap,0,0);
        this.mapView.getLayerManager().getLayers().add(startMarker);
        // Alpha 128 makes both paths half transparent.
        mainRoute = new AllPath(this.mapView, Color.argb(128,255,64,64),false);
        newRoute = new AllPath(this.mapView, Color.argb(128,255,16,144),true);

        v.findViewById(R.id.zoomInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.getModel().mapViewPosition.zoomIn();
            }
        });

        v.findViewById(R.id.zoomOutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.getModel().mapViewPosition.zoomOut();
            }
        });

        v.findViewById(R.id.outMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClockApplication.clockApplication.SendToChild("app_command", "click", v.getId());
            }
        });

        // Starts the flow of pushed fixes into newRoute; onDestroyView clears it again.
        ClockApplication.clockApplication.gpsDevice.addLoc=addLoc;
    }

    /**
     * Default zoom for a known position; the allowed range is 8 to 24. Built-in controls are off
     * because the layout has its own zoom buttons.
     */
    protected byte getZoomLevelDefault() {
        return 16;
    }

    protected byte getZoomLevelMax() {
        return 24;
    }

    protected byte getZoomLevelMin() {
        return 8;
    }

    protected boolean hasZoomControls() {
        return false;
    }

    /**
     * A center of 0.0, 0.0 is taken to mean no stored position, so only then is the map file's
     * start position used.
     */
    protected void initializePosition(MapViewPosition mapViewPosition) {
        LatLong center = mapViewPosition.getCenter();

        MapPosition mapPosition = this.getInitialPosition();
        if(mapPosition != null && center.equals(new LatLong(0.0D, 0.0D))) {
            mapViewPosition.setMapPosition(mapPosition);
        }

        mapViewPosition.setZoomLevelMax(this.getZoomLevelMax());
        mapViewPosition.setZoomLevelMin(this.getZoomLevelMin());
    }

    /**
     * Opens its own MapFile only to read the start data, and closes it on both paths. A start
     * position without a zoom gets zoom 14; no start position gives 0.0, 0.0 at the default zoom
     * of 16.
     */
    protected MapPosition getInitialPosition() {
        MapDataStore mapFile = this.getMapFile();
        if(mapFile == null) {
            return null;
        } else if(mapFile.startPosition() != null) {
            Byte zoomLevel = mapFile.startZoomLevel();
            if(zoomLevel == null) {
                zoomLevel = Byte.valueOf((byte)14);
            }

            LatLong startPosition = mapFile.startPosition();
            mapFile.close();
            return new MapPosition(startPosition, zoomLevel.byteValue());
        } else {
            mapFile.close();
            return this.getDefaultInitialPosition();
        }
    }

    protected MapPosition getDefaultInitialPosition() {
        return new MapPosition(new LatLong(0.0D, 0.0D), this.getZoomLevelDefault());
    }

    /**
     * Returns early without a fix or while paused. Mode 0 keeps the heading at 0; mode 3 uses the
     * GPS bearing above 1.0 m/s and the compass below. The map, marker and paths rotate only when
     * the new heading differs from the view's by more than 10 degrees: 40 to 47 is skipped, but
     * 350 to 5 gives a difference of 345 and rotates. The compass button turns on every call.
     */
    private void CenterIt() {
        if (loc==null) return;
        double lat=loc.getLatitude();
        double lon=loc.getLongitude();
        float head=loc.getBearing();
        float heading=0;
        double speed=loc.getSpeed();
        if (!isActive) return;
        float comp= (float) ClockApplication.clockApplication.compass.azimuth.Value();
        switch(compBear) {
            case 1: heading = head;
                break;
            case 2: heading = comp;
                break;
            case 3: heading=(speed>1.0)? head : comp;
        }
        latLong=new LatLong(lat,lon);
        startMarker.setLatLong(latLong);
        if (Math.abs(rotateView.getHeading()-heading)>10) {
            startMarker.rotation = heading;
            rotateView.setHeading(heading);
            mainRoute.SetAzimuth(heading);
            newRoute.SetAzimuth(heading);
        }
        if (boCenter) mapView.setCenter(latLong);  else mapView.getLayerManager().redrawLayers();
        compBut.setRotation(-heading);
        ShowResults();
    }

    /**
     * Handles both registered actions: a new-route broadcast clears both paths, and anything else,
     * such as the tick broadcast, runs CenterIt.
     */
    class GpsReceiver extends BroadcastReceiver{
        public void onReceive(Context ctx, Intent inte) {
            String s=inte.getAction();
            if (s!=null && s.equals(ClockApplication.clockApplication.gpsDevice.MAP_NEW_ROUTE)) {
                mainRoute.ResetAll();
                newRoute.ResetAll();
            }
            else
                CenterIt();
        }
    }
    GpsReceiver gpsReceiver;

    @Override
    public void onResume() {
        // The same receiver is registered under two filters; the single unregisterReceiver call in
        // onPause removes both.
        CurrentContext.registerReceiver(gpsReceiver, new IntentFilter(ClockApplication.clockApplication.broadCastSecond));
        CurrentContext.registerReceiver(gpsReceiver, new IntentFilter(ClockApplication.clockApplication.gpsDevice.MAP_NEW_ROUTE));
        CurrentContext.registerReceiver(statusReceiver, new IntentFilter("com.bravozo.extended_view.BaseDrawOnView"));
        isActive=true;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cleared before unregistering, so a tick still being delivered finds CenterIt inactive.
        isActive=false;
        CurrentContext.unregisterReceiver(gpsReceiver);
        CurrentContext.unregisterReceiver(statusReceiver);
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        // addLoc is detached first so the GPS device stops pushing into paths on a map that is
        // about to be destroyed.
        ClockApplication.clockApplication.gpsDevice.addLoc=null;
        this.mapView.destroyAll();
        ClockApplication.clockApplication.compass.ChangeStatus(false);
        AndroidGraphicFactory.clearResourceMemoryCache();
        this.purgeTileCaches();
        super.onDestroyView();
    }

    /**
     * Uses the class's simple name, so each subclass gets its own preferences file.
     */
    protected String getPersistableId() {
        return this.getClass().getSimpleName();
    }

    /**
     * Returning null means no hill shading is rendered.
     */
    protected HillsRenderConfig getHillsRenderConfig() {
        return null;
    }

    /**
     * Each call opens a new MapFile from the download folder, under the name given by GpsNew. Any
     * exception is logged, and null is returned so callers skip the map data.
     */
    protected MapDataStore getMapFile() {
        MapFile mapFile;
        try {
             mapFile = new MapFile(new File(Others.GetDownload(), GpsNew.GetMapFile()));
        }  catch (Exception e) {
            Log.e("MapErr", e.toString());
            mapFile = null;
        }
        return mapFile;
    }

    /**
     * Purges each cache, then empties the list so a later purge finds nothing to release.
     */
    protected void purgeTileCaches() {
        for (TileCache tileCache : this.tileCaches) {
            tileCache.purge();
        }

        this.tileCaches.clear();
    }

    /**
     * Maps the four play states to icons; any other value leaves the current image in place.
     */
    public void ChangePlayImage() {
        switch (ClockApplication.clockApplication.gpsDevice.playStatus.GetPlayStatus()) {
            case PlayStatus.Play_Off: iStart.setImageResource(R.drawable.start_off);
                break;
            case PlayStatus.Play_On: iStart.setImageResource(R.drawable.start_on);
                break;
            case PlayStatus.Play_Wait: iStart.setImageResource(R.drawable.start_wait);
                break;
            case PlayStatus.Play_Paused: iStart.setImageResource(R.drawable.start_paused);
        }
    }

    /**
     * Maps track states -1, 0 and 1 to icons; any other value leaves the image unchanged.
     */
    public void ChangeTrackImage() {
        switch (ClockApplication.clockApplication.gpsDevice.RetTrackStatus()) {
            case -1: iTrack.setImageResource(R.drawable.record);
                break;
            case 0: iTrack.setImageResource(R.drawable.record_off);
                break;
            case 1: iTrack.setImageResource(R.drawable.record_on);
                break;

        }
    }

    /**
     * Called from CenterIt on each tick; every value except the clock comes from the GPS device as
     * text ready to display.
     */
    void ShowResults() {
        tvSpeed.setText(ClockApplication.clockApplication.gpsDevice.GetSpeedM());
        tvMeanSp.setText(ClockApplication.clockApplication.gpsDevice.GetMeanSpeedActiveTime());
        tvMaxSp.setText(ClockApplication.clockApplication.gpsDevice.GetMaxSpeed());
        tvDist.setText(ClockApplication.clockApplication.gpsDevice.GetDistance());
        tvLat.setText(ClockApplication.clockApplication.gpsDevice.GetLat());
        tvLon.setText(ClockApplication.clockApplication.gpsDevice.GetLon());
        tvClock.setText(GpsNew.GetTime());
        tvTime.setText(ClockApplication.clockApplication.gpsDevice.GetActiveUptimeSec());
    }

    /**
     * Only the "command" extra is read; a missing or unknown command is ignored.
     */
    public void ProcessBroadcast(Intent intent) {
        String s=intent.getStringExtra("command");
        if (s==null) return;
        switch (s) {
            case "play_status":
                ChangePlayImage();
                break;
            case "track_status":
                ChangeTrackImage();
                break;
        }
    }

    class StatusReceiver  extends BroadcastReceiver {
        public void onReceive(Context ctxt, Intent intent) {
            ProcessBroadcast(intent);
        }
    };

}
