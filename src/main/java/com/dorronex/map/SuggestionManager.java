/*
 * Performs keyword place suggestions through one shared Baidu SuggestionSearch and a single static
 * listener. A caller first calls listen on the handler instance, which stores the listener and
 * registers the handler as the search's result callback. The caller then calls suggest for each
 * keyword. Results come back in onGetSuggestionResult, which keeps only entries that have
 * coordinates and hands them to whichever listener is stored at that moment. A later listen call
 * replaces the earlier listener.
 */
package com.dorronex.map;

import kotlin.Pair;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.dorronex.map.model.SearchResultModel;

import java.util.ArrayList;

public final class SuggestionManager {

    public static final SuggestionResultHandler instance = new SuggestionResultHandler();

    private static final SuggestionSearch search = SuggestionSearch.newInstance();
    private static SuggestionListener listener;

    public static final SuggestionListener getListener() {
        return listener;
    }

    public static final void setListener(SuggestionListener listener) {
        SuggestionManager.listener = listener;
    }

    public static final SuggestionSearch getSearch() {
        return search;
    }

    public static final class SuggestionResultHandler implements OnGetSuggestionResultListener {
        private SuggestionResultHandler(){

        }

        public final void listen(SuggestionListener listener){
            SuggestionManager.setListener(listener);
            SuggestionManager.getSearch().setOnGetSuggestionResultListener(this);
        }

        public final void suggest(String key) {
            // citylimit(true) keeps results inside the fixed city rather than merely preferring
            // it.
            SuggestionSearchOption option = new SuggestionSearchOption().city("上海").citylimit(true).keyword(key);
            SuggestionManager.getSearch().requestSuggestion(option);
        }

        @Override
        public void onGetSuggestionResult(SuggestionResult result) {
            // A null suggestion list sends no callback at all, whereas entries that all lack
            // coordinates still deliver an empty list.
            if(result.getAllSuggestions() == null)
                return;
            ArrayList<SearchResultModel> list = new ArrayList<>();
            for(SuggestionResult.SuggestionInfo suggestion : result.getAllSuggestions()){
                LatLng pt = suggestion.pt;
                if(pt != null){
                    // The pair holds longitude first, then latitude.
                    SearchResultModel model = new SearchResultModel(suggestion.key, new Pair<>(pt.longitude, pt.latitude));
                    list.add(model);
                }
            }

            SuggestionListener listener = SuggestionManager.getListener();
            if (listener != null)
                listener.onSuggestions(list);
        }
    }

}
