/*
 * An address search screen. Typed text goes to SuggestionManager, and its onSuggestions callback
 * fills the list; when the text is empty, the stored history is shown instead. Choosing a row, or
 * pressing search (which takes the first row), returns the key and coordinates through setResult,
 * moves the choice to the front of the history, saves the history as JSON in preferences and
 * finishes. The footer clears the history and the back button saves it. onCreate must run
 * initViews before loadSearchHistory, because loading uses footerView and adapter.
 */
package com.dorronex.business.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronex.R;
import com.dorronex.business.main.adapter.SearchResultAdapter;
import com.dorronex.business.main.model.SearchHistoryModel;
import com.dorronex.config.BaseActivity;
import com.dorronex.map.SuggestionListener;
import com.dorronex.map.SuggestionManager;
import com.dorronex.map.model.SearchResultModel;
import com.dorronex.network.JsonUtils;
import com.dorronex.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索地址
 */
public final class SearchActivity extends BaseActivity
        implements TextWatcher,
                   View.OnClickListener,
                   AdapterView.OnItemClickListener,
                   TextView.OnEditorActionListener,
                   SuggestionListener {

    /**
     * Last suggestion list received; onEditorAction checks its size to decide whether the first
     * adapter row is a real match.
     */
    private ArrayList<SearchResultModel> searchResults = new ArrayList<>();
    private SearchResultAdapter adapter;
    private View footerView;
    /**
     * Set by loadSearchHistory during onCreate; every handler reads it without a null check, so
     * that load must happen first.
     */
    private SearchHistoryModel searchHistoryModel;

    private final void initViews() {
        // 添加监听
        ((ImageView) this.findCachedView(R.id.search_navigation_back_imageview)).setOnClickListener(this);
        ((EditText) this.findCachedView(R.id.search_navigation_edittext)).setOnEditorActionListener(this);
        ((EditText) this.findCachedView(R.id.search_navigation_edittext)).addTextChangedListener(this);
        // Registers this activity as the receiver, so suggestion results arrive in onSuggestions.
        SuggestionManager.instance.listen(this);

        // Starts empty; loadSearchHistory or onSuggestions supply the rows later.
        adapter = new SearchResultAdapter(new ArrayList<>(), this);
        ((ListView) findCachedView(R.id.search_result_listview)).setAdapter(adapter);
        ((ListView) this.findCachedView(R.id.search_result_listview)).setOnItemClickListener(this);

        // 添加底部
        footerView = LayoutInflater.from(this).inflate(R.layout.view_search_result_footer, null);
        // Its click is routed to onClick, which clears the history.
        footerView.setOnClickListener(this);
        ((ListView) this.findCachedView(R.id.search_result_listview)).addFooterView(footerView);
    }

    /**
     * 保存搜索记录
     * @param searchResult 搜索结果模型
     */
    public final void saveSearchHistory(SearchResultModel searchResult) {
        // 判断是否点击过该定位 且点击过则将该定位放到第一位 没有则添加
        if (searchHistoryModel.getHistoryArrayList().size() != 0) {
            // Matching relies on SearchResultModel.equals, so duplicates are decided by that
            // method.
            boolean found = false;
            ArrayList<SearchResultModel> history = searchHistoryModel.getHistoryArrayList();
            for (int index = 0; index < history.size(); index++) {
                SearchResultModel model = history.get(index);
                if (searchResult.equals(model)) {
                    if (index != 0) {
                        // Moves an existing entry to the top, storing the new instance in its
                        // place; history [A, B, C] with C selected becomes [C, A, B]. An entry
                        // already at index 0 is left as is.
                        searchHistoryModel.getHistoryArrayList().remove(model);
                        searchHistoryModel.getHistoryArrayList().add(0, searchResult);
                    }
                    found = true;
                    break;
                }
            }

            // 不存在则添加在第一位 判断是否超过5个结果 超过将最后一个移除
            if (!found) {
                // When exactly five entries are held, the last one is dropped before inserting, so
                // [A, B, C, D, E] plus F becomes [F, A, B, C, D].
                if (searchHistoryModel.getHistoryArrayList().size() == 5) {
                    searchHistoryModel.getHistoryArrayList().remove(4);
                    searchHistoryModel.getHistoryArrayList().add(0, searchResult);
                } else {
                    searchHistoryModel.getHistoryArrayList().add(0, searchResult);
                }
            }
        } else {
            // This local list shadows the field searchResults; an empty history is replaced by a
            // new model holding only this result.
            ArrayList<SearchResultModel> searchResults = new ArrayList<>();
            searchResults.add(searchResult);
            searchHistoryModel = new SearchHistoryModel(searchResults);
        }
        // 保存字符串至sharepreference
        PreferenceUtil.companion.putString("searchHistoryString", JsonUtils.toJson(searchHistoryModel));
    }

    /**
     * Looks each id up with findViewById once and reuses the stored view on later calls; the map
     * is created on first use.
     */
    @Override public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }


    /**
     * Created lazily by findCachedView, keyed by view id.
     */
    private HashMap viewCache;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Order matters: loadSearchHistory uses footerView and adapter, which initViews creates.
        this.initViews();
        this.loadSearchHistory();
    }

    public final void loadSearchHistory() {
        String historyString = PreferenceUtil.companion.getString("searchHistoryString");
        // An empty stored string means no history was saved, so an empty model is used and the
        // adapter keeps its empty list.
        if (historyString.length() == 0) {
            searchHistoryModel = new SearchHistoryModel(new ArrayList<>());
            return;
        } else {
            searchHistoryModel = JsonUtils.fromJson(historyString, SearchHistoryModel.class);
            // The footer is the clear-history control, so it is hidden when the loaded history has
            // no entries.
            footerView.setVisibility(searchHistoryModel.getHistoryArrayList().size() == 0 ? View.GONE : View.VISIBLE);
            adapter.setData(searchHistoryModel.getHistoryArrayList());
        }
    }

    @Override public void onSuggestions(ArrayList<SearchResultModel> suggestions) {
        // Kept so that a later search action can tell whether any match exists.
        searchResults = suggestions;
        // 有搜索结果
        if (suggestions.size() > 0) {
            footerView.setVisibility(View.GONE);
            adapter.setData(suggestions);
        } else {
            // With no suggestions, the list falls back to the history, and the footer is shown
            // only if there is history to clear.
            if (searchHistoryModel.getHistoryArrayList().size() > 0) {
                footerView.setVisibility(View.VISIBLE);
            }
            adapter.setData(searchHistoryModel.getHistoryArrayList());
        }
    }

    // MARK: ClickListener
    @Override public void onClick(View v) {
        if (v == (ImageView) this.findCachedView(R.id.search_navigation_back_imageview)) {
            // Persists the in-memory history, which is how a clear done through the footer gets
            // saved.
            PreferenceUtil.companion.putString("searchHistoryString", JsonUtils.toJson(searchHistoryModel));
            this.finish();
        } else if (v == footerView) {
            // Clears only the in-memory list; preferences change only when back or a selection
            // saves.
            searchHistoryModel.getHistoryArrayList().clear();
            footerView.setVisibility(View.GONE);
            adapter.setData(searchHistoryModel.getHistoryArrayList());
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 执行搜索请求/ 搜索逻辑
            if (((EditText) findCachedView(R.id.search_navigation_edittext)).getText().length() == 0) {
                Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
            } else {
                // The first adapter row is the first suggestion, because onSuggestions set the
                // adapter data to the same list.
                if (searchResults.size() > 0) {
                    SearchResultModel model = adapter.getModel(0);
                    Intent intent = new Intent();
                    intent.putExtra("searchResultKey", model.getSearchKey());
                    intent.putExtra("searchResultLongitude", model.getCoordinate().getFirst().doubleValue());
                    intent.putExtra("searchResultLatitude", model.getCoordinate().getSecond().doubleValue());
                    // Same extras and result code as onItemClick: longitude comes from the first
                    // coordinate and latitude from the second.
                    setResult(0, intent);
                    saveSearchHistory(model);
                    this.finish();
                } else {
                    Toast.makeText(this, "未找到该地址", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Returns true for every action id, so all editor actions are consumed here.
        return true;
    }

    @Override public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            footerView.setVisibility(View.GONE);
            // Hides the clear footer while typing; the matching results come back through
            // onSuggestions.
            SuggestionManager.instance.suggest(s.toString());
        } else {
            // The last key's suggestions no longer count once the history is shown again.
            searchResults = new ArrayList<>();
            // The footer reappears only when there is history to clear.
            if (searchHistoryModel.getHistoryArrayList().size() > 0) {
                footerView.setVisibility(View.VISIBLE);
            }
            adapter.setData(searchHistoryModel.getHistoryArrayList());
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's model is returned and saved to history exactly as the search action
        // does for the first row.
        SearchResultModel model = adapter.getModel(position);
        Intent intent = new Intent();
        intent.putExtra("searchResultKey", model.getSearchKey());
        intent.putExtra("searchResultLongitude", model.getCoordinate().getFirst().doubleValue());
        intent.putExtra("searchResultLatitude", model.getCoordinate().getSecond().doubleValue());
        setResult(0, intent);
        saveSearchHistory(model);
        this.finish();
    }
}
