/*
 * Renders the wealth home screen as a vertical list of groups, each mapped by its type string to
 * one of six row layouts. Most rows host a nested RecyclerView, while "slogan_new" groups get a
 * tab strip with a ViewPager. The five simple row types get a fresh child adapter over the group's
 * info list on every bind. Tabbed rows keep per-group pages in groupPages: page 0 reuses the
 * group's info list, the other pages start empty, and a page is fetched from the API when it is
 * selected while empty. fetchPage builds and posts the request off the UI thread and writes
 * results back on the UI thread before refreshing the pager adapter.
 */
package com.mirilia.views.adapters.wealth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.wealth.GetWealthCateGroyInfoReqBean;
import com.mirilia.model.wealth.GetWealthCateGroyInfoResBean;
import com.mirilia.model.wealth.GetWealthHomeBean;
import com.mirilia.model.wealth.GetWealthHomeGroupBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.view.AppTabLayout;
import com.mirilia.utils.view.LeftEdgeSpaceDecoration;
import com.mirilia.views.activity.wealth.WealthSortActivity;
import com.mirilia.views.activity.wealth.widget.GridSpacingDecoration;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class WealthHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = WealthHomeAdapter.class.getSimpleName();
    /**
     * Supplied by the constructor and used by the inner holder classes to build layout managers
     * and decorations. It is also cast to Activity to start screens and to post fetch results, so
     * it must be an Activity.
     */
    private Context context;
    /**
     * Indexed by adapter position throughout, so its order decides row order, and the same
     * position is the key used in groupPages.
     */
    private List<GetWealthHomeGroupBean> groups;
    /**
     * Maps a group's adapter position to its pages, one list of items per growth type. It is
     * created lazily by initPages, read by the page listeners and written from fetchPage's
     * UI-thread runnable.
     */
    private Map<Integer, List<List<GetWealthHomeBean>>> groupPages;
    private android.support.v4.app.FragmentManager firstFragment;
    private android.support.v4.app.FragmentManager secondFragment;

    public WealthHomeAdapter(Context context, List<GetWealthHomeGroupBean> groups, android.support.v4.app.FragmentManager firstFragment, android.support.v4.app.FragmentManager secondFragment) {
        this.groups = groups;
        this.context = context;
        this.firstFragment = firstFragment;
        this.secondFragment = secondFragment;
    }

    // 第一类  we的小组block
    private final int TYPE_WE_GROUP = 0;
    // 第二类  网络众筹的block
    private final int TYPE_CROWDFUND = 1;
    // 第三类   理财顾问的block
    private final int TYPE_ROBO_ADVISO = 2;
    // 第四类  现货贵金属的block
    private final int TYPE_SPOT_METALS = 3;
    // 第五类  slogan的block
    private final int TYPE_SLOGAN = 4;
    // 第六类  slogan的block
    private final int TYPE_SLOGAN_NEW = 5;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type outside 0 to 5, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_WE_GROUP:
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_wealth_model_1, parent, false);
                holder = new GridHolder(view1);
                break;
            case TYPE_CROWDFUND:
                View view2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_wealth_model_2, parent, false);
                holder = new HorizontalTitleHolder(view2);
                break;
            case TYPE_ROBO_ADVISO:
                View view3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_wealth_model_3, parent, false);
                holder = new VerticalListHolder(view3);
                break;
            case TYPE_SPOT_METALS:
                View view4 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_wealth_model_4, parent, false);
                holder = new HorizontalDividerHolder(view4);
                break;
            case TYPE_SLOGAN:
                View view5 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_wealth_model_5, parent, false);
                holder = new VerticalTitleHolder(view5);
                break;
            case TYPE_SLOGAN_NEW:
                View view6 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_wealth_model_6, parent, false);
                holder = new GrowthTabsHolder(view6);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Switching on the holder's own view type keeps each cast below in line with the holder
        // class that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case TYPE_WE_GROUP:// 我们小组
                ((GridHolder) holder).recyclerView.setAdapter(new WealthCardAdapter(groups.get(position).getInfo()));
                break;
            case TYPE_CROWDFUND:// 网络众筹
                HorizontalTitleHolder titleHolder2 = (HorizontalTitleHolder) holder;
                // Appending "" makes a null title display as the text "null".
                titleHolder2.title.setText(groups.get(position).getTitle() + "");
                titleHolder2.recyclerView.setAdapter(new WealthRateAdapter(groups.get(position).getInfo()));
                break;
            case TYPE_ROBO_ADVISO://  理财顾问
                VerticalListHolder titleHolder3 = (VerticalListHolder) holder;
                titleHolder3.title.setText(groups.get(position).getTitle() + "");
                titleHolder3.recyclerView.setAdapter(new RoboAdvisorAdapter(groups.get(position).getInfo()));
                break;
            case TYPE_SPOT_METALS://   现货贵金属
                HorizontalDividerHolder titleHolde4 = (HorizontalDividerHolder) holder;
                titleHolde4.title.setText(groups.get(position).getTitle() + "");
                titleHolde4.recyclerView.setAdapter(new WealthModel4Adapter(groups.get(position).getInfo()));
                break;
            case TYPE_SLOGAN:// 有标签的栏目
                VerticalTitleHolder titleHolder5 = (VerticalTitleHolder) holder;
                titleHolder5.title.setText(groups.get(position).getTitle() + "");
                titleHolder5.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads groups at click time, using the position captured at bind, and
                        // passes the group title to the sort screen.
                        WealthSortActivity.start((Activity) context, groups.get(position).getTitle() + "");
                    }
                });
                titleHolder5.recyclerView.setAdapter(new WealthModel5Adapter(groups.get(position).getInfo()));
                break;
            case TYPE_SLOGAN_NEW:// 成长
                GrowthTabsHolder titleHolder6 = (GrowthTabsHolder) holder;

                titleHolder6.title.setText(groups.get(position).getTitle() + "");

                titleHolder6.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WealthSortActivity.start((Activity) context, groups.get(position).getTitle() + "");
                    }
                });

                // Tabs and pager are built while the group's load flag is false, or when this
                // holder was not last built for this group. The tag records which group the tabs
                // were built for.
                final boolean rebuild = !groups.get(position).isLoad() ||
                        !Integer.valueOf(position).equals(titleHolder6.tabLayout.getTag());
                // Worked example: on the first bind of position 3 the tag is null, so rebuild is
                // true and tabs are added. After setLoad(true), a rebind of the same holder at 3
                // skips all of this, while binding that holder to position 5 finds tag 3 and
                // rebuilds.
                if (titleHolder6.tabLayout.getTabCount() == 0 &&
                        rebuild) {
                    titleHolder6.tabLayout.setTag(position);
                    // One tab per growth type, titled with that type's title, in list order; an
                    // empty growth type list leaves no tabs.
                    for (int i = 0; i < groups.get(position).getGrowthtypes().size(); i++) {
                        titleHolder6.tabLayout.addTab(groups.get(position).getGrowthtypes().get(i).getTitle() + "");
                    }
                } else if (titleHolder6.tabLayout.getTabCount() != 0 &&
                        rebuild) {
                    titleHolder6.tabLayout.setTag(position);
                    // Clearing first keeps tabs from a previously bound group from piling up in
                    // front of this group's tabs.
                    titleHolder6.tabLayout.clearTabs();
                    for (int i = 0; i < groups.get(position).getGrowthtypes().size(); i++) {
                        titleHolder6.tabLayout.addTab(groups.get(position).getGrowthtypes().get(i).getTitle() + "");
                    }
                }
                if (titleHolder6.viewPager.getAdapter() == null &&
                        rebuild) {
                    // Pages are reset only for a group not yet set up or with no map entry. A
                    // group already loaded keeps its pages, so pages fetched earlier survive when
                    // the row is rebuilt in another holder.
                    if (!groups.get(position).isLoad() || groupPages == null || !groupPages.containsKey(position))
                        initPages(position, groups.get(position).getGrowthtypes().size());
                    // groupPages.get(position) is non-null here because the check above calls
                    // initPages whenever the entry is missing.
                    titleHolder6.viewPager.setAdapter(new WealthPagerAdapter(context, titleHolder6.viewPager, groupPages.get(position), groups.get(position).getGrowthtypes()));

                    final GrowthTabsHolder finalTitleHolder = titleHolder6;
                    // Each pager takes its group position as view id, so pagers bound to different
                    // groups carry different ids.
                    finalTitleHolder.viewPager.setId(position);
                    // setOnPageChangeListener fills ViewPager's single legacy listener slot, so a
                    // rebuild replaces the previous fetch listener, while addOnPageChangeListener
                    // below appends to a list.
                    titleHolder6.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int integer) {
                            // Inside onPageSelected, position is the bound group position from the
                            // enclosing method and integer is the selected page index. A fetch
                            // starts only when that page's list is empty, so this listener never
                            // refetches a page that already has items. A page whose fetch failed
                            // or returned no data is fetched again on its next selection.
                            if (groupPages.get(position) != null) {
                                if (groupPages.get(position).get(integer) != null) {
                                    if (groupPages.get(position).get(integer).size() <= 0) {
                                        //开始加载新数据
                                        ThreadUtils.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The adapter is read when the fetch starts, so it
                                                // targets whichever pager adapter is set on this
                                                // pager at that moment.
                                                fetchPage((WealthPagerAdapter) finalTitleHolder.viewPager.getAdapter(), position, integer);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

                    // Lets the tab strip follow the selected page when the user swipes the pager.
                    titleHolder6.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(titleHolder6.tabLayout.getTabLayout()));

                    // Marks the group as set up so later binds skip rebuilding tabs, pages and
                    // listeners unless the holder was built for another group. Without it, each
                    // rebind would reset fetched pages back to empty and register another listener.
                    groups.get(position).setLoad(true);
                } else if (titleHolder6.viewPager.getAdapter() != null &&
                        rebuild) {
                    // Same rule as the first branch: keep a loaded group's pages, otherwise build
                    // them anew.
                    if (!groups.get(position).isLoad() || groupPages == null || !groupPages.containsKey(position))
                        initPages(position, groups.get(position).getGrowthtypes().size());
                    titleHolder6.viewPager.setAdapter(new WealthPagerAdapter(context, titleHolder6.viewPager, groupPages.get(position), groups.get(position).getGrowthtypes()));

                    final GrowthTabsHolder finalTitleHolder = titleHolder6;
                    finalTitleHolder.viewPager.setId(position);
                    titleHolder6.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int integer) {
                            if (groupPages.get(position) != null) {
                                if (groupPages.get(position).get(integer) != null) {
                                    if (groupPages.get(position).get(integer).size() <= 0) {
                                        //开始加载新数据
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                fetchPage((WealthPagerAdapter) finalTitleHolder.viewPager.getAdapter(), position, integer);
                                            }
                                        }.start();
                                    }
                                }
                            }

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

                    titleHolder6.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(titleHolder6.tabLayout.getTabLayout()));

                    groups.get(position).setLoad(true);
                }
                break;
        }
    }

    /**
     * Builds the page lists for the group at position: page 0 is the group's own info list, and
     * pages 1 to size-1 are new empty lists. Example: size 3 gives [info, [], []]; size 0 or 1
     * still gives [info], since the first page is added unconditionally.
     */
    public void initPages(int position, int size) {
        if (groupPages == null) {
            groupPages = new HashMap<>();
        }
        if (groupPages.containsKey(position)) {
            // An existing entry is cleared and refilled in place, so the map keeps the same list
            // object for this key instead of a new one.
            groupPages.get(position).clear();
            List<List<GetWealthHomeBean>> list = new ArrayList<>();
            list.add(groups.get(position).getInfo());
            for (int i = 1; i < size; i++) {
                list.add(new ArrayList<GetWealthHomeBean>());
            }
            groupPages.get(position).addAll(list);
        } else {
            List<List<GetWealthHomeBean>> list = new ArrayList<>();
            list.add(groups.get(position).getInfo());
            for (int i = 1; i < size; i++) {
                list.add(new ArrayList<GetWealthHomeBean>());
            }
            groupPages.put(position, list);
        }
    }

    // 根据位置返回Item类型
    @Override
    public int getItemViewType(int position) {
        // Defaults to TYPE_WE_GROUP, so an unknown type string renders as the two-column card
        // grid. The group type must be non-null, since a switch on a null String throws
        // NullPointerException.
        int typeStr = 0;
        switch (groups.get(position).getType()) {
            case "we_group":
                typeStr = TYPE_WE_GROUP;
                break;
            case "crowdfund":
                typeStr = TYPE_CROWDFUND;
                break;
            case "robo_adviso":
                typeStr = TYPE_ROBO_ADVISO;
                break;
            case "spot_metals":
                typeStr = TYPE_SPOT_METALS;
                break;
            case "slogan":
                typeStr = TYPE_SLOGAN;
                break;
            case "slogan_new":
                typeStr = TYPE_SLOGAN_NEW;
                break;
            default:
                typeStr = TYPE_WE_GROUP;
                break;
        }
        return typeStr;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list as well as an empty one.
        return groups != null && groups.size() > 0 ? groups.size() : 0;
    }

    /**
     * Bound to the Looper of the thread that constructs the adapter. Codes 0 and 1 are consumed
     * without action; any other code goes to the default Handler handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Fetches the items for growth type "integer" of the group at "position" and stores them in
     * groupPages[position][integer] and asks the pager adapter to refresh that page, both on the UI
     * thread. Both indexes must already exist in groupPages, which initPages guarantees for
     * pages reached through the listener.
     */
    private void fetchPage(final WealthPagerAdapter adapter, final int position, final int integer) {
        BaseRequestBean<GetWealthCateGroyInfoReqBean> body = new BaseRequestBean<>();
        // The request carries a single command, GETWEALTHCATEGROYINFO, so the count set next is 1.
        body.setCommandOrder(new String[]{"GETWEALTHCATEGROYINFO"});
        // comment 命令个数
        body.setCommandNum(body.getCommandOrder().length);
        body.setCommand(new GetWealthCateGroyInfoReqBean());
        // 定义命令1
        GetWealthCateGroyInfoReqBean.GetWealthCateGroyInfo getWealthCateGroyInfo = body.getCommand().new GetWealthCateGroyInfo();
        // 一级分类
        getWealthCateGroyInfo.setCategory(groups.get(position).getCategory());
        // 具体的成长类型
        getWealthCateGroyInfo.setGrowthtype(groups.get(position).getGrowthtypes().get(integer).getTypes());
        // 定义命令对象
        body.getCommand().setGETWEALTHCATEGROYINFO(getWealthCateGroyInfo);
        // Serialized on the calling thread before the post is queued, so the request reflects the
        // group data at this moment.
        final String bodyJson = new Gson().toJson(body);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The URL is taken from the active domain each time a fetch runs.
                HttpClient2.post(context, DomainCache.getActiveDomain().getApiUrl()
                        .toString(), bodyJson, new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // A TypeToken carries the full generic type, which Gson needs to build the
                        // nested command and result objects instead of plain maps.
                        Type type = new TypeToken<BaseResponseBean<GetWealthCateGroyInfoResBean>>() {
                        }.getType();

                        BaseResponseBean<GetWealthCateGroyInfoResBean> baseResponseBean = new Gson().fromJson(result, type);

                        if (baseResponseBean != null) {
                            // Only a positive server time updates the shared timestamp; 0 or a
                            // negative value is ignored.
                            if (baseResponseBean.getUnixTime() > 0)
                                TimestampHolder.setTimestamp(baseResponseBean.getUnixTime());
                            // A result of 1 counts as success and triggers the page update; any
                            // other result, like a null response, only sends code 0 to the
                            // handler.
                            if (baseResponseBean.getCommand()
                                    .getGETWEALTHCATEGROYINFO().getResult() == 1) {

                                handler.sendEmptyMessage(1);
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted via runOnUiThread because the HTTP callback is
                                        // not assumed to run on the UI thread, and the page's list
                                        // and the pager adapter update views. Cleared before
                                        // addAll so that a repeated successful fetch replaces the
                                        // items instead of appending duplicates.
                                        groupPages.get(position).get(integer).clear();
                                        groupPages.get(position).get(integer).addAll(baseResponseBean.getCommand()
                                                .getGETWEALTHCATEGROYINFO().getData());
                                        adapter.refresh(integer);
                                    }
                                });
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        // The start of the request also posts code 0, the same code as failures,
                        // which the handler consumes without action.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request call, IOException e) {
                        // A network failure leaves the page list empty, so selecting the page
                        // again starts a new fetch.
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    /**
     * Shows the group's cards in two columns with divider spacing from GridSpacingDecoration; as
     * an inner class it reads the adapter's context, not the parent's.
     */
    class GridHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;

        public GridHolder(View itemView) {
            super(itemView);
            this.recyclerView = itemView.findViewById(R.id.rc_wealth_model_1);
            this.recyclerView.addItemDecoration(new GridSpacingDecoration(2, context.getResources().getColor(R.color.c_divider_line_e1e1e1)));
            this.recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        }
    }

    /**
     * Lays the group's items out in one horizontal row with a left-edge space decoration.
     */
    class HorizontalTitleHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView recyclerView;

        public HorizontalTitleHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_wealth_model_2_title);
            recyclerView = itemView.findViewById(R.id.rc_wealth_model_2);
            recyclerView.addItemDecoration(new LeftEdgeSpaceDecoration(10));
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
        }
    }

    /**
     * Plain vertical list with a title and no decoration.
     */
    class VerticalListHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView recyclerView;

        public VerticalListHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_wealth_model_3_title);
            recyclerView = itemView.findViewById(R.id.rc_wealth_model_3);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * Same horizontal layout and left-edge spacing as HorizontalTitleHolder, over the model 4
     * views.
     */
    class HorizontalDividerHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView recyclerView;

        public HorizontalDividerHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rc_wealth_model_4);
            title = itemView.findViewById(R.id.tv_wealth_model_4_title);

            recyclerView.addItemDecoration(new LeftEdgeSpaceDecoration(10));
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
        }
    }

    /**
     * Vertical list with a title and a "more" link whose click handler is set at bind time.
     */
    class VerticalTitleHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView more;
        private RecyclerView recyclerView;

        public VerticalTitleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_wealth_model_5_title);
            more = itemView.findViewById(R.id.tv_wealth_model_5_more);
            recyclerView = itemView.findViewById(R.id.rc_wealth_model_5);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * Holds the tab strip and pager for a growth-type group. The tab strip is linked to the pager
     * once, at construction, while tabs, pages and listeners are set at bind time.
     */
    class GrowthTabsHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView more;
        private AppTabLayout tabLayout;
        private ViewPager viewPager;

        public GrowthTabsHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_wealth_model_6_title);
            more = itemView.findViewById(R.id.tv_wealth_model_6_more);
            tabLayout = itemView.findViewById(R.id.tl_wealth_model_6);
            viewPager = itemView.findViewById(R.id.vp_wealth_model_6);

            tabLayout.setupWithViewPager(viewPager);
        }
    }
}
