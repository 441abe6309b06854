/*
 * Talks to the sales server over HTTP with loopj clients and attaches a bearer token to each call.
 * Public calls build their parameters and go through sendRequest, which first asks
 * requestAccessToken for a token. A stored, unexpired token is reused at once; otherwise
 * authenticate posts the logged user's credentials to /api/user/auth and saves the returned token
 * and expiry in private shared preferences. The token callback then adds the Authorization header
 * and issues a GET or POST on the shared asynchronous or synchronous client that RequestType
 * selects. Failures from either step reach the caller's handler as failure messages.
 */
package com.alsatix.salestool.service;

import android.content.SharedPreferences;
import android.location.Location;
import android.util.Base64;
import android.util.Log;

import com.alsatix.salestool.ApplicationManager;
import com.alsatix.salestool.entity.User;
import com.alsatix.salestool.entity.Usuario;
import com.alsatix.salestool.entity.UsuarioLocalizacao;
import com.alsatix.salestool.util.DeviceUtil;
import com.alsatix.salestool.util.Preferences;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import io.fabric.sdk.android.services.network.HttpMethod;

import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SalestoolService {

    public final static String INTEGRATION_PATH = "integracao";
    /**
     * Timeout in milliseconds; sendRequest applies it to the asynchronous client only.
     */
    public static final int MAX_TIMEOUT = 30000;

    /**
     * Callback for the token step: onSuccess receives the token and its expiry, and onFailure
     * receives the HTTP status, headers and error body. onFinish is forwarded from the auth
     * request and is not called when a cached token is reused.
     */
    public interface AuthorizationResponseHandler {
        public void onSuccess(String accessToken, long tokenExpiration);
        public void onFinish();
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
    }

    /**
     * Selects the client: ASYNC uses the callback-based AsyncHttpClient, and SYNC uses the
     * SyncHttpClient, which runs the request on the calling thread.
     */
    public static enum RequestType {
        SYNC,
        ASYNC
    }

    /*
    Shared storage
     */
    private static final String PREFS_SALESTOOL_SERVICE = "preferencesSalestoolService";
    /**
     * The expiry is stored as epoch milliseconds; a read that finds no value returns -1, which
     * means no known expiry.
     */
    private static final String AUTH_ACCESS_TOKEN_EXPIRATION_DATE = "authExpirationDate";
    private static final String AUTH_ACCESS_TOKEN = "authAccessToken";

    /**
     * Created when the class loads, so ApplicationManager must already hold a context by then;
     * mode 0 keeps the file private to the app.
     */
    private static SharedPreferences sharedPreferences = ApplicationManager.getContext().getSharedPreferences(PREFS_SALESTOOL_SERVICE, 0);
    /**
     * One editor is shared by all writes, and setToken and setTokenExpirationDate each commit
     * synchronously.
     */
    private static SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

    /**
     * Both clients are static and shared, so an Authorization header set by authenticate or
     * sendRequest stays on that client for later requests.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();
    private static AsyncHttpClient httpClientSync = new SyncHttpClient();

    /**
     * Posts cep to the address lookup script on the host named by the app flavor. The call goes
     * through sendRequest, so it also waits for a token. Any exception is printed and the method
     * returns null.
     */
    public static RequestHandle getAddress(String cep, ResponseHandlerInterface handler) {

        RequestHandle requestHandle = null;

        try {
            RequestParams params = new RequestParams();
            Preferences preferences = new Preferences(ApplicationManager.getContext());
            String flavor = preferences.getFlavorAppValue();
            String url = "http://" + flavor + ".app-host.example/API/android/salestool/connection_amazon/cep.php?cep=86975000";
            Log.e("getAPIUrlForPath", "getAPIUrlForPath...  "+getAPIUrl(url));
            params.put("cep", cep);
            requestHandle = sendRequest(RequestType.ASYNC, HttpMethod.POST, getAPIUrl("http://"+flavor+".app-host.example/API/android/salestool/connection_amazon/cep.php?cep="+cep), params, handler);
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }

        return requestHandle;
    }

    /**
     * Follows the same pattern as getAddress for a CNPJ lookup: cnpj is sent both as a POST
     * parameter and in the query string, and any error yields a null handle.
     */
    public static RequestHandle getNameCustomerCnpj(String cnpj, ResponseHandlerInterface handler) {

        RequestHandle requestHandle = null;

        try {
            RequestParams params = new RequestParams();
            Preferences preferences = new Preferences(ApplicationManager.getContext());
            String flavor = preferences.getFlavorAppValue();
            params.put("cnpj", cnpj);
            String url = "http://"+flavor+".app-host.example/API/android/salestool/connection_amazon/cnpj.php?cep="+cnpj;
            Log.e("getAPIUrlForPath", "getAPIUrlForPath...  "+getAPIUrl(url));
            requestHandle = sendRequest(RequestType.ASYNC, HttpMethod.POST, getAPIUrl("http://"+flavor+".app-host.example/API/android/salestool/connection_amazon/cnpj.php?cnpj="+cnpj), params, handler);

        } catch ( Exception ex ) {
            ex.printStackTrace();
        }

        return requestHandle;
    }

    /**
     * Convenience overload that sends the Usuario's codigo as the user parameter.
     */
    public static RequestHandle setLocation(Usuario u, Location loc, ResponseHandlerInterface handler) {
        return setLocation(u.getCodigo(), loc, handler);
    }

    /**
     * Sends every stored UsuarioLocalizacao plus the current position in one POST to
     * /api/user/update-location. Each entry is a string of the form lat,lng,time, and Gson turns
     * the list into a JSON array. For example, latitude -23.5 and longitude -46.6 give
     * "-23.5,-46.6," followed by the time formatted as yyyy-MM-dd HH:mm:ss. Stored points come
     * first in getAll order, and the current point, stamped with the device clock, comes last. Any
     * exception, such as a null loc, is printed and null is returned.
     */
    public static RequestHandle setLocation(String userCodigo, Location loc, ResponseHandlerInterface handler) {
        RequestHandle requestHandle = null;

        try {
            Log.e("SetLocation ENTER", "OK");
            ArrayList<String> array = new ArrayList<String>();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            RequestParams params = new RequestParams();
            params.put("user", userCodigo);
            List<UsuarioLocalizacao> listaLocalizacoes = UsuarioLocalizacao.getAll();
            if (listaLocalizacoes.size() > 0) {
                Log.e("SetLocation SIZE", String.valueOf(listaLocalizacoes.size()));
                for( UsuarioLocalizacao localizacao : listaLocalizacoes ) {
                    String location = Double.toString(localizacao.getLatitude());
                    location = location.concat(",");
                    location = location.concat(Double.toString(localizacao.getLongitude()));
                    location = location.concat(",");
                    location = location.concat(dateFormat.format(localizacao.getDataCriacao()));
                    array.add(location);
                }
            }
            String locAtual = Double.toString(loc.getLatitude());
            locAtual = locAtual.concat(",");
            locAtual = locAtual.concat(Double.toString(loc.getLongitude()));
            locAtual = locAtual.concat(",");
            locAtual = locAtual.concat(dateFormat.format(new Date()));
            array.add(locAtual);
            Gson gson = new Gson();
            String out = gson.toJson(array);
            Log.e("SetLocation OUT", out);
            params.put("list", out);
            requestHandle = sendRequest(RequestType.ASYNC, HttpMethod.POST, getAPIUrlForPath("/user/update-location"), params, handler);

        } catch ( Exception ex ) {
            ex.printStackTrace();
        }

        return requestHandle;
    }

    /**
     * Fetches the current user from /api/user/me with no parameters and passes the response
     * straight to handler.
     */
    public static void me(RequestType reqType, ResponseHandlerInterface handler) throws Exception {
        sendRequest(reqType, HttpMethod.GET, getAPIUrlForPath("/user/me"),  null, handler);
    }

    /**
     * Sincroniza o dispositivo com o servidor
     * @throws Exception
     */
    public static void syncDevice(RequestType reqType, final ResponseHandlerInterface handler) throws Exception {
        RequestParams params = new RequestParams();
        params.add("os", "android");
        params.add("model", DeviceUtil.getDeviceName());
        params.add("uuid", DeviceUtil.getDeviceID(ApplicationManager.getContext()));

        // Wraps the caller's handler so the device response is checked and saved before the caller
        // hears of it. Each outcome ends in one sendSuccessMessage or sendFailureMessage on that
        // handler.
        sendRequest(reqType, HttpMethod.POST, getAPIUrlForPath("/device/sync"), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {

                    // isNull is also true for an absent key, so a missing or JSON-null authorized
                    // field is treated as a refusal and reported as a failure with this message.
                    if ( jsonObject.isNull("authorized"))
                        throw new Exception("Dispositivo não autorizado, contate o administrador do sistema.");

                    Preferences p = new Preferences(ApplicationManager.getContext());

                    // Saves the server's device id and its default warehouse code and description.
                    // A missing key throws and is reported as a failure, after any setters that
                    // ran earlier have already stored their values.
                    p.setDeviceCodigo(jsonObject.getInt("id"));
                    p.setDefaultEstoque(jsonObject.getString("warehouse"));
                    p.setDefaultEstoqueDescription(jsonObject.getString("warehouseDescription"));

                    // Re-serializes the JSON so the caller's handler receives the body as bytes.
                    handler.sendSuccessMessage(i, headers, jsonObject.toString().getBytes());
                } catch ( Exception ex ) {
                    ex.printStackTrace();
                    handler.sendFailureMessage(i, headers, jsonObject.toString().getBytes(), ex);
                }
            }

            // The three failure overloads cover a JSON object, a JSON array and a plain-text body.
            // Each forwards the status and the error, with the body as bytes, or null when there
            // is no body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                byte[] errorBytes = null;

                if ( errorResponse != null )
                    errorBytes = errorResponse.toString().getBytes();

                handler.sendFailureMessage(statusCode, headers, errorBytes, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                byte[] errorBytes = null;

                if ( errorResponse != null )
                    errorBytes = errorResponse.toString().getBytes();

                handler.sendFailureMessage(statusCode, headers, errorBytes, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                byte[] errorBytes = null;

                if ( responseString != null )
                    errorBytes = responseString.getBytes();

                handler.sendFailureMessage(statusCode, headers, errorBytes, throwable);
            }
        });
    }

    /**
     * Issues the request only after a token is available. The returned handle is null when a
     * cached token was used, because the request is then sent inside the callback and its handle
     * is not returned.
     */
    private static RequestHandle sendRequest(final RequestType reqType, final HttpMethod method, final String url, final RequestParams params, final ResponseHandlerInterface handler) throws Exception {

        httpClient.setTimeout(MAX_TIMEOUT);

        return requestAccessToken(reqType, new AuthorizationResponseHandler() {
            @Override
            public void onSuccess(String accessToken, long tokenExpiration) {

                // The header goes on the same client that will send the request, so SYNC and ASYNC
                // calls each carry the token on their own client.
                if( reqType.equals(RequestType.ASYNC) )
                    httpClient.addHeader("Authorization", "Bearer " + accessToken);
                else
                    httpClientSync.addHeader("Authorization", "Bearer " + accessToken);

                // Only GET and POST are handled; any other HttpMethod sends nothing and calls no
                // handler method.
                if ( method.equals(HttpMethod.GET) ) {
                    if( reqType.equals(RequestType.ASYNC) )
                        httpClient.get(url, params, handler);
                    else
                        httpClientSync.get(url, params, handler);
                } else if (method.equals(HttpMethod.POST)) {
                    if( reqType.equals(RequestType.ASYNC) )
                        httpClient.post(url, params, handler);
                    else
                        httpClientSync.post(url, params, handler);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A token failure becomes a failure of the original request, carrying the auth
                // response's status and body.
                error.printStackTrace();
                handler.sendFailureMessage(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * A stored token is reused only when isTokenExpired says it is still valid; onSuccess then
     * runs synchronously on the calling thread and null is returned. Otherwise authenticate starts
     * and its handle is returned; it throws when no user is logged in.
     */
    public static RequestHandle requestAccessToken(final RequestType reqType,final AuthorizationResponseHandler handler) throws Exception {

        String accessToken = getToken();
        Boolean expired = isTokenExpired();

        if ( accessToken != null && !expired ) {
            handler.onSuccess(accessToken, getTokenExpirationTime());
            return null;
        } else {
            return authenticate(reqType, handler);
        }
    }

    /**
     * Builds a Basic header from username:pwd, encoded in Base64 without line wraps; for example,
     * user a and password b give "Basic YTpi". The header goes on the client that matches
     * requestType, and grant_type=password is posted to /api/user/auth.
     */
    public static RequestHandle authenticate(RequestType requestType, String username, String pwd, final AuthorizationResponseHandler handler) throws NoSuchAlgorithmException {
        String userAndPassword = username + ":" + pwd;
        String authHeader = "Basic " + Base64.encodeToString(userAndPassword.getBytes(), Base64.NO_WRAP);

        if( requestType.equals(RequestType.ASYNC) )
            httpClient.addHeader("Authorization", authHeader);
        else
            httpClientSync.addHeader("Authorization", authHeader);

        RequestParams params = new RequestParams();
        params.add("grant_type", "password");

        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    String accessToken = response.getString("access_token");
                    Long expires = response.getLong("expires_in");

                    Date currentDate = new Date();
                    // The expiry is the current time plus expires_in, taken as milliseconds
                    // because Date works in milliseconds; an expires_in of 3600000 gives one hour.
                    // onSuccess receives the raw expires_in, whereas the cached path in
                    // requestAccessToken passes the stored absolute time.
                    Date expiresDate = new Date(currentDate.getTime() + expires);

                    setToken(accessToken);
                    setTokenExpirationDate(expiresDate);

                    handler.onSuccess(accessToken, expires);
                } catch (Exception ex) {
                    // A missing or non-convertible access_token or expires_in turns the success
                    // into onFailure with the response body.
                    handler.onFailure(statusCode, headers, response.toString().getBytes(), ex);
                }
            }

            // Each failure overload prints the error and passes the body to the token handler as
            // bytes, or as null when there is no body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                throwable.printStackTrace();
                byte[] errorBytes = null;

                if ( errorResponse != null )
                    errorBytes = errorResponse.toString().getBytes();

                handler.onFailure(statusCode, headers, errorBytes, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                byte[] errorBytes = null;

                if ( errorResponse != null )
                    errorBytes = errorResponse.toString().getBytes();

                handler.onFailure(statusCode, headers, errorBytes, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                byte[] errorBytes = null;

                if ( responseString != null )
                    errorBytes = responseString.getBytes();

                handler.onFailure(statusCode, headers, errorBytes, throwable);
            }

            // Forwards the request's finish to the token handler; the handler in sendRequest
            // ignores it.
            @Override
            public void onFinish() {
                handler.onFinish();
            }
        };

        // With SYNC the call blocks until the auth request completes; both paths return the
        // request handle.
        return ( requestType.equals(RequestType.SYNC) ? httpClientSync.post(getAPIUrlForPath("/user/auth"), params, responseHandler) : httpClient.post(getAPIUrlForPath("/user/auth"), params, responseHandler));
    }

    /**
     * Uses the logged user from Preferences, with its passwordHashed as the password. It throws
     * when nobody is logged in, and the exception reaches the caller through requestAccessToken
     * and sendRequest.
     */
    public static RequestHandle authenticate(RequestType reqType, final AuthorizationResponseHandler handler) throws Exception {
        User u = Preferences.getLoggedUser();

        if ( u == null )
            throw new Exception("Nenhum usuário logado");

        return authenticate(reqType, u.getUsername(), u.getPasswordHashed(), handler);
    }

    public Location getLocationCoordinates(Double lat, Double lng, ResponseHandlerInterface handler) {
        return null;
    }

    private static String getURLForPath(String path) {
        return Preferences.getDefaultHost() + path;
    }

    /**
     * Prefixes the default host and /api; for example, path /user/me gives the default host
     * followed by /api/user/me.
     */
    public static String getAPIUrlForPath(String path) {

        return getURLForPath("/api" + path);
    }

    /**
     * Returns its argument unchanged, so callers must pass a complete URL.
     */
    public static String getAPIUrl(String path) {

        return path;
    }

    private static SharedPreferences getStorage() {
        return sharedPreferences;
    }

    private static SharedPreferences.Editor getStorageEditor() { return sharedPreferencesEditor; }

    private static String getToken() {
        return getStorage().getString(AUTH_ACCESS_TOKEN, null);
    }

    private static boolean setToken(String token) {
        return getStorageEditor().putString(AUTH_ACCESS_TOKEN, token).commit();
    }

    /**
     * -1 is the default for an absent key and maps to null, meaning no known expiry.
     */
    private static Date getTokenExpirationDate() {
        Long date = getStorage().getLong(AUTH_ACCESS_TOKEN_EXPIRATION_DATE, -1);

        return ( date == -1 ? null : new Date(date) );
    }

    /**
     * Returns the raw stored milliseconds, or -1 when nothing is stored.
     */
    private static long getTokenExpirationTime() {
        return getStorage().getLong(AUTH_ACCESS_TOKEN_EXPIRATION_DATE, -1);
    }

    private static boolean setTokenExpirationDate(Long milis) {
        return getStorageEditor().putLong(AUTH_ACCESS_TOKEN_EXPIRATION_DATE, milis).commit();
    }

    private static boolean setTokenExpirationDate(Date date) {
        return setTokenExpirationDate(date.getTime());
    }

    /**
     * The token counts as expired when none or an empty one is stored, or when a stored expiry
     * lies before now. A token with no stored expiry counts as valid.
     */
    private static boolean isTokenExpired() {
        String token = getToken();
        Date expiration = getTokenExpirationDate();
        return ( token == null || (token != null && token.isEmpty()) || (expiration != null && expiration.before(new Date())) );
    }
}
