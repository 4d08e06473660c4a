/*
 * Shows the current contact's bookmarked shops and lets the user delete several at once. onCreate
 * reads the contact id, builds the views and asks BookmarkService for the list; the service
 * answers through the RequestCallback methods, which tell the two calls apart by the request code
 * passed in (listRequestCode or deleteRequestCode). A successful list response installs a new
 * selectable adapter and reveals the edit toggle, and edit mode shows the delete button, which
 * sends the selected ids joined by commas. A successful delete removes those entries from the
 * shared businesses list, leaves edit mode, and shows the empty message when nothing remains.
 */
package com.mirilia.views.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.Business;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.list.SelectableBusinessListAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.shop.BookmarkService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏的店铺列表
 */
public class ShopCollectionActivity extends MangerActivity implements View.OnClickListener,RequestCallback{

    /**返回**/
    private TextView backText;

    /**编辑**/
    private TextView editorText;

    /**错误提示**/
    private TextView errorText;

    /**删除**/
    private Button deleteButton;

    /**店铺列表**/
    private ListView shopListView;

    private LinearLayout errorLayout;

    private LoadingIndicator loadingDialog;

    /**
     * Null until the first successful list response; after that it is the same list the adapter
     * shows, so removing from it here also removes rows from the adapter.
     */
    private List<Business> businesses;

    private SelectableBusinessListAdapter adapter;

    private BookmarkService service;

    /**
     * Stays -1 when there is no current contact; the list request is still sent with -1, but
     * delete is only sent when this is above 0.
     */
    private int addressBookId = -1;

    /**
     * Request codes echoed back to every callback so one handler can serve both calls; they must
     * differ, and being constants lets them act as switch labels.
     */
    private final int deleteRequestCode = 16;

    private final int listRequestCode = 32;

    private final int pageSize = 100;

    /**
     * Passed as the paging cursor but not changed anywhere in this class, so only the first page
     * of up to pageSize entries is ever loaded.
     */
    private String lastBusinessId = "";

    boolean editMode = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_collection);

        // The contact id counts only when a current contact exists, not merely when the address
        // book exists.
        AddressBookDoc addressBookDoc = AppApplication.getInstance(ShopCollectionActivity.this).getAddressBookDoc();
        if(addressBookDoc != null && addressBookDoc.getCurrentContact() != null) {
            addressBookId = addressBookDoc.getCurrentUid();
        }
        initViews();
        //判断网络状态，无网络时显示错误布局
        if (NetworkUtils.isNetworkConnected(ShopCollectionActivity.this)) {
            // Without a network no request is made, so none of the callbacks run and the error
            // layout is the only feedback.
            service.getBookmarkList(addressBookId, pageSize, lastBusinessId,listRequestCode);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Must run before any request, since it creates the service and the loading indicator that the
     * callbacks use.
     */
    private void initViews(){
        backText = (TextView) findViewById(R.id.tv_back);
        backText.setOnClickListener(this);

        editorText = (TextView) findViewById(R.id.tv_editor);
        editorText.setOnClickListener(this);
        editorText.setVisibility(View.GONE);

        errorText = (TextView) findViewById(R.id.tv_erro);

        deleteButton = (Button) findViewById(R.id.btn_del);
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);

        shopListView = (ListView) findViewById(R.id.lv_shop);
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        loadingDialog = new LoadingIndicator(this);
        service = new BookmarkService(this);

        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards taps before the list has loaded or on a position past the list's end.
                if(ListUtils.isEmpty(businesses) || position >= businesses.size()){
                    return;
                }
                Intent intent = new Intent(ShopCollectionActivity.this, YelpDetailActivity.class);
                // The cast means each Business must implement Serializable at runtime, or this
                // line throws ClassCastException.
                intent.putExtra("yelp", (Serializable) businesses.get(position));
                intent.putExtra("PfType","16843752");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
            }
        });
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_back:
                ShopCollectionActivity.this.onBackPressed();
                break;
            case R.id.tv_editor:
                // Each entry into or out of edit mode resets the delete button to gray; the
                // selection listener turns it red once something is selected.
                if(editMode == true){
                    editMode = false;
                    editorText.setText(getResources().getString(R.string.str_common_edit));
                    deleteButton.setVisibility(View.GONE);
                    deleteButton.setBackgroundResource(R.drawable.sp_snap_gray);
                }else{
                    editMode = true;
                    editorText.setText(getResources().getString(R.string.str_common_cancel));
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setBackgroundResource(R.drawable.sp_snap_gray);
                }

                // The adapter exists only after a successful list load; before that the edit
                // toggle is hidden anyway.
                if(adapter != null){
                    adapter.setSelectionMode(editMode);
                }

                break;
            case R.id.btn_del:
                // Without a contact id this path shows the network-failure text even when the
                // network is up.
                if(NetworkUtils.isNetworkConnected(ShopCollectionActivity.this) == true && addressBookId > 0){
                    List<Business> selectedBusinesses = adapter.getSelectedBusinesses();
                    if(!ValidationUtils.isEmpty(selectedBusinesses)){
                        // Joins the ids with commas and no trailing comma; ids a, b, c become
                        // "a,b,c", and a single id is sent alone.
                        StringBuilder builder = new StringBuilder();
                        for(int i = 0 ; i < selectedBusinesses.size();i++){
                            if(i != selectedBusinesses.size()-1){
                                builder.append(selectedBusinesses.get(i).getBusinessId()+",");
                            }else{
                                builder.append(selectedBusinesses.get(i).getBusinessId());
                            }
                        }
                        service.cancelBookmark(builder.toString(),addressBookId,deleteRequestCode);
                    }
                }else{
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.str_common_network_fail);
                }
                break;
        }
    }


    @Override
    public void onStart(int requestType) {

        // Both codes clear any old error and show the same loading indicator.
        switch (requestType){
            case deleteRequestCode:
                errorLayout.setVisibility(View.GONE);
                loadingDialog.show();
                break;
            case listRequestCode:
                errorLayout.setVisibility(View.GONE);
                loadingDialog.show();
                break;
        }
    }

    @Override
    public void onNetErro(int requestType) {
        //隐藏loading的progress
        loadingDialog.hide();
        // A failed delete shows only a toast so the list stays visible; a failed list load
        // replaces it with the error layout.
        switch (requestType){
            case deleteRequestCode:
                ToastUtils.showToast(this, R.string.str_common_network_fail);
                break;
            case listRequestCode:
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(R.string.str_common_network_fail);
                break;
        }
    }

    @Override
    public void onDataParseErro(int requestType) {
        //隐藏loading的progress
        loadingDialog.hide();
        switch (requestType){
            case deleteRequestCode:
                ToastUtils.showToast(this, R.string.data_parse_erro);
                break;
            case listRequestCode:
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(R.string.data_parse_erro);
                break;
        }
    }

    @Override
    public void onSuccesful(int requestType, ResponseData<?> responseData) {
        //隐藏loading的progress
        loadingDialog.hide();
        switch (requestType){
            case deleteRequestCode:
                // A code of 1 is treated as success; any other code goes to the message branch
                // below.
                if(responseData.getCode() == 1){
                    // The selection is read again here, so it must not change between sending the
                    // delete and this response.
                    List<Business> selectedBusinesses = adapter.getSelectedBusinesses();
                    if(!ValidationUtils.isEmpty(businesses) && !ValidationUtils.isEmpty(selectedBusinesses)){
                        // removeAll matches by Business.equals, so the selected entries must equal
                        // the ones held in businesses.
                        businesses.removeAll(selectedBusinesses);
                        adapter.clearSelection();

                        // Edit mode ends after every successful delete, whether or not any entries
                        // remain.
                        editMode = false;
                        adapter.setSelectionMode(editMode);

                        // With entries left the toggle goes back to the edit label; with none left
                        // the empty message shows and both controls are hidden.
                        if(!ValidationUtils.isEmpty(businesses)){
                            editorText.setVisibility(View.VISIBLE);
                            editorText.setText(getResources().getString(R.string.str_common_edit));

                            deleteButton.setVisibility(View.GONE);
                        }else{
                            errorLayout.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.no_collection);
                            editorText.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // On failure the payload is cast to String and shown as the server's message,
                    // falling back to a fixed text when it is empty.
                    String text = (String)responseData.getData();
                    if(!TextUtils.isEmpty(text)){
                        ToastUtils.showToast(this,text);
                    }else {
                        ToastUtils.showToast(this,R.string.uncollection_fail);
                    }
                }
                break;
            case listRequestCode:
                // Unchecked cast: for the list request the payload is expected to be a list of
                // Business.
                List<Business> listParams = (List<Business>)responseData.getData();

                //判断请求返回数据的状态
                if (responseData.getCode() == 1 && !ValidationUtils.isEmpty(listParams)) {
                    //拿到最新的数据结果，进行操作
                    businesses = listParams;
                    // Each successful load builds a new adapter, dropping any earlier selection
                    // and selection mode.
                    adapter = new SelectableBusinessListAdapter(this, businesses);
                    adapter.setSelectionListener(new SelectableBusinessListAdapter.SelectionListener() {
                        @Override
                        public void onSelectionChanged() {
                            // Recolors the delete button after each selection change: red while at
                            // least one shop is selected, gray when none is.
                            if(!ValidationUtils.isEmpty(adapter.getSelectedBusinesses())){
                                deleteButton.setBackgroundResource(R.drawable.sp_snap_shape_red);
                            }else{
                                deleteButton.setBackgroundResource(R.drawable.sp_snap_gray);
                            }
                        }
                    });

                    shopListView.setAdapter(adapter);
                    editorText.setVisibility(View.VISIBLE);
                } else {
                    // The same no-collection text covers both an empty result and a code other
                    // than 1.
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.no_collection);
                }
                break;
        }
    }
}
