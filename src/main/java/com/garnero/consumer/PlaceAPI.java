package com.garnero.consumer;

import android.content.Context;
import android.util.Log;

import com.garnero.consumer.adapter.PlacesAutoCompleteAdapter;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.vo.LocationDetailVo;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Place lookups for the location pickers, through the Places web service at urlHostPlaces of
 * serverconfig.properties. Every method blocks, so callers run it off the main thread.
 */
public class PlaceAPI {

    private String apiKey;
    private String countryCode;
    private Context context;
    private GoogleApiClient googleApiClient;
    /**
     * Place id of each suggestion of the last autocomplete, by its display text, so a picked
     * suggestion can be resolved to its position.
     */
    private final Map<String, String> placeIds = new HashMap<String, String>();

    /**
     * Without a context here, every call must pass one; otherwise get() has no assets to read and
     * the call gives null or an empty list.
     */
    public PlaceAPI(String apiKey) {
        this.apiKey = apiKey;
    }

    public PlaceAPI(Context context, String apiKey, GoogleApiClient googleApiClient) {
        this.context = context;
        this.apiKey = apiKey;
        this.googleApiClient = googleApiClient;
    }

    /**
     * A blank code means no country filter. It applies to autocomplete and text search, not to
     * place details.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * One entry per suggestion, its detail the display text; never null. A failed request tells the
     * listener, when there is one, and gives an empty list.
     */
    public ArrayList<LocationDetailVo> autocomplete(String input, PlacesAutoCompleteAdapter.NetworkStatusListener listener, Context context) {
        ArrayList<LocationDetailVo> result = new ArrayList<LocationDetailVo>();
        // A missing "predictions" array gives an empty list without telling the listener; only a
        // failed request counts as failure.
        JSONObject json = get(context, "autocomplete", "input=" + encode(input) + country());
        if (json == null) {
            if (listener != null) listener.onConnectedFailure();
            return result;
        }
        JSONArray predictions = json.optJSONArray("predictions");
        for (int i = 0; predictions != null && i < predictions.length(); i++) {
            String description = predictions.optJSONObject(i).optString("description");
            LocationDetailVo vo = new LocationDetailVo();
            // "Monas, Gambir, Jakarta": the name is the part before the first comma.
            vo.setName(description.split(",")[0]);
            vo.setDetail(description);
            // A description seen again replaces the stored id.
            placeIds.put(description, predictions.optJSONObject(i).optString("place_id"));
            result.add(vo);
        }
        return result;
    }

    /**
     * The place id of a suggestion from the last autocomplete, or null.
     */
    public String getPlaceId(String detail) {
        return placeIds.get(detail);
    }

    /**
     * Free-text search; the first match, preferring one whose address names the country when
     * countryName is given. Returns null when nothing matches.
     */
    public LocationDetailVo searchWithFullAddress(String address, String countryName, Context context) {
        JSONObject json = get(context, "textsearch", "query=" + encode(address) + country());
        JSONArray results = (json == null) ? null : json.optJSONArray("results");
        // A failed request and an empty result both give null, so the caller cannot tell them
        // apart.
        if (results == null || results.length() == 0) return null;
        JSONObject found = results.optJSONObject(0);
        // The match is a case-insensitive substring, so "indonesia" matches "Jakarta, Indonesia".
        // A blank countryName skips the loop and keeps the first result.
        for (int i = 0; !StringHelper.isBlank(countryName) && i < results.length(); i++) {
            if (results.optJSONObject(i).optString("formatted_address").toLowerCase().contains(countryName.toLowerCase())) {
                found = results.optJSONObject(i);
                break;
            }
        }
        return toLocationDetail(found, null, null);
    }

    /**
     * The place with this id. When the place has no position, lat and lng (if given) are used.
     * Returns null when there is no match.
     */
    public LocationDetailVo checkLatLngWithPlaceId(String placeId, String lat, String lng, Context context) {
        if (StringHelper.isBlank(placeId)) return null;
        JSONObject json = get(context, "details", "placeid=" + encode(placeId));
        // Any status but "OK" gives null, even when the request succeeded.
        if (json == null || !"OK".equals(json.optString("status"))) return null;
        return toLocationDetail(json.optJSONObject("result"), lat, lng);
    }

    private LocationDetailVo toLocationDetail(JSONObject place, String lat, String lng) {
        if (place == null) return null;
        LocationDetailVo vo = new LocationDetailVo();
        vo.setName(place.optString("name"));
        vo.setDetail(place.optString("formatted_address"));
        JSONObject location = place.optJSONObject("geometry") == null ? null : place.optJSONObject("geometry").optJSONObject("location");
        if (location != null) {
            vo.setLatLng(new LatLng(location.optDouble("lat"), location.optDouble("lng")));
        } else if (!StringHelper.isBlank(lat) && !StringHelper.isBlank(lng)) {
            // Non-numeric lat or lng throws NumberFormatException to the caller.
            vo.setLatLng(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
        } else {
            // Every returned value therefore has a position.
            return null;
        }
        return vo;
    }

    private String country() {
        // For example, "ID" gives "&components=country:id".
        return StringHelper.isBlank(countryCode) ? "" : "&components=country:" + encode(countryCode.toLowerCase());
    }

    /**
     * GET /maps/api/place/{kind}/json?{query}&key=..; the JSON answer, or null when the request
     * fails.
     */
    private JSONObject get(Context context, String kind, String query) {
        // The context passed to the call wins over the one given to the constructor.
        Context ctx = (context != null) ? context : this.context;
        HttpURLConnection connection = null;
        try {
            Properties properties = new Properties();
            InputStream in = ctx.getAssets().open("serverconfig.properties");
            properties.load(in);
            in.close();
            // The parts are joined without separators, so urlScheme must carry the "://" and
            // urlHostPlaces must end without a slash. A missing property becomes "null" and the
            // request fails.
            URL url = new URL(properties.getProperty("urlScheme") + properties.getProperty("urlHostPlaces")
                    + "/maps/api/place/" + kind + "/json?" + query + "&key=" + encode(apiKey));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Errors the service reports inside a 200 body reach the callers, which check status
            // or empty arrays.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream body = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = body.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            body.close();
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            // A missing asset, a timeout or a bad body all end here as null.
            Log.d("PlaceAPI", kind + " " + e.toString());
            return null;
        } finally {
            // This also runs on the early return for a non-200 code.
            if (connection != null) connection.disconnect();
        }
    }

    private static String encode(String text) {
        try {
            // Null encodes as an empty value, and spaces become "+".
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            // UTF-8 is always supported, so this branch does not run in practice.
            return "";
        }
    }
}
