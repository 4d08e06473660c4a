/*
 * Binds FundRankBean rows through BaseQuickAdapter, which inflates layoutResId per row and calls
 * convert to fill the net value, annualized rate and title views.
 */
package com.mirilia.views.adapters.wealth;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirilia.activity.R;
import com.mirilia.model.wealth.FundRankBean;

import java.util.List;

public class WealthSortAdapter2 extends BaseQuickAdapter {
    public WealthSortAdapter2(int layoutResId,@Nullable List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindFundRank(helper, (FundRankBean) item);
    }

    protected void bindFundRank(BaseViewHolder holder, FundRankBean bean) {
        holder.setText(R.id.tv_wealth_sort_net_value, bean.getRes_worth() + "");
        holder.setText(R.id.tv_wealth_sort_annualized_rate, bean.getYear_annualized_rate() + "");
        holder.setText(R.id.tv_wealth_sort_title, bean.getName() + "");
    }
}
