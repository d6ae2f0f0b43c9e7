/*
 * Shows a map and trip details for one sales order: the vehicle's position, the destination
 * marker, the from and to addresses and a minute countdown to the ETA. The order id comes from
 * shared preferences; when none is stored, a list of orders is shown and tapping one selects it
 * and restarts the polling. Each resume loads the order details once and starts a handler loop
 * that fetches the partner location every 30 seconds, while a second loop counts the ETA down once
 * a minute. onStop cancels both loops, and ending the trip reports completion, stops the tracker
 * service and opens billing.
 */
package com.garnero.consumer;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.library.lyLocationManager;
import com.garnero.consumer.service.OrderService;
import com.garnero.consumer.service.TrackerService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class FriendActivity extends lyBaseActionBarActivity implements OnMapReadyCallback {

	private Marker vehicleMarker;
	private Marker destinationMarker;
	private GoogleMap mMap;
	protected Location mCurrentLocation;

	private Handler mHandler;
	/**
	 * True once the status loop has started; it stops startRepeatingTask from starting a second
	 * chain and is cleared by stopRepeatingTask.
	 */
	private boolean isVehicleStarted;
	/**
	 * Time of the last location response that carried coordinates; null makes the next check fetch
	 * at once.
	 */
	private Date previousDate;
	private int salesOrderId;

	/**
	 * Set by updateETA so a later loadDriverDetails does not start a second ETA chain; cleared
	 * when that chain is cancelled.
	 */
	private boolean isETATimerStarted;
	/**
	 * Minutes left until the ETA, lowered by one on each ETA tick.
	 */
	private long dateDiff;
	private boolean mapIsShown;

	/**
	 * Parallel arrays indexed by list position: the label shown at position i belongs to
	 * orderIds[i].
	 */
	private String[] orderLabels;
	private int[] orderIds;
	private int cnt;

	/**
	 * Reposts itself every 30 seconds on mHandler, so the chain runs until stopRepeatingTask
	 * removes the pending post.
	 */
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			checkDriverLocation();
			mHandler.postDelayed(mStatusChecker, 30000);
		}
	};

	/**
	 * Same self-reposting pattern on a 60 second period; it is cancelled in onStop and
	 * resetRepeatingTask.
	 */
	Runnable mETAChecker = new Runnable() {
		@Override
		public void run() {
			updateETA();
			mHandler.postDelayed(mETAChecker, 60000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		// After a restore the previously added map fragment is recreated by the fragment manager,
		// so a second one is not added; the restored one is asked for the map instead.
		if (savedInstanceState == null)
			setUpMapIfNeeded();
		else
			((MapFragment) getFragmentManager().findFragmentById(R.id.id_content)).getMapAsync(this);

		mHandler = new Handler();

		// A stored value of 0 means no order is selected, which brings up the order list instead
		// of the trip view.
		salesOrderId = getSharedPreferences("user information preference", MODE_PRIVATE).getInt("order id", 0);

		if (salesOrderId == 0) {
			loadListView();
		}
	}

	private void loadListView(){
		final ListView lv = ((ListView) findViewById(R.id.friendList));

		// For example, tapping position 1 (label "3") selects order 4.
		orderLabels = new String[]{"1", "3", "5", "7", "9", "1", "3", "5", "7", "9", "1", "3", "5", "7", "9","1", "3", "5", "7", "9"};
		orderIds = new int[]{2, 4, 6, 8, 10, 2, 4, 6, 8, 10, 2, 4, 6, 8, 10,2, 4, 6, 8, 10};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, orderLabels);

		// Assign adapter to ListView
		lv.setAdapter(adapter);

		// ListView Item Click Listener
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				salesOrderId = orderIds[position];
				Log.wtf("position", orderIds[position] + "");
				// The list and the main layout swap visibility, and the loops restart for the
				// newly chosen order.
				lv.setVisibility(View.GONE);
				findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
				resetRepeatingTask();
			}

		});
		lv.setVisibility(View.VISIBLE);
		findViewById(R.id.mainLayout).setVisibility(View.GONE);
	}

	private void setUpMapIfNeeded() {
		// Add a map fragment only if no map has been set yet.
		if (mMap == null) {
			MapFragment fragment = MapFragment.newInstance();
			// The map arrives later through onMapReady, so mMap stays null until then.
			fragment.getMapAsync(this);

			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.id_content, fragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Until this runs, loadDriverDetails skips the destination marker and waits for a later
		// call to add it.
		mMap = googleMap;
		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.moveCamera(CameraUpdateFactory.zoomTo(14));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onEndTravel(View v) {

		final AlertDialog dialogMain = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.warning))
				.setMessage(getText(R.string.alert_arrived))
				.setPositiveButton(R.string.alert_ok, null)
				.setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		// The positive button's listener is replaced once the dialog is shown, because the button
		// only exists then; the replaced listener does not close the dialog on its own, so it
		// dismisses it explicitly.
		dialogMain.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button button = dialogMain.getButton(AlertDialog.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lyLocationManager locationManager = new lyLocationManager(FriendActivity.this);
						// Reports completion first, then sends the "stop" action to TrackerService
						// before billing opens.
						locationManager.sendLocationToServer("service-completed","","");
						Intent stopIntent = new Intent(FriendActivity.this, TrackerService.class);
						stopIntent.setAction("stop");
						startService(stopIntent);

						dialogMain.dismiss();
						Intent intent = new Intent(FriendActivity.this.getApplication(), BillingActivity.class);
						startActivity(intent);
					}
				});
			}
		});
		dialogMain.show();
	}

	private void checkRunRoutine() {
		startRepeatingTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the details; starting the loop does nothing if it is already
		// running or no order is selected.
		loadDriverDetails();
		checkRunRoutine();
	}

	private void loadDriverDetails() {
		OrderService orderService = new OrderService(this);
		orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
			@Override
			public void onSuccess(String response, Date nowDate) {
				JSONObject resp = null;
				try {
					resp = new JSONObject(response);

					TextView fromDetails = (TextView) findViewById(R.id.fromDetails);
					fromDetails.setText(getResources().getString(R.string.from) + ": " + resp.optString("from_location_address"));
					TextView toDetails = (TextView) findViewById(R.id.toDetails);
					toDetails.setText(getResources().getString(R.string.to) + ": " + resp.optString("to_location_address"));

					// The destination marker is added only once per activity; it stays missing if
					// the coordinates fail to parse.
					if (destinationMarker == null && mMap != null) {
						destinationMarker = mMap.addMarker(new MarkerOptions()
								.position(new LatLng(
										Double.parseDouble(resp.optString("to_location_lat")),
										Double.parseDouble(resp.optString("to_location_lng")))));
					}

					// The countdown starts only when it is not already running and the ETA is
					// neither blank nor the literal text "null".
					if (!isETATimerStarted && !StringHelper.isBlank(resp.optString("eta")) && !"null".equals(resp.optString("eta"))) {
						try {
							DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
							// The server sends the ETA in UTC without a zone suffix
							Date dateETA = sdf.parse(resp.optString("eta") + " UTC");
							// Minutes are measured from the server's nowDate and truncated, e.g.
							// an ETA of 12:30:00 UTC against 12:17:30 gives 750000 ms / 60000 =
							// 12. If parsing fails, dateDiff keeps its old value and the countdown
							// still starts.
							dateDiff = (dateETA.getTime() - nowDate.getTime()) / (60L * 1000);
						} catch (final Exception e) {
							Log.d("loadDriverDetails", "Date Format " + e.toString());
						}

						findViewById(R.id.nextBtnSection).setVisibility(mapIsShown ? View.GONE : View.VISIBLE);

						// Running it directly shows the ETA at once and starts the minute chain.
						mETAChecker.run();
					}
				} catch (final Exception e) {
					Log.d("loadDriverDetails", e.toString());
				}
			}

			@Override
			public void onFailed(int status, final String msg) {
				Log.d("loadDriverDetails", "Failed " + status + " " + msg);
			}
		});

		final SharedPreferences settings = getSharedPreferences("user information preference", MODE_PRIVATE);
		// The request uses the id stored in preferences, 0 when absent, not the salesOrderId
		// field.
		orderService.getBill(settings.getInt("order id", 0));
	}

	private void updateDriverLocation() {
		OrderService orderService = new OrderService(this);
		orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
			@Override
			public void onSuccess(String response, Date nowDate) {
				JSONObject resp = null;
				try {
					resp = new JSONObject(response);
					final String lat = resp.optString("lat");
					final String lng = resp.optString("lng");

					// A response with a blank coordinate leaves previousDate unchanged, so the
					// next check fetches again.
					if (!StringHelper.isBlank(lat) && !StringHelper.isBlank(lng)) {
						previousDate = new Date();

						// Removing the old marker first keeps only one vehicle marker on the map.
						if (vehicleMarker != null)
							vehicleMarker.remove();

						LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
						// Any exception here, including a coordinate that does not parse, is
						// caught and logged below.
						mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

						vehicleMarker = mMap.addMarker(new MarkerOptions()
								.position(latLng));

						vehicleMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bajai_location_marker));

						vehicleMarker.showInfoWindow();
					}
				} catch (final Exception e) {
					Log.d("updateDriverLocation", e.toString());
				}
			}

			@Override
			public void onFailed(int status, final String msg) {
				Log.d("updateDriverLocation", "Failed " + status + " " + msg);
			}
		});

		orderService.getPartnerLocation(salesOrderId);
	}

	private void checkDriverLocation() {
		isVehicleStarted = true;
		if (previousDate == null)
			updateDriverLocation();
		else {
			long diff = (new Date()).getTime() - previousDate.getTime();
			// The 29 second limit leaves slack for the 30 second posts: a tick 29.6 s after the
			// last fetch gives 29600 / 1000 = 29 and still fetches. A check started by a resume
			// shortly after a fetch skips the request.
			if (diff / 1000 >= 29) {
				updateDriverLocation();
			}
		}
	}

	/**
	 * Switching orders clears the last-fetch time so the new order's location is fetched at once,
	 * and stops the ETA chain and reloads the details so it restarts with a fresh ETA.
	 */
	private void resetRepeatingTask() {
		stopRepeatingTask();
		previousDate = null;
		mHandler.removeCallbacks(mETAChecker);
		isETATimerStarted = false;
		loadDriverDetails();
		startRepeatingTask();
	}

	void startRepeatingTask() {
		// run() fetches immediately and then schedules the 30 second repeats.
		if (!isVehicleStarted && salesOrderId > 0)
			mStatusChecker.run();
	}

	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
		isVehicleStarted = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag lets the next onResume restart the ETA countdown from fresh details.
		mHandler.removeCallbacks(mETAChecker);
		isETATimerStarted = false;
		stopRepeatingTask();
	}

	private void updateETA() {
		isETATimerStarted = true;
		TextView uiETA = (TextView) findViewById(R.id.estTime);
		uiETA.setVisibility(View.VISIBLE);
		// Under 5 minutes shows a fixed message and stops counting. Otherwise the post-decrement
		// shows the current value and then lowers it, e.g. 12 now and 11 on the next tick.
		if (dateDiff < 5)
			uiETA.setText(getResources().getString(R.string.etaWithin5min));
		else
			uiETA.setText(String.format(getResources().getString(R.string.eta), dateDiff--));
	}

	/**
	 * Shows the order list again so another order can be picked.
	 */
	public void showFriendList(View v) {
		loadListView();
	}
}
