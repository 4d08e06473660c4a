/*
 * Combines a title, a total money string, a total count and a list of UseCoupon entries.
 */
package com.mirilia.model.shop;

import java.io.Serializable;
import java.util.List;

/**
 * 商城的合并数据
 */
@SuppressWarnings("serial")
public class MyNewCoupons implements Serializable
{

	private String Title;
	
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	
	public String getTotalMoney() {
		return TotalMoney;
	}
	public void setTotalMoney(String totalMoney) {
		TotalMoney = totalMoney;
	}
	public int getTotalNum() {
		return TotalNum;
	}
	public void setTotalNum(int totalNum) {
		TotalNum = totalNum;
	}
	/**
	 * TotalMoney and TotalNum are set independently of CouponList; nothing here recomputes them,
	 * so they can disagree with the list's size or sum.
	 */
	private String TotalMoney;
	private int TotalNum;
	/**
	 * @param couponList
	 *            the couponList to set
	 */
	public void setCouponList(List<UseCoupon> couponList)
	{
		CouponList = couponList;
	}

	public List<UseCoupon> getCouponList()
	{
		return CouponList;
	}

	private List<UseCoupon> CouponList;

}
