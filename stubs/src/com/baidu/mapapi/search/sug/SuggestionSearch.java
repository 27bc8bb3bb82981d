// Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.sug.SuggestionSearch (no map service
// here). It answers requestSuggestion from the place list places.tsv beside this class on the
// class path (stubs/resources/com/baidu/mapapi/search/sug/places.tsv): every place whose name holds
// the keyword (ignoring case), inside the option's city when citylimit is true, at most 10. The
// answer reaches the listener after the current message on the main thread, as with the SDK; with
// no match, getAllSuggestions() is null.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuggestionSearch {

    private static final int MAX_RESULTS = 10;
    private static List<SuggestionResult.SuggestionInfo> places;

    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null || option.mKeyword == null || option.mKeyword.trim().isEmpty()) return false;
        String keyword = option.mKeyword.trim().toLowerCase(Locale.ROOT);
        boolean cityLimit = Boolean.TRUE.equals(option.mCityLimit) && option.mCity != null;
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        for (SuggestionResult.SuggestionInfo place : places()) {
            if (found.size() == MAX_RESULTS) break;
            if (!place.key.toLowerCase(Locale.ROOT).contains(keyword)) continue;
            if (cityLimit && !(place.city.contains(option.mCity) || option.mCity.contains(place.city))) continue;
            found.add(place);
        }
        final SuggestionResult result = new SuggestionResult(found.isEmpty() ? null : found);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /** Lines: name, city, district, latitude, longitude, tab-separated; "-" for no coordinates; # comments. */
    private static synchronized List<SuggestionResult.SuggestionInfo> places() {
        if (places != null) return places;
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
        InputStream in = SuggestionSearch.class.getResourceAsStream("places.tsv");
        if (in != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) continue;
                    String[] f = line.split("\t");
                    if (f.length < 5) continue;
                    LatLng pt = f[3].equals("-") ? null : new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                    list.add(new SuggestionResult.SuggestionInfo(f[0], f[1], f[2], pt));
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read places.tsv", e);
            }
        }
        places = list;
        return places;
    }
}
