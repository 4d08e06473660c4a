/*
 * Lets the user build a list of hashtag-style tags. Typed text is searched on the server as the
 * user types, and suggestions or earlier tags appear in a list. A tag is added by tapping a list
 * entry or by ending the input with a space. Network callbacks run off the UI thread and hand
 * their results to the handler, which swaps list adapters and shows toasts. New tags wait in
 * selectedTags until getConfirmedTags moves them into confirmedTags; removeSelectedTagViews drops
 * the unconfirmed ones from the tag view, and clearTags empties both lists.
 */
package com.mirilia.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.model.feed.TagBean;
import com.mirilia.provider.TagsDBService;
import com.mirilia.utils.ExpressionUtil;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.adapters.feed.ThinkingTagAdapter;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.tagview.TagClickListener;
import com.mirilia.views.custom_views.tagview.TagItem;
import com.mirilia.views.custom_views.tagview.TagView;
import com.smart.httplibrary.net.OkHttpUtil;
import com.smart.httplibrary.net.RawCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTagsFragment extends Fragment {

    /**
     * Message codes for the handler. Background callbacks send them so that all list and toast
     * work happens on the handler's thread.
     */
    private static final int MSG_SHOW_HISTORY_TAGS = 100;
    private static final int MSG_RESERVED_101 = 101;
    private static final int MSG_SHOW_FAIL = 102;
    private static final int MSG_NETWORK_FAIL = 104;

    private static final int MSG_SHOW_THINK_TAGS = 200;
    private static final int MSG_RESERVED_201 = 201;
    private static final int MSG_SEARCH_PARSE_FAIL = 202;
    private static final int MSG_LOAD_MORE_TAGS = 300;
    private static final int MSG_SEARCH_EMPTY = 301;
    private static final int MSG_NO_MORE_FEED = 302;
    private static final int MSG_SEARCH_NETWORK_FAIL = 204;

    private static final int MSG_MORE_NETWORK_FAIL = 304;

    /**
     * Page size sent with each search. It is also the smallest list count at which scrolling to
     * the bottom asks for the next page.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Set in onAttach and again in onCreateView. Used for resources, system services, preferences
     * and toasts.
     */
    private Activity activity;
    /**
     * Kept across onCreateView calls, so the view tree and its listeners are built only once per
     * fragment instance.
     */
    private View rootView;
    private TagView tagView;
    private EditText tagInput;
    private ListView tagListView;

    private ThinkingTagAdapter adapter;

    private ScrollView scrollView;
    private TagsDBService tagDao;
    /**
     * Set when a load-more request returns no tags, which stops further paging. A fresh search
     * (loadMore false) clears it.
     */
    private boolean reachedEnd = false;
    /**
     * Guards against a second load-more request while one is in flight. Both network callbacks of
     * searchTags clear it.
     */
    private boolean loadingMore = false;

    // 在tagView中选中、还未确认的tag
    private ArrayList<TagBean> selectedTags = new ArrayList<TagBean>();
    // 已确认的tag
    private ArrayList<TagBean> confirmedTags = new ArrayList<TagBean>();

    /**
     * Entries shown while showingHistory is true. The list starts with locally stored tags or the
     * popTags preference, then is replaced by the id-sorted copy sent with MSG_SHOW_HISTORY_TAGS.
     */
    List<TagBean> historyTags = new ArrayList<TagBean>();
    /**
     * Current search results. A fresh search replaces it; a load-more page appends to it.
     * onItemClick indexes into it by list position.
     */
    List<TagBean> thinkTags = new ArrayList<TagBean>();
    /**
     * True when historyTags came from the popTags preference instead of the local store. In that
     * case server ids are not written back with syncTag.
     */
    private boolean usingPopTags = false;
    // 上次发送请求的code
    private String searchCode = "";

    /**
     * Tells onItemClick which list the clicked position belongs to. The handler sets it together
     * with each adapter it installs.
     */
    private boolean showingHistory = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Overwrites the value from onAttach with getActivity(), so later calls always use the
        // current host.
        this.activity = getActivity();
        tagDao = TagsDBService.getInstance(activity);

        // Captured before inflation so that the global-layout listener below is also registered
        // only on the first call.
        boolean firstCreate = rootView == null;
        if (rootView == null) {
            // Inflated with no parent, so the same rootView can be returned again from later
            // onCreateView calls.
            rootView = inflater.inflate(R.layout.add_tags_fragment, null);
            scrollView = (ScrollView) rootView.findViewById(R.id.mScrollView);
            tagInput = (EditText) rootView.findViewById(R.id.edit_add_tag);
            tagInput.addTextChangedListener(new TagInputWatcher());

            tagListView = (ListView) rootView.findViewById(R.id.lv_think_tags);
            tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                    // The same ListView shows either history or search results. showingHistory
                    // decides which list the position refers to.
                    if (showingHistory) {
                        addTag(historyTags.get(position));
                    } else {
                        addTag(thinkTags.get(position));
                        // After a suggestion is picked, the list goes back to history. A null obj
                        // keeps the current historyTags.
                        handler.sendEmptyMessage(MSG_SHOW_HISTORY_TAGS);
                    }
                }
            });

            tagListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Checks only when scrolling stops. Example: 30 items with item 29 visible
                    // starts a load-more; a first page of 12 never pages.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        int lastVisiblePosition = tagListView.getLastVisiblePosition();
                        int count = tagListView.getCount();

                        boolean reachEnd = false;

                        int lastPosition = count - 1;
                        if (count >= PAGE_SIZE && lastVisiblePosition >= lastPosition) {
                            reachEnd = true;
                        }

                        // Pages only while the server has not yet returned an empty page and the
                        // input is non-empty. A leading "#" is stripped, so "#cat" searches "cat".
                        if (reachEnd && !reachedEnd) {
                            String tagName = tagInput.getText().toString().trim();
                            if (tagName.length() > 0 && !loadingMore) {
                                loadingMore = true;
                                if (tagName.startsWith("#")) {
                                    searchTags(tagName.substring(1), true);
                                } else {
                                    searchTags(tagName, true);
                                }

                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                }
            });

            // Any touch on the list hides the keyboard. Returning false lets the list still handle
            // scrolling and clicks.
            tagListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });

            tagView = (TagView) rootView.findViewById(R.id.lvpic_item_tagview);
            tagView.setLineMargin(5f);
            tagView.setTagMargin(5f);
            tagView.setTextPaddingLeft(6f);
            tagView.setTextPaddingTop(2f);
            tagView.setTextPaddingRight(6f);
            tagView.setTextPaddingBottom(2f);

            // Tapping a tag in the tag view asks for confirmation before removing it.
            tagView.setOnTagClickListener(new TagClickListener() {
                @Override
                public void onTagClick(final TagItem tagItem, final int position) {
                    String okTxt = activity.getResources().getString(R.string.ok);
                    String del_tags_msg = activity.getResources().getString(R.string.del_tags_msg);

                    final ConfirmDialog2 confirmDialog = new ConfirmDialog2(activity, "Delete Tag",
                            del_tags_msg, false, false);
                    confirmDialog.setOkButton(okTxt, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            // 改变 selectedTags Data Model
                            for (int i = 0; i < selectedTags.size(); i++) {
                                if (tagItem != null && tagItem.text != null
                                        && tagItem.text.equalsIgnoreCase(selectedTags.get(i).getTagName())) {
                                    selectedTags.remove(i);
                                    break;
                                }
                            }
                            for (int i = 0; i < confirmedTags.size(); i++) {
                                if (confirmedTags.get(i).getTagName() == tagItem.text) {
                                    confirmedTags.remove(i);
                                    break;
                                }
                            }
                            tagView.removeTag(position);// 删除点击的view
                        }
                    });

                    confirmDialog.setCancelButton(
                            activity.getResources().getString(R.string.str_common_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            });
                }
            });

        }
        
        // Runs on every onCreateView, so history is reloaded from the store and the server each
        // time the view is shown.
        loadHistoryTags();

        // addOnGlobalLayoutListener监听软键盘弹出和关闭的动作
        final View root = rootView.findViewById(R.id.root);
        ViewTreeObserver viewTreeObserver = root.getViewTreeObserver();
        if (firstCreate) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 比较Activity根布局与当前布局的大小
                    int heightDiff = root.getRootView().getHeight() - root.getHeight();
                    // A height gap over 100 pixels is taken as the soft keyboard being open. The
                    // scroll is posted so it runs after the layout pass, keeping the input and the
                    // newest tags visible.
                    if (heightDiff > 100) {
                        new Handler().post(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * With request true, makes the input focusable, focuses it and forces the soft keyboard up. In
     * every case the cursor moves to the end of any existing text, for example after the input was
     * truncated.
     */
    public void setInputFocus(boolean request) {
        if (tagInput != null) {
            if (request) {
                tagInput.setFocusable(true);
                tagInput.requestFocus();
                tagInput.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(tagInput, InputMethodManager.SHOW_FORCED);
            }
            Editable ea = tagInput.getText();
            if (ea.length() > 0) {
                Selection.setSelection(ea, ea.length());
            }
        }
    }

    /**
     * Hides the keyboard through the input's window token. Does nothing until onCreateView has
     * created tagInput.
     */
    public void hideKeyboard() {
        if (tagInput != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tagInput.getWindowToken(), 0);
        }
    }

    /**
     * 加载显示的历史tag
     */
    private void loadHistoryTags() {
        // Fills historyTags from the local tag store first.
        loadPopTags();

        // 本地没有tag时使用popTags
        if (historyTags == null || historyTags.size() == 0) {
            LogHelper.logInfo("historyTags", "--- popTags ---");
            // When the store is empty, falls back to the name set saved under the popTags
            // preference. With neither source, no request is sent and the list stays as it is.
            HashSet<String> popTags = (HashSet<String>) activity.getSharedPreferences("popTags", Context.MODE_PRIVATE)
                    .getStringSet("popTags", new HashSet<String>());
            if (popTags == null || popTags.size() <= 0) {
                return;
            }
            usingPopTags = true;

            historyTags = new ArrayList<TagBean>();
            for (String tag : popTags) {
                TagBean tagBean = new TagBean();
                tagBean.setTagName(tag);
                historyTags.add(tagBean);
            }
        }

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < historyTags.size(); i++) {
            list.add(historyTags.get(i).getTagName());
        }
        // Sends the history tag names to the server to get their current info. The reply is
        // matched back to the local entries by name.
        String jstr = JsonCommandBuilder.buildTagsInfoRequest(list);
        LogHelper.logInfo("Response", "getMoreData jstr=" + jstr);
        OkHttpUtil.postJson(DomainCache.getActiveDomain().getApiUrl().toString(), jstr, new RawCallback() {

            @Override
            public void onResponse(Call call, Response response) {

                if (!response.isSuccessful()) {
                    response.close();
                    handler.sendEmptyMessage(MSG_NETWORK_FAIL);
                } else {
                    try {
                        // 解析返回的json
                        JSONObject jobj = new JSONObject(response.body().string());
                        LogHelper.logInfo("Response", "getHistoryTagsAsy onResponse" + jobj.toString());

                        JsonCommandBuilder.syncServerTime(jobj);
                        JSONObject comObj = jobj.getJSONObject("Command");
                        if (ProtocolParser.hasValue(comObj, "GET_TAGS_INFO")) {
                            JSONArray ary = comObj.getJSONObject("GET_TAGS_INFO").getJSONArray("data");
                            ArrayList<TagBean> tags = JsonCommandBuilder.parseTags(ary);
                            if (tags != null && tags.size() > 0) {
                                for (int i = 0; i < tags.size(); i++) {
                                    TagBean tagBean = tags.get(i);
                                    for (int j = 0; j < historyTags.size(); j++) {
                                        TagBean nativeTag = historyTags.get(j);
                                        // Names are compared in lower case, so "#Cat" matches
                                        // "#cat". A server id of 0 or less is stored as 1, so a
                                        // matched tag always ends with a positive id.
                                        if (nativeTag.getTagName().toLowerCase().equals(tagBean.getTagName().toLowerCase())) {
                                            if (tagBean.getTagId() <= 0) {
                                                nativeTag.setTagId(1);
                                            } else {
                                                nativeTag.setTagId(tagBean.getTagId());
                                            }
                                        }
                                    }
                                }
                                // The sorted copy is what the handler shows. historyTags itself
                                // keeps its order for the syncTag loop below.
                                List<TagBean> sortedTags = new ArrayList<TagBean>(historyTags);
                                if (!ValidationUtils.isEmpty(historyTags)) {
                                    Collections.sort(sortedTags, new TagCountComparator());
                                }
                                handler.sendMessage(handler.obtainMessage(MSG_SHOW_HISTORY_TAGS, sortedTags));

                                // Writes ids back to the local store only for tags that came from
                                // it, not for popTags names.
                                if (!usingPopTags) {
                                    for (int i = 0; i < historyTags.size(); i++) {
                                        tagDao.syncTag(historyTags.get(i));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_SHOW_FAIL);
                    }
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MSG_NETWORK_FAIL);
            }
        });
    }

    private void loadPopTags() {
        // 优先显示离线tag
        historyTags = tagDao.getAllTags();
    }

    /**
     * Orders tags by tag id, ascending. Example: ids 5, 1, 3 sort to 1, 3, 5.
     */
    class TagCountComparator implements Comparator<TagBean> {
        @Override
        public int compare(TagBean lhs, TagBean rhs) {
            return compareCounts(lhs, rhs);
        }

        public int compareCounts(TagBean lhs, TagBean rhs) {
            return lhs.getTagId() > rhs.getTagId() ? 1 : (lhs.getTagId() < rhs.getTagId() ? -1 : 0);
        }
    }

    /**
     * Asks the server for tags matching tagName. With loadMore false it is a new search: the
     * paging code and the end flag are reset. With loadMore true the last code returned is sent to
     * fetch the next page.
     */
    private void searchTags(final String tagName, final boolean loadMore) {
        if (!loadMore) {
            searchCode = "";// 重新搜索更新code
            reachedEnd = false;
        }
        String jsonStr = JsonCommandBuilder.buildSearchTagsRequest(tagName, searchCode, PAGE_SIZE);
        final String requestJson = jsonStr;
        HttpClient2.postJsonAsync(DomainCache.getActiveDomain().getApiUrl().toString(), requestJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException arg1) {
                // Cleared in both callbacks so a failed page does not block later load-more
                // attempts.
                loadingMore = false;
                if (!loadMore) {
                    handler.sendEmptyMessage(MSG_SEARCH_NETWORK_FAIL);
                } else {
                    handler.sendEmptyMessage(MSG_MORE_NETWORK_FAIL);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                loadingMore = false;
                if (!response.isSuccessful()) {
                    response.close();
                    if (!loadMore) {
                        handler.sendEmptyMessage(MSG_SEARCH_NETWORK_FAIL);
                    } else {
                        handler.sendEmptyMessage(MSG_MORE_NETWORK_FAIL);
                    }
                    return;
                }

                try {
                    JSONObject jobj = new JSONObject(response.body().string());
                    LogHelper.logInfo("Response","getThinkingTagsAsy onResponse "+jobj.toString());
                    // 替换本地时间
                    JsonCommandBuilder.syncServerTime(jobj);
                    JSONObject comObj = jobj.getJSONObject("Command");
                    if (ProtocolParser.hasValue(comObj, "SEARCH_TAGS")) {
                        JSONObject obj = comObj.getJSONObject("SEARCH_TAGS");
                        // 特殊字段
                        searchCode = obj.getString("code");
                        JSONArray ary = obj.getJSONArray("data");
                        ArrayList<TagBean> tags = JsonCommandBuilder.parseTags(ary);
                        if (tags != null && tags.size() > 0) {
                            
                            Message msg = new Message();
                            // For a first page the searched text rides in msg.obj so the handler
                            // can drop results that no longer match the input.
                            msg.obj = tagName;
                            if (loadMore && thinkTags != null) {
                                // For a load-more page the new tags are sent instead and appended
                                // by the handler.
                                msg.obj = tags;
                                msg.what = MSG_LOAD_MORE_TAGS;
                            } else {
                                thinkTags = tags;
                                msg.what = MSG_SHOW_THINK_TAGS;
                            }

                            handler.sendMessage(msg);
                        } else {
                            // An empty first page still refreshes the list. With obj null the
                            // handler shows an empty result. An empty later page only marks the
                            // end, so scrolling stops asking.
                            if (!loadMore) {
                                thinkTags = new ArrayList<TagBean>();
                                handler.sendEmptyMessage(MSG_SHOW_THINK_TAGS);// 搜索不到也需要更新
                            } else {
                                reachedEnd = true;
                            }

                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // A bad first page shows a parse failure; a bad later page shows the no-more
                    // toast instead.
                    if (!loadMore) {
                        handler.sendEmptyMessage(MSG_SEARCH_PARSE_FAIL);
                    } else {
                        handler.sendEmptyMessage(MSG_NO_MORE_FEED);
                    }
                }
            }
        });
    }

    /**
     * Created with the default constructor, so messages run on the looper of the thread that
     * builds the fragment. Network callbacks use it to reach that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SHOW_HISTORY_TAGS:
                if (msg.obj != null) {
                    // A non-null obj replaces historyTags. The empty-input path sends no obj and
                    // reuses the current list.
                    historyTags = (List<TagBean>) msg.obj;
                }
                if (historyTags == null) {
                    historyTags = new ArrayList<TagBean>();
                }
                showingHistory = true;
                // The mode argument is 0 for history and 1 for search results below. The last
                // argument is the text passed to the adapter, empty here.
                adapter = new ThinkingTagAdapter(historyTags, activity,
                        0, "");
                tagListView.setAdapter(adapter);
                break;
            case MSG_SHOW_FAIL:
                if (activity != null)
                    ToastUtils.showToast(activity,
                            "fail");
                break;
            
                
            case MSG_SHOW_THINK_TAGS:
                showingHistory = false;
                String nowInput = tagInput.getText().toString().trim();
                String shownInput = (String) msg.obj;
                // Drops a reply whose search text differs from the current input, with any leading
                // "#" removed, and shows an empty list. Example: input "#ca" and reply for "c"
                // gives an empty list.
                if (StringUtils.isEmpty(shownInput) || StringUtils.isEmpty(nowInput)
                        || !(nowInput.startsWith("#") ? nowInput.substring(1) : nowInput).equals(shownInput)) {
                    thinkTags = new ArrayList<TagBean>();
                    adapter = new ThinkingTagAdapter(thinkTags, activity,
                            1, "");
                    tagListView.setAdapter(adapter);
                } else {
                    if (nowInput.startsWith("#")) {
                        adapter = new ThinkingTagAdapter(thinkTags, activity,
                                1, nowInput.substring(1));
                    } else {
                        adapter = new ThinkingTagAdapter(thinkTags, activity,
                                1, nowInput);
                    }
                    
                    tagListView.setAdapter(adapter);
                }

                break;
            case MSG_LOAD_MORE_TAGS:// 加载更多
                // Appends the page and updates the existing adapter, so the list is not replaced.
                thinkTags.addAll((List<TagBean>) msg.obj);
                adapter.setTags(thinkTags);
                break;
            case MSG_SEARCH_NETWORK_FAIL:
                if (activity != null)
                    ToastUtils.showToast(activity,
                            activity.getString(R.string.str_common_network_fail));
                break;

            case MSG_MORE_NETWORK_FAIL:
                if (activity != null)
                    ToastUtils.showToast(activity,
                            activity.getString(R.string.str_common_network_fail));
                break;

            case MSG_NO_MORE_FEED:
                if (activity != null)
                    ToastUtils.showToast(activity,
                            activity.getString(R.string.no_more_feed));
                break;

            case MSG_NETWORK_FAIL:
                if (activity != null)
                    ToastUtils.showToast(activity,
                            activity.getString(R.string.str_common_network_fail));
                break;
            default:
                break;
            }
        }
    };

    /**
     * Reacts to each edit of the input. setText calls made here or in addTag fire this watcher
     * again. For example, clearing the text leads to the empty-input branch, which shows history.
     */
    class TagInputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // A lone "#" is cleared, so the prefix alone never starts a search.
            if (!StringUtils.isEmpty(editable.toString()) && "#".equals(editable.toString())) {
                editable.clear();
            }
            // A trailing space ends the tag. Example: "cat " becomes tag "cat" with id 1, which
            // addTag turns into "#cat".
            if (!StringUtils.isEmpty(editable.toString()) && editable.toString().endsWith(" ")) {// 输入空格结束时

                // Converts the text with ExpressionUtil and looks for [e]...[/e] spans in the
                // result. Any such span marks the input as invalid.
                SpannableString newStr = ExpressionUtil.getInstance().getExpressionString(
                        activity,
                        ExpressionUtil.getInstance().encodeExpressions(
                                editable.toString()),
                        "</([1-9]|([1-9][0-9])|(1[0-8][0-9])|(18[0-8]))>");

                Pattern p = Pattern.compile(
                        "\\[e\\](.*?)\\[/e\\]",
                        Pattern.CASE_INSENSITIVE);
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(newStr.toString());
                Matcher m = p.matcher(sb);

                boolean isInputEp = m.find();

                String temp = editable.toString().trim();
                // Inner spaces, newlines or expression spans reject the tag. Example: "a b " trims
                // to "a b" and has a space, so the text is reset to its first three characters.
                if (temp.contains("\n") || temp.contains(" ") || isInputEp) {
                    ToastUtils.showToast(
                            activity,
                            R.string.tag_invalid_characters);

                    tagInput.setText(editable.subSequence(0, temp.length()));
                    setInputFocus(false);
                } else {
                    TagBean tagBean = new TagBean();
                    tagBean.setTagName(editable.toString().trim());
                    tagBean.setTagId(1);
                    addTag(tagBean);
                }
            } else if (!StringUtils.isEmpty(editable.toString())
                    && editable.toString().length() >= 51) {
                tagInput.setText(editable.subSequence(0, 50));
                setInputFocus(false);
            } else {
                // Any other non-blank text starts a fresh search, with a leading "#" stripped.
                // Blank text shows history instead.
                String tagName = editable.toString().trim();
                if (tagName.length() > 0) {
                    if (tagName.startsWith("#")) {
                        searchTags(tagName.substring(1), false);
                    } else {
                        searchTags(tagName, false);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_SHOW_HISTORY_TAGS);// real time input
                }

            }

        }
    }

    /**
     * Refuses a new tag once the tag view already holds 20. Otherwise it prefixes "#" where
     * missing, stores the tag as selected, redraws confirmed plus selected tags, and clears the
     * input.
     */
    private void addTag(TagBean tagBean) {
        if (tagView.getTags() != null && tagView.getTags().size() >= 20) {// select max 20
            tagInput.setText("");
            ToastUtils.showToast(activity, R.string.only_tags_num);
            return;
        }
        String tagName = tagBean.getTagName();// 避免传过来带的不规范
        if (!tagName.startsWith("#")) {
            tagName = "#" + tagName;
            tagBean.setTagName(tagName);
        }
        selectedTags.add(tagBean);

        ArrayList<TagBean> tempConfirmedTags = new ArrayList<TagBean>();
        tempConfirmedTags.addAll(confirmedTags);
        tempConfirmedTags.addAll(selectedTags);
        fillTagView(tagView, tempConfirmedTags, false, 15f); // 增加tag
        tagInput.setText("");


        // Posted so the scroll runs after the redrawn tags are laid out.
        new Handler().post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    /**
     * Moves all selected tags into confirmedTags and starts a new empty selected list. Returns the
     * internal confirmedTags list itself.
     */
    public ArrayList<TagBean> getConfirmedTags() {
        if (selectedTags != null && selectedTags.size() > 0) {
            confirmedTags.addAll(selectedTags);
            selectedTags = new ArrayList<TagBean>();
        }
        return confirmedTags;
    }

    /**
     * Removes the views of unconfirmed tags, matched by name ignoring case. Only the first match
     * per tag is removed, and selectedTags is then emptied.
     */
    public void removeSelectedTagViews() {// 删除之前添加的未保存标签，避免view的累加

       List<TagItem> childs =  tagView.getTags();
        if (childs != null && childs.size() != 0) {
            if (selectedTags != null && selectedTags.size() > 0) {
                List<View> needRemove = new ArrayList<View>();
                // 从tagView中删除这些selectedTags
                for (int i = 0; i < selectedTags.size(); i++) {
                    for (int j = 0; j < childs.size(); j++) {
                        if (selectedTags.get(i) != null && selectedTags.get(i).getTagName() != null
                                && selectedTags.get(i).getTagName()
                                        .equalsIgnoreCase(childs.get(j).text)) {
                            // Views are collected first and removed afterwards, so removing does
                            // not shift the child indexes still being scanned.
                            View selectedView = tagView.getChildAt(j);
                            needRemove.add(selectedView);
                            break;
                        }
                    }
                }
                if (needRemove.size() > 0) {
                    for (int i = 0; i < needRemove.size(); i++) {
                        tagView.removeView(needRemove.get(i));
                    }
                }

                // 清空selected
                selectedTags = new ArrayList<TagBean>();
            }
        }
    }
    
    /**
     * Empties both tag lists, every tag view and the input. Clearing the input also fires the
     * watcher, which shows history.
     */
    public void clearTags(){
        selectedTags = new ArrayList<TagBean>();
        confirmedTags = new ArrayList<TagBean>();
        tagView.removeAllViews();
        tagInput.setText("");
    }

    /**
     * Rebuilds tagView from the given tags' names, skipping empty names. Every item gets the same
     * colours, a radius of 4 and the given text size. isSecond only switches secondStyle.
     */
    public static void fillTagView(TagView tagView, ArrayList<TagBean> tags,
            boolean isSecond, float textSize) {
        // Clears any existing items and redraws before adding, so the view shows only the tags
        // passed in.
        if (tagView.getTags() != null
                || tagView.getTags().size() != 0) {
            tagView.getTags().removeAll(
                    tagView.getTags());
            tagView.drawTags();
        }

        ArrayList<String> v = new ArrayList<String>();
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                v.add(tags.get(i).getTagName());
            }
        }



        if (v != null && v.size() > 0) {
            for (int i = 0; i < v.size(); i++) {
                String str = v.get(i);
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                TagItem tag = new TagItem(str);
                if (isSecond) {
                    tag.secondStyle = true;
                    tag.radius = 4f;
                } else {
                    tag.secondStyle = false;
                    tag.radius = 4f;
                }
                tag.textSize = textSize;
                tag.textColor = Color.parseColor("#5c5c5c");
                tag.backgroundColor = Color.parseColor("#20000000");
                tag.pressedColor = Color.parseColor("#A0C8FF");
                tagView.addTag(tag);
            }
            tagView.drawTags();
        }
    }


}
