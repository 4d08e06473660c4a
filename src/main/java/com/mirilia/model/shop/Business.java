/*
 * Holds one merchant's details as plain Serializable fields: identity, coordinates, contact and
 * address text, pricing and currency, ratings, tags, and nested lists of tickets, services,
 * similar merchants and ShanHui entries. Almost every accessor reads or writes its field directly,
 * and only three add defaults on read. getCurrency_symbols falls back to "$", and getLat and
 * getLng fall back to "0" when the stored text is empty or does not parse as a number. Setters do
 * no validation, so callers that need numbers from the other string fields must parse and check
 * them themselves.
 */
package com.mirilia.model.shop;

import android.text.TextUtils;

import com.mirilia.utils.text.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 说明：商家信息
 */
@SuppressWarnings("serial")
public class Business implements Serializable
{
	private String businessId;// 商家ID
	private String lat;// 纬度
	private String lng; // 经度
	private String name; // 商家名称
	private String tel; // 联系方式
	private String location; // 地址
	private String net; // 官网
	private String opentime; // 营业时间
	private String price; // 人均费用
	private String tag; // 标签
	private String info; // 商家简介
	private String mainPic; // 主图
	private String picNames; // 图片们
	private String praiseNum; // 点推数
	private String pfType; // 分类类型
	private int hot;
	private String status; // 商家状态
	/**
	 * mi starts at 0 explicitly, the same as the int default, so a distance that was never set
	 * reads as 0.
	 */
	private int mi = 0; // 附近 距离
	
	private int time_zone;

	public static final String TAG_BUSINESS_CURRENCY_TYPE = "currency_type";		// 币种等信息

	private String country;		
	/**
	 * 所在国家
	 */
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
	// 子分类信息
	private String subtype;
	
	private String city; // 商家所在地区
	/**
	 * 商家所在地区
	 * @return
	 */
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	private String currency_symbols; // 币种符号
	/**
	 * @return 币种符号 e.g. $ ￥，为空时返回$
	 */
	public String getCurrency_symbols() {
		// An empty value, as StringUtils judges it, maps to "$", so a merchant with no symbol
		// still shows a dollar sign; any other value is returned unchanged.
		if(StringUtils.isEmpty(currency_symbols)) return "$";
		
		return currency_symbols;
	}

	public void setCurrency_symbols(String currency_symbols) {
		this.currency_symbols = currency_symbols;
	}

	private String currency_unit;  // 币种单位（CNY USD HKD）
	
	public String getCurrency_unit() {
		return currency_unit;
	}

	public void setCurrency_unit(String currency_unit) {
		this.currency_unit = currency_unit;
	}

	private String star;
	private String priceRange;
	private List<String> detailJsonObjectList;
	private String businessArea;
	private String tagBusinessArea;
	private String tagMovent;
	//所属商圈
	public String getBusinessArea() {
		return businessArea;
	}
	//我的评价
	private String rankingBaseNum;//总分数
	/**
	 * Both score fields are strings with no parsing here, so a caller computing a ratio from rank
	 * and rankingBaseNum must handle null and non-numeric text itself.
	 */
	private String rank;			//评价分数
	
	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getRankingBaseNum() {
		return rankingBaseNum;
	}

	public void setRankingBaseNum(String rankingBaseNum) {
		this.rankingBaseNum = rankingBaseNum;
	}
	
	
	/**
	 * 商家底层服务数据
	 */
	private List<Map<String, String>> serviceList;
	
	/**
	 * Returns the stored list itself, not a copy, so a caller that modifies it modifies this
	 * Business.
	 */
	public List<Map<String, String>> getServiceList() {
		return serviceList;
	}

	public void setServiceList(List<Map<String, String>> serviceList) {
		this.serviceList = serviceList;
	}

	/**
	 * 商家顶部slider 中的其他 票券数据
	 * @return
	 */
	public List<BusinessTicket> getOthers() {
		// others and ticketList are separate lists of the same BusinessTicket type; neither getter
		// creates a list, so both return null until their setter runs.
		return others;
	}

	public void setOthers(List<BusinessTicket> others) {
		this.others = others;
	}

	/**
	 * 商家顶部slider 中的其他 票券数据
	 */
	private List<BusinessTicket> others; 
	
	/**
	 * 商家的票券
	 * @return
	 */
	public List<BusinessTicket> getTicketList() {
		return ticketList;
	}

	public void setTicketList(List<BusinessTicket> ticketList) {
		this.ticketList = ticketList;
	}
	
	/**
	 * 商家的票券
	 */
	private List<BusinessTicket> ticketList;

	public int getHot()
	{
		return hot;
	}

	public void setHot(int hot)
	{
		this.hot = hot;
	}

	/**
	 * 获取分类类型，未设置时为null
	 * 
	 * @return
	 */
	public String getPfType()
	{
		return pfType;
	}

	public void setPfType(String pfType)
	{
		this.pfType = pfType;
	}

	public String getBusinessId()
	{
		return businessId;
	}

	public void setBusinessId(String businessId)
	{
		this.businessId = businessId;
	}

	/**
	 * 纬度，为空或非数字时返回"0"
	 * 
	 * @return
	 */
	public String getLat()
	{
		// TextUtils.isEmpty is true for null and for "", so both yield "0".
		if (TextUtils.isEmpty(lat)) return "0";
		try
		{
			// Parsed only as a check; the result is discarded and the original string is returned.
			// Example: "31.23" comes back as "31.23", while "abc" throws and yields "0".
			Double.valueOf(lat);
		}
		catch (NumberFormatException nfe)
		{
			// The stack trace is printed and the exception swallowed, so a bad coordinate never
			// reaches callers as an exception.
			nfe.printStackTrace();
			return "0";
		}
		return lat;
	}

	public void setLat(String lat)
	{
		this.lat = lat;
	}

	/**
	 * 经度，为空或非数字时返回"0"
	 * 
	 * @return
	 */
	public String getLng()
	{
		// Same rules as getLat: null or "" gives "0".
		if (TextUtils.isEmpty(lng)) return "0";
		try
		{
			// Validation only; e.g. "121.47" is returned as is, while "12,5" fails to parse and
			// yields "0".
			Double.valueOf(lng);
		}
		catch (NumberFormatException nfe)
		{
			nfe.printStackTrace();
			return "0";
		}
		return lng;
	}

	public void setLng(String lng)
	{
		this.lng = lng;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTel()
	{
		return tel;
	}

	public void setTel(String tel)
	{
		this.tel = tel;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getNet()
	{
		return net;
	}

	public void setNet(String net)
	{
		this.net = net;
	}

	public String getOpentime()
	{
		return opentime;
	}

	public void setOpentime(String opentime)
	{
		this.opentime = opentime;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public String getInfo()
	{
		return info;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}

	public String getMainPic()
	{
		return mainPic;
	}

	public void setMainPic(String mainPic)
	{
		this.mainPic = mainPic;
	}

	public String getPicNames()
	{
		return picNames;
	}

	public void setPicNames(String picNames)
	{
		this.picNames = picNames;
	}

	public String getPraiseNum()
	{
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum)
	{
		this.praiseNum = praiseNum;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public int getMi()
	{
		return mi;
	}

	public void setMi(int mi)
	{
		this.mi = mi;
	}

	/**
	 * 默认序列化id
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid()
	{
		// Exposes the fixed serialVersionUID of 1L; changing that value makes Business instances
		// serialized earlier fail to deserialize.
		return serialVersionUID;
	}

	/**
	 * 相似数据
	 */
	private List<Business> similarList;

	/**
	 * Each element is itself a Business, so the same defaults on lat, lng and currency symbol
	 * apply to similar entries.
	 */
	public List<Business> getSimilarList()
	{
		return similarList;
	}

	public void setSimilarList(List<Business> similarList)
	{
		this.similarList = similarList;
	}

	private String feedNum;

	public String getFeedNum()
	{
		return feedNum;
	}

	public void setFeedNum(String feedNum)
	{
		this.feedNum = feedNum;
	}

	private String userRate;

	public String getUserRate()
	{
		return userRate;
	}

	public void setUserRate(String userRate)
	{
		this.userRate = userRate;
	}

	private String locationMap;

	public String getLocationMap()
	{
		return locationMap;
	}

	public void setLocationMap(String locationMap)
	{
		this.locationMap = locationMap;
	}

	public String getPriceRange()
	{
		return priceRange;
	}

	public void setPriceRange(String priceRange)
	{
		this.priceRange = priceRange;
	}

	public String getStar()
	{
		return star;
	}

	public void setStar(String star)
	{
		this.star = star;
	}

	public List<String> getDetailJsonObjectList()
	{
		return detailJsonObjectList;
	}

	public void setDetailJsonObjectList(List<String> detailJsonObjectList)
	{
		this.detailJsonObjectList = detailJsonObjectList;
	}

	/**
	 * 标签栏商圈信息
	 * @return
	 */
	public String getTagBusinessArea() {
		return tagBusinessArea;
	}

	public void setTagBusinessArea(String tagBusinessArea) {
		this.tagBusinessArea = tagBusinessArea;
	}
	
	/**
	 * 标签栏活动信息
	 * @return
	 */
	public String getTagMovent() {
		return tagMovent;
	}

	public void setTagMovent(String tagMovent) {
		this.tagMovent = tagMovent;
	}

	/**
	 * 分享URL
	 */
	private String shareUrl;
	
	public void setBusinessArea(String businessArea) {
		this.businessArea = businessArea;
	}

	private List<ShanHui> shanHuiList;
	
	public List<ShanHui> getShanHuiList()
	{
		return shanHuiList;
	}

	public void setShanHuiList(List<ShanHui> shanHuiList)
	{
		this.shanHuiList = shanHuiList;
	}

	/**
	 * @param shareUrl the shareUrl to set
	 */
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**返回分享URL
	 * @return the shareUrl
	 */
	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * Kept as a double while price and priceRange stay strings, so this amount needs no parsing;
	 * it defaults to 0.0.
	 */
	private double min_pay_money; // 最低支付金额
	
	public double getMin_pay_money() {
		return min_pay_money;
	}

	public void setMin_pay_money(double min_pay_money) {
		this.min_pay_money = min_pay_money;
	}
	
	/**
	 * time_zone is an int defaulting to 0, so an unset value cannot be told apart from an explicit
	 * 0.
	 */
	public int getTime_zone() {
		return time_zone;
	}

	public void setTime_zone(int time_zone) {
		this.time_zone = time_zone;
	}
}
