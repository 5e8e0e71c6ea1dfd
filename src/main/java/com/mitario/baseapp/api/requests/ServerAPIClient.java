/*
 * Sends HTTP requests through one lazily created, process-wide Volley queue and lets a caller wait
 * on the result synchronously. addRequest_synchronous_custom builds an anonymous JsonRequest whose
 * parse hooks turn a success body into a JSONObject, a RawJSONandStringBody or a Gson-mapped
 * class, and turn error bodies into ServerError. A RequestFuture blocks until Volley delivers
 * either outcome, which is then wrapped in ResponseOrError. Each request queued through
 * addRequestToQueue gets the same timeout and retry policy, and an optional per-instance
 * JsonStreamFilter rewrites success bodies before they are parsed.
 */
package com.mitario.baseapp.api.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.mitario.baseapp.api.JSONObjectWithExceptionSuppression;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class  ServerAPIClient {

    /**
     * Initial per-attempt timeout in milliseconds; with one retry and backoff multiplier 1,
     * DefaultRetryPolicy adds 10000 * 1 on retry, so the second attempt waits 20000 ms.
     */
    private static final int socketTimeout = 10000;
    private static RetryPolicy retryPolicy;

    /**
     * Read in parseNetworkResponse when a response arrives, not when the request is queued, so
     * setting or clearing it also affects requests still in flight.
     */
    protected JsonStreamFilter filter;

    /**
     * One Gson instance shared by all clients for both success and error bodies.
     */
    protected static Gson gson = new Gson();


    /**
     * The base class returns each input unchanged, so a subclass overrides only the steps it needs
     * to rewrite.
     */
    public static class JsonStreamFilter {
        public String applyFilterSuccessData(String json) {
           return json;
        }

        public String applyFilterErrorData(String json) {
           return json;
        }

        public ServerError applyFilterServerError(ServerError error) {
            return error;
        }
    }

    /**
     * Keeps a success body both as decoded text and as a JSONObject parsed from it; extra starts
     * null and changes only through putExtra.
     */
    public static class RawJSONandStringBody {

        public final JSONObject jsonObject;

        public final String body;

        private Serializable extra;

        public RawJSONandStringBody(String body, JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            this.body = body;
        }

        public void putExtra(Serializable extra) {
            this.extra = extra;
        }

        public Serializable getExtra() {
            return extra;
        }
    }


    public void setJsonStreamFilter(JsonStreamFilter filter) {
        this.filter = filter;
    }

    public void clearJsonStreamFilter() {
        filter = null;
    }

    /**
     * Builds a new map on each call, so callers can add or change entries without touching other
     * requests; used when no custom headers are passed.
     */
    public static Map<String,String> serverHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "*/*");
        headers.put("DNT", "1");
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.130 Safari/537.36");
        return headers;
    }

    /**
     * Returns a one-entry JSON object, rethrowing the checked JSONException unchecked so callers
     * need no try block.
     */
    public JSONObject createNewJSON(String key,String value) {
        JSONObject js = new JSONObject();
        try {
            js.put(key,value);
        } catch (JSONException e) {
            throw new RuntimeException("Error creating request body:"+ e);
        }
        return js;
    }

    /**
     * Created by initializeRequestQueue and shared by every instance; stays null until the first
     * queued request or an explicit initialization.
     */
    private static RequestQueue mRequestQueue;

    //Method to add request to Queue
    public static void addRequestToQueue(Request request) {
        // Lazily creates the queue from the application context, so callers need not initialize it
        // first.
        if(mRequestQueue==null)
        {
            UtilityFn.logMsg("The request queue is re-initialized");
            initializeRequestQueue(MainApplication.getAppContext());
        }
        // Replaces any retry policy the caller set on the request: 10000 ms timeout, one retry,
        // backoff multiplier 1.
        request.setRetryPolicy(retryPolicy = new DefaultRetryPolicy(
                socketTimeout,
                1, // 0 means no retry
                1f)); // DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        mRequestQueue.add(request);
    }

    /**
     * Synchronized so concurrent initializations create one queue; once a queue exists, later
     * calls do nothing.
     */
    public static synchronized void initializeRequestQueue(Context context)
    {
        if(mRequestQueue == null) {
            retryPolicy = new DefaultRetryPolicy(
                    socketTimeout,
                    1, // 0 means no retry
                    1f); // DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            try {
                // The two checked exceptions caught below come from constructing TLSSocketFactory.
                mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(null, new TLSSocketFactory()));
            }
            catch (KeyManagementException ex) {
                ex.printStackTrace();
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            } finally {
               // fall back to the default stack if the TLS stack could not be set up
               if(mRequestQueue == null) {
                   Log.e("SETUP_NETWORK", "error setting the network");
                   mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
               }
            }
        }
    }




    /**
     * Blocks the calling thread until Volley delivers a result; Volley delivers on the main
     * thread, so calling this on the main thread would hang. Request failures come back inside
     * ResponseOrError rather than as thrown exceptions.
     */
    public <T> ResponseOrError<T> addRequest_synchronous_custom(final int method, final String url, final String bodyString,
                                                                final Class<T> responseClass, final Map<String,String> customHeaders, final String customBodyContentType) {

        long startTime = System.currentTimeMillis();
        try {

            // The future serves as both success and error listener, so get() returns the parsed
            // value or throws ExecutionException wrapping the VolleyError.
            RequestFuture<T> future = RequestFuture.newFuture();

            UtilityFn.logMsg("******** call *********" + method + "  " + bodyString);
            addRequestToQueue(new JsonRequest<T>(method, url, bodyString,future, future) {
                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    ServerError serverError = null;
                    try {
                        Logs.logE("Network: " + (MainApplication.isNetworkAvailable().length() > 0 ? MainApplication.isNetworkAvailable() : "AVAILABLE"));
                        if (volleyError.networkResponse != null) {
                            // Decodes with the charset named in the response headers, unlike the
                            // success path, which always uses UTF-8.
                            String json = new String(volleyError.networkResponse.data,
                                    HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                            Logs.logMsg(("Error from Server:" + json));
                            // A body with no brace at all, such as a plain text message, is kept
                            // whole as the ServerError message.
                            if (!json.contains("{")) {
                                //this is not a json error
                                serverError = new ServerError();
                                serverError.setMessage(json);

                            } else {
                                // Gson maps the JSON fields onto ServerError, and the raw JSON is
                                // also shown in a short toast.
                                serverError = gson.fromJson(json, ServerError.class);
                                // This runs on a network thread without a looper, so the toast is
                                // posted to the main thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainApplication.getAppContext(), json, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while decoding or mapping the error body falls back to the
                        // original Volley error, so the caller still receives an error.
                        return volleyError;
                    }

                    if (serverError != null) {
                        Logs.logE("NetworkError:" + serverError);
                        return serverError;
                    }

                    // Errors without a response body, such as a timeout, pass through unchanged.
                    return volleyError;
                }

                @Override
                protected Response<T> parseNetworkResponse(NetworkResponse response) {
                    try {

                        // Always decoded as UTF-8, whatever charset the response declares.
                        String json = new String(response.data, "UTF-8");
                        json = (filter != null ? filter.applyFilterSuccessData(json) : json);
                        // Identity comparison, so a subclass of JSONObject falls through to Gson
                        // instead.
                        if (responseClass == JSONObject.class) {
                            return Response.success((T) new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
                        }
                        if (responseClass == RawJSONandStringBody.class) {
                            // A body that is not a JSON object, for example [1], makes the
                            // JSONObject constructor throw, which becomes a VolleyError below.
                            return Response.success((T) new RawJSONandStringBody(json, new JSONObject(json)), HttpHeaderParser.parseCacheHeaders(response));
                        }
                        // Gson returns null for an empty body, giving a ResponseOrError whose
                        // value and error are both null.
                        T obj = gson.fromJson(json, responseClass);
                        // initializeJSONMapWithCurrentAttributes runs only after Gson has filled
                        // the fields.
                        if(obj instanceof JSONObjectWithExceptionSuppression) {
                            ((JSONObjectWithExceptionSuppression)obj).initializeJSONMapWithCurrentAttributes();
                        }
                        return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (Exception e) {
                        // Parse failures such as JSONException end up as a plain VolleyError, so
                        // the caller sees only the ExecutionException message.
                        return Response.error(new VolleyError(e));
                    }
                }

                @Override
                public Map<String,String> getHeaders() throws AuthFailureError {
                    // Custom headers replace the defaults instead of merging with them, so a
                    // caller that needs Accept must include it.
                    if (customHeaders != null) {
                        return customHeaders;
                    } else {
                        return ServerAPIClient.serverHeaders();
                    }
                }
                @Override
                public String getBodyContentType() {
                    // Null keeps JsonRequest's default JSON content type.
                    return customBodyContentType != null ? customBodyContentType : super.getBodyContentType();
                }

            });
            try {
                // No timeout on get(); it waits until Volley succeeds or gives up under the retry
                // policy.
                T value = future.get();
                return new ResponseOrError<>(value,null);
            } catch (InterruptedException ex) {
                // Records the url and interrupt message through TextUtil.saveLogUpdateLottery
                // before reporting the error.
                TextUtil.saveLogUpdateLottery("ERROR",url+"\n"+ex.getMessage());
                return new ResponseOrError<T>(null,new VolleyError(ex));
            } catch (ExecutionException ex) {
                ex.printStackTrace();
                // A ServerError built in parseNetworkError is passed on with its fields intact;
                // any other cause keeps only its message text.
                if (ex.getCause() instanceof ServerError) {
                    return new ResponseOrError<T>(null, (ServerError) ex.getCause());
                }
                return new ResponseOrError<T>(null, new VolleyError(ex.getMessage()));
            }

        } finally {
            // Runs on success and on every failure path, logging elapsed milliseconds with the
            // url.
            long endTime = System.currentTimeMillis();
            Logs.logMsg("REQUEST_TIME", "REQUEST_TIME(new):" + (endTime - startTime) + ":" + url);
        }
    }



}
