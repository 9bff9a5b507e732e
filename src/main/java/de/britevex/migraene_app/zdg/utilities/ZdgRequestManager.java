/*
 * Sends app data to the web server: a registration code, tracking events and questionnaire answers
 * each become a JSON POST built by a public perform method. All three go through performRequest.
 * It adds the base URL, JSON headers and basic authorization, queues the call on one shared Volley
 * queue and reduces the reply to success or an HTTP status code. Each perform method maps that
 * code onto the caller's WebServerRequestResult, whose default handlers all end in
 * onRequestFinished. Tracking and questionnaire sends return at once while the ZDG setting is off.
 */
package de.britevex.migraene_app.zdg.utilities;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.Utils;
import de.britevex.migraene_app.zdg.model.ZdgQuestionnaireRequest;
import de.britevex.migraene_app.zdg.model.ZdgTrackingRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZdgRequestManager {

    private static final String TAG = "ZdgRequestManager";

    /**
     * Created on the first getInstance call and then reused, along with its single request queue.
     */
    private static ZdgRequestManager instance;

    private RequestQueue requestQueue;

    /**
     * Goes into every request body under "apiKey"; it is not the credential sent in the
     * Authorization header.
     */
    private static String apiKey = "YOUR_API_KEY";


    protected ZdgRequestManager() {
        requestQueue = Volley.newRequestQueue(MigraineApplication.getContext());
    }

    public static ZdgRequestManager getInstance() {
        if (instance == null) instance = new ZdgRequestManager();
        return instance;
    }


    /**
     * Private method to perform any web request for the zdg web server
     * @param url Url route excluding host
     * @param method Volley HTTP method
     * @param jsonObject Json object for body
     * @param requestResult Internal handler for error and success
     */
    private void performRequest(String url, int method, JSONObject jsonObject,
                               final WebServerInternalRequestResult requestResult) {
        // The route, such as "/track/", is appended to the base URL from the string resource.
        url = MigraineApplication.getContext().getString(R.string.url_webserver) + url;
        final String requestBody = jsonObject.toString();

        // Volley calls one of the two listeners per request, so each request ends in either
        // requestResult.onSuccess or requestResult.onError.
        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: HTTP 200");
                requestResult.onSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: \n" + error);
                // Status 0 covers having no HTTP reply at all, such as no connection or a timeout,
                // and also a 2xx reply that parseNetworkResponse turned into an error.
                if (error == null) {
                    requestResult.onError(0);
                } else {
                    if (error.networkResponse == null) {
                        requestResult.onError(0);
                    } else {
                        requestResult.onError(error.networkResponse.statusCode);
                    }
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                // The Basic credentials are the base64 of a literal user name and key joined by a
                // colon, encoded without line breaks so the header stays on one line.
                headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", "api", "this_is_my_API_KEY").getBytes(), Base64.NO_WRAP));
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                if (response != null) {
                    responseString = String.valueOf(response.statusCode);
                    // Only 200 counts as success. Volley also passes other 2xx replies here, e.g.
                    // 201; they become a VolleyError with no networkResponse, which the error
                    // listener reports as status 0.
                    if (response.statusCode == 200) {
                        try {
                            String data = new String(response.data, "UTF-8");
                            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                        } catch (Exception e) {
                            return Response.error(new VolleyError("Error"));
                        }
                    }
                }
                return Response.error(new VolleyError("Error"));
            }
        };
        // Turns off Volley's response cache, so a stored reply is never used in place of an actual
        // send.
        stringRequest.setShouldCache(false);
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }


    public void performRegisterRequest(final String registerCode, final WebServerRequestResult requestResult) {
        try {
            // construct body json
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", apiKey);
            jsonObject.put("registrationCode", registerCode);

            // Every error status, including 0, is reported as onNotRegisteredError, which shows a
            // dialog when a context is set.
            performRequest("/register/", Request.Method.POST, jsonObject, new WebServerInternalRequestResult() {
                @Override
                public void onSuccess() {
                    requestResult.onRegisterSuccess(registerCode);
                }

                @Override
                public void onError(int statusCode) {
                    requestResult.onNotRegisteredError();
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "performRegisterRequest: " + e.getMessage());
            e.printStackTrace();
            // Only a failure while building the JSON body ends up here, reported as a plain
            // onError.
            requestResult.onError();
        }
    }

    public void performTrackingRequest(final ZdgTrackingRequest trackingRequest,
                                       final WebServerRequestResult requestResult) {
        // Checked on every send, so switching ZDG off stops further tracking posts.
        if (!SkConfig.getInstance().isZdgEnabled()) return;
        try {
            // construct body json
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", apiKey);
            // The registration code is read from the config at send time, not stored in the row.
            jsonObject.put("registrationCode", SkConfig.getInstance().getZdgRegistrationCode());
            jsonObject.put("date", Utils.jsonFormattedDate(trackingRequest.realmGet$date()));
            jsonObject.put("event", trackingRequest.realmGet$eventTypeString());
            jsonObject.put("trackUuid", trackingRequest.realmGet$requestUid());
            // The duration key is left out when timeInterval is -1, as for start, report, export
            // and survey events.
            if (trackingRequest.hasDuration()) {
                jsonObject.put("duration", trackingRequest.realmGet$timeInterval());
            }

            Log.d(TAG, "performTrackingRequest: " + trackingRequest.realmGet$eventTypeString());
            performRequest("/track/", Request.Method.POST, jsonObject, new WebServerInternalRequestResult() {
                @Override
                public void onSuccess() {
                    requestResult.onSuccess();
                }

                @Override
                public void onError(int statusCode) {
                    // 409 means the server already has this trackUuid, and RequestWorkerRunnable
                    // then marks the row sent. Any other status, including 0, calls onError.
                    if (statusCode == 409) {
                        // uuid already exists on server
                        requestResult.onUuidAlreadyExists();
                    } else {
                        requestResult.onError();
                    }
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "performTrackingRequest: " + e.getMessage());
            e.printStackTrace();
            requestResult.onError();
        }
    }

    public void performQuestionnaireRequest(final ZdgQuestionnaireRequest questionnaireRequest, final ZdgRequestManager.WebServerRequestResult requestResult) {
        if (!SkConfig.getInstance().isZdgEnabled()) return;
        try {
            // construct body json
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiKey", apiKey);
            jsonObject.put("registrationCode", SkConfig.getInstance().getZdgRegistrationCode());
            jsonObject.put("surveyUuid", questionnaireRequest.realmGet$requestUid());
            jsonObject.put("date", Utils.jsonFormattedDate(questionnaireRequest.realmGet$date()));
            // jsonArray() is null for empty or unparseable text, and JSONObject.put with a null
            // value leaves the answers key out.
            jsonObject.put("answers", questionnaireRequest.jsonArray());

            Log.d(TAG, "performQuestionnaireRequest: " + questionnaireRequest.realmGet$requestUid());
            performRequest("/survey/", Request.Method.POST, jsonObject, new WebServerInternalRequestResult() {
                @Override
                public void onSuccess() {
                    requestResult.onSuccess();
                }

                @Override
                public void onError(int statusCode) {
                    // Same mapping as tracking: 409 for a surveyUuid the server knows, and any
                    // other status goes to onError.
                    if (statusCode == 409) {
                        // uuid already exists on server
                        requestResult.onUuidAlreadyExists();
                        return;
                    }
                    requestResult.onError();
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "performTrackingRequest: " + e.getMessage());
            e.printStackTrace();
            requestResult.onError();
        }
    }

    /**
     * Every default handler calls onRequestFinished, so a subclass that overrides only that method
     * sees every outcome. Overriding a handler without super, as RequestWorkerRunnable does for
     * onSuccess, skips it.
     */
    public abstract static class WebServerRequestResult {
        /**
         * Used only by onNotRegisteredError for its dialog; a null context skips the dialog.
         */
        private Context context;

        public WebServerRequestResult(Context context) {
            this.context = context;
        }

        public void onRegisterSuccess(String registrationCode) {
            onRequestFinished();
        }

        public void onSuccess() {
            onRequestFinished();
        }

        public void onUuidAlreadyExists() {
            onRequestFinished();
        }

        public void onTechnicalError() {
            onRequestFinished();
        }

        public void onSilentError() {
            onRequestFinished();
        }

        public void onError() {
            onRequestFinished();
        }

        public void onHttpError() {
            onRequestFinished();
        }

        public void onNotRegisteredError() {
            // onRequestFinished runs before the dialog is shown.
            onRequestFinished();
            if (this.context == null) return;
            Utils.showDialogWithOk(context.getString(R.string.error), context.getString(R.string.zdg_register_error), context);
        }

        public void onNoConnectionError() {
            onRequestFinished();
        }

        /**
         * An empty hook; subclasses override it to learn that a request has ended.
         */
        public void onRequestFinished() {
            // called by the default result handlers once a request has finished
        }
    }

    /**
     * The contract between performRequest and the perform methods: onSuccess for a 200 reply,
     * otherwise onError with the HTTP status or 0.
     */
    private abstract class WebServerInternalRequestResult {
        public abstract void onSuccess();
        public abstract void onError(int httpCode);
    }

}
