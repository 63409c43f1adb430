/*
 * Lets the user pick a search term and hands it back to the activity that started it. On creation
 * it posts a request for up to ten suggested words and fills the list from the reply's "message"
 * array. Pressing the keyboard's search action or tapping a suggestion ends the screen through
 * finishWithResult, which returns RESULT_OK with the string under the "result" extra. The cancel
 * button goes back without setting any result.
 */
package com.welleno.wawuworkers.ui.more.site;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.more.adapter.TextListAdapter;
import com.welleno.wawuworkers.util.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchSiteActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private EditText searchEdit;
    private ListView resultList;
    private TextListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_site);

        searchEdit = (EditText) findViewById(R.id.edit_search);
        resultList = (ListView) findViewById(R.id.listview);
        resultList.setOnItemClickListener(this);

        // The listener returns false in every case, so the action is never reported as consumed,
        // even when it has already finished the screen.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME search action and a hardware search key count; event is null for
                // IME actions, hence the null check before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    // The trimmed text is returned even when it is empty, so a blank query still
                    // comes back as a result.
                    finishWithResult(searchEdit.getText().toString().trim());
                }
                return false;
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set on this path, so the caller receives RESULT_CANCELED and its
                // filter stays as it was.
                onBackPressed();
            }
        });

        initList();
    }

    private void initList() {
        adapter = new TextListAdapter(this);
        resultList.setAdapter(adapter);

        loadHotWords();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tapped suggestion is returned as the adapter holds it, without the trimming applied to
        // typed text.
        finishWithResult(adapter.getItem(position));
    }

    private void finishWithResult(String result) {
        Intent intent = new Intent();
        // The "result" key must match the one StarListActivity reads in its onActivityResult.
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);

        finish();
    }

    private void loadHotWords() {
        RequestParams params = new RequestParams();
        params.put("size", 10);

        String url = AppConfig.ApiUrls.searchEvaluationList;
        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.log("onSuccess");
                self.logResponse(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                // A reply flagged unsuccessful only shows its "info" text; the adapter is not
                // touched.
                if (!json.getBoolean("success")) {
                    Toast.makeText(self, json.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray array = json.getJSONArray("message");
                    List<String> list = new ArrayList<>();
                    // A missing "message" array still hands the adapter an empty list rather than
                    // skipping the update.
                    if (array != null) {
                        int len = array.size();
                        for (int i = 0; i < len; i++) {
                            list.add(array.getString(i));
                        }
                    }
                    adapter.setItems(list);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are only logged; the list is left as it was and typed searches still
                // work.
                Logger.log("onFailure:" + statusCode + "," + headers.toString() + "," + responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                self.logResponse(statusCode, headers, errorResponse);
            }
        });
    }
}
