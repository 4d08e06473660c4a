/*
 * Lets a user file a complaint about an order by picking an order-level reason from a bottom
 * dialog, typing a description and a formatted phone number, and giving each goods row its own
 * problem and photos. Each photo is picked through the shared ImagePicker, recompressed, written
 * to external storage and uploaded on UploadPictureThread. UploadHandler then records the remote
 * URI and local path in the adapter's maps, keyed by a row key plus row index. On submit, the maps
 * and fields are assembled into an OrderComplaintBean and sent by SubmitComplaintTask, which
 * reports back to messageHandler. pendingItemKey and pendingItemIndex are set by the adapter
 * callbacks before a dialog or picker opens and are read again when its result arrives.
 */
package com.mirilia.views.activity.mall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpHelper;
import com.mirilia.model.mall.OrderComplaintBean;
import com.mirilia.model.mall.ProductGoodsBean;
import com.mirilia.model.mall.UploadImageBean;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.view.GlideImageLoader;
import com.mirilia.utils.view.SelectDialog;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.ComplaintGoodsAdapter;
import com.mirilia.views.adapters.mall.ImagePickerAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.mall.SubmitComplaintTask;
import com.mirilia.webservice.task.UploadPictureThread;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both adapter listener interfaces, so the goods rows report problem taps, add-photo
 * taps, photo taps and photo removals back to this activity.
 */
public class ComplaintActivity extends MangerActivity implements ComplaintGoodsAdapter.OnComplaintActionListener,ImagePickerAdapter.OnImageActionListener {

    private ImageView backButton;
    private RelativeLayout titleLayout;
    private TextView orderStatusText;
    private RelativeLayout orderSelectLayout;
    private TextView submitButton;
    private EditText phoneEdit;
    private EditText evaluateEdit;
    private LinearLayout loadingLayout;
    private LoadingIndicator loadingDialog;
    private List<ProductGoodsBean> goodsList;
    private RecyclerView goodsRecycler;
    private ComplaintGoodsAdapter goodsAdapter;
    private String orderId;
    /**
     * Holds the last picker result. The upload success branch reads it, so a new pick made before
     * an upload reports back replaces the images that get recorded.
     */
    private ArrayList<ImageItem> selectedImages;
    private UploadPictureThread uploadThread;
    /**
     * Compressed copy of the picked image that is handed to the upload thread. It is deleted once
     * the upload reports success with what 1.
     */
    private File photoFile;
    /**
     * Row key and row index are concatenated to form the map key used everywhere in this class.
     * For example, key "A12" at index 3 gives "A123".
     */
    private String pendingItemKey;
    private int pendingItemIndex;
    /**
     * Set to true by showLoading and back to false by hideLoading, mirroring whether the indicator
     * is showing.
     */
    boolean isLoading = false;
    /**
     * Position the image adapter reports for the add-photo slot. Any other position is treated as
     * the index of an existing photo to preview.
     */
    public static final int NO_PHOTO_ACTION = -1;           //无照片
    public static final int REQUEST_PICK_IMAGE = 100;
    public static final int REQUEST_PREVIEW_IMAGE = 101;



    /**
     * Called before an upload or a submit starts. It is undone by hideLoading from UploadHandler
     * or messageHandler when their messages arrive.
     */
    public void showLoading() {
        isLoading = true;
        loadingDialog.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        isLoading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);
    }


    /**
     * goodsList is cast to Serializable, so the caller must pass a serializable list
     * implementation such as ArrayList, otherwise the cast throws ClassCastException. onCreate
     * reads the "goods" and "orderId" extras back.
     */
    public static void launch(Context context, List<ProductGoodsBean> goodsList, String orderId) {
        Intent intent = new Intent(context, ComplaintActivity.class);
        intent.putExtra("goods", (Serializable) goodsList);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        //设置状态栏颜色
        StatusBarUtils.applyTranslucent(this);
        // White status bar background. The LIGHT_STATUS_BAR flag below draws dark icons so they
        // stay visible on white.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#ffffff"));
        //设置状态栏icon或文字颜色
        View decor = this.getWindow().getDecorView();
        // LAYOUT_FULLSCREEN lets content draw under the status bar, which is why initViews pushes
        // the title layout down by the status bar height.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The extras must be read before initViews, because the adapter is built from goodsList
        // and the submit loop iterates it. A missing extra leaves goodsList null.
        goodsList = (List<ProductGoodsBean>) getIntent().getSerializableExtra("goods");
        orderId = getIntent().getStringExtra("orderId");
        // initViews must run before bindListeners, since the listeners attach to the views found
        // there.
        initViews();
        initImagePicker();
        bindListeners();

    }

    private void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        orderSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReturnReasonDialog();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order reason and description are set only when non-blank, so they otherwise
                // stay unset. The emptiness checks further down rely on that.
                OrderComplaintBean bean = new OrderComplaintBean();
                bean.setOrder_id(orderId);

                if (!TextUtils.isEmpty(orderStatusText.getText().toString().trim())){
                    bean.setComplaints_reason(orderStatusText.getText().toString().trim());
                }

                if (!TextUtils.isEmpty(evaluateEdit.getText().toString().trim())){
                    bean.setDescription(evaluateEdit.getText().toString().trim());
                }

                // For each row i, the key is goods id plus i, for example "A12" plus 0 gives
                // "A120". A row goes into the request only when reasonMap holds a problem for it.
                // Its photos are sent as their uploaded URIs, not local paths.
                List<OrderComplaintBean.Item> itemList = new ArrayList<>();
                Map<String,String> reasonMap = goodsAdapter.getReasonMap();
                Map<String,List<UploadImageBean>> uploadProductMap = goodsAdapter.getUploadsByGoods();
                for (int i = 0; i < goodsList.size(); i++) {
                    if (reasonMap.containsKey(goodsList.get(i).getGoods_id()+i)){
                        OrderComplaintBean.Item item = new OrderComplaintBean.Item();
                        item.setGoodsId(goodsList.get(i).getGoods_id());
                        if (uploadProductMap.containsKey(goodsList.get(i).getGoods_id()+i)){
                            List<String> uploadImgList = new ArrayList<>();
                            for (int j = 0; j < uploadProductMap.get(goodsList.get(i).getGoods_id()+i).size(); j++) {
                                uploadImgList.add(uploadProductMap.get(goodsList.get(i).getGoods_id()+i).get(j).getUri());
                            }
                            item.setPhotos(uploadImgList);
                        }
                        // reasonMap stores a 1-based problem number as a string, so 1 is
                        // subtracted to index getReasons(). For example, "2" selects
                        // getReasons()[1]. A non-numeric value or one outside the array's range
                        // throws.
                        item.setItem_problem(goodsAdapter.getReasons()[Integer.parseInt(reasonMap.get(goodsList.get(i).getGoods_id()+i))-1]);
                        itemList.add(item);
                    }else {
                        // A row that has photos but no problem aborts the whole submit with a
                        // toast, so photos are never sent without a matching problem.
                        if (uploadProductMap.containsKey(goodsList.get(i).getGoods_id()+i) && uploadProductMap.get(goodsList.get(i).getGoods_id()+i).size() > 0){
                            ToastUtils.showToast(ComplaintActivity.this,"Please select a matched problem with item for photo.");
                            return;
                        }
                    }
                }

                bean.setItem(itemList);

                // The phone number is optional, but when given it must be exactly 17 characters,
                // the length of a full formatted number "+1 (XXX) XXX-XXXX" (3 + 5 + 1 + 3 + 1 +
                // 4). A phone number alone is not accepted: it also needs a reason, description or
                // item.
                if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
                    if (phoneEdit.getText().toString().trim().length()!=17){
                        ToastUtils.showToast(ComplaintActivity.this,"Please enter a valid phone number.");
                        return;
                    }else {
                        if (TextUtils.isEmpty(bean.getComplaints_reason()) && TextUtils.isEmpty(bean.getDescription())
                                && bean.getItem().size() == 0){
                            ToastUtils.showToast(ComplaintActivity.this,"Please select a matched problem with item for photo.");
                            return;
                        }else {
                            bean.setContact_number(phoneEdit.getText().toString().trim());
                        }
                    }
                }

                // Final gate: at least one of reason, description, items or phone must be present.
                // Otherwise the loader is shown and SubmitComplaintTask is started with
                // messageHandler.
                if (TextUtils.isEmpty(bean.getComplaints_reason()) && TextUtils.isEmpty(bean.getDescription())
                        && bean.getItem().size() == 0 && TextUtils.isEmpty(bean.getContact_number())){
                   ToastUtils.showToast(ComplaintActivity.this,"Please select a complaint reason.");
                }else {
                    showLoading();
                    new SubmitComplaintTask(ComplaintActivity.this, messageHandler, bean).start();
                }
            }
        });

        // Formats input as "+1 (XXX) XXX-XXXX". beforeTextChanged counts the old separators,
        // onTextChanged builds a candidate in sbf0 and decides needSet, and afterTextChanged
        // strips and reinserts separators, writes the text back and moves the cursor. All three
        // share the fields below.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            int lastLenth = 0;
            int inputLength = 0;
            private char chars[];
            boolean needSet = false;
            // This field keeps the cursor position. The loops in afterTextChanged declare their
            // own i, which shadows it inside those loops.
            int i = 0;  //光标的位置
            private StringBuffer sbf0 = new StringBuffer();
            int needDeteleNum = 0;//需要删除的“-”号的个数

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Counts the separators already present (all but the space after "+1") so the
                // cursor shift in afterTextChanged can offset symbols that get re-added.
                lastLenth = s.length();       //纪录改变之前的字段个数
                if (sbf0.length() > 0) {
                    sbf0.delete(0, sbf0.length());
                }
                needDeteleNum = 0;
                for (int j = 0; j < s.length(); j++) {
                    if (s.charAt(j) == '-' || s.charAt(j) == '(' || s.charAt(j) == ')' || (j != 2 && s.charAt(j) == ' ')) {
                        needDeteleNum++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputLength = s.length();       //纪录改变之后的字段个数

                // In each case, sbf0 gets a "+1 " prefix where none was typed. Text of 17 or more
                // characters is cut to 17. "+1" becomes "+1 ", and a lone "+" also becomes "+1 ".
                // A single digit "5" becomes "+1 5", and pasted digits such as "5551234" become
                // "+1 5551234". Anything else is copied unchanged.
                if (s.length() >= 17) {
                    sbf0.append(s.toString().substring(0, 17));
                } else {
                    if (s.toString().equals("+1")) {
                        sbf0.append("+1 ");
                    } else {
                        if (s.toString().trim().length() == 1) {
                            if (s.toString().trim().equals("+")) {
                                sbf0.append("+1 ");
                            } else {
                                sbf0.append("+1 " + s.toString());
                            }
                        } else if (s.length() > 1 && TextUtils.isDigitsOnly(s)) {
                            sbf0.append("+1 " + s.toString());
                        } else {
                            sbf0.append(s.toString());
                        }
                    }

                }
                //判断是否需要改变字段的格式
                if (inputLength != lastLenth && inputLength >= 1 && !needSet) {
                    needSet = true;
                } else {
                    needSet = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (needSet) {
                    int needAddNum = 0;//需要添加的格式符号的个数
                    i = phoneEdit.getSelectionEnd();  //纪录光标的位置
                    // Strip pass: every '(', ')', '-' and every space except the one at index 2 is
                    // removed. The index advances only when nothing was deleted, so adjacent
                    // separators are all removed.
                    for (int i = 0; i < sbf0.length(); ) {

                        if ((i != 2 && sbf0.charAt(i) == ' ') || sbf0.charAt(i) == '(' || sbf0.charAt(i) == ')' || sbf0.charAt(i) == '-') {
                            sbf0.deleteCharAt(i);

                        } else {

                            i++;
                        }
                    }


                    // Insert pass on the stripped text. For example, "+1 5551234567" gets '(' at
                    // 3, ')' at 7, ' ' at 8 and '-' at 12, giving "+1 (555) 123-4567". Each insert
                    // shifts later characters, and needAddNum forces the order. A short "+1 555"
                    // only reaches the first step and becomes "+1 (555".
                    for (int i = 0; i < sbf0.length(); i++) {
                        if (needAddNum == 0 && i == 3) {
                            sbf0.insert(i, '(');
                            needAddNum++;
                        } else if (needAddNum == 1 && i == 7) {
                            sbf0.insert(i, ')');
                            needAddNum++;
                        } else if (needAddNum == 2 && i == 8) {
                            sbf0.insert(i, ' ');
                            needAddNum++;
                        } else if (needAddNum == 3 && i == 12) {
                            sbf0.insert(i, '-');
                            needAddNum++;
                        }
                    }

                    // Moves the cursor forward by the symbols added beyond the separators that were
                    // there before, then clamps it to the text bounds so setSelection gets a valid
                    // index.
                    if (needAddNum > needDeteleNum) {
                        // Worked example: old text "+1 (555)" has one separator, and typing "4" at
                        // the end gives cursor 8. Reformatting yields "+1 (555) 4" with three
                        // separators added, so the cursor moves to 8 + (3 - 1) = 10, the end.
                        i = i + (needAddNum - needDeteleNum);
                    }

                    chars = new char[sbf0.length()];
                    sbf0.getChars(0, sbf0.length(), chars, 0);
                    String str = sbf0.toString();
                    if (i > str.length()) {
                        i = str.length();
                    } else if (i < 0) {
                        i = 0;
                    }
                    // setText runs the watcher again, but needSet is still true then. The nested
                    // onTextChanged therefore sets it false and the nested afterTextChanged does
                    // nothing, so there is no loop.
                    phoneEdit.setText(str);
                    Selection.setSelection(phoneEdit.getText(), i);

                    needSet = false;
                }
            }
        });
    }

    private void initImagePicker() {
        // ImagePicker is a singleton, so these settings apply to any later use of the picker in
        // the process until something reconfigures it. They give single selection with cropping,
        // no camera tile in the grid, an 800 by 800 rectangular crop frame and a 1000 by 1000
        // output.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setCrop(true);
        imagePicker.setMultiMode(false);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        imagePicker.setShowCamera(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    private void initViews() {
        loadingDialog = new LoadingIndicator(this);
        loadingLayout = findViewById(R.id.ll_loading);
        phoneEdit = (EditText) findViewById(R.id.phone_tv);
        evaluateEdit = (EditText) findViewById(R.id.order_evaluate_tv);
        submitButton = (TextView) findViewById(R.id.submit_tv);
        backButton = (ImageView) findViewById(R.id.back_iv);

        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // Top margin equals the status bar height because onCreate lets content draw under the
        // status bar.
        titleLayoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(titleLayoutParams);

        goodsRecycler = (RecyclerView) findViewById(R.id.goods_recyclerview);
        // The adapter is built on goodsList from the intent and owns the per-row maps (reasons,
        // picked photos, uploads) that this activity reads and writes.
        goodsAdapter = new ComplaintGoodsAdapter(this, goodsList);
        goodsAdapter.setListener(this);
        goodsRecycler.setLayoutManager(new LinearLayoutManager(this));
        goodsRecycler.setAdapter(goodsAdapter);

        orderSelectLayout = (RelativeLayout) findViewById(R.id.order_select_layout);

        // Giving the layout focus at startup means neither EditText holds focus when the screen
        // opens.
        orderSelectLayout.setFocusable(true);
        orderSelectLayout.setFocusableInTouchMode(true);
        orderSelectLayout.requestFocus();

        orderStatusText = (TextView) findViewById(R.id.order_status_tv);

    }

    /**
     * 0 means no order reason chosen, and 1 to 5 map to the labels in both switches. These fields
     * outlive each dialog, while the icon and layout references are refetched from every newly
     * inflated view.
     */
    int selectedReturnType = 0;
    String returnTypeText = "";
    ImageView returnIcon5, returnIcon4, returnIcon3, returnIcon2, returnIcon1;
    RelativeLayout returnLayout5, returnLayout4, returnLayout3, returnLayout2, returnLayout1;
    Dialog reasonDialog;
    /**
     * A new dialog is built on every call. The switch after the listeners re-highlights the
     * current choice, so reopening shows what was picked before.
     */
    private void showReturnReasonDialog() {
        reasonDialog = new Dialog(this, R.style.DialogTheme);
        View popView = View.inflate(this, R.layout.complaint_dialog, null);
        reasonDialog.setContentView(popView);
        Window dialogWindow = reasonDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        reasonDialog.show();

        returnIcon5 = (ImageView) popView.findViewById(R.id.im5);
        returnIcon4 = (ImageView) popView.findViewById(R.id.im4);
        returnIcon3 = (ImageView) popView.findViewById(R.id.im3);
        returnIcon2 = (ImageView) popView.findViewById(R.id.im2);
        returnIcon1 = (ImageView) popView.findViewById(R.id.im1);

        returnLayout1 = (RelativeLayout) popView.findViewById(R.id.return1_layout);
        returnLayout2 = (RelativeLayout) popView.findViewById(R.id.return2_layout);
        returnLayout3 = (RelativeLayout) popView.findViewById(R.id.return3_layout);
        returnLayout4 = (RelativeLayout) popView.findViewById(R.id.return4_layout);
        returnLayout5 = (RelativeLayout) popView.findViewById(R.id.return5_layout);

        returnLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReturnReason(1);
            }
        });
        returnLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReturnReason(2);
            }
        });
        returnLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReturnReason(3);
            }
        });
        returnLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReturnReason(4);
            }
        });
        returnLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReturnReason(5);
            }
        });

        switch (selectedReturnType) {
            case 1:
                returnIcon1.setBackground(getResources().getDrawable(R.drawable.circleclick));
                returnTypeText = "Package Didn't Arrive";
                break;
            case 2:
                returnIcon2.setBackground(getResources().getDrawable(R.drawable.circleclick));
                returnTypeText = "Missing Items or Parts";
                break;
            case 3:
                returnIcon3.setBackground(getResources().getDrawable(R.drawable.circleclick));
                returnTypeText = "Problem with Item";
                break;
            case 4:
                returnIcon4.setBackground(getResources().getDrawable(R.drawable.circleclick));
                returnTypeText = "Shipping Took Too Long";
                break;
            case 5:
                returnIcon5.setBackground(getResources().getDrawable(R.drawable.circleclick));
                returnTypeText = "Other Issue";
                break;
            default:
                break;
        }


        reasonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        reasonDialog.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonDialog.dismiss();
            }
        });

    }

    /**
     * Tapping the reason that is already selected does nothing and leaves the dialog open.
     * Otherwise the old icon is cleared, the new one highlighted and the choice recorded. The
     * label goes into orderStatusText, which the submit handler reads as the complaint reason, and
     * the dialog is dismissed.
     */
    private void selectReturnReason(int type) {
        if (type != selectedReturnType) {

            switch (selectedReturnType) {
                case 1:
                    returnIcon1.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    break;
                case 2:
                    returnIcon2.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    break;
                case 3:
                    returnIcon3.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    break;
                case 4:
                    returnIcon4.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    break;
                case 5:
                    returnIcon5.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    break;
                default:
                    break;
            }

            switch (type) {
                case 1:
                    returnIcon1.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    returnTypeText = "Package Didn't Arrive";
                    break;
                case 2:
                    returnIcon2.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    returnTypeText = "Missing Items or Parts";
                    break;
                case 3:
                    returnIcon3.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    returnTypeText = "Problem with Item";
                    break;
                case 4:
                    returnIcon4.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    returnTypeText = "Shipping Took Too Long";
                    break;
                case 5:
                    returnIcon5.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    returnTypeText = "Other Issue";
                    break;
                default:
                    break;
            }

            selectedReturnType = type;
            orderStatusText.setText(returnTypeText);

            if (reasonDialog != null){
                reasonDialog.dismiss();
            }
        }
    }

    /**
     * Current choice in the per-item dialog. Dismissing the dialog resets it to 0, so each opening
     * starts with nothing selected and any tap counts as a change.
     */
    int selectedProblem = 0;
    String problemText = "";
    ImageView itemIcon4, itemIcon3, itemIcon2, itemIcon1;
    RelativeLayout itemLayout4, itemLayout3, itemLayout2, itemLayout1;
    Dialog itemDialog;
    /**
     * Writes the 1-based choice as a string under pendingItemKey plus position. For example, key
     * "A12", row 3 and choice 2 give "A123" mapped to "2". The submit loop rebuilds keys as goods
     * id plus index and subtracts 1 from the stored value.
     */
    private void selectProblemType(int i, final int position) {
        if (i != selectedProblem) {

            switch (selectedProblem) {
                case 1:
                    itemIcon1.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    break;
                case 2:
                    itemIcon2.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    break;
                case 3:
                    itemIcon3.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    break;
                case 4:
                    itemIcon4.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    break;
            }

            switch (i) {
                case 1:
                    itemIcon1.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    problemText = "Damaged or Defective Item";
                    break;
                case 2:
                    itemIcon2.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    problemText = "Different From What I Ordered";
                    break;
                case 3:
                    itemIcon3.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    problemText = "Item Not as Described by the Seller";
                    break;
                case 4:
                    itemIcon4.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    problemText = "Other Issue";
                    break;
            }

            selectedProblem = i;


            if (goodsAdapter != null){
                Map<String,String> map = goodsAdapter.getReasonMap();
                map.put(pendingItemKey+position,""+selectedProblem);
                goodsAdapter.setReasonMap(map);
            }

            if (itemDialog != null){
                itemDialog.dismiss();
            }
        }
    }

    /**
     * The dialog is rebuilt on each call. The icon is pre-highlighted only when reasonMap has an
     * entry whose key is the bare row index as a string.
     */
    private void showItemProblemDialog(final int position) {

        itemDialog = new Dialog(this, R.style.DialogTheme);
        View popView = View.inflate(this, R.layout.complaint_item_dialog, null);
        itemDialog.setContentView(popView);
        Window dialogWindow = itemDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        itemDialog.show();

        itemIcon4 = (ImageView) popView.findViewById(R.id.im4);
        itemIcon3 = (ImageView) popView.findViewById(R.id.im3);
        itemIcon2 = (ImageView) popView.findViewById(R.id.im2);
        itemIcon1 = (ImageView) popView.findViewById(R.id.im1);

        itemLayout1 = (RelativeLayout) popView.findViewById(R.id.return1_layout);
        itemLayout2 = (RelativeLayout) popView.findViewById(R.id.return2_layout);
        itemLayout3 = (RelativeLayout) popView.findViewById(R.id.return3_layout);
        itemLayout4 = (RelativeLayout) popView.findViewById(R.id.return4_layout);

        Map<String,String> map = goodsAdapter.getReasonMap();
        if (map.containsKey(position+"")){
            switch (Integer.parseInt(map.get(position+""))){
                case 1:
                    itemIcon1.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    problemText = "Package didn't arrive";
                    break;
                case 2:
                    itemIcon2.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    problemText = "Item Issue";
                    break;
                case 3:
                    itemIcon3.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    problemText = "Missing Item or parts";
                    break;
                case 4:
                    itemIcon4.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    problemText = "Return/Exchange";
                    break;
            }
        }

        itemLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectProblemType(1,position);
            }
        });
        itemLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectProblemType(2,position);
            }
        });
        itemLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectProblemType(3,position);
            }
        });
        itemLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectProblemType(4,position);
            }
        });

        // Every way of closing the dialog, including a tap that calls selectProblemType, passes
        // through here and clears selectedProblem.
        itemDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                selectedProblem = 0;

            }
        });

        itemDialog.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemDialog.dismiss();
                selectedProblem = 0;
            }
        });

    }



    /**
     * The row key and index are stored before the dialog opens, because selectProblemType builds
     * its map key from pendingItemKey.
     */
    @Override
    public void onProductClick(String position,int itemPosition) {

        pendingItemKey = position;
        pendingItemIndex = itemPosition;
        showItemProblemDialog(itemPosition);


    }




    /**
     * The key and index are stored first, because onActivityResult and UploadHandler use them
     * after the picker or preview returns. The add-photo slot offers a camera or album chooser,
     * and any other pos previews that photo within the row's photo list.
     */
    @Override
    public void onItemClick(View view, int pos,String key,int position) {

        pendingItemKey = key;
        pendingItemIndex = position;
        switch (pos) {
            case NO_PHOTO_ACTION:
                List<String> strLabels = new ArrayList<>();
                strLabels.add("Camera");
                strLabels.add("Album");
                showListDialog(new SelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:      //打开相机
                                ImagePicker.getInstance().setMultiMode(false);
                                Intent takeIntent = new Intent(ComplaintActivity.this, ImageGridActivity.class);
                                takeIntent.putExtra("TAKE", true); // 是否是直接打开相机
                                // Both camera and album return under REQUEST_PICK_IMAGE, so
                                // onActivityResult handles them the same way.
                                startActivityForResult(takeIntent, REQUEST_PICK_IMAGE);
                                break;
                            case 1:    //打开相册
                                ImagePicker.getInstance().setMultiMode(false);
                                takeIntent = new Intent(ComplaintActivity.this, ImageGridActivity.class);
                                startActivityForResult(takeIntent, REQUEST_PICK_IMAGE);
                                break;
                        }
                    }

                }, strLabels);
                break;
            default:
                Intent intent = new Intent(this, ImagePreviewDelActivity.class);
                // The row's photo list is cast to ArrayList, so the adapter must store ArrayList
                // instances or the cast throws.
                intent.putExtra("extra_image_items", (ArrayList<ImageItem>) goodsAdapter.getPhotosByGoods().get(key+position));
                intent.putExtra("selected_image_position", pos);
                intent.putExtra("extra_from_items", true);
                startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
                break;
        }
    }

    /**
     * Removes the photo at index pos from the row's picked-photo list and hands the map back to
     * the adapter.
     */
    @Override
    public void onRemoveClick(View view, int pos,String key,int position) {
        Map<String,List<ImageItem>> map = goodsAdapter.getPhotosByGoods();
        map.get(key+position).remove(pos);
        goodsAdapter.setPhotosByGoods(map);
    }




    /**
     * The dialog is not shown once the activity is finishing, so no window is attached to a screen
     * that is going away. Callers in this class ignore the returned dialog.
     */
    private SelectDialog showListDialog(SelectDialog.OnItemSelectListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, list);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }



    /**
     * Decodes the full file, re-encodes it as JPEG at quality 5 into memory and decodes those
     * bytes back. The result keeps the original dimensions but carries heavy JPEG loss. If the
     * path can't be decoded, decodeFile returns null and compress throws a NullPointerException.
     */
    public static Bitmap decodeCompressedBitmap(File imageFile, String path) {
        Bitmap bm = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 5, baos);
        byte[] data = baos.toByteArray();
        bm = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bm;
    }

    /**
     * Writes name plus ".jpg" at the root of external storage at JPEG quality 100. An IOException
     * is only printed, and the File is still returned, so the path may be missing or partly
     * written.
     */
    public File saveBitmapToFile(Bitmap bitmap, String _file) {
        File myCaptureFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + _file + ".jpg");
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myCaptureFile;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1004 is only acted on together with REQUEST_PICK_IMAGE, and 1005 only together with
        // REQUEST_PREVIEW_IMAGE.
        if (resultCode == 1004) {  //数据返回
            if (data != null && requestCode == REQUEST_PICK_IMAGE) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    selectedImages = images;
                    // The name is derived from the current contact's uid and 480 by 480. It serves
                    // as both the local file name and the upload name.
                    String name = AppUtils.buildPhotoNameBySize(AppApplication.getInstance(ComplaintActivity.this).getAddressBookDoc().getCurrentContact().getUid(), 480, 480);
                    // Turned off here before an upload and turned back on in onDestroy.
                    HttpHelper.setSaveUserInfo(false);
                    photoFile = saveBitmapToFile(decodeCompressedBitmap(new File(images.get(0).path), images.get(0).path), name);
                    // Message 100 shows the loader. It is queued on the main thread and handled
                    // after this method returns, while the upload thread starts right away.
                    uploadHandler.sendEmptyMessage(100);
                    uploadThread = new UploadPictureThread(photoFile.getAbsolutePath(), name, uploadHandler);
                    (uploadThread).start();
                }
            }
        }
       else if (resultCode == 1005) {
            if (data != null && requestCode == REQUEST_PREVIEW_IMAGE) {
                // images is the list kept after deletions in the preview. When its size differs
                // from the upload list, each upload whose local path no longer appears is removed.
                // For example, uploads [p1, p2, p3] with kept [p1, p3] drop p2. Removals are
                // collected first so the scanning loop never walks a shrinking list.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    Map<String,List<ImageItem>> dataMap = goodsAdapter.getPhotosByGoods();
                    Map<String,List<UploadImageBean>> pathMap = goodsAdapter.getUploadsByGoods();
                    if (images.size() != pathMap.get(pendingItemKey+pendingItemIndex).size()){
                        List<UploadImageBean> list = new ArrayList<>();
                        for (int i = 0; i < pathMap.get(pendingItemKey+pendingItemIndex).size(); i++) {
                            boolean equal = false;
                            for (int j = 0; j < images.size(); j++) {
                                if (images.get(j).path.equals(pathMap.get(pendingItemKey+pendingItemIndex).get(i).getPath())){
                                    equal = true;
                                }
                            }
                            if (!equal){
                                list.add(pathMap.get(pendingItemKey+pendingItemIndex).get(i));
                            }
                        }

                        for (int i = 0; i < list.size(); i++) {
                            pathMap.get(pendingItemKey+pendingItemIndex).remove(list.get(i));
                        }

                    }

                   // The photo list is replaced in place with the kept images, so the adapter's
                   // reference to the same list sees the change.
                   dataMap.get(pendingItemKey+pendingItemIndex).clear();
                   dataMap.get(pendingItemKey+pendingItemIndex).addAll(images);
                    goodsAdapter.setPhotosByGoods(dataMap);
                }
            }
        }

    }

    /**
     * Runs on the main thread because it is created while the activity is constructed. What 100
     * shows the loader, 0 hides it, and 1 means the upload succeeded.
     */
    private class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    showLoading();
                    break;

                case 0:
                    hideLoading();
                    break;

                case 1:
                    hideLoading();
                    // The upload response is read from SharedPrefs under "uploadProductPicture".
                    // Its "Info" value is appended to the active domain's upload base URL to form
                    // the remote URI.
                    String uploadJson = SharedPrefs.getString2(ComplaintActivity.this, "uploadProductPicture");
                    try {
                        if (photoFile != null && photoFile.exists()) {
                            photoFile.delete();
                        }
                        String imgPath = new JSONObject(uploadJson).optString("Info");
                        String path = DomainCache.getActiveDomain().getUploadBaseUrl().toString() + imgPath;

                        Map<String,List<ImageItem>> toUploadAllMap = goodsAdapter.getPhotosByGoods();
                        Map<String,List<UploadImageBean>> allPathMap = goodsAdapter.getUploadsByGoods();
                        UploadImageBean bean = new UploadImageBean();
                        bean.setUri(path);
                        // The local path is stored alongside the URI so that a preview result can
                        // later be matched back to its upload. The entry goes under the pending
                        // key, which must still name the row where the pick began.
                        bean.setPath(selectedImages.get(0).path);
                        allPathMap.get(pendingItemKey+pendingItemIndex).add(bean);
                        toUploadAllMap.get(pendingItemKey+pendingItemIndex).addAll(selectedImages);
                        goodsAdapter.setPhotosByGoods(toUploadAllMap);

                    } catch (JSONException e) {
                        // On malformed JSON, only the stack trace is printed: nothing is recorded
                        // for the row, and the loader is already hidden.
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }

    private UploadHandler uploadHandler = new UploadHandler();


    /**
     * Every message hides the loader, but only what 1 closes the screen, so other results leave
     * the form open for another try.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the flag that onActivityResult switches off before an upload.
        HttpHelper.setSaveUserInfo(true);
    }
}
