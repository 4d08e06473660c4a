/*
 * Screen for entering a feed tag name, with a search-style EditText that shows an inline magnifier
 * hint, a clear button and a confirm button that rejects blank input with a toast. onCreate needs
 * the application's AddressBookDoc; without one it finishes before any view is looked up or any
 * listener is set. Back, from the button or the key, finishes with a slide-out animation. The
 * static addTagsToView helper uses no activity state and fills a TagView with shortened, styled
 * tag items.
 */
package com.mirilia.views.activity.feed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.feed.TagBean;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.tagview.TagItem;
import com.mirilia.views.custom_views.tagview.TagView;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;

/**
 * 添加动态标签
 */
public class AddFeedTagsActivity extends MangerActivity {

    private Activity activity = this;
    private TextView backButton;
    private TextView searchOkButton;
    private EditText editText;
    private ImageView imgDel;
    private ListView listView;
    protected AddressBookDoc addressBookDoc = null;
    private int currentUid;
    private ArrayList<TagBean> tags = new ArrayList();
    private ArrayList<TagBean> selectedTags = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置 View
        setContentView(R.layout.add_feed_tags);
        addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
        // Finishing here skips initViews and setListeners, so no later code runs against unset
        // view fields.
        if (addressBookDoc == null) {
            finish();
        } else {
            this.currentUid = addressBookDoc.getCurrentUid();
            // 初始化 Views
            initViews();
            // 设置点击监听
            setListeners();
        }
    }

    /**
     * UI 初始化
     *
     */
    private void initViews() {
        // 返回按钮
        backButton = (TextView) findViewById(R.id.back_btn);
        // 确定按钮
        searchOkButton = (TextView) findViewById(R.id.search_ok_btn);
        // 输入框
        editText = (EditText) findViewById(R.id.edit_autocomplete);
        // 清空按钮
        imgDel = (ImageView) findViewById(R.id.img_del);
        // 显示结果列表
        listView = (ListView) findViewById(R.id.lv_tags_think);
        // 搜索icon显示
        setSearchHint();
    }


    /**
     * 设置所有控件的点击监听函数
     * */
    private void setListeners() {

        // 返回前页
        backButton.setOnClickListener(clickListener);
        // 确定按钮
        searchOkButton.setOnClickListener(clickListener);
        // 删除输入框的字符文本
        imgDel.setOnClickListener(clickListener);

    }

    /**
     * 在edittext输入框中显示搜索icon
     */
    private void setSearchHint() {
        // The magnifier icon is drawn through an ImageSpan, and setBounds gives it its intrinsic
        // size so the span can measure it.
        Drawable dra = activity.getResources().getDrawable(
                R.drawable.magnifier);
        if (dra != null) {
            dra.setBounds(0, 0, dra.getIntrinsicWidth(),
                    dra.getIntrinsicHeight());
            String hintStr = activity.getResources().getString(
                    R.string.search_friend);
            // The hint is built from a placeholder: in " 1 Search", the span runs from index 1 to
            // " 1 ".length() - 1 = 2, so only the "1" character is drawn as the icon, with a space
            // on each side.
            SpannableString ss = new SpannableString(" 1 " + hintStr);
            ss.setSpan(new ImageSpan(dra, ImageSpan.ALIGN_BASELINE), 1,
                    " 1 ".length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            editText.setHint(ss);
        }
    }

    /**
     * 所有控件的点击监听对象
     * */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    // 退出当前页面
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    break;
                case R.id.img_del:
                    // 清除文字
                    editText.setText("");
                    break;
                case R.id.search_ok_btn:
                    // 输入为空时提示
                    String tagName = editText.getText().toString().trim();
                    if (StringUtils.isEmpty(tagName) || tagName.length() == 0) {
                        ToastUtils.showToast(activity, "Not Empty", Toast.LENGTH_SHORT);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFalg = false;
        // The back key finishes here without reaching super; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return isFalg;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 添加到标签视图
     */
    public static void addTagsToView(TagView tags, String[] names, boolean isSelected, float topBottomMargin) {
        // A null or empty array does nothing, not even a refresh.
        if (names != null && names.length > 0) {
            for (int i = 0; i < names.length; i++) {
                // Empty names are skipped and never reach the three-tag check below.
                if (TextUtils.isEmpty(names[i])) {
                    continue;
                }
                TagItem item;
                // Names longer than 10 characters are cut to their first 10, so a 12-character
                // name shows only its first 10 characters.
                if (names[i].length() > 10) {
                    item = new TagItem(names[i].substring(0, 10));
                } else {
                    item = new TagItem(names[i]);
                }
                // Selected tags get text size 30 and unselected ones 22; margin and colour are the
                // same for both.
                if (isSelected) {
                    item.selected = true;
                    item.textSize = 30;

                } else {
                    item.selected = false;
                    item.textSize = 22;
                }
                item.topBottomMargin = topBottomMargin;
                item.color = Color.parseColor("#C7C7C7");
                tags.addTag(item);
                // Checked after each add against every tag the view holds, including ones added
                // before this call, so a view that gains its third tag here stops at three.
                if (tags.getTags().size() == 3) {
                    break;
                }
            }
            // A single refresh after the loop applies all added items at once.
            tags.refresh();
        }
    }
}
