/*
 * Fetches a URL's body with an HTTP GET off the UI thread and hands it to a listener on the UI
 * thread. getUrl starts a new LoadUrl task for each call, and getJSONUrl wraps its listener so the
 * body is parsed into a JSONObject. The task records any exception in failure, and onPostExecute
 * then calls exactly one of onError or onComplete.
 */
package com.sytatro.smile;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlLoader {

    public static interface OnUrlLoadListener {
        void onComplete(String content);

        void onError(String description);
    }

    public static interface OnUrlLoadJsonListener {
        void onComplete(JSONObject jObj);

        void onError(String description);
    }

    public void getUrl(String url, OnUrlLoadListener onLoadListener) {
        // A new task is made for each request, because an AsyncTask runs only once.
        LoadUrl loadUrl = new LoadUrl();
        loadUrl.setListener(onLoadListener);
        loadUrl.execute(url);
    }

    public void getJSONUrl(String url, final OnUrlLoadJsonListener onLoadListener) {
        getUrl(url, new OnUrlLoadListener() {

            @Override
            public void onError(String description) {
                onLoadListener.onError(description);
            }

            @Override
            public void onComplete(String content) {
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    onLoadListener.onComplete(jsonObj);
                } catch (JSONException error) {
                    // A body that is not valid JSON is reported as an error.
                    onLoadListener.onError(error.getMessage());
                }
            }
        });
    }

    public class LoadUrl extends AsyncTask<String, Void, String> {

        protected OnUrlLoadListener onLoadListener = null;
        /**
         * Set on the background thread and read in onPostExecute. A close error also sets it, even
         * after a successful read.
         */
        protected Exception failure = null;

        public void setListener(OnUrlLoadListener listener) {
            this.onLoadListener = listener;
        }

        public OnUrlLoadListener getListener() {
            return this.onLoadListener;
        }

        @Override
        protected String doInBackground(String... url) {
            
            BufferedReader in = null;
            // Stays empty when the request fails.
            String page = "";
            
            HttpClient client = new DefaultHttpClient();  

            try {
                HttpGet request = new HttpGet();
                // Only the first argument is used.
                request.setURI(new URI(url[0]));
                
                HttpResponse response = client.execute(request);
                in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
                StringBuffer sb = new StringBuffer("");  
                String line = "";
                String NL = System.getProperty("line.separator");  
                while ((line = in.readLine()) != null) {  
                    // The separator is added after every line, so a two-line body ends with one
                    // separator as well.
                    sb.append(line + NL);  
                }  
                in.close();  
                page = sb.toString();
                
            } catch (Exception error) {
                // A failed request is reported by onPostExecute, on the UI thread, in place of
                // onComplete.
                failure = error;
            } finally {
                
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException error) {
                        failure = error;
                    }
                }
                // Each task makes its own client, which is shut down after its single request.
                client.getConnectionManager().shutdown();
            }
            return page;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(new Void[0]);
        }


        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // onComplete gets the body only when the request succeeded.
            if (failure != null) {
                // The listener must have been set before execute, as both branches call it.
                getListener().onError(failure.getMessage());
            } else {
                getListener().onComplete(result);
            }

        }
    }
}
