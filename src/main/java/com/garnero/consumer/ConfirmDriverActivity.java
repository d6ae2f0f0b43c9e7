/*
 * Shows the assigned driver and, on confirm, opens the waiting-driver screen with a DriverDetailVo
 * that can carry the driver's photo as PNG bytes. initDriverImage fetches the photo through an
 * image service. Its callback shows a rounded version and stores the bytes on the shared
 * driverDetailVo. The photo therefore goes along only if that callback has finished before
 * onConfirm runs. Back clears the saved page marker and sends the task to the background instead
 * of closing the screen.
 */
package com.garnero.consumer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.garnero.consumer.helper.ImageHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.ImageService;
import com.garnero.consumer.vo.DriverDetailVo;

import java.io.ByteArrayOutputStream;

public class ConfirmDriverActivity extends lyBaseActionBarActivity {

    /**
     * The driver passed on to the waiting screen; the image callback stores the photo in it.
     */
    private DriverDetailVo driverDetailVo = new DriverDetailVo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_driver);
    }

    private void initDriverImage(String imgURL) {
        // A null URL skips the download, leaving both the view and driverDetailVo without an
        // image.
        if (imgURL != null) {
            ImageService imgSvr = new ImageService(this);
            imgSvr.setImageServiceCallBackListener(new ImageService.ImageServiceCallBackListener() {
                @Override
                public void imageServiceCallback(Bitmap img) {
                    if (img != null) {
                        // set rounded image.
                        ImageView imgProfile = (ImageView) ConfirmDriverActivity.this
                                .findViewById(R.id.driverImg);
                        imgProfile.setImageDrawable(ImageHelper.convertToRoundedImage(img,
                                ConfirmDriverActivity.this.getApplicationContext()));
                        // save rounded image byte array.
                        ByteArrayOutputStream blob = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 100 does not change the
                        // bytes.
                        img.compress(Bitmap.CompressFormat.PNG, 100, blob);
                        byte[] thumbnail = blob.toByteArray();
                        driverDetailVo.setDriverImage(thumbnail);
                    }
                }
            });
            imgSvr.getRoundImage("driver image", imgURL);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onConfirm(View view) {

        // The intent carries driverDetailVo as it is at this moment; the image bytes are present
        // only if the download callback has already run.
        Intent intent = new Intent(this, WaitingDriverActivity.class);
        intent.putExtra("driverDetailVo", driverDetailVo);
        startActivity(intent);
    }

    public void onBackPressed() {
        SharedPreferences sysInfoPref = this.getSharedPreferences("user information preference",
                MODE_PRIVATE);
        SharedPreferences.Editor showPageEdit = sysInfoPref.edit();
        // Clears the stored "show page" value in the same preferences file that EndTravelActivity
        // sets it in; the task then moves to the background rather than the activity finishing.
        showPageEdit.remove("show page");
        showPageEdit.commit();

        moveTaskToBack(true);
    }

}
