package com.quamezo.noqueue.BackGround;

import android.content.Context;
import android.os.AsyncTask;

import com.quamezo.noqueue.R;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Posts to a URL and hands the reply back on the UI thread: the body as text, the parsed object
 * when the body is a JSON object (else null) and the caller's identity unchanged. A URL with no
 * scheme is taken relative to LoginUrls, the base used before login. On a failure the text is a
 * readable message, never null.
 */
public class UrlAsync extends AsyncTask<String, Void, String> {

    public interface AsyncResponse {
        void ProcessFinish(String output, JSONObject jsonObject, String Identity);
    }

    Context context;
    String Url, Identity;
    AsyncResponse delegate;
    JSONObject jsonObj;

    public UrlAsync(Context context, String url, AsyncResponse delegate, String identity) {
        this.context = context;
        this.Url = url.contains("://") ? url : context.getString(R.string.LoginUrls) + url;
        this.delegate = delegate;
        this.Identity = identity;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            // Callers join values into the query as typed (a name, an address): spaces must be escaped.
            HttpPost httpPost = new HttpPost(Url.trim().replace(" ", "%20"));
            httpPost.setHeader("Content-Type", "text/plain");
            HttpResponse httpResponse = httpClient.execute(httpPost);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            StringBuilder stringBuilder = new StringBuilder();
            String bufferedStrChunk;
            while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                stringBuilder.append(bufferedStrChunk);
            }
            bufferedReader.close();
            try {
                jsonObj = new JSONObject(stringBuilder.toString());
            } catch (Exception e) {
                jsonObj = null;
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            return context.getString(R.string.ServerNotReachable);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        delegate.ProcessFinish(result, jsonObj, Identity);
    }
}
