/*
 * Shows one tour's name and description page and sends the tour on to PickLocationActivity when
 * the user orders it. onCreate reads the TourDetailVo and service ID from the extras set by
 * TourListFragment. onOrder forwards them, along with the tour page status, to the location
 * picker.
 */
package com.garnero.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.vo.TourDetailVo;

public class TourOrderActivity extends lyBaseActionBarActivity {


    private TourDetailVo tourDetailVo;
    private int serviceID;
    public static final String extraKeyTourDetailVo = "tourDetailVo";
    /**
     * The service ID arrives under the list fragment's "service_id" key but leaves under this
     * "service" key, so the location picker must read "service".
     */
    public static final String extraKeyServiceID = "service";
    public static final String extraKeyStatus = "status";
    public static final String extraKeyTourID = "tour_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_order);


        Bundle extras = getIntent().getExtras();
        // Without extras, tourDetailVo stays null and serviceID stays 0, and onOrder forwards
        // those values unchanged.
        if (extras != null) {
            tourDetailVo = extras.getParcelable(extraKeyTourDetailVo);
            TextView txtTourName = (TextView) findViewById(R.id.txtTourName);
            TextView txtTourDescription = (TextView) findViewById(R.id.txtTourDescription);

            txtTourName.setText(tourDetailVo.getTourName());
            // Read with the key from TourListFragment, which is the key that startTourOrder wrote.
            serviceID = extras.getInt(TourListFragment.extraKeyServiceID);

            WebView webview = (WebView) findViewById(R.id.webview);
            // The description string is passed to loadUrl, so it must hold a URL rather than
            // display text.
            webview.loadUrl(tourDetailVo.getTourDescription());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tour_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Cancel follows the same path as the back key.
     */
    public void onCancel(View view) {
        onBackPressed();
    }

    public void onOrder(View view) {
        Intent intent = new Intent(this, PickLocationActivity.class);
        // With CLEAR_TASK alongside NEW_TASK, the picker starts a fresh task and the existing
        // activities of that task are cleared, this screen among them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); //start the location picker in a fresh task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(extraKeyTourDetailVo, tourDetailVo);
        intent.putExtra(extraKeyServiceID, serviceID);

        // The tour page status is passed along to the location picker.
        intent.putExtra(extraKeyStatus, CommonConstants.PAGE_TOUR);
        startActivity(intent);

    }


}
