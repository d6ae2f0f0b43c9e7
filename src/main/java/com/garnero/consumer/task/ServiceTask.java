/*
 * Performs one HTTP request on a background thread with Apache HttpClient and reports the status
 * code, body, action tag and response time to a TaskCallbackListener on the main thread.
 * doInBackground picks the request type from the method constant. requestMethod checks
 * connectivity, attaches the form body and headers, executes the request and records the status
 * and the server's Date. Subclasses add headers by overriding setHeader, which runs just before
 * execution.
 */
package com.garnero.consumer.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.garnero.consumer.R;
import com.garnero.consumer.helper.ConnectivityHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ServiceTask extends AsyncTask<Void, Void, String> {

    /**
     * Values accepted for requestMethod. Any other value makes doInBackground return an empty
     * string.
     */
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;
    public static final int METHOD_PUT = 3;
    public static final int METHOD_DELETE = 4;
    private TaskCallbackListener listener;
    private String actionTag;
    private int requestMethod;
    private String url;
    private Context context;
    private List<BasicNameValuePair> param;
    /**
     * Written during doInBackground and read in onPostExecute. If no request is made (unknown
     * method), they stay at 0 and null.
     */
    private Date responseTime;
    private int statusCode;

    public ServiceTask(TaskCallbackListener listener, String actionTag, int requestMethod, String url, Context context) {
        this.listener = listener;
        this.actionTag = actionTag;
        this.requestMethod = requestMethod;
        this.url = url;
        this.context = context;
    }

    public ServiceTask(TaskCallbackListener listener, String actionTag, int requestMethod, String url, Context context, List<BasicNameValuePair> param) {
        this(listener, actionTag, requestMethod, url, context);
        this.param = param;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Each branch only builds the matching Apache request object; the shared requestMethod
        // does the actual work.
        switch (this.requestMethod) {
            case METHOD_GET:
                return getMethod();
            case METHOD_POST:
                return postMethod();
            case METHOD_PUT:
                return putMethod();
            case METHOD_DELETE:
                return deleteMethod();
        }
        return "";
    }



    private String getMethod() {

        HttpGet request = new HttpGet(url);
        return requestMethod(request);
    }

    /**
     * Protected so subclasses such as OAuthServiceTask can add headers. If package info cannot be
     * read, the request goes out without this User-Agent.
     */
    protected void setHeader(HttpRequestBase request){
        //app and Android version
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            // With an app name of "App", version "1.2" and Android "9", the header is "App/1.2
            // Android/9".
            request.setHeader("User-Agent", new StringBuilder(context.getResources().getString(R.string.app_name)).append("/").append(version)
                    .append(" ").append("Android").append("/").append(Build.VERSION.RELEASE).toString());
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Name not found",e.toString());
        }

    }

    private String postMethod() {

        HttpPost request = new HttpPost(url);
        return requestMethod(request);
    }

    private String putMethod() {

        HttpPut request = new HttpPut(url);
        return requestMethod(request);
    }

    private String deleteMethod() {

        HttpDelete request = new HttpDelete(url);
        return requestMethod(request);

    }

    /**
     * Returns the response body, or a marker string when offline or on any exception. The status
     * code and responseTime fields are set alongside for onPostExecute.
     */
    private String requestMethod(HttpRequestBase request) {
        ConnectivityHelper connectHelper = new ConnectivityHelper(context);
        // No network: status 0, the device's time, and a fixed message, without building a client.
        if(!connectHelper.isConnected()){
            responseTime = new Date();
            statusCode = 0;
            return "Not Connected to Internet";
        }


        HttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            // 60000 ms each for connecting and for waiting on data.
            HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);

            client = new DefaultHttpClient(httpParams);

            // Only POST and PUT can carry a body, so a parameter list given with GET or DELETE is
            // ignored. The body is form URL-encoded in UTF-8.
            if(param != null && request instanceof HttpEntityEnclosingRequestBase) {
                ((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(param,"UTF-8"));
            }

            // Headers are set after the body and before execution, so subclass headers are always
            // present on the sent request.
            setHeader(request);
            // Logs the URI and request parameters for every request, not only sign-in.
            Log.d("sign_in_post", request.getURI().toString() + " " + request.getParams().toString());

            HttpResponse response = client.execute(request);
            // Get the response
            HttpEntity responseEntity = response.getEntity();

            statusCode = response.getStatusLine().getStatusCode();
            // A response without a Date header takes the device's time, as offline does.
            Header date = response.getFirstHeader("Date");
            // The pattern is the RFC 1123 HTTP date format. A parse failure jumps to the catch
            // with statusCode already set to the real status, so the result is "**Exception**"
            // alongside, say, 200.
            responseTime = date == null ? new Date() : new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH).parse(date.getValue());

            // A response with no entity falls through to the empty-string return below.
            if (responseEntity != null) {
                return EntityUtils.toString(responseEntity);
            }
        } catch (Exception e) {
            // Any failure, including timeouts and read errors, is logged and reported as this
            // marker. statusCode keeps whatever value it held.
            Log.wtf("connection error", e);
            return "**Exception**";
        } finally {
            // Each request has its own client, so its connections are released here.
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, passing exactly what requestMethod recorded.
        listener.onTaskCompleted(statusCode, result, actionTag, responseTime);
    }

    public interface TaskCallbackListener {
        void onTaskCompleted(int statusCode, String jsonString, String actionTag, Date responseTime);
    }

}
