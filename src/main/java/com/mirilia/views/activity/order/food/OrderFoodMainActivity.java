/*
 * Runs a restaurant ordering screen. It requests the shop and its goods with QueryPairTask and
 * shows categories and goods in two lists that follow each other when scrolled or tapped. Tapping
 * a goods item fetches its detail with LoadOrderTask and opens a dialog for options, quantity and
 * take-away. Confirming the dialog merges the choice into the in-memory cart, selectedItems, and
 * updates the totals bar; the cart dialog can edit that cart. Check-out hands the cart to
 * ConfirmOrderActivity. Opening the orders list or a goods detail first requires
 * LoginManager2.hasAddressBook to return true, and otherwise starts login.
 */
package com.mirilia.views.activity.order.food;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.holder.IdNameInfo;
import com.mirilia.holder.IdNameValue;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.food.FoodGoodDetailBean;
import com.mirilia.model.food.FoodGoodsBean;
import com.mirilia.model.food.FoodShopShowBean;
import com.mirilia.model.food.FoodShopTotalBean;
import com.mirilia.model.food.FoodValueBean;
import com.mirilia.model.food.TableConstant;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.RoundedCornersTransform;
import com.mirilia.views.food.adapter.CategoryAdapter;
import com.mirilia.views.food.adapter.FoodAttributeAdapter;
import com.mirilia.views.food.adapter.FoodShopAdapter;
import com.mirilia.views.food.adapter.GoodsAdapter;
import com.mirilia.views.activity.LoginCallback;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.order.CouponOrderListActivity;
import com.mirilia.views.web.mall.LoadOrderTask;
import com.mirilia.views.web.mall.QueryPairTask;
import com.mirilia.webservice.task2.FetchLimitTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The activity is the listener for its own adapters and is also the LoginCallback. Clicks on
 * goods, categories, cart rows and option rows, and login results, all come back into methods here
 * that share the fields below.
 */
public class OrderFoodMainActivity extends MangerActivity implements GoodsAdapter.GoodsAdapterListener, CategoryAdapter.CategoryAdapterListener, FoodShopAdapter.OnCartChangedListener, FoodAttributeAdapter.OnSelectionChangeListener, LoginCallback {

    private RelativeLayout dineInPickLayout;
    private TextView dineInTv;
    private TextView pickUpTv;
    private TextView checkOutTv;

    private TextView cartPriceTv;
    private TextView cartCountTv;

    private RelativeLayout shopLeftLayout;
    private RelativeLayout shopTotalLayout;

    private ImageView backIv;
    private ImageView profileIv;

    private TextView storeNameTv;
    private TextView tableNumberTv;

    private RelativeLayout titleLayout;
    private ImageView mainIv;
    private RecyclerView labelRecyclerView;
    private RecyclerView foodRecyclerView;
    private GoodsAdapter goodsAdapter;
    private CategoryAdapter categoryAdapter;
    private ImageView storeIv;
    private ImageView addShopFootIv;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    private LoadingIndicator loadingHelper;
    private LinearLayout loadingLayout;


    private String restaurantId;
    private String merchantId;

    /**
     * Holds the parsed shop, its tax and its category tree. It is null until the first successful
     * shop response, and category selection, scroll sync and check-out all read it.
     */
    private FoodShopTotalBean shopTotal;
    /**
     * Detail of the goods whose dialog is open. The confirm button and the live price update read
     * this field rather than the dialog's parameter, and goodDetailHandler sets it before opening
     * the dialog.
     */
    private FoodGoodDetailBean goodDetail;

    public Dialog detailDialog;
    public Dialog cartDialog;

    boolean loading=false;

    /**
     * The list is flattened across categories in category order, and each entry is tagged with its
     * category cid. The count on each entry drives that goods item's badge and is rebuilt from the
     * cart in onCartChanged.
     */
    private List<FoodGoodsBean> goodsList=new ArrayList<>();//服务器上请求下来的商品列表
    /**
     * Goods that were clicked while login was required; loginSuccess fetches this item's detail
     * once login succeeds.
     */
    private FoodGoodsBean pendingGoods;

    /**
     * 商品详情dialog中的两个变量
     */
    private boolean takeAway=false;
    /**
     * Quantity shown in the detail dialog. The buttons keep it between 1 and 99, and every opening
     * of the dialog resets it to 1.
     */
    private int goodsCount=1;
    private FoodAttributeAdapter attributeAdapter;

    /**
     * Each entry is one goods item with one option set and one take-away flag. The same goods with
     * different options, or a different flag, is a separate entry.
     */
    private ArrayList<FoodShopShowBean> selectedItems=new ArrayList<>();//被选中项集合
    private int totalCount=0;//选中商品的总数量
    /**
     * Cart total before tax. recalculateTotals rebuilds it, and check-out sends it as "sumprice".
     */
    private double sumPrice;//总价钱

    /**
     * True when login was started from the profile button and false when it was started from a
     * goods click. Only the false case makes loginSuccess load pendingGoods.
     */
    private boolean openCartAfterLogin=true;

    private boolean isPickUp=false;//true为外带(pick up)，false为堂食(dine in)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_food_main);
        // Registration is needed for onFlashEvent to receive events; onDestroy pairs it with
        // unregister.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Stores an empty string under the "foodTable" key each time this screen is created.
        SharedPrefs.putString(this,"foodTable","");
        StatusBarUtils.apply(OrderFoodMainActivity.this);
        initViews();
        initData();
        bindListeners();

        // The ids are read after the views exist, because shopHandler writes into those views when
        // the reply arrives.
        restaurantId= TableConstant.getRestaurantid();
        merchantId=TableConstant.getMerchantid();
        showLoading();
        new QueryPairTask(this,shopHandler,merchantId,restaurantId).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindListeners() {
        profileIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The orders list opens only when hasAddressBook is true. Otherwise login starts
                // with openCartAfterLogin set to true, so loginSuccess will not open a goods
                // detail.
                if (LoginManager2.getInstance().hasAddressBook((Context) OrderFoodMainActivity.this)) {

                    Intent intent =new Intent(OrderFoodMainActivity.this, CouponOrderListActivity.class);
                    intent.putExtra("tab",2);
                    startActivity(intent);
                }else{
                    openCartAfterLogin=true;
                    LoginManager2.getInstance().startLogin(OrderFoodMainActivity.this,OrderFoodMainActivity.this);
                }
            }
        });

        checkOutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the cart list, the pre-tax sum, the tax (already divided by 100 in
                // shopHandler), the table number and the dine-in or pick-up mode as "type". This
                // needs shopTotal to be loaded.
                Intent intent = new Intent(OrderFoodMainActivity.this,ConfirmOrderActivity.class);
                intent.putExtra("list",selectedItems);
                intent.putExtra("sumprice",sumPrice);
                intent.putExtra("tax",shopTotal.getShop().getTax());
                intent.putExtra("table", TableConstant.getTableno());
                intent.putExtra("type",isPickUp);
                startActivity(intent);
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        foodRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager= (LinearLayoutManager) recyclerView.getLayoutManager();
                // Highlights the category of the first fully visible goods item. For example, with
                // category A holding 3 goods and B holding 2, scrolling until position 3 is first
                // visible selects category index 1.
                int firstPosition=manager.findFirstCompletelyVisibleItemPosition();

                // Skips the sync while goodsList is empty, that is, before the shop loads or after
                // a reset.
                if(goodsList.size()!=0){
                    String cid=goodsList.get(firstPosition).getCid();
                    for(int i=0;i<shopTotal.getCategory().size();i++){
                        if(cid.equals(shopTotal.getCategory().get(i).getCid())){
                            categoryAdapter.setSelectedIndex(i);
                            break;
                        }
                    }
                }


            }
        });

        shopLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showCartDialog();
            }
        });
    }

    private void initViews(){
        dineInPickLayout= (RelativeLayout) findViewById(R.id.dine_in_pick_layout);
        dineInTv= (TextView) findViewById(R.id.dine_in_tv);
        pickUpTv= (TextView) findViewById(R.id.pick_up_tv);
        checkOutTv= (TextView) findViewById(R.id.check_out_tv);
        cartPriceTv= (TextView) findViewById(R.id.shop_sum_price_tv);
        cartCountTv= (TextView) findViewById(R.id.shop_count_tv);
        shopTotalLayout= (RelativeLayout) findViewById(R.id.shop_total_layout);
        backIv= (ImageView) findViewById(R.id.back_iv);
        profileIv= (ImageView) findViewById(R.id.profile_iv);
        storeNameTv= (TextView) findViewById(R.id.store_name_tv);
        tableNumberTv= (TextView) findViewById(R.id.table_number_tv);
        // Shows the table number at once, without waiting for the shop request.
        tableNumberTv.setText(TableConstant.getTableno());

        loadingHelper = new LoadingIndicator(this);
        loadingLayout= (LinearLayout) findViewById(R.id.ll_loading);
        shopLeftLayout= (RelativeLayout) findViewById(R.id.shop_left_layout);

        mainIv= (ImageView) findViewById(R.id.main_iv);
        titleLayout= (RelativeLayout) findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mainIv.getLayoutParams();
        // Makes the header image 120dp in pixels plus the status bar height, and pushes the title
        // row down by the status bar height. The image therefore covers the status bar strip, and
        // the title row starts below it.
        layoutParams.height= (int) (ScreenUtils.dpToPx(this,120.0F)+ScreenUtils.getStatusBarHeight(this));
        mainIv.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1= (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        layoutParams1.topMargin=ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(layoutParams1);

        labelRecyclerView= (RecyclerView) findViewById(R.id.store_label_recyclerview);
        foodRecyclerView= (RecyclerView) findViewById(R.id.store_food_recyclerview);
        // The adapter starts with no data; shopHandler fills it through setGoods.
        goodsAdapter=new GoodsAdapter(this);
        goodsAdapter.setListener(this);

        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        foodRecyclerView.setLayoutManager(layoutManager);
        foodRecyclerView.setAdapter(goodsAdapter);
        storeIv= (ImageView) findViewById(R.id.store_iv);
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(((int) ScreenUtils.dpToPx(this, 6.0F)))).build();
        addShopFootIv= (ImageView) findViewById(R.id.add_shop_foot_iv);

        storeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Only one of the two labels is visible at a time, and the visible label shows the current
        // mode. Tapping the container flips the mode, and tapping a label switches to the other
        // mode. With isPickUp false, for example, a tap hides dineInTv, shows pickUpTv and sets
        // isPickUp to true.
        dineInPickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPickUp) {
                    dineInTv.setVisibility(View.VISIBLE);
                    pickUpTv.setVisibility(View.GONE);
                    isPickUp=false;
                }else{
                    dineInTv.setVisibility(View.GONE);
                    pickUpTv.setVisibility(View.VISIBLE);
                    isPickUp=true;
                }
            }
        });

        dineInTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dineInTv.setVisibility(View.GONE);
                pickUpTv.setVisibility(View.VISIBLE);
                isPickUp =true;
            }
        });

        pickUpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dineInTv.setVisibility(View.VISIBLE);
                pickUpTv.setVisibility(View.GONE);
                isPickUp =false;
            }
        });

    }

    /**
     * 刷新当前界面
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashEvent(IdNameInfo info) {
        // Clears the cart, goods and totals, hides the bar and reloads the shop. isPickUp is left
        // as it was.
        selectedItems.clear();
        goodsList.clear();
        sumPrice=0;
        totalCount=0;
        goodsCount=1;
        shopTotalLayout.setVisibility(View.GONE);
        showLoading();
        new QueryPairTask(this,shopHandler,merchantId,restaurantId).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    private void initData(){
    }

    /**
     * CategoryAdapter.CategoryAdapterListener
     * 商品列表滚动到对应分类
     */
    @Override
    public void onCategorySelected(int position) {
        // Finds the first goods item carrying the tapped category's cid. An offset of 0 puts that
        // item at the top; if no goods match, the list does not scroll.
        String cid=shopTotal.getCategory().get(position).getCid();

        for(int i=0;i<goodsList.size();i++){
            if(cid.equals(goodsList.get(i).getCid())){
                LinearLayoutManager llm= (LinearLayoutManager) foodRecyclerView.getLayoutManager();
                llm.scrollToPositionWithOffset(i,0);
                break;
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Performs the same reset and reload as onFlashEvent when the activity receives a new
        // intent.
        selectedItems.clear();
        goodsList.clear();
        sumPrice=0;
        totalCount=0;
        goodsCount=1;
        shopTotalLayout.setVisibility(View.GONE);
        showLoading();
        new QueryPairTask(this,shopHandler,merchantId,restaurantId).start();
    }

    private void showCartDialog(){
        // Builds a new dialog on every call, and its count and price text come from the current
        // totals.
        cartDialog =new Dialog(this,R.style.DialogTheme);
        View dialogView=View.inflate(this,R.layout.dialog_food_shop,null);
        ((TextView)dialogView.findViewById(R.id.dialog_shop_count_tv)).setText(totalCount+"");
        ((TextView)dialogView.findViewById(R.id.dialog_shop_price_tv)).setText("$"+sumPrice);
        RecyclerView shopDialogRecyclerView= (RecyclerView) dialogView.findViewById(R.id.shop_dialog_list);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        shopDialogRecyclerView.setLayoutManager(manager);
        // The adapter is given selectedItems, and its changes call onCartChanged, which re-reads
        // selectedItems. Edits made in this dialog have to land in that list for the totals to
        // follow.
        FoodShopAdapter adapter=new FoodShopAdapter(this,selectedItems);
        shopDialogRecyclerView.setAdapter(adapter);
        adapter.setListener(this);

        cartDialog.setContentView(dialogView);
        cartDialog.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartDialog.dismiss();
            }
        });
        cartDialog.findViewById(R.id.dialog_check_out_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same extras as the bar's check-out button, then closes the cart
                // dialog.
                Intent intent = new Intent(OrderFoodMainActivity.this,ConfirmOrderActivity.class);
                intent.putExtra("list",selectedItems);
                intent.putExtra("sumprice",sumPrice);
                intent.putExtra("tax",shopTotal.getShop().getTax());
                intent.putExtra("table",TableConstant.getTableno());
                intent.putExtra("type",isPickUp);
                startActivity(intent);
                cartDialog.dismiss();
            }
        });
//设置Dialog样式
        Window dialogWindow = cartDialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //设置Dialog动画效果
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        //设置Dialog宽高
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The window opens at the bottom, full width, with its height wrapping the content.
        cartDialog.show();
    }

    private void showGoodDetailDialog(FoodGoodDetailBean goodsDetail){
        // Resets takeAway and goodsCount so that every opening starts untoggled with a quantity of
        // 1.
        takeAway=false;
        goodsCount=1;
        detailDialog=new Dialog(this,R.style.DialogTheme);
        View dialogView = View.inflate(this,R.layout.activity_order_food_select_detail,null);
        ImageView foodIv= (ImageView) dialogView.findViewById(R.id.food_iv);
        // Glide loads the image as a bitmap, centre-crops it and then rounds the corners with
        // radius 7. It shows the product logo while loading and on error.
        Glide.with(this).load(goodsDetail.getImage()).asBitmap().placeholder(R.drawable.p_logo_product).error(R.drawable.p_logo_product).transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(this),new RoundedCornersTransform(this,7)}).into(foodIv);
        ((TextView) dialogView.findViewById(R.id.food_name_tv)).setText(goodsDetail.getName());
        ((TextView) dialogView.findViewById(R.id.food_desc_tv)).setText(goodsDetail.getDesc());
        ((TextView) dialogView.findViewById(R.id.good_price_tv)).setText("$"+goodsDetail.getPrice());

        final TextView takeAwayTv= (TextView) dialogView.findViewById(R.id.take_away_tv);
        takeAwayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the take-away flag and swaps the text colour and background to show the
                // new state.
                takeAway=!takeAway;
                if(takeAway){
                    takeAwayTv.setTextColor(Color.parseColor("#ffffff"));
                    takeAwayTv.setBackground(getResources().getDrawable(R.drawable.goods_detail_select_bgc));
                }else{
                    takeAwayTv.setTextColor(Color.parseColor("#343434"));
                    takeAwayTv.setBackground(getResources().getDrawable(R.drawable.goods_detail_no_select_bgc));
                }
            }
        });

        final TextView countTv= (TextView) dialogView.findViewById(R.id.goods_count_tv);
        ImageView reduceIv= (ImageView) dialogView.findViewById(R.id.reduce_iv);
        reduceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements only while the count is above 1, so the minimum is 1.
                if(goodsCount>1){
                    goodsCount--;
                    countTv.setText(goodsCount+"");
                }
            }
        });

        ImageView addIv=(ImageView) dialogView.findViewById(R.id.add_iv);
        addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments only while the count is below 99, so the maximum is 99.
                if(goodsCount<99){
                    goodsCount++;
                    countTv.setText(goodsCount+"");
                }
            }
        });

        RecyclerView attributorRecyclerview= (RecyclerView) dialogView.findViewById(R.id.goods_detail_recyclerview);
        // A new attribute adapter is made for each dialog. Selection changes go to
        // onSelectionChanged, and confirm reads getSelectedValues.
        attributeAdapter=new FoodAttributeAdapter(this,goodsDetail.getAttribute());
        attributorRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        attributorRecyclerview.setAdapter(attributeAdapter);
        attributeAdapter.setSelectionListener(this);

        detailDialog.setContentView(dialogView);
        detailDialog.findViewById(R.id.close_dialog_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });

        detailDialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(attributeAdapter!=null){
                    // Each selected option value becomes one FoodPriceBean carrying its price, its
                    // name as the title, its type and its text as the value. Values from every
                    // option group are appended into a single list.
                    Map<String, List<FoodValueBean>> map=attributeAdapter.getSelectedValues();
                    FoodShopShowBean bean=new FoodShopShowBean();
                    bean.setImage(goodDetail.getImage());
                    bean.setName(goodDetail.getName());
                    bean.setBasePrice(Double.parseDouble(goodDetail.getPrice()));
                    bean.setGood_id(goodDetail.getGood_id());
                    bean.setTakeAway(takeAway);
                    List<FoodShopShowBean.FoodPriceBean> foodPriceBeanList=new ArrayList<>();
                    for(Map.Entry<String, List<FoodValueBean>> entry:map.entrySet()){
                        List<FoodValueBean> value=entry.getValue();

                        for(int i=0;i<value.size();i++){
                            FoodShopShowBean.FoodPriceBean foodPriceBean=new FoodShopShowBean.FoodPriceBean();
                            foodPriceBean.setPrice(value.get(i).getPrice());
                            foodPriceBean.setTitle(value.get(i).getName());
                            foodPriceBean.setType(value.get(i).getType());
                            foodPriceBean.setValue(value.get(i).getText());

                            foodPriceBeanList.add(foodPriceBean);
                        }
                    }
                    bean.setFoodPriceBean(foodPriceBeanList);


                    boolean  isExit=false;//是否有对应的商品选中
                    for(int i=0;i<selectedItems.size();i++){
                         // An entry matches when its good_id is the same, its option list is equal
                         // by List.equals (so element order and FoodPriceBean.equals decide), and
                         // its take-away flag is the same. The loop has no break, so every
                         // matching entry gets goodsCount added; for example, 2 existing plus 3
                         // chosen gives 5.
                         if(selectedItems.get(i).getGood_id().equals(bean.getGood_id())&&selectedItems.get(i).getFoodPriceBean().equals(bean.getFoodPriceBean())&&selectedItems.get(i).isTakeAway()==bean.isTakeAway()){
                             isExit=true;
                             int existCount=selectedItems.get(i).getCount();
                             int finalCount=existCount+goodsCount;
                             selectedItems.get(i).setCount(finalCount);
                         }
                    }
                    if(!isExit){
                        bean.setCount(goodsCount);

                        selectedItems.add(bean);
                    }

                    // Adds the chosen quantity to the badge of each goods list entry with this
                    // good_id.
                    for(int i=0;i<goodsList.size();i++){
                        if(goodsList.get(i).getGood_id().equals(goodDetail.getGood_id())){
                            int count=goodsList.get(i).getCount();
                            count=count+goodsCount;
                            goodsList.get(i).setCount(count);
                            goodsAdapter.notifyDataSetChanged();
                        }
                    }
                    // Shows the bar and recomputes the totals now that the cart has at least one
                    // entry.
                    refreshCartBar();



                    detailDialog.dismiss();
                }
            }
        });

//设置Dialog样式
        Window dialogWindow = detailDialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //设置Dialog动画效果
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        //设置Dialog宽高
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        detailDialog.show();

    }

    /**
     * GoodsAdapter.GoodsAdapterListener接口
     * 点击商品回调，去后台取商品详情
     * @param goodBean 被点击的商品
     */
    @Override
    public void onGoodsClick(FoodGoodsBean goodBean) {
        // The detail is fetched only when hasAddressBook is true. Otherwise the clicked goods is
        // kept and login starts with openCartAfterLogin set to false.
        if(LoginManager2.getInstance().hasAddressBook((Context) this)){
            //显示商品详情dialog
            showLoading();
            new LoadOrderTask(this,goodDetailHandler,goodBean.getGood_id()).start();
        }else{
            openCartAfterLogin=false;
            pendingGoods = goodBean;
            LoginManager2.getInstance().startLogin(this,this);
        }
    }

    @Override
    public void onSelectionChanged(Map<String, List<FoodValueBean>> selected) {
        // Recomputes the dialog price from the base price each time, so earlier selections do not
        // pile up. For example, a base of "12.5" with selected values priced 1 and 2 shows $15.5.
        if (detailDialog!=null) {
            final TextView goodPriceTv= (TextView) detailDialog.findViewById(R.id.good_price_tv);
            double goodPrice=Double.parseDouble(goodDetail.getPrice());
            for (Map.Entry<String, List<FoodValueBean>> entry : selected.entrySet()) {
                List<FoodValueBean> value = entry.getValue();

                for (int i = 0; i < value.size(); i++) {
                    goodPrice=goodPrice+value.get(i).getPrice();
                }
            }
            goodPriceTv.setText("$"+goodPrice);
        }
    }

    private void refreshCartBar(){
        // The bar is visible only when a detail dialog has created attributeAdapter and the cart
        // is not empty.
        if(attributeAdapter!=null&&selectedItems.size()>0){
            shopTotalLayout.setVisibility(View.VISIBLE);
            recalculateTotals();
        }else{
            shopTotalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 重新计算购物车的总价钱与总数量
     */
    private void recalculateTotals() {
        // An entry's unit price is its base price plus its option prices, and this is multiplied
        // by its count and summed through DecimalUtils.add4. For example, a base of 10 with
        // options 1.5 and 0.5 and a count of 2 adds 24 to sumPrice.
        totalCount=0;
        sumPrice=0;

        for(int i=0;i<selectedItems.size();i++){
            totalCount=totalCount+selectedItems.get(i).getCount();
            double realGoodBasePrice=0.0;//一个单独商品的规格价格加上产品本身价格
            for(int j=0;j<selectedItems.get(i).getFoodPriceBean().size();j++){
                realGoodBasePrice=realGoodBasePrice+selectedItems.get(i).getFoodPriceBean().get(j).getPrice();
            }
            realGoodBasePrice=realGoodBasePrice+selectedItems.get(i).getBasePrice();
            double temp=realGoodBasePrice*selectedItems.get(i).getCount();
            sumPrice= DecimalUtils.add4(sumPrice,temp);
        }
        // The badge shows at most 99, so a total of 120 displays as "99".
        cartCountTv.setText((totalCount>=99?99:totalCount)+"");
        cartPriceTv.setText("$"+sumPrice);
    }

    @Override
    public void onCartChanged() {
        // Sets every badge to zero, then rebuilds it from the cart entries with the same good id.
        // For example, one goods item in two option sets with counts 2 and 1 shows 3.
        for(int i=0;i<goodsList.size();i++){
            goodsList.get(i).setCount(0);
        }
        // An empty cart closes the cart dialog and hides the bar. This relies on cartDialog
        // existing, since its adapter is the source of this callback.
        if(selectedItems.size()==0){
            cartDialog.dismiss();
            shopTotalLayout.setVisibility(View.GONE);
        }else {
            for(int i=0;i<goodsList.size();i++){
                for(int j=0;j<selectedItems.size();j++){
                    if(goodsList.get(i).getGood_id().equals(selectedItems.get(j).getGood_id())){
                        int good_count=goodsList.get(i).getCount();
                        goodsList.get(i).setCount(good_count+selectedItems.get(j).getCount());
                    }
                }
            }

            recalculateTotals();
            ((TextView) cartDialog.findViewById(R.id.dialog_shop_price_tv)).setText("$" + sumPrice);
            ((TextView) cartDialog.findViewById(R.id.dialog_shop_count_tv)).setText("" + totalCount);
            // Updates the bar count directly from totalCount after recalculateTotals.
            cartCountTv.setText(""+totalCount);
        }
        goodsAdapter.notifyDataSetChanged();

    }


    /**
     *LoginCallback接口，登录成功后的回调
     */
    @Override
    public void loginSuccess(boolean b) {
        // Posts an IdNameValue event and starts FetchLimitTask. Its handler, userInfoHandler, does
        // nothing beyond calling super.
        org.greenrobot.eventbus.EventBus.getDefault().post(new IdNameValue());
        new FetchLimitTask(OrderFoodMainActivity.this, userInfoHandler).start();
        // Reloads the pending goods detail only when login was started by a goods click.
        if(!openCartAfterLogin&&pendingGoods!=null){
            //那就说明是点击商品打开dialog导致的登录
            showLoading();
            new LoadOrderTask(this,goodDetailHandler,pendingGoods.getGood_id()).start();
        }

    }


    public void showLoading() {
        // Sets the flag, shows the indicator and makes loadingLayout clickable; hideLoading undoes
        // all three.
        loading=true;
        loadingHelper.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        loading=false;
        loadingHelper.hide();
        loadingLayout.setClickable(false);
    }

    private Handler userInfoHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 店铺及商品列表请求返回的数据
     */
    private Handler shopHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hides the loading indicator for every reply, including failures.
            hideLoading();
            switch (msg.what){
                case 1:
                    // Only what == 1 is handled: the text of msg.obj is parsed into
                    // FoodShopTotalBean. Any other value just ends the loading state.
                    shopTotal= new Gson().fromJson(msg.obj.toString(),new TypeToken<FoodShopTotalBean>(){
                    }.getType());
                    // Divides the tax by 100 and stores it back, so a tax of 8 becomes 0.08. Each
                    // response is parsed fresh, so the division happens once per load.
                    double tax = shopTotal.getShop().getTax()/100.0;
                    shopTotal.getShop().setTax(tax);

                    //商店相关资料
                    storeNameTv.setText(shopTotal.getShop().getName());
                    Glide.with(OrderFoodMainActivity.this).load(shopTotal.getShop().getLogo()).asBitmap().placeholder(R.drawable.p_logo_product).error(R.drawable.p_logo_product).transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(OrderFoodMainActivity.this),new RoundedCornersTransform(OrderFoodMainActivity.this,7)}).into(storeIv);
                    //分类列表
                    categoryAdapter=new CategoryAdapter(OrderFoodMainActivity.this,shopTotal.getCategory());
                    LinearLayoutManager layoutManager=new LinearLayoutManager(OrderFoodMainActivity.this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    labelRecyclerView.setLayoutManager(layoutManager);
                    labelRecyclerView.setAdapter(categoryAdapter);
                    categoryAdapter.setListener(OrderFoodMainActivity.this);

                    // Flattens the categories in order and stamps each goods item with its
                    // category cid. With A holding 3 goods and B holding 2, positions 0 to 2 are A
                    // and 3 to 4 are B, which the scroll sync and onCategorySelected both rely on.
                    goodsList.clear();
                    for(int i=0;i<shopTotal.getCategory().size();i++){
                        for(int j=0;j<shopTotal.getCategory().get(i).getGoods().size();j++){
                            shopTotal.getCategory().get(i).getGoods().get(j).setCid(shopTotal.getCategory().get(i).getCid());
                        }
                        goodsList.addAll(shopTotal.getCategory().get(i).getGoods());
                    }
                    //商品列表
                    goodsAdapter.setGoods(goodsList);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 商品详情请求返回的数据
     */
    private  Handler goodDetailHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what){
                case 1:
                    // Skips the dialog when the activity is finishing. Otherwise the "data" field
                    // is parsed into goodDetail before the dialog opens and reads it.
                    if(isFinishing()) break;
                    JSONObject object = (JSONObject) msg.obj;
                    goodDetail=new Gson().fromJson(object.optString("data"),new TypeToken<FoodGoodDetailBean>(){}.getType());
                    showGoodDetailDialog(goodDetail);
                    break;
                default:
                    break;
            }
        }
    };
}
