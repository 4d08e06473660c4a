package com.mirilia.model.shop;

import com.mirilia.utils.text.StringUtils;

import java.io.Serializable;

/**
 * 说明：限购主页-限时购
 */
public class Jash_Sale implements Serializable {

	private String BusinessArea;
	
	/**
	 * limit_stm and limit_etm are returned raw with no "0" fallback, unlike LimitBuyTab's stm and
	 * etm.
	 */
	private String limit_etm;

	/**
	 * @return the businessArea
	 */
	public String getBusinessArea()
	{
		return BusinessArea;
	}

	/**
	 * @param businessArea
	 *            the businessArea to set
	 */
	public void setBusinessArea(String businessArea)
	{
		BusinessArea = businessArea;
	}

	private String id;

	/**
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	private String BusinessId;

	/**
	 * @return the businessId
	 */
	public String getBusinessId()
	{
		return BusinessId;
	}

	/**
	 * @param businessId
	 *            the businessId to set
	 */
	public void setBusinessId(String businessId)
	{
		BusinessId = businessId;
	}

	private String Weight;

	/**
	 * @return the weight
	 */
	public String getWeight()
	{
		return Weight;
	}

	/**
	 * @param weight
	 *            the weight to set
	 */
	public void setWeight(String weight)
	{
		Weight = weight;
	}

	private String limit_num;

	/**
	 * @return the limitNum
	 */
	public String getLimit_num()
	{
		// Null, empty, or "null" in any case gives "0". Any other text, including non-numeric
		// text, comes back unchanged.
		return StringUtils.isEmpty(limit_num)
				|| ("null".equals(limit_num.toLowerCase())) ? "0" : limit_num;
	}

	/**
	 * @param limitNum
	 *            the limitNum to set
	 */
	public void setLimit_num(String limitNum)
	{
		limit_num = limitNum;
	}

	private String limit_price;

	/**
	 * @return the limitPrice
	 */
	public String getLimit_price()
	{
		// limit_price is replaced by buy_money only when it is non-empty and equals "0" or "null"
		// in any case. For example, limit_price "0" with buy_money "25" returns "25". Null or
		// empty limit_price comes back unchanged, and "0.0" is also returned as is.
		return (!StringUtils.isEmpty(limit_price)
				&& ("0".equals(limit_price) || "null".equals(limit_price
						.toLowerCase()))) ? buy_money : limit_price;
	}

	/**
	 * @param limitPrice
	 *            the limitPrice to set
	 */
	public void setLimit_price(String limitPrice)
	{
		limit_price = limitPrice;
	}

	private String ShowDistance;

	/**
	 * @return the showDistance
	 */
	public String getShowDistance()
	{
		return ShowDistance;
	}

	/**
	 * @param showDistance
	 *            the showDistance to set
	 */
	public void setShowDistance(String showDistance)
	{
		ShowDistance = showDistance;
	}

	private String num;

	public String getNum()
	{
		return num;
	}

	public void setNum(String num)
	{
		this.num = num;
	}

	private String buy_num;

	public String getBuy_num()
	{
		return buy_num;
	}

	public void setBuy_num(String buy_num)
	{
		this.buy_num = buy_num;
	}

	private String re_num;

	public String getRe_num()
	{
		return re_num;
	}

	public void setRe_num(String re_num)
	{
		this.re_num = re_num;
	}
	
	private String limit_stm;

	public String getLimit_stm()
	{
		return limit_stm;
	}

	public void setLimit_stm(String time)
	{
		this.limit_stm = time;
	}
	
	
	
	private String use_money;

	public String getUse_money()
	{
		return use_money;
	}

	public void setUse_money(String use_money)
	{
		this.use_money = use_money;
	}

	public String getLimit_etm()
	{
		return limit_etm;
	}

	public void setLimit_etm(String limit_etm)
	{
		this.limit_etm = limit_etm;
	}

	private String buy_money;

	public String getBuy_money()
	{
		return buy_money;
	}

	public void setBuy_money(String buy_money)
	{
		this.buy_money = buy_money;
	}

	private String good_name;

	/**
	 * @return the good_name
	 */
	public String getGood_name()
	{
		return good_name;
	}

	/**
	 * @param good_name
	 *            the good_name to set
	 */
	public void setGood_name(String good_name)
	{
		this.good_name = good_name;
	}

	private String BusinessCircle;
	
	/**
	 * @return the businessCircle
	 */
	public String getBusinessCircle() {
		return BusinessCircle;
	}

	/**
	 * @param businessCircle the businessCircle to set
	 */
	public void setBusinessCircle(String businessCircle) {
		BusinessCircle = businessCircle;
	}

	private String pic;

	/**
	 * @return the pic
	 */
	public String getPic() {
		return pic;
	}

	/**
	 * @param pic the pic to set
	 */
	public void setPic(String pic) {
		this.pic = pic;
	}
	
	private String good_store;
	
	public String getGood_store() {
		return good_store;
	}

	public void setGood_store(String good_store) {
		this.good_store = good_store;
	}
	
	/**
	 * "$" is only the initial value. A later setShow_currency call can store null or empty text.
	 */
	private String show_currency = "$";
	
	public String getShow_currency() {
		return show_currency;
	}
	/**
	 * 设置币种单位
	 */
	public void setShow_currency(String show_currency) {
		this.show_currency = show_currency;
	}
}
