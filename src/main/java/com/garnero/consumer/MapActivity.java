/*
 * Keeps one chosen place and shows it three ways: the label text, the enabled state of the choose
 * button and a single marker on the map. The place starts as the one passed in by the caller, and
 * is replaced either directly through locationSearch or by locationSelected after a place-detail
 * lookup; each change runs through showChosen. Because the map arrives asynchronously, showChosen
 * runs once from onCreate for the label and button, and again from onMapReady to place the marker
 * and move the camera. onChoose hands whatever is chosen back to the caller and closes the screen.
 */
package com.garnero.consumer;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.garnero.consumer.adapter.PlacesAutoCompleteAdapter;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.task.GetLocationDetailTask;
import com.garnero.consumer.vo.LocationDetailVo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Finds a place by search (typed suggestions or Enter) and shows it on the map. "Use this place"
 * returns it as the result extra "locationDetailVo"; the request code (1 from, 2 to) is the
 * caller's.
 */
public class MapActivity extends lyBaseActionBarActivity implements PlaceAutoCompleteFragment.PlaceAutoCompleteListener,
        PlacesAutoCompleteAdapter.NetworkStatusListener, OnMapReadyCallback {

    /**
     * Kept so locationSelected can reach the adapter's place lookup from the latest autocomplete
     * results.
     */
    private PlaceAutoCompleteFragment placeFragment;
    private GoogleMap map;
    /**
     * The one marker on the map, replaced on each showChosen so no more than one is shown.
     */
    private Marker marker;
    /** The place shown; null until one is found (or passed in as the previous place). */
    private LocationDetailVo chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        LatLng previousLatLng = intent.getParcelableExtra("previousLatLng");
        // A previous place needs both its position and its address; its detail may be null, which
        // showChosen prints as an empty second line.
        if (previousLatLng != null && intent.getStringExtra("previousAddress") != null) {
            chosen = new LocationDetailVo();
            chosen.setName(intent.getStringExtra("previousAddress"));
            chosen.setDetail(intent.getStringExtra("previousDetail"));
            chosen.setLatLng(previousLatLng);
        }

        FragmentManager fragmentManager = getFragmentManager();
        placeFragment = (PlaceAutoCompleteFragment) fragmentManager.findFragmentById(R.id.mapPlaceSearch);
        MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.mapFrame);
        // On a recreated screen the fragment manager already holds the fragments, so new ones are
        // added only on the first creation.
        if (placeFragment == null) {
            placeFragment = new PlaceAutoCompleteFragment();
            mapFragment = new MapFragment();
            fragmentManager.beginTransaction().add(R.id.mapPlaceSearch, placeFragment).add(R.id.mapFrame, mapFragment).commit();
        }
        placeFragment.setNetworkStatusListener(this);
        // The map is delivered later to onMapReady; until then showChosen below only fills the
        // label and the button.
        mapFragment.getMapAsync(this);
        showChosen();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Zoom is set before showChosen, whose camera move only pans, so the place shows at level
        // 15.
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        showChosen();
    }

    /**
     * A picked suggestion carries only its text; its place id from the last autocomplete gives
     * the position.
     */
    @Override
    public void locationSelected(LocationDetailVo locationDetailVo) {
        // The suggestion's detail text is mapped back to the place id it came with in the last
        // autocomplete answer.
        String placeId = placeFragment.getPlacesAutoCompleteAdapter().getPlaceAPI().getPlaceId(locationDetailVo.getDetail());
        // The lookup runs in the background; the place id is the second of the four arguments and
        // the others stay null.
        new GetLocationDetailTask(new GetLocationDetailTask.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(LocationDetailVo found) {
                if (found != null) {
                    locationSearch(found);
                } else {
                    // No place found: the alert names the suggestion's text, and the earlier
                    // choice stays as it was.
                    showAlert(MapActivity.this, getResources().getString(R.string.app_name),
                            String.format(getResources().getString(R.string.counld_not_find), locationDetailVo.getDetail()));
                }
            }
        }, getResources().getString(R.string.google_place_key), this).execute(null, placeId, null, null);
    }

    @Override
    public void locationSearch(LocationDetailVo locationDetailVo) {
        // Replaces any earlier choice, including the one passed in by the caller.
        chosen = locationDetailVo;
        showChosen();
    }

    /**
     * Called on the autocomplete's worker thread.
     */
    @Override
    public void onConnectedFailure() {
        // Views may only be touched on the UI thread, so the alert is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlert(MapActivity.this, getResources().getString(R.string.alert_offline_title),
                        getResources().getString(R.string.alert_offline_text));
            }
        });
    }

    private void showChosen() {
        ((Button) findViewById(R.id.btnChoosePlace)).setEnabled(chosen != null);
        // With nothing chosen the button stays disabled and the label keeps its layout text.
        if (chosen == null) return;
        ((TextView) findViewById(R.id.lblChosenPlace)).setText(chosen.getName() + "\n" + (chosen.getDetail() == null ? "" : chosen.getDetail()));
        // Before the map is ready only the label is set; onMapReady calls this again to add the
        // marker.
        if (map != null) {
            // The old marker is removed first, so switching places never leaves two on the map.
            if (marker != null) marker.remove();
            marker = map.addMarker(new MarkerOptions().position(chosen.getLatLng()));
            map.moveCamera(CameraUpdateFactory.newLatLng(chosen.getLatLng()));
        }
    }

    public void onChoose(android.view.View view) {
        // The caller reads this extra under its own request code to know which end of the trip it
        // is.
        setResult(RESULT_OK, new Intent().putExtra("locationDetailVo", chosen));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by the up arrow sets no result, so the caller gets RESULT_CANCELED and keeps
            // its place.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
