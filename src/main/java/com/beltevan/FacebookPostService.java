/*
 * Sends a request body to one of a fixed set of web-service endpoints on a background thread and
 * returns the response text to a listener. The endpoint is chosen by the code given to the
 * constructor. doInBackground writes the first execute argument as the body, reads the whole reply
 * line by line, and returns it, or an empty string after an exception. onPostExecute then hands
 * that string to the listener, if one was set. The call order is: construct with a code, set the
 * listener, then call execute with the body.
 */
package com.beltevan;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FacebookPostService extends  AsyncTask<String, Void, String> {
    /**
     * Endpoint code read by the switch in doInBackground.
     */
    int socialOrManual;
    public FacebookPostService(int socialOrManualLoginParam) {
//0 for social login
//1 for manual sign up
//2 for manual login
//3 for logout
        socialOrManual=socialOrManualLoginParam;
    }
    @Override
    protected String doInBackground(String...params) {
        String data = params[0];
        URL url = null;
        BufferedReader reader = null;
        OutputStreamWriter wr = null;
        StringBuilder sb = null;
        String line = null;
        try {
            // The handled codes are 0–3, 5–12, 14, 16–18 and 20–23, each mapping to one endpoint
            // path. Codes 0–2 use https and the others plain http.
            switch(socialOrManual){
                case 0 :
                    url = new URL("https://comicshop.example/frontend/webservice/users/sociallogin");
                    break;
                case 1 :
                    url = new URL("https://comicshop.example/frontend/webservice/users/appregistraction");
                    break;
                case 2 :
                    url = new URL("https://comicshop.example/frontend/webservice/users/login");
                    break;
                case 3 :
                    url = new URL("http://comicshop.example/frontend/webservice/users/logout");
                    break;
                case 5 :
                    url = new URL("http://comicshop.example/frontend/webservice/users/forgotpassword");
                    break;
                case 6 :
                    url = new URL("http://comicshop.example/frontend/webservice/users/updateprofile");
                    break;
                case 7 :
                    url = new URL("http://comicshop.example/frontend/webservice/users/resendtoken");
                    break;
                case 8 :
                    url = new URL("http://comicshop.example/frontend/webservice/pages/volume");
                    break;
                case 9 :
                    url = new URL("http://comicshop.example/frontend/webservice/volumes/related");
                    break;
                case 10 :
                    url = new URL("http://comicshop.example/frontend/webservice/reviews/rating");
                    break;
                case 11 :
                    url = new URL("http://comicshop.example/frontend/webservice/reviews/list");
                    break;
                case 12 :
                    url = new URL("http://comicshop.example/frontend/webservice/order/userpurchases");
                    break;
                case 14 :
                    url = new URL("http://comicshop.example/frontend/webservice/pages/category");
                    break;
                case 16 :
                    url = new URL("http://comicshop.example/frontend/webservice/pages/genre");
                    break;
                case 17 :
                    url = new URL("http://comicshop.example/frontend/webservice/volumes/search");
                    break;
                case 18 :
                    url = new URL("http://comicshop.example/frontend/webservice/comics/search");
                    break;
                case 20 :
                    url = new URL("http://comicshop.example/frontend/webservice/comics/version");
                    break;
                case 21 :
                    url = new URL("http://comicshop.example/frontend/webservice/pages/freecomics");
                    break;
                case 22 :
                    url = new URL("http://comicshop.example/frontend/webservice/publishers/list");
                    break;
                case 23 :
                    url = new URL("http://comicshop.example/frontend/webservice/publishers/volumes");
                    break;

            }
            // Create the urlconnection
            URLConnection conn = url.openConnection();
            // Enables a request body; for an HTTP connection this makes the request a POST.
            conn.setDoOutput(true);
            // The body is written exactly as passed, using the platform default charset, so the
            // caller must format it as the server expects.
            wr = new OutputStreamWriter(conn
                    .getOutputStream());

            wr.write(data);
            // Flushing before getInputStream ensures the whole body is sent before the response is
            // requested.
            wr.flush();

            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();


            // readLine strips line terminators and the loop re-adds "\n", so a reply "a\r\nb"
            // becomes "a\nb\n".
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line + "\n");
            }

            return sb.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing one stream does not skip the other.
            try {
                wr.close();
            } catch (Exception ex) {
            }
            try {
                reader.close();
            } catch (Exception ex) {
            }
        }
        return "";
    }

    @Override
    protected void onPostExecute(String response) {
        // Runs on the UI thread; with no listener set, the response is dropped.
        if (mpostWebServiceCallerRecievedListenerFacebook != null) {
            mpostWebServiceCallerRecievedListenerFacebook.OnWebServiceResultReceivedListenerFacebook(response);
        }
    }

    public interface PostServiceCallerRecievedListenerFacebook {
        public void OnWebServiceResultReceivedListenerFacebook (String result);
    }
    private PostServiceCallerRecievedListenerFacebook
            mpostWebServiceCallerRecievedListenerFacebook = null;

    /**
     * Set this before execute so the result is not delivered to a null listener.
     */
    public void setOnWebServiceResultReceivedListenerFacebook(
            PostServiceCallerRecievedListenerFacebook listener) {
        mpostWebServiceCallerRecievedListenerFacebook = listener;
    }
}
