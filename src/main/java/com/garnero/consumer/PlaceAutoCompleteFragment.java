/*
 * Provides a place search box: an autocomplete text field whose adapter queries the Places APIs
 * through a GoogleApiClient, plus a microphone button for speech input. The client is built in
 * onAttach, connected in onStart, disconnected in onStop and handed to the adapter in
 * onCreateView, so onAttach must run before the view is created. Picking a suggestion, or pressing
 * Enter on a non-blank text, reports a LocationDetailVo to the host activity through
 * PlaceAutoCompleteListener, but only if the activity implements it. Speech results come back
 * through onActivityResult and replace the text in the field.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garnero.consumer.adapter.PlacesAutoCompleteAdapter;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.task.SearchWithFullAddress;
import com.garnero.consumer.vo.LocationDetailVo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;

public class PlaceAutoCompleteFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Ties the speech-recognition launch to onActivityResult; only results carrying this request
     * code are read.
     */
    private final static int REQUEST_CODE_SPEECH_RECOGNITION = 1000;

    private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
    private GoogleApiClient mGoogleApiClient;
    private AutoCompleteTextView placeAutoText;
    /**
     * The same list instance is given to the adapter in onCreateView, and the item click handler
     * reads it by the clicked position.
     */
    private ArrayList<LocationDetailVo> returnList;
    /**
     * Kept here until onCreateView passes it to the adapter, so it must be set before the view is
     * created; a later call does not reach the adapter that already exists.
     */
    private PlacesAutoCompleteAdapter.NetworkStatusListener networkStatusListener;
    /**
     * Sent as the second search parameter on every Enter search; stays null if setCountryName is
     * never called.
     */
    private String countryName;

    /**
     * Optional callbacks for the host activity, checked with instanceof before each call and
     * skipped otherwise. locationSelected follows a dropdown pick, and locationSearch follows an
     * Enter search that found a place.
     */
    public interface PlaceAutoCompleteListener {
        public void locationSelected(LocationDetailVo locationDetailVo);

        public void locationSearch(LocationDetailVo locationDetailVo);
    }

    /**
     * Returns null until onCreateView has run.
     */
    public PlacesAutoCompleteAdapter getPlacesAutoCompleteAdapter() {
        return this.placesAutoCompleteAdapter;
    }

    public void setNetworkStatusListener(PlacesAutoCompleteAdapter.NetworkStatusListener networkStatusListener) {
        this.networkStatusListener = networkStatusListener;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * The connection state is only logged; the adapter gets the client in onCreateView whether or
     * not it is connected yet.
     */
    public void onConnected(Bundle bundle) {
        Log.d("GOOGLE API CONNECTION", "Connected");
    }

    public void onConnectionSuspended(int i) {
        Log.d("GOOGLE API CONNECTION", "Suspended");
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("GOOGLE API CONNECTION", "Failed");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects each time the fragment starts; paired with the disconnect in onStop, so the
        // client is connected only while the fragment is started.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    public PlaceAutoCompleteFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_place_auto, container, false);

        // A new list each time the view is created; the adapter and the item click handler share
        // this instance.
        returnList = new ArrayList<LocationDetailVo>();

        placeAutoText = (AutoCompleteTextView) v.findViewById(R.id.autocomplete);
        ImageButton btnSpeechRecognizerText = (ImageButton) v.findViewById(R.id.btnMic);

        // mGoogleApiClient was already built in onAttach, which runs before onCreateView.
        placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(
                getActivity(),
                R.layout.autocomplete_list_item,
                R.id.autocompleteText,
                returnList,
                mGoogleApiClient);

        placesAutoCompleteAdapter.setNetworkStatusListener(networkStatusListener);

        placeAutoText.setAdapter(placesAutoCompleteAdapter);
        placeAutoText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                AutoCompleteTextView autoText = (AutoCompleteTextView) v.findViewById(R.id.autocomplete);

                // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the right
                // drawable. Example: a 400-pixel-wide field with a 48-pixel drawable clears the
                // text for a press at X of 352 or more.
                final int DRAWABLE_RIGHT = 2;

                // A press whose X lies within the right drawable's width from the view's right
                // edge clears the text. The event is consumed, so the dropdown and cursor do not
                // react to that touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touch on the right drawable clears the text
                    if (event.getX() >= (autoText.getWidth() - autoText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        autoText.setText("");
                        return true;
                    }
                }
                return false;
            }
        });

        placeAutoText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes returnList directly, so position 2 picks the third entry of
                // the list the adapter was built with.
                if (returnList != null && (getActivity() instanceof PlaceAutoCompleteListener)) {
                    PlaceAutoCompleteListener placeAutoCompleteListener = (PlaceAutoCompleteListener)(getActivity());
                    LocationDetailVo locationDetailVo = returnList.get(position);
                    placeAutoCompleteListener.locationSelected(locationDetailVo);
                }
            }
        });

        placeAutoText.setOnEditorActionListener(new AutoCompleteTextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the key-down of Enter triggers a search, so one key press starts one
                // search, not two. The soft keyboard's action key comes with no KeyEvent and
                // searches too.
                if (event == null || (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // Null or blank text falls through to return false, so the action is not
                    // consumed and no search starts.
                    if (v.getText() != null && !StringHelper.isBlank(v.getText().toString())) {
                        SearchWithFullAddress search = new SearchWithFullAddress(new SearchWithFullAddress.OnTaskCompleted() {

                            @Override
                            public void onTaskCompleted(LocationDetailVo locationDetailVo) {
                                // A non-null result goes to locationSearch and closes the
                                // dropdown. A null result means nothing was found, and an alert is
                                // shown with the typed text formatted into the could-not-find
                                // string.
                                if (locationDetailVo != null) {
                                    if (getActivity() instanceof  PlaceAutoCompleteListener) {
                                        PlaceAutoCompleteListener placeAutoCompleteListener = (PlaceAutoCompleteListener)getActivity();
                                        placeAutoCompleteListener.locationSearch(locationDetailVo);
                                        ((AutoCompleteTextView)v).dismissDropDown();
                                    }
                                } else {
                                    // getActivity() is null once the fragment is detached; the
                                    // dialog needs an activity context, so nothing is shown then.
                                    if (getActivity() != null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle(getResources().getString(R.string.app_name))
                                                .setMessage(
                                                        String.format(
                                                                getResources()
                                                                .getString(R.string.counld_not_find), v.getText().toString()))
                                                .setCancelable(false)
                                                .setPositiveButton(getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                    }
                                                });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                }
                            }

                        }, getResources().getString(R.string.google_place_key), getActivity());

                        // Runs the search with the current text and countryName as its two
                        // parameters; the callback above receives the single result.
                        search.execute(new String[] { v.getText().toString(), countryName });

                        // Consumes the editor action only when a search was started.
                        return true;
                    }
                }

                return false;
            }
        });

        btnSpeechRecognizerText.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Asks for free-form recognition, with the app name as the prompt.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.app_name));

                    startActivityForResult(intent, REQUEST_CODE_SPEECH_RECOGNITION);

                }catch (ActivityNotFoundException ex){ // If input extension google not install in device

                    // ActivityNotFoundException means no installed activity handles speech
                    // recognition, so the user is sent to the store page of this input package
                    // instead.
                    String appPackageName = "com.google.android.inputmethod.latin";

                    Intent googlePlay = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));

                    startActivity(googlePlay);
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Skips other request codes, cancelled recognition and a missing result intent.
        if (requestCode == REQUEST_CODE_SPEECH_RECOGNITION && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results !=null && results.size() > 0) {
                // Only the first candidate is used, and it replaces any text already in the field.
                String recognizedText = results.get(0);
                placeAutoText.setText(recognizedText);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Builds the client here because onStart and onCreateView both use it, and onAttach runs
        // before either of them.
        super.onAttach(activity);

        // Build the client for the Places APIs; it is connected in onStart and disconnected in onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }
}
