/*
 * ServiceTask variant that adds an OAuth bearer Authorization header to every request it sends, on
 * top of the base headers.
 */
package com.garnero.consumer.task;

import android.content.Context;

import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public class OAuthServiceTask extends ServiceTask{

    /**
     * Must be set before execute, because setHeader reads it during doInBackground. If left unset,
     * the header value becomes "Bearer null".
     */
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public OAuthServiceTask(TaskCallbackListener listener, String actionTag, int requestMethod, String url, Context context) {
        super(listener, actionTag, requestMethod, url, context);
    }

    public OAuthServiceTask(TaskCallbackListener listener, String actionTag, int requestMethod, String url, Context context, List<BasicNameValuePair> param) {
        super(listener, actionTag, requestMethod, url, context, param);
    }


    @Override
    protected void setHeader(HttpRequestBase request){
        // Calls the base first so the User-Agent header is kept, then adds the Authorization
        // header.
        super.setHeader(request);
        request.setHeader("Authorization","Bearer " + accessToken);

    }


}
