/*
 * Price helpers around coupons and membership: a login check that tests whether UserLevelManager
 * holds a user level, the order price after a movement discount, and the fee configured for a
 * membership level. All three read shared state from UserLevelManager or the passed-in balance and
 * movement objects instead of keeping any of their own.
 */
package com.mirilia.views.activity.coupon;

import com.mirilia.account.UserLevelManager;
import com.mirilia.model.MembershipBean;
import com.mirilia.model.shop.RechargeAllInfo;
import com.mirilia.model.shop.UserMoventData;
import com.mirilia.utils.text.DecimalUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponPriceHelper {

    // 获取登陆状态
    public static boolean isLoggedIn() {
        return UserLevelManager.getInstance().getUserLevel() != null;
    }

    /**
     * 计算扣除优惠金额后的价格
     *
     * @param price 未折扣的金额
     */
    public static double getPriceAfterDiscount(double price, boolean onlyByMirilia, boolean isLogin, List<RechargeAllInfo.Banlace> banlaceList, UserMoventData.GoodsMoventData uMdata) {
        // The price is returned unchanged unless the payment is only by Mirilia and movement data
        // exists.
        if (!onlyByMirilia || uMdata == null) {
            return price;
        }

        // The total of the balance entries goes with the price into getMinusMoneyForPrice, and
        // DecimalUtils.subtract4 takes the returned discount off the original price.
        double chargePrice = RechargeAllInfo.getAllCharge_Price_ForChecked(banlaceList, isLogin);

        double discout_amount = uMdata.getMinusMoneyForPrice(price, chargePrice, true);

        return DecimalUtils.subtract4(price, discout_amount);
    }

    public static double getLevelFee(int levelId) {
        double fee = 0.0;

        MembershipBean.RateConfig memberConfig = UserLevelManager.getInstance().getMemberConfig();
        if (memberConfig != null) {
            ArrayList<MembershipBean.FeeLevel> feeLevel = memberConfig.getLevels();
            if (feeLevel != null) {
                // The loop does not stop at a match, so the last level with this id decides the
                // fee; 0.0 is returned when the config, its levels or a matching level are
                // missing.
                for (int i = 0; i < feeLevel.size(); i++) {
                    MembershipBean.FeeLevel feeLevelBean = feeLevel.get(i);
                    if (feeLevelBean.getLevel() == levelId) {
                        fee = feeLevelBean.getFee();
                    }
                }
            }
        }

        return fee;
    }
}
