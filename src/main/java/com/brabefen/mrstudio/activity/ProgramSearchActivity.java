/*
 * The search entry screen loads hot words into a tappable key group, checks the typed keyword and
 * passes it to the result screen. It also shows a history of programs, kept as a JSON array string
 * in the "history" SharedPreferences file under the current user's id, or under "programs" when
 * there is no current user. The history is read again on every onResume, so changes to the stored
 * list show when the screen returns to the front. The hot-words request is held in one field, so a
 * new one starts only after the previous one has finished. finish cancels that request and
 * recycles the adapter's images.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.adapter.ProgramPosterAdapter;
import com.brabefen.mrstudio.api2.HotWordsRequest;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.widget.SearchKeyGroup;
import com.brabefen.framework.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 节目搜索页面
 */
public class ProgramSearchActivity extends BaseActivity {
    // UI
    private ImageView backButton;
    private ImageView searchButton;
    private ImageView clearKeyButton;
    private EditText keyInput;
    private SearchKeyGroup keyGroup;
    private TextView hotSearchView;
    private TextView clearHistoryView;
    private ListView recordList;
    // API
    private HotWordsRequest hotKeysTask;
    // adapter
    private ProgramPosterAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_search);
        // initViews binds the listeners and starts the hot-word request before the history list is
        // built.
        initViews();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        clearKeyButton = (ImageView) findViewById(R.id.iv_clear);
        keyInput = (EditText) findViewById(R.id.et_key);
        keyGroup = (SearchKeyGroup) findViewById(R.id.skg_content);
        hotSearchView = (TextView) findViewById(R.id.tv_hot_search);
        clearHistoryView = (TextView) findViewById(R.id.tv_clear);
        recordList = (ListView) findViewById(R.id.lv_records);
        // 绑定回退按钮
        bindBack();
        // 绑定搜索按钮
        bindSearch();
        // 绑定清除关键字
        bindClearKey();
        // 加载热词
        loadHotKeys();
        // 绑定热词搜索
        bindHotSearch();
        // 绑定清理搜索历史记录
        bindClearHistory();
        // 初始化历史记录列表
        initHistoryList();
    }

    /**
     * 初始化历史记录列表
     */
    private void initHistoryList() {
        // The adapter must exist before the refreshHistory call below, and before onResume, which
        // also calls refreshHistory and would otherwise find no adapter.
        historyAdapter = new ProgramPosterAdapter(this);
        recordList.setAdapter(historyAdapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the clicked row is cast to Program, so the adapter must hold
                // Program objects in row order.
                Program program = (Program) historyAdapter.getItem(position);
                Intent intent;
                // Type 1 opens the detail screen with only the program id; every other type is
                // handled as a live program.
                if (program.getType() == 1) {
                    intent = new Intent(ProgramSearchActivity.this, ProgramDetailActivity.class);
                    intent.putExtra("programId", program.getProgramId());
                } else {
                    intent = new Intent(ProgramSearchActivity.this, HostLiveActivity.class);
                    // The session flags and LiveRoomState values are set before startActivity, so
                    // they already hold this program's room, host and program ids when the live
                    // screen starts.
                    UserSession.getInstance().setCreateRoom(false);
                    UserSession.getInstance().setIdStatus(0);
                    LiveRoomState.setRoomNum(program.getLiveRoomId());
                    LiveRoomState.setHostId(program.getHostId());
                    LiveRoomState.setProgramId(program.getProgramId());
                    intent.putExtra("program", program);
                }
                startActivity(intent);
            }
        });
        // The first fill comes from onCreate, and onResume reads the stored list again right
        // after.
        refreshHistory();
    }

    /**
     * 绑定热词搜索事件
     */
    private void bindHotSearch() {
        hotSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the hot-search label reloads the words, but the guard in loadHotKeys
                // ignores the tap while a request is still running.
                loadHotKeys();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHistory();
    }

    /**
     * 加载热词
     */
    private void loadHotKeys() {
        // A new request is created only when none exists or the last one reports it has finished,
        // so repeated taps cannot run two requests at once.
        if (hotKeysTask == null || hotKeysTask.isFinished()) {
            hotKeysTask = new HotWordsRequest() {
                @Override
                protected void onHotWords(ArrayList<String> words) {
                    // Each successful load replaces the keys and sets the click listener again.
                    keyGroup.setKeys(words);
                    keyGroup.setOnItemClickListener(new SearchKeyGroup.KeyClickListener() {
                        @Override
                        public void onKeyClick(String key) {
                            // A tapped hot word is written into the input first, so doSearch reads
                            // and checks it in the same way as a typed keyword.
                            keyInput.setText(key);
                            doSearch();
                        }
                    });
                }

                @Override
                protected void onError(String msg) {
                    // On failure only a network-error toast is shown, and the keys already in the
                    // group stay as they were.
                    Toast.makeText(ProgramSearchActivity.this,
                            ProgramSearchActivity.this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            };
            hotKeysTask.execute();
        }
    }

    /**
     * 绑定清除关键字图标事件
     */
    private void bindClearKey() {
        clearKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This clears only the input text; the history and the hot words are not touched.
                keyInput.setText(null);
            }
        });
    }

    /**
     * 绑定清除历史记录按钮事件
     */
    private void bindClearHistory() {
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("history", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                User user = User.getCurrent();
                // The key is chosen in the same way as in refreshHistory. With SharedPreferences,
                // putting null removes the entry, so a later refresh finds no string and shows an
                // empty list.
                editor.putString(user != null ? user.getUserId() : "programs", null);
                editor.commit();
                // The adapter is emptied directly instead of re-reading the preferences that were
                // just cleared.
                historyAdapter.setPrograms(null);
                historyAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 绑定回退按钮事件
     */
    private void bindBack() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 绑定搜索事件
     */
    private void bindSearch() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
    }

    /**
     * 执行搜索
     */
    private void doSearch() {
        String key = keyInput.getText().toString();
        // When StringUtils.isEmpty reports the key as empty, the input is reset and a toast asks
        // for a search term. Otherwise the text is passed as typed, without trimming, under
        // EXTRA_KEY.
        if (StringUtils.isEmpty(key)) {
            keyInput.setText(null);
            Toast.makeText(ProgramSearchActivity.this,
                    getString(R.string.please_edit_search_condition), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, ProgramSearchResultActivity.class);
            intent.putExtra(ProgramSearchResultActivity.EXTRA_KEY, key);
            startActivity(intent);
        }
    }

    /**
     * 删除节目搜索历史记录
     *
     * @param programId 节目ID。
     */
    private void removeHistoryRecord(String programId) {
        // The stored array is rebuilt without every entry whose "id" equals programId, and then
        // the list is refreshed. For example, ids [a, b, a] with programId a leave [b]. If no
        // history string is stored, nothing is written. Any exception is logged and leaves the
        // stored history as it was.
        try {
            User user = User.getCurrent();
            String key;
            if (user == null) {
                key = "programs";
            } else {
                key = user.getUserId();
            }
            SharedPreferences pref = getSharedPreferences("history", MODE_PRIVATE);
            // 取出历史记录
            String string = pref.getString(key, null);
            if (string != null) {
                // 搜索记录JSON
                JSONArray oldArray = new JSONArray(string);
                JSONArray newArray = new JSONArray();
                for (int i = 0; i < oldArray.length(); i++) {
                    JSONObject jsonObject = oldArray.getJSONObject(i);
                    // getString throws when an entry has no "id", which aborts the whole removal
                    // before anything is saved.
                    if (!jsonObject.getString("id").equals(programId)) {
                        newArray.put(jsonObject);
                    }
                }
                // 保存历史记录
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(key, newArray.toString());
                editor.commit();
                refreshHistory();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 刷新历史列表
     */
    private void refreshHistory() {
        try {
            // 本地数据
            User user = User.getCurrent();
            // This is the same per-user key rule used by the clear and remove paths, so all three
            // work on the same entry.
            String key = user == null ? "programs" : user.getUserId();
            SharedPreferences pref = getSharedPreferences("history", MODE_PRIVATE);
            String string = pref.getString(key, null);
            // A missing entry shows an empty list rather than keeping the previous one.
            if (string != null) {
                // 搜索记录JSON
                JSONArray array = new JSONArray(string);
                ArrayList<Program> programs = new ArrayList<Program>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Program program = new Program();
                    // Each JSON object is turned into a Program, and the list keeps the stored
                    // order.
                    program.fromJson(jsonObject);
                    programs.add(program);
                }
                historyAdapter.setPrograms(programs);
            } else {
                historyAdapter.setPrograms(null);
            }
            historyAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // A parse failure is only printed, and the adapter keeps whatever list it showed
            // before.
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // The null check covers finish being called before initViews has created the request.
        if (hotKeysTask != null) {
            hotKeysTask.cancel();
        }
        if (historyAdapter != null) {
            // The adapter's images are recycled when the screen finishes.
            historyAdapter.recycleImages();
        }
        super.finish();
    }
}
