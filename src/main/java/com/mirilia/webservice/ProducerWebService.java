/*
 * Static request methods for shop, hotel, card, address and pay-later features, plus parse helpers
 * for their replies. Most methods build a command string with JsonCommandBuilder, send it to the
 * active DomainCache domain, and return the entry named after the command inside the reply's
 * Command object. Most send through HttpClient2.send on the base URL. The order, card-add and
 * card-delete calls post bytes through HttpHelper.postJson to the upload URL, with a Context.
 * Where the reply is read, JsonCommandBuilder.syncServerTime is called on the whole reply before
 * its Command object is looked at. The parse helpers copy a field only when
 * ProtocolParser.hasValue reports it present, so absent keys keep the bean's own values. Most
 * methods catch errors and hand back null, an empty or default object, or a result code;
 * getBusinessDetail, getBusinessCommentList, addHotelOrder and the parse helpers let exceptions
 * reach the caller.
 */
package com.mirilia.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mirilia.account.CardManager;
import com.mirilia.account.UserLevelManager;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpHelper;
import com.mirilia.model.MembershipBean;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.jsonentity.AddCreditCardResult;
import com.mirilia.model.jsonentity.ContactInfo;
import com.mirilia.model.jsonentity.GetHotelCountryListResult;
import com.mirilia.model.jsonentity.GetLocalAvdDataResult;
import com.mirilia.model.jsonentity.HotelListResult;
import com.mirilia.model.jsonentity.ShopList;
import com.mirilia.model.jsonentity.ShopResult;
import com.mirilia.model.menu.ValueRange;
import com.mirilia.model.mall.OrderComplaintBean;
import com.mirilia.model.ota.City;
import com.mirilia.model.ota.Country;
import com.mirilia.model.ota.Facility;
import com.mirilia.model.ota.Hotel;
import com.mirilia.model.ota.Rate;
import com.mirilia.model.ota.Zone;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.pay.Debit;
import com.mirilia.model.paylater.QuestionBean;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.Customs;
import com.mirilia.model.shop.Goods;
import com.mirilia.model.shop.HotSearchWord;
import com.mirilia.model.shop.IdentityInfo;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.model.shop.MainBusiness.BusinessCircle;
import com.mirilia.model.shop.MainBusiness.BusinessEntrance;
import com.mirilia.model.shop.MainBusiness.Topic;
import com.mirilia.model.shop.MainBusiness.Topic.TopicBusiness;
import com.mirilia.model.shop.ProductPrice;
import com.mirilia.model.shop.ShanHui;
import com.mirilia.model.shop.TagBusinessInfo;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.RecentCityDbService;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.webservice.home.HotelRoomService;
import com.mirilia.webservice.home.PasswordService;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Producer web service.
 */
public class ProducerWebService {
	/**
	 * The CMD_ constants are entry names looked up inside a reply's Command object. Those used
	 * here are CMD_GET_HOTEL_PRICE_STOCK, CMD_GET_BUSINESS_SHOP, CMD_GET_JL_ZONE_DATA,
	 * CMD_GET_SEARCH_BUSINESS_INFO, CMD_DIMENSIONAL_GET_SEARCH_BUSINESS, CMD_GET_LOCAL_ADV_DATA,
	 * CMD_GET_LOCAL_BUSINESS_SHOP_DATA and CMD_GET_SHARE_EVENT_INFO. Each must match the reply
	 * exactly, since org.json key lookups are case-sensitive.
	 */
	public static final String CMD_GET_USER_BUSINESS_COUPON = "GETUSERBUSINESSCOUPON";
	public static final String CMD_GET_USER_CREDIT_INFO = "GETUSERCREDITINFO";
	public static final String CMD_DEL_USER_CREDIT = "DELUSERCREDIT";
	public static final String CMD_SET_DEFAULT_CREDIT = "SETDEFAULTCREDIT";
	public static final String CMD_GET_HOT_SEARCH_WORD = "GETHOTSEARCHWORD";
	public static final String CMD_GET_HOTEL_EXCHANGE_RATE = "GETHOTELEXCHANGERATE";
	public static final String CMD_GET_SEARCH_BUSINESS_INFO = "GETSEARCHBUSINESSINFO";
	public static final String CMD_GET_SEARCH_SIMILAR_DATA = "GETSEARCHSIMILARDATA";
	public static final String CMD_GET_DESTINATION_CITY = "GETDESTINATIONCITY";
	public static final String CMD_GET_JL_ZONE_DATA = "GETJLZONEDATA";
	public static final String CMD_GET_LOCAL_ADV_DATA = "GETLOCALADVDATA";
	public static final String CMD_GET_LOCAL_BUSINESS_SHOP_DATA = "GETLOCALBUSINESSSHOPDATA";
	public static final String CMD_GET_ADV_DATA = "GETADVDATA";
	public static final String CMD_GET_BUSINESS_SHOP_DATA = "GETBUSINESSSHOPDATA";
	public static final String CMD_GET_JL_HOTEL_DETAIL = "GETJLHOTELDETAIL";
	/**
	 * JSON key names in the spelling the replies use. START_DATE_LOWER and START_DATE differ only
	 * in case, so they name two different keys; the same holds for the END_DATE pair.
	 */
	public static final String FEED_ID = "FeedId";
	public static final String ORDER = "order";
	public static final String GOODS_ID = "goods_id";
	public static final String START_DATE_LOWER = "startdate";
	public static final String END_DATE_LOWER = "enddate";
	public static final String START_DATE = "StartDate";
	public static final String END_DATE = "EndDate";
	public static final String PF_TYPE = "PfType";
	public static final String LIST = "List";
	public static final String DETAIL = "detail";
	public static final String BUSINESS_LIST = "BusinessList";
	public static final String BUSINESS_ID = "BusinessId";
	public static final String JL_HOTEL_LIST = "JlHotelList";
	public static final String GOODS_NAME = "GoodsName";
	public static final String CITY = "City";
	public static final String COUNTRY = "Country";
	public static final String LAT = "Lat";
	public static final String LNG = "Lng";
	public static final String DESCRIPTION = "Description";
	public static final String USE_DATE = "UseDate";
	public static final String CONSULT_EMAIL = "ConsultEmail";
	public static final String GOODS_DETAIL = "GoodsDetail";
	public static final String USER_MUST = "UserMust";
	public static final String DESCRIPTION_URL = "Description_url";
	public static final String SIMPLE_PURCHASE_NOTICE = "SimplePurchaseNotice";
	public static final String PURCHASE_NOTICE = "PurchaseNotice";
	public static final String MAX_DAYS = "MaxDays";
	public static final String TYPE = "Type";
	public static final String PRICE = "Price";
	public static final String MIN_PRICE = "MinPrice";
	public static final String CMD_GET_GOODS_INFO = "GETGOODSINFO";
	public static final String STOCK = "Stock";
	public static final String PIC_NAMES = "PicNames";
	public static final String KEY = "Key";
	public static final String VALUE = "Value";
	public static final String SHOW_NAME = "Show_name";
	public static final String IS_NULL = "Is_null";
	public static final String UID = "Uid";
	public static final String LAST_NAME = "LastName";
	public static final String HEAD_PIC = "HeadPic";
	public static final String TAG_NAME = "TagName";
	public static final String INFO = "Info";
	public static final String PIC_NAME = "PicName";
	public static final String NAME = "Name";
	public static final String STAR = "Star";
	public static final String TOKEN = "token";
	public static final String CREDIT_INFO = "credit_info";
	public static final String PLATFORM = "platform";
	public static final String NUM = "Num";
	public static final String EXPIRY_DATE = "ExpiryDate";
	public static final String CUSTOMER_ID = "CustomerId";
	public static final String SEARCH_WORD = "SearchWord";
	public static final String ORDER_BY = "OrderBy";
	public static final String CMD_BUSINESS_ENTRANCE = "BUSINESSENTRANCE";
	public static final String CMD_GET_SHARE_EVENT_INFO = "GETSHAREEVENTINFO";
	public static final String CMD_USER_SHARE_GET_MIRILIA_DOLLAR = "USERSHAREGETPASSFEEDDOLLAR";
	public static final String CMD_GET_USER_DEBIT_LIST = "GETUSERDEBITLIST";
	public static final String CMD_USER_REMOVE_DEBIT = "USERREMOVEDEBIT";
	public static final String CMD_DIMENSIONAL_GET_SEARCH_BUSINESS = "DIMENSIONALGETSEARCHBUSINESS";
	public static final String CMD_GET_BUSINESS_INFO = "GETBUSINESSINFO";
	public static final String CMD_GET_HOTEL_PRICE_STOCK = "GETHOTELPRICESTOCK";
	public static final String CMD_GET_BUSINESS_DETAIL = "GETBUSINESSDETAIL";
	public static final String CMD_GET_BUSINESS_SHOP = "GETBUSINESSSHOP";
	public static final String CMD_GET_ADV_BUSINESS = "GETADVBUSINESS";
	public static final String CMD_ADD_BUSINESS_COUPON = "ADDBUSINESSCOUPON";

	/**
	 * Log tag that every LogHelper and android.util.Log call in this class uses.
	 */
	private static final String TAG = "ProducerWebService";

	/**
	 * Gets goods info together with its exchange rate.
	 *
	 * @param countryPinyin the country pinyin
	 * @param cityPinyin    the city pinyin
	 * @param goodsId       the goods id
	 * @return the goods, or null
	 */
	public static Goods getGoodsInfo(String countryPinyin, String cityPinyin, int goodsId) {
		// Starts as null, so a failure before the first list item is built returns null to the
		// caller.
		Goods goods = null;
		try {
			// One request carries two commands. The reply's Command object must hold both
			// GETGOODSINFO and GETEXCHANGERATE, because both are read with getJSONObject. If
			// either entry is absent, a JSONException is thrown before goods is assigned, and null
			// is returned.
			String jstr = JsonCommandBuilder.goodsInfoCommand(countryPinyin, cityPinyin, goodsId);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject goodsObj = command.getJSONObject("GETGOODSINFO");
			JSONObject rateObj = command.getJSONObject("GETEXCHANGERATE");
			// Success for the goods command is read from a lower-case "result" key. The rate
			// command below uses "Result"; the two spellings must not be swapped.
			if (goodsObj.getInt("result") == 1) {
				JSONArray listArr = goodsObj.getJSONArray("List");
				goods = null;
				// Each pass creates a fresh Goods and overwrites the variable, so the returned
				// Goods is built from the last element of List. An empty List leaves goods null,
				// and the rate is then not applied.
				for (int i = 0; i < listArr.length(); i++) {
					JSONObject itemObj = (JSONObject) listArr.get(i);
					goods = new Goods();
					if (ProtocolParser.hasValue(itemObj, "goods_id")) {
						goods.setGoods_id(itemObj.getString("goods_id"));
					}
					if (ProtocolParser.hasValue(itemObj, "type")) {
						goods.setType(itemObj.getString("type"));
					}
					// detail arrives as a string that holds JSON, so it is parsed into a
					// JSONObject first. parseGoodsDetail then fills and returns the same Goods
					// instance.
					if (ProtocolParser.hasValue(itemObj, "detail")) {
						goods = parseGoodsDetail(goods, new JSONObject(itemObj.getString("detail")));
					}
					List<Customs> customsList = new ArrayList<Customs>();
					// customs is read without a hasValue check. An item without it throws here,
					// and the catch returns the partly filled Goods for that item, without the
					// customs list or the rate.
					JSONArray customsArr = itemObj.getJSONArray("customs");
					for (int j = 0; j < customsArr.length(); j++) {
						Customs customs = new Customs();
						// A non-object element makes this cast throw ClassCastException. The outer
						// catch handles that like any JSON error.
						JSONObject customsObj = (JSONObject) customsArr.opt(j);
						if (ProtocolParser.hasValue(customsObj, "Uid")) {
							customs.setUid(customsObj.getInt("Uid"));
						}
						if (ProtocolParser.hasValue(customsObj, "LastName")) {
							customs.setLastName(customsObj.getString("LastName"));
						}
						if (ProtocolParser.hasValue(customsObj, "HeadPic")) {
							customs.setHeadPic(customsObj.getString("HeadPic"));
						}
						customsList.add(customs);
					}
					goods.setCustomsList(customsList);
				}
			} else {
				goods = null;
			}
			// The rate entry is read even when goods is null. If exchangerate is missing,
			// getString throws after goods has been built, and the Goods is returned without a
			// rate.
			int rateResult = rateObj.getInt("Result");
			String exchangeRate = rateObj.getString("exchangerate");
			// The rate is applied only when goods exist and the rate command's Result is 1.
			// Float.parseFloat turns a value such as "6.5" into 6.5f.
			if (goods != null && rateResult == 1) {
				goods.setRate(Float.parseFloat(exchangeRate));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return goods;
	}

	/**
	 * Parse goods detail goods.
	 *
	 * @param goods  the goods
	 * @param detail the detail
	 * @return the goods
	 */
	public static Goods parseGoodsDetail(Goods goods, JSONObject detail) {
		int i = 0;
		try {
			// Fills the given Goods in place and returns that same object. Each scalar is copied
			// only when present, so absent keys keep what the Goods already held.
			if (ProtocolParser.hasValue(detail, "PicNames")) {
				goods.setPicNames(detail.getString("PicNames"));
			}
			if (ProtocolParser.hasValue(detail, "GoodsName")) {
				goods.setGoodsName(detail.getString("GoodsName"));
			}
			if (ProtocolParser.hasValue(detail, "Country")) {
				goods.setCountry(detail.getString("Country"));
			}
			if (ProtocolParser.hasValue(detail, "City")) {
				goods.setCity(detail.getString("City"));
			}
			if (ProtocolParser.hasValue(detail, "Lat")) {
				goods.setLat(detail.getString("Lat"));
			}
			if (ProtocolParser.hasValue(detail, "Lng")) {
				goods.setLng(detail.getString("Lng"));
			}
			if (ProtocolParser.hasValue(detail, "Description")) {
				goods.setDescription(detail.getString("Description"));
			}
			if (ProtocolParser.hasValue(detail, "Description_url")) {
				goods.setDescription_url(detail.getString("Description_url"));
			}
			if (ProtocolParser.hasValue(detail, "SimplePurchaseNotice")) {
				goods.setSimplePurchaseNotice(detail.getString("SimplePurchaseNotice"));
			}
			if (ProtocolParser.hasValue(detail, "PurchaseNotice")) {
				goods.setPurchaseNotice(detail.getString("PurchaseNotice"));
			}
			// StartDate and EndDate go through getLong, which accepts numbers or numeric strings.
			// Any other text throws, and the rest of the detail is skipped.
			if (ProtocolParser.hasValue(detail, "StartDate")) {
				goods.setStartDate(detail.getLong("StartDate"));
			}
			if (ProtocolParser.hasValue(detail, "EndDate")) {
				goods.setEndDate(detail.getLong("EndDate"));
			}
			if (ProtocolParser.hasValue(detail, "UseDate")) {
				goods.setUseDate(detail.getString("UseDate"));
			}
			if (ProtocolParser.hasValue(detail, "ConsultEmail")) {
				goods.setConsultEmail(detail.getString("ConsultEmail"));
			}
			// GoodsDetail and UserMust are fetched with getJSONArray and no hasValue guard. If
			// GoodsDetail is missing, the Goods comes back with its scalar fields only, without
			// price or identity lists.
			List<ProductPrice> priceList = new ArrayList<ProductPrice>();
			JSONArray priceArr = detail.getJSONArray("GoodsDetail");
			for (int j = 0; j < priceArr.length(); j++) {
				ProductPrice productPrice = new ProductPrice();
				// opt returns the element at j, and the cast requires it to be an object; anything
				// else throws and stops the parse.
				JSONObject priceObj = (JSONObject) priceArr.opt(j);
				if (ProtocolParser.hasValue(priceObj, "Type")) {
					productPrice.setType(priceObj.getString("Type"));
				}
				if (ProtocolParser.hasValue(priceObj, "Price")) {
					productPrice.setPrice(priceObj.getString("Price"));
				}
				if (ProtocolParser.hasValue(priceObj, "MinPrice")) {
					productPrice.setMinPrice(priceObj.getString("MinPrice"));
				}
				if (ProtocolParser.hasValue(priceObj, "Stock")) {
					productPrice.setStock(priceObj.getString("Stock"));
				}
				priceList.add(productPrice);
			}
			// The price list is attached before UserMust is read, so a failure in the identity
			// loop still leaves the prices on the Goods.
			goods.setProductPriceList(priceList);
			List<IdentityInfo> identityList = new ArrayList<IdentityInfo>();
			JSONArray identityArr = detail.getJSONArray("UserMust");
			// i was declared at the top of the method and starts at 0, so this loop walks UserMust
			// from its first element.
			for (; i < identityArr.length(); i++) {
				IdentityInfo identityInfo = new IdentityInfo();
				JSONObject identityObj = (JSONObject) identityArr.opt(i);
				if (ProtocolParser.hasValue(identityObj, "Key")) {
					identityInfo.setKey(identityObj.getString("Key"));
				}
				if (ProtocolParser.hasValue(identityObj, "Value")) {
					identityInfo.setValue(identityObj.getString("Value"));
				}
				if (ProtocolParser.hasValue(identityObj, "Show_name")) {
					identityInfo.setShow_name(identityObj.getString("Show_name"));
				}
				if (ProtocolParser.hasValue(identityObj, "Type")) {
					identityInfo.setType(identityObj.getString("Type"));
				}
				if (ProtocolParser.hasValue(identityObj, "Is_null")) {
					// getBoolean accepts true or false, as booleans or as strings. Other values
					// throw, and identityList is then not attached.
					identityInfo.setIs_null(identityObj.getBoolean("Is_null"));
				}
				identityList.add(identityInfo);
			}
			goods.setIdentityInfoList(identityList);
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller cannot tell a partial parse from a
			// complete one.
			e.printStackTrace();
		}
		return goods;
	}

	/**
	 * Gets business info list.
	 *
	 * @param countryPinyin the country pinyin
	 * @param cityPinyin    the city pinyin
	 * @param searchWord    the search word
	 * @param orderBy       the order by
	 * @param offset        the offset
	 * @return the shop list
	 */
	public static ShopList getBusinessInfo(String countryPinyin, String cityPinyin, String searchWord, String orderBy, int offset) {
		// The ShopList is created before the try, so the caller gets an object back even when the
		// request fails. Its code is set only once the reply has been read.
		ShopList shopList = new ShopList();
		try {
			String jstr = JsonCommandBuilder.businessInfoCommand(countryPinyin, cityPinyin, offset, orderBy, searchWord);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			JsonCommandBuilder.syncServerTime(json);
			JSONObject getBusinessInfoObj = json.getJSONObject("Command").getJSONObject("GETBUSINESSINFO");
			LogHelper.logInfo(TAG, "jstr = " + jstr + "\ngetBusinessInfoObj = " + getBusinessInfoObj.toString());
			int result = getBusinessInfoObj.getInt("Result");
			// Code must be present as well as Result. If Code is missing, getString throws before
			// setCode, and the ShopList keeps its defaults.
			shopList.setMessage(getBusinessInfoObj.getString("Code"));
			shopList.setCode(result);
			if (result == 1) {
				// When Result is 1, BusinessList must exist; getJSONArray throws if it is missing,
				// and the exception path then leaves shops unset.
				JSONArray businessArr = getBusinessInfoObj.getJSONArray("BusinessList");
				List<Business> shops = new ArrayList<Business>();
				if (businessArr != null) {
					for (int i = 0; i < businessArr.length(); i++) {
						// optJSONObject gives null for elements that are not objects. Those
						// elements are skipped, so they do not fail the page.
						JSONObject businessObj = businessArr.optJSONObject(i);
						if (businessObj != null) {
							// parseBusiness can throw. One bad element ends the loop before
							// setShops runs, so no shops are attached at all.
							shops.add(parseBusiness(businessObj));
						}
					}
					shopList.setShops(shops);
				}
			}
		} catch (Exception e) {
			// Only the exception text is logged here; the ShopList returned still holds whatever
			// code and message were set before the failure.
			LogHelper.logDebug(TAG, "--- sendJsonRequest ---" + e.toString());
			e.printStackTrace();
		}
		return shopList;
	}

	/**
	 * 获取商家详情
	 *
	 * @param json the response json
	 * @return Business business detail
	 * @throws Exception the exception
	 */
	public static Business getBusinessDetail(String json) throws Exception {
		// Parses a reply string the caller already has, instead of sending a request. JSON errors
		// propagate to the caller.
		Business business = new Business();
		JSONObject jobj = new JSONObject(json);
		LogHelper.logInfo(TAG, "getMyOrder mJSON" + jobj.toString());
		JsonCommandBuilder.syncServerTime(jobj);
		JSONObject detailObj = jobj.getJSONObject("Command").getJSONObject("GETBUSINESSDETAIL");
		// Success here is a lower-case result key. On any other value, the empty Business made
		// above is returned, not null.
		if (detailObj.getInt("result") == 1) {
			// In this reply List is a single object, not an array as in the list commands.
			JSONObject listObj = detailObj.getJSONObject("List");
			LogHelper.logSafely(listObj.toString());
			business = parseBusiness(listObj);
		}
		return business;
	}

	/**
	 * 获取商家试吃团点评列表
	 *
	 * @param context the context
	 * @param uid     the uid
	 * @param json    the response json
	 * @return List<Feed> business comment list
	 * @throws JSONException the json exception
	 */
	public static List<Feed> getBusinessCommentList(Context context, int uid, String json) throws JSONException {
		// Works from a reply string the caller supplies. JSONException reaches the caller, and
		// null is returned when result is not 1.
		JSONObject jobj = new JSONObject(json);
		LogHelper.logInfo(TAG, "getBusinessCommentList mJSON" + jobj.toString());
		JsonCommandBuilder.syncServerTime(jobj);
		JSONObject feedObj = jobj.getJSONObject("Command").getJSONObject("GETBUSINESSFEED");
		List<Feed> feeds;
		if (feedObj.getInt("result") == 1) {
			// FeedList is required when result is 1; it is read before Users, so its absence
			// throws before any contact is saved.
			JSONArray feedArr = feedObj.getJSONArray("FeedList");
			// Users is optional. Each user in it is written into the contact database for the
			// given uid before the feed list is built.
			if (ProtocolParser.hasValue(feedObj, "Users")) {
				ContactDbService contactDb = ContactDbService.getInstance(uid, context);
				JSONArray usersArr = feedObj.getJSONArray("Users");
				LogHelper.logInfo(TAG, "Users=" + usersArr.toString());
				for (int i = 0; i < usersArr.length(); i++) {
					// parseContact is called with false. Null contacts and uids of 0 or below are
					// skipped rather than stored.
					Contact contact = ContactWebService.parseContact(usersArr.getJSONObject(i), false);
					if (contact != null && contact.getUid() > 0) {
						contactDb.saveContact(new DBContact(contact.getUid(), contact));
					}
				}
			}
			feeds = FeedWebService.getFeedList(feedArr);
		} else {
			feeds = null;
		}
		return feeds;
	}

	/**
	 * Parse business business.
	 *
	 * @param jobj the jobj
	 * @return the business
	 * @throws Exception the exception
	 */
	public static Business parseBusiness(JSONObject jobj) throws Exception {
		// Builds a Business from one object, copying each scalar only when present. Similardata
		// entries are parsed by calling this method again. Shanhui entries go to parseShanHui, and
		// Coupon and Others entries to parseBusinessTicket. Errors propagate to the caller.
		Business business = new Business();
		if (ProtocolParser.hasValue(jobj, "BusinessId")) {
			business.setBusinessId(jobj.getString("BusinessId"));
		}
		if (ProtocolParser.hasValue(jobj, "ShareUrl")) {
			business.setShareUrl(jobj.getString("ShareUrl"));
		}
		if (ProtocolParser.hasValue(jobj, "Lat")) {
			business.setLat(jobj.getString("Lat"));
		}
		if (ProtocolParser.hasValue(jobj, "Lng")) {
			business.setLng(jobj.getString("Lng"));
		}
		if (ProtocolParser.hasValue(jobj, "Name")) {
			business.setName(jobj.getString("Name"));

		}
		if (ProtocolParser.hasValue(jobj, "BusinessArea")) {

			LogHelper.logInfo(TAG, "BusinessArea -> " + jobj.getString("BusinessArea"));
			business.setBusinessArea(jobj.getString("BusinessArea"));
		}
		if (ProtocolParser.hasValue(jobj, "Tel")) {
			business.setTel(jobj.getString("Tel"));
		}
		if (ProtocolParser.hasValue(jobj, "Location")) {
			business.setLocation(jobj.getString("Location"));
		}
		if (ProtocolParser.hasValue(jobj, "Ranking")) {
			business.setRank(jobj.getString("Ranking"));
		}
		// optDouble falls back to 0.00 when min_pay_money is not numeric; hasValue has already
		// ruled out absence.
		if (ProtocolParser.hasValue(jobj, "min_pay_money")) {
			business.setMin_pay_money(jobj.optDouble("min_pay_money", 0.00));
		}
		if (ProtocolParser.hasValue(jobj, "TagBusinessArea")) {
			business.setTagBusinessArea(jobj.getString("TagBusinessArea"));
		}
		if (ProtocolParser.hasValue(jobj, "TagMovent")) {
			business.setTagMovent(jobj.getString("TagMovent"));
		}
		if (ProtocolParser.hasValue(jobj, "RankingBaseNum")) {
			business.setRankingBaseNum(jobj.getString("RankingBaseNum"));
		}
		if (ProtocolParser.hasValue(jobj, "Net")) {
			business.setNet(jobj.getString("Net"));
		}
		if (ProtocolParser.hasValue(jobj, "Opentime")) {
			business.setOpentime(jobj.getString("Opentime"));
		}
		if (ProtocolParser.hasValue(jobj, "currency_unit")) {
			business.setCurrency_unit(jobj.getString("currency_unit"));
		}
		if (ProtocolParser.hasValue(jobj, "currency_symbols")) {
			business.setCurrency_symbols(jobj.getString("currency_symbols"));
		}
		if (ProtocolParser.hasValue(jobj, "Country")) {
			business.setCountry(jobj.getString("Country"));
		}
		if (ProtocolParser.hasValue(jobj, "City")) {
			business.setCity(jobj.getString("City"));
		}
		if (ProtocolParser.hasValue(jobj, "Price")) {
			business.setPrice(jobj.getString("Price"));
		}
		if (ProtocolParser.hasValue(jobj, "Tag")) {
			business.setTag(jobj.getString("Tag"));
		}
		if (ProtocolParser.hasValue(jobj, "Info")) {
			business.setInfo(jobj.getString("Info"));
		}
		if (ProtocolParser.hasValue(jobj, "MainPic")) {
			business.setMainPic(jobj.getString("MainPic"));
		}
		if (ProtocolParser.hasValue(jobj, "PicNames")) {
			business.setPicNames(jobj.getString("PicNames"));
		}
		if (ProtocolParser.hasValue(jobj, "PraiseNum")) {
			business.setPraiseNum(jobj.getString("PraiseNum"));
		}
		if (ProtocolParser.hasValue(jobj, "FeedNum")) {
			business.setFeedNum(jobj.getString("FeedNum"));
		}
		// getInt truncates numeric values, and the result is stored as text, so 4.7 becomes "4". A
		// non-numeric value throws and ends the parse.
		if (ProtocolParser.hasValue(jobj, "UserRate")) {
			LogHelper.logInfo(TAG, "userrate ---" + jobj.getInt("UserRate"));
			business.setUserRate(jobj.getInt("UserRate") + "");

		}
		if (ProtocolParser.hasValue(jobj, "LocationMap")) {
			business.setLocationMap(jobj.getString("LocationMap"));

		}
		if (ProtocolParser.hasValue(jobj, "PriceRange")) {

			business.setPriceRange(jobj.getString("PriceRange"));
		}

		// PriceRange is read a second time with the same key, which yields the same value.
		if (ProtocolParser.hasValue(jobj, "PriceRange")) {
			business.setPriceRange(jobj.getString("PriceRange"));
		}
		if (ProtocolParser.hasValue(jobj, "Star")) {
			business.setStar(jobj.getString("Star"));
		}
		if (ProtocolParser.hasValue(jobj, "Status")) {
			business.setStatus(jobj.getString("Status"));// 状态

		}
		if (ProtocolParser.hasValue(jobj, "PfType")) {
			business.setPfType(jobj.getString("PfType"));
		}



		// Hot, Mi and time_zone must be numeric. Any other value throws out of this method, losing
		// everything parsed so far.
		if (ProtocolParser.hasValue(jobj, "Hot")) {
			business.setHot(jobj.getInt("Hot"));// hot
		}
		if (ProtocolParser.hasValue(jobj, "Mi")) {
			business.setMi(jobj.getInt("Mi"));
		}
		if (ProtocolParser.hasValue(jobj, "time_zone")) {

			business.setTime_zone(jobj.getInt("time_zone"));
		}

		// serviceList is set on every call; it stays empty when EquipmentInfo is absent.
		List<Map<String, String>> serviceList = new ArrayList<Map<String, String>>();
		if (ProtocolParser.hasValue(jobj, "EquipmentInfo")) {
			LogHelper.logInfo(TAG, "EquipmentInfo-> " + jobj.getString("EquipmentInfo"));

			// EquipmentInfo is a string that holds a JSON array of names. Each name becomes a map
			// with name set to the entry and has set to "1". For example, ["WiFi","Parking"]
			// yields two maps: {name=WiFi, has=1} and {name=Parking, has=1}.
			JSONArray jarr = new JSONArray(jobj.getString("EquipmentInfo"));
			if (jarr != null && jarr.length() > 0) {
				for (int a = 0; a < jarr.length(); a++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", jarr.getString(a));
					map.put("has", "1");
					serviceList.add(map);
				}
			}
		}
		business.setServiceList(serviceList);// 服务

		// 推荐

		if (ProtocolParser.hasValue(jobj, "Similardata")) {
			List<Business> shops = new ArrayList<Business>();
			JSONArray jarray = jobj.getJSONArray("Similardata");
			for (int i = 0; i < jarray.length(); i++) {
				shops.add(parseBusiness((JSONObject) jarray.get(i)));
			}
			business.setSimilarList(shops);
		}
		if (ProtocolParser.hasValue(jobj, "Shanhui")) {
			List<ShanHui> shanHuis = new ArrayList<ShanHui>();
			JSONArray jarray = jobj.getJSONArray("Shanhui");
			for (int i = 0; i < jarray.length(); i++) {

				LogHelper.logInfo(TAG, "shanhui - > " + jarray.getJSONObject(i).toString());
				// Each Shanhui element must be an object. parseShanHui throws JSONException on
				// non-numeric int fields, and that ends the whole business parse.
				shanHuis.add(parseShanHui(jarray.getJSONObject(i)));
			}
			business.setShanHuiList(shanHuis);
		}

		// tickets and details are filled in step, so index i of the ticket list matches index i of
		// the raw JSON strings passed to setDetailJsonObjectList.
		if (ProtocolParser.hasValue(jobj, "Coupon")) {
			List<BusinessTicket> tickets = new ArrayList<BusinessTicket>();
			List<String> details = new ArrayList<String>();
			JSONArray jarray = jobj.getJSONArray("Coupon");
			for (int i = 0; i < jarray.length(); i++) {
				LogHelper.logInfo(TAG, "ticket - > " + jarray.getJSONObject(i).toString());
				tickets.add(parseBusinessTicket(jarray.getJSONObject(i)));// 商家代用券

				details.add(jarray.getJSONObject(i).toString());// 商家代用券

			}
			business.setTicketList(tickets);
			business.setDetailJsonObjectList(details);// 商家代用券
		}

		// Others uses the same ticket parser but keeps no raw JSON copy.
		if (ProtocolParser.hasValue(jobj, "Others")) {
			List<BusinessTicket> tickets = new ArrayList<BusinessTicket>();
			JSONArray jarray = jobj.getJSONArray("Others");
			for (int i = 0; i < jarray.length(); i++) {
				tickets.add(parseBusinessTicket(jarray.getJSONObject(i)));

			}
			business.setOthers(tickets);
		}

		return business;
	}

	/**
	 * Parse sha hui sha hui.
	 *
	 * @param jobj the jobj
	 * @return the sha hui
	 * @throws JSONException the json exception
	 */
	public static ShanHui parseShanHui(JSONObject jobj) throws JSONException {
		// Copies one coupon object into a ShanHui. Int fields use getInt, so non-numeric text
		// throws JSONException to the caller.
		ShanHui sh = new ShanHui();
		if (ProtocolParser.hasValue(jobj, "use_limit_period")) {
			sh.setUse_limit_period(jobj.getString("use_limit_period"));
		}

		if (ProtocolParser.hasValue(jobj, "status")) {
			sh.setStatus(jobj.getInt("status"));
		}

		if (ProtocolParser.hasValue(jobj, "use_plat_coupon")) {
			sh.setUse_plat_coupon(jobj.getInt("use_plat_coupon"));
		}
		if (ProtocolParser.hasValue(jobj, "reduce_max_price")) {
			// reduce_max_price and use_min_price are read as strings and parsed with
			// Float.parseFloat, so "12.5" gives 12.5f. Non-numeric text throws
			// NumberFormatException, which is unchecked but still reaches the caller.
			sh.setReduce_max_price(Float.parseFloat(jobj.getString("reduce_max_price")));
		}

		// stm and etm are stored as ints through getInt, which converts numeric strings as well as
		// numbers.
		if (ProtocolParser.hasValue(jobj, "stm")) {
			sh.setStm(jobj.getInt("stm"));
		}

		if (ProtocolParser.hasValue(jobj, "etm")) {
			sh.setEtm(jobj.getInt("etm"));
		}

		if (ProtocolParser.hasValue(jobj, "no_use_limit_period")) {
			sh.setNo_use_limit_period(jobj.getString("no_use_limit_period"));
		}

		if (ProtocolParser.hasValue(jobj, "currency")) {
			sh.setCurrency(jobj.getString("currency"));
		}
		if (ProtocolParser.hasValue(jobj, "use_min_price")) {
			sh.setUse_min_price(Float.parseFloat(jobj.getString("use_min_price")));
		}

		if (ProtocolParser.hasValue(jobj, "discount")) {
			sh.setDiscount(jobj.getInt("discount"));
		}

		if (ProtocolParser.hasValue(jobj, "id")) {
			sh.setId(jobj.getInt("id"));
		}

		if (ProtocolParser.hasValue(jobj, "use_remark")) {
			sh.setUse_remark(jobj.getString("use_remark"));
		}

		if (ProtocolParser.hasValue(jobj, "title")) {
			sh.setTitle(jobj.getString("title"));
		}

		if (ProtocolParser.hasValue(jobj, "got_num")) {
			sh.setGot_num(jobj.getInt("got_num"));
		}

		if (ProtocolParser.hasValue(jobj, "business_id")) {
			sh.setBusiness_id(jobj.getInt("business_id"));
		}

		if (ProtocolParser.hasValue(jobj, "get_num")) {
			sh.setGet_num(jobj.getInt("get_num"));
		}

		return sh;
	}


	/**
	 * Builds a BusinessTicket from one coupon object using opt getters, so wrongly typed values
	 * fall back to defaults instead of throwing. Only the goods array is parsed inside its own
	 * try; if it fails, the food list is left unset and the ticket is still returned.
	 */
	public static BusinessTicket parseBusinessTicket(JSONObject object) {
		BusinessTicket ticket = new BusinessTicket();
		if (ProtocolParser.hasValue(object, "id")) {
			ticket.setId(object.optInt("id"));
		}
		if (ProtocolParser.hasValue(object, "use_money")) {
			// Money values are passed to DecimalUtils.parseDouble as strings. The "0.00" fallback
			// applies only when optString finds nothing, which hasValue has already excluded.
			ticket.setUse_money(DecimalUtils.parseDouble(object.optString("use_money", "0.00")));
		}
		if (ProtocolParser.hasValue(object, "buy_money")) {
			ticket.setBuy_money(DecimalUtils.parseDouble(object.optString("buy_money", "0.00")));
		}
		if (ProtocolParser.hasValue(object, "start_time")) {
			// Times and limits use optLong or optInt, which return 0 for values that cannot be
			// converted.
			ticket.setStart_time(object.optLong("start_time"));
		}
		if (ProtocolParser.hasValue(object, "end_time")) {
			ticket.setEnd_time(object.optLong("end_time"));
		}
		if (ProtocolParser.hasValue(object, "validity_period_note")) {
			ticket.setValidity_period_note(object.optString("validity_period_note"));
		}
		if (ProtocolParser.hasValue(object, "start_hour")) {
			ticket.setStart_hour(object.optInt("start_hour"));
		}
		if (ProtocolParser.hasValue(object, "end_hour")) {
			ticket.setEnd_hour(object.optInt("end_hour"));
		}

		if (ProtocolParser.hasValue(object, "num")) {
			ticket.setNum(object.optInt("num"));
		}
		if (ProtocolParser.hasValue(object, "des")) {
			// des may be a JSON array string such as ["Dine in only","One per table"], which gives
			// two rules. It may also be plain text, which makes the JSONArray constructor throw
			// and sends control to the catch.
			try{
				JSONArray array = new JSONArray(object.optString("des"));
				List<String> descList = new ArrayList<String>();
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); ++i) {
						descList.add(array.optString(i));
					}
				}
				ticket.setUseRules(descList);
			}catch(Exception e){
				// "des" is a plain string rather than a JSON array
				JSONArray array = new JSONArray();
				// The plain text is wrapped as a single element, so "Dine in only" yields a
				// one-item rule list.
				array.put(object.optString("des"));
				List<String> descList = new ArrayList<String>();
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); ++i) {
						descList.add(array.optString(i));
					}
				}
				ticket.setUseRules(descList);
			}

		}
		if (ProtocolParser.hasValue(object, "title")) {
			ticket.setTitle(object.optString("title"));
		}
		if (ProtocolParser.hasValue(object, "recommend")) {
			ticket.setRecommend(object.optString("recommend"));
		}
		if (ProtocolParser.hasValue(object, "currency")) {
			ticket.setCurrency(object.optString("currency"));
		}
		if (ProtocolParser.hasValue(object, "show_currency")) {
			ticket.setShow_currency(object.optString("show_currency"));
		}
		if (ProtocolParser.hasValue(object, "type")) {
			ticket.setType(object.optString("type"));
		}
		if (ProtocolParser.hasValue(object, "pic")) {
			ticket.setPic(object.optString("pic"));
		}
		if (ProtocolParser.hasValue(object, "limit_price")) {
			// optDouble yields NaN for a non-numeric limit_price, and NaN survives the narrowing
			// to float.
			ticket.setLimit_price((float)object.optDouble("limit_price"));
		}
		if (ProtocolParser.hasValue(object, "limit_stm")) {
			ticket.setLimit_stm(object.optLong("limit_stm"));
		}
		if (ProtocolParser.hasValue(object, "limit_etm")) {
			ticket.setLimit_etm(object.optLong("limit_etm"));
		}
		if (ProtocolParser.hasValue(object, "limit_period")) {
			ticket.setLimit_period(object.optLong("limit_period"));
		}
		if (ProtocolParser.hasValue(object, "limit_num")) {
			ticket.setLimit_num(object.optInt("limit_num"));
		}
		if (ProtocolParser.hasValue(object, "business_id")) {
			ticket.setBusiness_id(object.optInt("business_id"));
		}
		if (ProtocolParser.hasValue(object, "note")) {
			ticket.setNote(object.optString("note"));
		}
		if (ProtocolParser.hasValue(object, "sp_goods_id")) {
			ticket.setSp_goods_id(object.optString("sp_goods_id"));
		}
		if (ProtocolParser.hasValue(object, "sp_id")) {
			ticket.setSp_id(object.optString("sp_id"));
		}
		if (ProtocolParser.hasValue(object, "user_avg_price")) {
			ticket.setUser_avg_price((float)object.optDouble("user_avg_price"));
		}
		if (ProtocolParser.hasValue(object, "buy_num")) {
			ticket.setBuy_num(object.optInt("buy_num"));
		}

		if (ProtocolParser.hasValue(object, "use_ptq")) {
			ticket.setUse_PingTaiQuan(object.optInt("use_ptq"));
		}
		if (ProtocolParser.hasValue(object, "use_plat_coupon")) {
			ticket.setUse_plat_coupon(object.optInt("use_plat_coupon"));
		}

		if (ProtocolParser.hasValue(object, "coupon_other")) {
			ticket.setCoupon_other(object.optString("coupon_other"));
		}
		if (ProtocolParser.hasValue(object, "is_refund")) {
			ticket.setIs_refund(object.optInt("is_refund"));
		}

		// is_result_link is set on every ticket; it is 0 when the key is absent.
		if (ProtocolParser.hasValue(object, "is_result_link")) {
			ticket.setIs_result_link(object.optInt("is_result_link"));
		}else{
			ticket.setIs_result_link(0);
		}

		try {
			if (ProtocolParser.hasValue(object, "goods")) {
				// goods is a string holding an array of groups. A group's title adds a header Food
				// with num and price 0, and each entry of its list adds one Food. A group titled
				// "Set A" with two list items therefore adds three Foods, in that order.
				JSONArray array = new JSONArray(object.getString("goods"));
				List<BusinessTicket.Food> foods = new ArrayList<BusinessTicket.Food>();
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); ++i) {
						JSONObject g = array.getJSONObject(i);
						if(ProtocolParser.hasValue(g,"title")){
							BusinessTicket.Food food = new BusinessTicket.Food();
							food.setName(g.optString("title"));
							food.setNum(0);
							food.setPrice(0);
							foods.add(food);
						}

						if(ProtocolParser.hasValue(g,"list")){
							JSONArray list = g.getJSONArray("list");
							if (list != null && list.length() > 0) {
								for (int j = 0; j < list.length(); ++j) {
									// An entry missing GoodsName, Number or SinglePrice keeps the
									// Food's default for that field.
									JSONObject lo = list.getJSONObject(j);
									BusinessTicket.Food food = new BusinessTicket.Food();
									if(ProtocolParser.hasValue(lo,"GoodsName")){
										food.setName(lo.optString("GoodsName"));
									}
									if(ProtocolParser.hasValue(lo,"Number")){
										food.setNum(lo.optInt("Number"));
									}
									if(ProtocolParser.hasValue(lo,"SinglePrice")){
										// SinglePrice is read as a double and narrowed to float,
										// so a value like 12.5 is kept as 12.5f.
										food.setPrice((float) lo.optDouble("SinglePrice"));
									}
									foods.add(food);
								}
							}
						}
					}

				}
				ticket.setFoodList(foods);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return ticket;
	}

	/**
	 * 获取商家当天的价格信息
	 *
	 * @param countryPinyin
	 * @param cityPinyin
	 * @param searchWord
	 * @param startDate
	 * @param offset
	 * @return List<ProductPrice> hotel price stock
	 */
	public static List<ProductPrice> getHotelPriceStock(String countryPinyin, String cityPinyin, String searchWord, String startDate, int offset) {
		// Stays null unless result is 1, so null covers both failures and unsuccessful replies. An
		// empty List gives an empty list.
		List<ProductPrice> priceList = null;
		try {
			String jstr = JsonCommandBuilder.hotelPriceStockCommand(countryPinyin, cityPinyin, searchWord, startDate, offset);

			JSONObject getHotelPriceStockObj = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			JsonCommandBuilder.syncServerTime(getHotelPriceStockObj);
			JSONObject jsonObject = getHotelPriceStockObj.getJSONObject("Command");
			JSONObject GETHOTELPRICESTOCKObj = jsonObject.getJSONObject(CMD_GET_HOTEL_PRICE_STOCK);
			// This command reports success under a lower-case result key.
			int result = GETHOTELPRICESTOCKObj.getInt("result");
			if (result == 1) {
				JSONArray list_Arr = GETHOTELPRICESTOCKObj.getJSONArray("List");
				priceList = new ArrayList<ProductPrice>();
				for (int i = 0; i < list_Arr.length(); i++) {
					ProductPrice productPrice = new ProductPrice();
					// Each element is cast to JSONObject; a non-object throws, and priceList is
					// returned with the entries parsed before it.
					JSONObject json = (JSONObject) list_Arr.opt(i);
					if (ProtocolParser.hasValue(json, "Type")) {
						productPrice.setType(json.getString("Type"));
					}
					if (ProtocolParser.hasValue(json, "Price")) {
						productPrice.setPrice(json.getString("Price"));
					}
					if (ProtocolParser.hasValue(json, "MinPrice")) {
						productPrice.setMinPrice(json.getString("MinPrice"));
					}
					if (ProtocolParser.hasValue(json, "Stock")) {
						productPrice.setStock(json.getString("Stock"));
					}
					priceList.add(productPrice);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return priceList;
	}

	/**
	 * 获取所有商家
	 *
	 * @param cityPinyin
	 * @param offset
	 * @return TagBusinessInfo business shop
	 */
	public static TagBusinessInfo getBusinessShop(String cityPinyin, int offset) {
		TagBusinessInfo tagBusinessInfo = null;
		// The command is built outside the try, so an exception from businessShopCommand reaches
		// the caller.
		String jstr = JsonCommandBuilder.businessShopCommand(cityPinyin, offset);
		try {

			JSONObject getBusinessShopObj = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			JsonCommandBuilder.syncServerTime(getBusinessShopObj);
			JSONObject jsonObject = getBusinessShopObj.getJSONObject("Command");
			JSONObject GETBUSINESSSHOPObj = jsonObject.getJSONObject(CMD_GET_BUSINESS_SHOP);
			LogHelper.logInfo(TAG, "getBusinessInfoObj = " + GETBUSINESSSHOPObj.toString());
			int result = GETBUSINESSSHOPObj.getInt("Result");
			if (result == 1) {
				JSONArray listArr = GETBUSINESSSHOPObj.getJSONArray("List");
				// Each entry replaces tagBusinessInfo, so the returned object describes the last
				// element of List. An empty List, or a Result other than 1, returns null.
				for (int j = 0; j < listArr.length(); j++) {
					tagBusinessInfo = new TagBusinessInfo();
					if (ProtocolParser.hasValue(listArr.getJSONObject(j), "Type")) {
						tagBusinessInfo.setType(listArr.getJSONObject(j).getString("Type"));
					}
					// Info is required in each entry. If it is missing, getJSONObject throws and
					// the catch returns the partly filled object for that entry.
					JSONObject job_Info = listArr.getJSONObject(j).getJSONObject("Info");
					if (ProtocolParser.hasValue(job_Info, "BusinessId")) {
						tagBusinessInfo.setBusinessId(job_Info.getInt("BusinessId"));
					}
					if (ProtocolParser.hasValue(job_Info, "Name")) {
						tagBusinessInfo.setName(job_Info.getString("Name"));
					}
					if (ProtocolParser.hasValue(job_Info, "PicName")) {
						tagBusinessInfo.setPicName(job_Info.getString("PicName"));
					}
					if (ProtocolParser.hasValue(job_Info, "Star")) {
						tagBusinessInfo.setStar(job_Info.getInt("Star"));
					}
					if (ProtocolParser.hasValue(job_Info, "PfType")) {
						// PfType, BusinessId and Star are read as ints here, while parseBusiness
						// keeps PfType and Star as strings.
						tagBusinessInfo.setPfType(job_Info.getInt("PfType"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tagBusinessInfo;
	}

	/**
	 * Parse main business main business.
	 *
	 * @param advObj the adv obj
	 * @return the main business
	 */
	public static MainBusiness parseMainBusiness(JSONObject advObj) {
		// Always returns a MainBusiness, empty when parsing fails. Each list is attached before it
		// is filled, so a failure partway through leaves a partial list on the object.
		MainBusiness mainBusiness = new MainBusiness();
		try {
			LogHelper.logInfo(TAG, "getAdBusiness_Obj --- " + advObj.toString());
			// The List key is required. Without it nothing is parsed, and the MainBusiness comes
			// back empty.
			JSONObject businessObj = advObj.getJSONObject(LIST);
			LogHelper.logInfo(TAG, "business_Obj --- " + businessObj.toString());

			if (ProtocolParser.hasValue(businessObj, "Topic")) {
				JSONArray topicArr = businessObj.getJSONArray("Topic");
				ArrayList<Topic> topicList = new ArrayList<Topic>();
				mainBusiness.setTopicList(topicList);
				for (int i = 0; i < topicArr.length(); i++) {
					JSONObject topicObj = (JSONObject) topicArr.get(i);
					Topic topic = new Topic();

					if (ProtocolParser.hasValue(topicObj, "Name")) {
						topic.setName(topicObj.getString("Name"));// 名字
					}
					if (ProtocolParser.hasValue(topicObj, "PicNames")) {
						topic.setPicNames(topicObj.getString("PicNames"));// 首图
					}
					if (ProtocolParser.hasValue(topicObj, "Description")) {
						topic.setDescription(topicObj.getString("Description"));// 描述
					}

					ArrayList<TopicBusiness> topicBusinessList = new ArrayList<Topic.TopicBusiness>();
					topic.setTopicBusinessList(topicBusinessList);

					// TopicBusiness is required in each topic. A missing array ends parsing, so
					// BusinessEntrance and BusinessCircle are then not read at all.
					JSONArray topicBusinessArr = topicObj.getJSONArray("TopicBusiness");
					for (int j = 0; j < topicBusinessArr.length(); j++) {
						JSONObject topicBusinessObj = (JSONObject) topicBusinessArr.get(j);
						TopicBusiness topicBusiness = new TopicBusiness();
						if (ProtocolParser.hasValue(topicBusinessObj, "Name")) {
							topicBusiness.setName(topicBusinessObj.getString("Name"));
						}

						if (ProtocolParser.hasValue(topicBusinessObj, "ShareUrl")) {
							topicBusiness.setShareUrl(topicBusinessObj.getString("ShareUrl"));
						}
						if (ProtocolParser.hasValue(topicBusinessObj, "MainPic")) {
							topicBusiness.setMainPic(topicBusinessObj.getString("MainPic"));
						}
						if (ProtocolParser.hasValue(topicBusinessObj, "PicNames")) {
							topicBusiness.setPicNames(topicBusinessObj.getString("PicNames"));
						}
						if (ProtocolParser.hasValue(topicBusinessObj, "Star")) {
							topicBusiness.setStar(topicBusinessObj.getString("Star"));
						}
						if (ProtocolParser.hasValue(topicBusinessObj, "Price")) {
							topicBusiness.setPrice(topicBusinessObj.getString("Price"));
						}
						if (ProtocolParser.hasValue(topicBusinessObj, "PriceRange")) {
							topicBusiness.setPriceRange(topicBusinessObj.getString("PriceRange"));
						}
						if (ProtocolParser.hasValue(topicBusinessObj, "BusinessId")) {
							topicBusiness.setBusinessId(topicBusinessObj.getString("BusinessId"));
						}
						if (ProtocolParser.hasValue(topicBusinessObj, "Tag")) {
							topicBusiness.setTag(topicBusinessObj.getString("Tag"));
						}
						if (ProtocolParser.hasValue(topicBusinessObj, "FeedNum")) {
							topicBusiness.setFeedNum(topicBusinessObj.getString("FeedNum"));
						}
						if (ProtocolParser.hasValue(topicBusinessObj, "Lat")) {
							topicBusiness.setLat(topicBusinessObj.getString("Lat"));
						}
						if (ProtocolParser.hasValue(topicBusinessObj, "Lng")) {
							topicBusiness.setLng(topicBusinessObj.getString("Lng"));
						}
						topicBusinessList.add(topicBusiness);
					}

					topicList.add(topic);
				}
			}

			// Entrances and circles are parsed only after every topic has succeeded, because the
			// three sections share one try.
			if (ProtocolParser.hasValue(businessObj, "BusinessEntrance")) {
				// 频道入口
				JSONArray businessEntranceArr = businessObj.getJSONArray("BusinessEntrance");
				ArrayList<BusinessEntrance> businessEntranceList = new ArrayList<BusinessEntrance>();
				mainBusiness.setBusinessEntranceList(businessEntranceList);
				for (int i = 0; i < businessEntranceArr.length(); i++) {
					JSONObject businessEntranceObj = (JSONObject) businessEntranceArr.get(i);
					BusinessEntrance businessEntrance = new BusinessEntrance();


					if (ProtocolParser.hasValue(businessEntranceObj, "Name")) {
						businessEntrance.setName(businessEntranceObj.getString("Name"));
					}
					if (ProtocolParser.hasValue(businessEntranceObj, "PicNames")) {
						businessEntrance.setPicNames(businessEntranceObj.getString("PicNames"));
					}
					if (ProtocolParser.hasValue(businessEntranceObj, "PfType")) {
						businessEntrance.setPfType(businessEntranceObj.getString("PfType"));
					}
					businessEntranceList.add(businessEntrance);
				}
			}

			if (ProtocolParser.hasValue(businessObj, "BusinessCircle")) {
				// 商圈
				JSONArray businessCircleArr = businessObj.getJSONArray("BusinessCircle");
				ArrayList<BusinessCircle> businessCircleList = new ArrayList<BusinessCircle>();
				mainBusiness.setBusinessCircleList(businessCircleList);
				for (int i = 0; i < businessCircleArr.length(); i++) {
					JSONObject businessCircleObj = (JSONObject) businessCircleArr.get(i);
					BusinessCircle businessCircle = new BusinessCircle();

					if (ProtocolParser.hasValue(businessCircleObj, "Name")) {
						businessCircle.setName(businessCircleObj.getString("Name"));
					}

					if (ProtocolParser.hasValue(businessCircleObj, "PicNames")) {
						businessCircle.setPicNames(businessCircleObj.getString("PicNames"));
					}
					// ShowDistance is kept as server text, not converted to a number.
					if (ProtocolParser.hasValue(businessCircleObj, "ShowDistance")) {
						businessCircle.setShowDistance(businessCircleObj.getString("ShowDistance"));
					}
					if (ProtocolParser.hasValue(businessCircleObj, "Lat")) {
						businessCircle.setLat(businessCircleObj.getString("Lat"));
					}
					if (ProtocolParser.hasValue(businessCircleObj, "Lng")) {
						businessCircle.setLng(businessCircleObj.getString("Lng"));
					}
					businessCircleList.add(businessCircle);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogHelper.logInfo(TAG, "mainBusiness == null" + (mainBusiness == null));
		return mainBusiness;
	}

	/**
	 * 添加酒店，商家，生鲜订单
	 *
	 * @param couponList
	 * @param json
	 * @param countryPinyin
	 * @param cityPinyin
	 * @param cardBean
	 * @param context
	 * @return contactInfo contact info
	 */
	public static ContactInfo addUserMember(JSONArray couponList, JSONObject json, String countryPinyin, String cityPinyin, CardBean cardBean, Context context) {
		ContactInfo contactInfo = null;
		try {
			contactInfo = new ContactInfo();
			// bundledOrderCommand packs the coupons, order JSON and card into one request. The
			// request is posted as bytes in the platform default charset to the upload URL.
			String jstr = JsonCommandBuilder.bundledOrderCommand(couponList, json, countryPinyin, cityPinyin, cardBean);
			JSONObject jobj = HttpHelper.postJson(DomainCache.getActiveDomain().getUploadUrl().toString(), jstr.getBytes(), context);
			LogHelper.logSafely(jobj.toString());
			JsonCommandBuilder.syncServerTime(jobj);
			JSONObject command = jobj.getJSONObject("Command");
			if (ProtocolParser.hasValue(command, "ADDUSERCREDIT")) {
				command.getJSONObject("ADDUSERCREDIT");
			}
			// When the reply also carries a membership, handleMemberAdded stores the level. The
			// UserLevelManager handler, if one is registered, then gets message 1.
			if (ProtocolParser.hasValue(command, "ADDUSERMEMBER")) {
				JSONObject jmember = command.getJSONObject("ADDUSERMEMBER");
				handleMemberAdded(jmember);

				Handler memberHandler = UserLevelManager.getInstance()
						.getHandler();
				if (memberHandler != null) {
					memberHandler.sendEmptyMessage(1);
				}

			}

			// The count holds the ADDBUSINESSCOUPON Result, or -1 when any step throws. The order
			// id is stored in the name field and DeclineCode in the email field of ContactInfo.
			if (ProtocolParser.hasValue(command, "ADDBUSINESSCOUPON")) {
				JSONObject contactObj = command.getJSONObject("ADDBUSINESSCOUPON");
				// If the reply has no ADDBUSINESSCOUPON entry, the count keeps ContactInfo's
				// default.
				contactInfo.setCount(contactObj.getInt("Result"));
				if (ProtocolParser.hasValue(contactObj, "order_id")) {
					contactInfo.setName(contactObj.getString("order_id"));
				}
				if (ProtocolParser.hasValue(contactObj, "DeclineCode")) {
					contactInfo.setEmail(contactObj.optString("DeclineCode"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			contactInfo.setCount(-1);
		}
		return contactInfo;
	}

	/**
	 * Stores the membership from an ADDUSERMEMBER entry in UserLevelManager when its Result is
	 * non-zero. Errors are swallowed, so order handling goes on whatever happens here.
	 */
	private static void handleMemberAdded(JSONObject member) {
		int result = 0;
		if (member != null) {
			try {
				if (ProtocolParser.hasValue(member, "Result")) {
					result = member.getInt("Result");
				}
				// Any non-zero Result counts as success, and a missing Result is treated as 0.
				if (result !=0) {
					MembershipBean b = null;
					JSONObject data = member.optJSONObject("Data");
					if (data != null) {
						b = MembershipBean.fromJson(data);
					}
					// IsShowConfig defaults to false. The same value sets both the bean's active
					// flag and the manager's queried flag.
					boolean ShowConfig = member.optBoolean("IsShowConfig",
							false);
					b.setActive(ShowConfig);
					// The level is set in memory first and then saved.
					UserLevelManager.getInstance().setUserLevel(b);
					UserLevelManager.getInstance().saveUserLevel(b);
					UserLevelManager.getInstance().setQueried(ShowConfig);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Add hotel order contact info.
	 *
	 * @param couponList    the coupon list
	 * @param json          the json
	 * @param countryPinyin the country pinyin
	 * @param cityPinyin    the city pinyin
	 * @param cardBean      the card bean
	 * @param context       the context
	 * @return the contact info
	 * @throws Exception the exception
	 */
	public static ContactInfo addHotelOrder(JSONArray couponList, JSONObject json, String countryPinyin, String cityPinyin, CardBean cardBean, Context context) throws Exception {
		// Unlike addUserMember, every error here propagates to the caller. The count keeps
		// ContactInfo's default when the reply lacks the order entry.
		ContactInfo contactInfo = new ContactInfo();
		String jstr = JsonCommandBuilder.buildAddOrder(couponList, json, countryPinyin, cityPinyin, cardBean);
		JSONObject jobj = HttpHelper.postJson(DomainCache.getActiveDomain().getUploadUrl().toString(), jstr.getBytes(), context);
		LogHelper.logSafely(jobj.toString());
		JsonCommandBuilder.syncServerTime(jobj);
		JSONObject command = jobj.getJSONObject("Command");

		// The membership step runs before the order entry is read, so a membership in the reply is
		// stored even if the order part then fails.
		if (ProtocolParser.hasValue(command, "ADDUSERMEMBER")) {
			JSONObject jmember = command.getJSONObject("ADDUSERMEMBER");
			handleMemberAdded(jmember);

			Handler memberHandler = UserLevelManager.getInstance().getHandler();
			if (memberHandler != null) {
				memberHandler.sendEmptyMessage(1);
			}

		}

		// The lookup key is ADDHOETLORDER, spelled exactly as written, since org.json matches keys
		// exactly.
		if (ProtocolParser.hasValue(command, "ADDHOETLORDER")) {
			JSONObject contactObj = command.getJSONObject("ADDHOETLORDER");
			LogHelper.logDebug(TAG, "Result=" + contactObj.toString());
			contactInfo.setCount(contactObj.getInt("Result"));
			if (ProtocolParser.hasValue(contactObj, "order_id")) {
				contactInfo.setName(contactObj.optString("order_id"));
			}
			// ipoint is stored in the phone field and DeclineCode in the email field of
			// ContactInfo.
			if (ProtocolParser.hasValue(contactObj, "ipoint")) {
				contactInfo.setPhone(contactObj.optString("ipoint"));
			}
			LogHelper.logDebug(TAG, "order_id");
			if (ProtocolParser.hasValue(contactObj, "DeclineCode")) {
				contactInfo.setEmail(contactObj.optString("DeclineCode"));
			}
		}

		return contactInfo;
	}

	/**
	 * Gets user credit info2.
	 *
	 * @param context     the context
	 * @param countryCode the country code
	 * @return the user credit info2
	 */
	public static HashMap<String, Object> getUserCreditInfo2(Context context, String countryCode) {
		LogHelper.logDebug(TAG, "getUserCreditInfo()");
		// null means the request or the parse failed. An empty map means the reply's Result was
		// not 1.
		HashMap<String, Object> result = null;

		List<CardBean> cardList = new ArrayList<CardBean>();
		try {

			result = new HashMap<String, Object>();

			String jstr = JsonCommandBuilder.buildGetUserCreditInfo(countryCode);
			LogHelper.logDebug(TAG, jstr);
			JSONObject jobj = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logSafely(jobj.toString());
			JsonCommandBuilder.syncServerTime(jobj);
			JSONObject cmd = jobj.getJSONObject("Command");
			JSONObject credit_list = cmd.getJSONObject("GETUSERCREDITINFO");
			int nResult = credit_list.getInt("Result");
			if (nResult == 1) {
				JSONArray jarray = credit_list.getJSONArray("List");
				boolean havePwd = false;
				if (ProtocolParser.hasValue(credit_list, "HavePwd")) {
					int need = credit_list.getInt("HavePwd");
					// Any non-zero HavePwd means a password is needed; a missing HavePwd counts as
					// false.
					havePwd = !(need == 0);
				}

				// The raw List array is cached in CardManager under the country code before
				// parsing. The cache is therefore updated even if parseCardList then throws and
				// the method returns null.
				CardManager.getInstance().saveCardList(countryCode + "",
						jarray.toString(), havePwd);

				// The map holds the parsed List<CardBean> under List and a Boolean under HavePwd.
				result.put("List", parseCardList(jarray));

				result.put("HavePwd", havePwd);// 是否需要密码

			}

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Gets user debit list.
	 *
	 * @param context the context
	 * @param token   the token
	 * @param to1     the to 1
	 * @return the user debit list
	 */
	public static ArrayList<Debit> getUserDebitList(Context context,String token,String to1) {
		LogHelper.logDebug(TAG, "getUserDebitInfo()");
		// A failed send, a missing Command or GETUSERDEBITLIST entry, or a Result other than 1 all
		// yield this empty list.
		ArrayList<Debit> result = new ArrayList<Debit>();
		String jstr = JsonCommandBuilder.buildGetUserDebitList(token,to1);
		LogHelper.logDebug(TAG, jstr);

		JSONObject json = null;
		// Only the send is inside the try. Everything after it uses opt getters, so missing keys
		// fall through to the empty result instead of throwing.
		try {
			json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (json != null) {
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.optJSONObject("Command");
			JSONObject debitlist = command != null ? command.optJSONObject("GETUSERDEBITLIST") : null;
			int retCode = debitlist != null ? debitlist.optInt("Result") : 0;
			LogHelper.logDebug(TAG, json.toString());
			if (retCode == 1) {
				JSONArray debitlistarray = debitlist.optJSONArray("DebitList");
				for (int i = 0; debitlistarray != null && i < debitlistarray.length(); i++) {
					// optJSONObject gives null for non-object elements, and null results from
					// Debit.parseFromJson are dropped.
					Debit debitinfo = Debit.parseFromJson(debitlistarray.optJSONObject(i));
					if(debitinfo!=null){
						result.add(debitinfo);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Remove user debit 2 json object.
	 *
	 * @param context                    the context
	 * @param last4digitsofcreditcardcode the last 4 digitsof creditcardcode
	 * @return the json object
	 */
	public static JSONObject removeUserDebit2(Context context, String last4digitsofcreditcardcode) {
		LogHelper.logDebug(TAG, "removeUserDebit()");
		// Returns the raw USERREMOVEDEBIT object for the caller to read, or null on any error.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildRemoveUserDebit(last4digitsofcreditcardcode);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject cmd = json.getJSONObject("Command");
			result = cmd.getJSONObject("USERREMOVEDEBIT");
			LogHelper.logDebug(TAG, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 添加信用卡
	 *
	 * @param context
	 * @param countryCode
	 * @param card
	 * @param channel
	 * @param cardpwd
	 * @param card_type
	 * @param add_card_type
	 * @return AddCreditCardResult add credit card
	 */
	public static AddCreditCardResult addCreditCard(String context, String countryCode, CardBean card, String channel, String cardpwd, String card_type, boolean add_card_type, Context context2) {
		// A result object is returned on both the success and the error paths. Its code is the
		// ADDUSERCREDIT Result, or -1 after a connection or timeout failure.
		AddCreditCardResult result = new AddCreditCardResult();
		try {

			// The String parameter named context goes to the builder and later to
			// saveDefaultCardId. The Context context2 is the one used for the HTTP post.
			String jstr = JsonCommandBuilder.buildAddUserCredit(context, countryCode, card, channel, cardpwd, add_card_type);

			JSONObject json = HttpHelper.postJson(DomainCache.getActiveDomain().getUploadUrl().toString(), jstr.getBytes(), context2);
			LogHelper.logSafely(json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			json = command.getJSONObject("ADDUSERCREDIT");
			int code = json.getInt("Result");
			result.setCode(code);

			// DeclineCode becomes the message whatever the code is, so a declined card still
			// carries its reason.
			if (ProtocolParser.hasValue(json, "DeclineCode")) {
				String message = json.getString("DeclineCode");
				result.setMessage(message);
			}

			if (code == 1) {
				CardBean cardBean = new CardBean();
				if (ProtocolParser.hasValue(json, "Platform")) {
					String platform = json.getString("Platform");
					cardBean.setPlatform(platform);
				}
				if (ProtocolParser.hasValue(json, "CustomerId")) {
					String Customer_id = json.getString("CustomerId");
					cardBean.setCustomerId(Customer_id);
				}
				if (ProtocolParser.hasValue(json, "Status")) {
					int status = json.getInt("Status");
					cardBean.setStatus(status);
				}
				if (ProtocolParser.hasValue(json, "AddTime")) {
					long add_timewid = json.getLong("AddTime");
					cardBean.setAddTime(add_timewid);
				}
				if (ProtocolParser.hasValue(json, "CardEn")) {
					String cardno = json.getString("CardEn");
					cardBean.setCardEn(cardno);
				}
				if (ProtocolParser.hasValue(json, "CardEnd4")) {
					String last_4_number = json.getString("CardEnd4");
					cardBean.setCardEnd4(last_4_number);
				}
				if (ProtocolParser.hasValue(json, "CardId")) {
					cardBean.setId(json.getString("CardId"));
				}
				// CardType fills both card_type and cardType on the bean.
				if (ProtocolParser.hasValue(json, "CardType")) {
					cardBean.setCard_type(json.getString("CardType"));
					cardBean.setCardType(json.getString("CardType"));
				}
				// CreditInfo is a string that holds JSON with Num, ExpiryDate and Brand. It is
				// parsed separately, and a malformed string sends control to the catch.
				if (ProtocolParser.hasValue(json, "CreditInfo")) {
					String last_6_number = json.getString("CreditInfo");
					JSONObject creditinfo = new JSONObject(last_6_number);
					if (ProtocolParser.hasValue(creditinfo, "Num")) {
						cardBean.setCardNum(creditinfo.getString("Num"));
					}
					if (ProtocolParser.hasValue(creditinfo, "ExpiryDate")) {
						cardBean.setDate(creditinfo.getString("ExpiryDate"));
					}
					if (ProtocolParser.hasValue(creditinfo, "Brand")) {
						cardBean.setBrand(creditinfo.getString("Brand"));
					}
				}

				// Only when cardpwd is setpwd, in any case, is the local card list rebuilt. It is
				// cleared, refreshed through pullCreditCards, the new card is appended, and its id
				// is saved as the default.
				if ("setpwd".equalsIgnoreCase(cardpwd)) {
					CardManager.getInstance().getCards().clear();
					CardManager.getInstance().pullCreditCards();
					CardManager.getInstance().addCard(cardBean);

					CardManager.getInstance().saveDefaultCardId(context2, context, cardBean.getId());
				}

				// The card is attached after any local list rebuild, so the caller's result and
				// CardManager refer to the same CardBean.
				result.setCard(cardBean);
				// PayEvidence is stored as fixed evidence when card_type is fixed, in any case,
				// and as temporary evidence otherwise. An empty or absent value stores nothing.
				if ("fixed".equalsIgnoreCase(card_type)) {
					String payEvidence = json.optString("PayEvidence");
					if (!TextUtils.isEmpty(payEvidence)) {
						PasswordService.setFixedEvidence(payEvidence);
					}

				} else {
					String payEvidence = json.optString("PayEvidence");
					if (!TextUtils.isEmpty(payEvidence)) {
						PasswordService.setTemporaryEvidence(payEvidence);
					}

				}

			}

			return result;
		} catch (Exception e) {
			// The loop runs once. It records -1 for ConnectException or SocketTimeoutException and
			// returns the result, which keeps any code already set when another error happened
			// later.
			while (true) {
				e.printStackTrace();

				if (e instanceof ConnectException
						|| e instanceof SocketTimeoutException) {
					result.setCode(-1);
				}

				try {
					return result;
				} catch (Exception ex) {
					e = ex;
				}
			}


		}

	}


	/**
	 * Sets default credit card.
	 *
	 * @param countryCode the country code
	 * @param token       the token
	 * @return the default credit card
	 */
	public static int setDefaultCreditCard(String countryCode, String token) {
		// -1 stands for a failed request; otherwise the SETDEFAULTCREDIT Result is returned
		// unchanged.
		int result = -1;
		try {
			String jstr = JsonCommandBuilder.buildSetDefaultCredit(countryCode,token);
			LogHelper.logDebug(TAG, "SetDefaultCeditCard" + jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			json = command.getJSONObject("SETDEFAULTCREDIT");
			result = json.getInt("Result");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取国家城市数据
	 *
	 * @param context
	 * @return GetHotelCountryListResult destination city list
	 */
	public static GetHotelCountryListResult getDestinationCityList(Context context) {
		// The code is the reply's Result, or 0 after any exception. The country and hot-city lists
		// are set only when Result is 1.
		GetHotelCountryListResult result = new GetHotelCountryListResult();
		try {
			String jstr = JsonCommandBuilder.destinationCityCommand();
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command").getJSONObject("GETDESTINATIONCITY");
			int code = command.getInt("Result");
			result.setCode(code);
			if (code == 1) {
				// All four arrays are required when Result is 1; if one is missing, the catch sets
				// code 0 and no lists are set.
				JSONArray cityArr = command.getJSONArray("CityList");
				JSONArray stateArr = command.getJSONArray("StateList");
				JSONArray countryArr = command.getJSONArray("CountryList");
				JSONArray hotCityArr = command.getJSONArray("HotCityList");
				ArrayList<Country> countries = new ArrayList<Country>();
				ArrayList<City> hotCities = new ArrayList<City>();
				for (int i = 0; i < countryArr.length(); i++) {
					JSONObject countryObj = countryArr.getJSONObject(i);
					Country country = new Country();
					// A country without countryid keeps 0, so it matches states that also lack a
					// countryid.
					int countryId = 0;
					if (ProtocolParser.hasValue(countryObj, "countryid")) {
						countryId = countryObj.getInt("countryid");
						country.setCountryid(countryId);
					}
					// countryName and countryCode default to empty strings, and those are copied
					// onto the country's cities when the keys are missing.
					String countryName = "";
					if (ProtocolParser.hasValue(countryObj, "country_name")) {
						countryName = countryObj.getString("country_name");
						country.setCountry_name(countryName);
					}
					String countryCode = "";
					if (ProtocolParser.hasValue(countryObj, "countrycd")) {
						countryCode = countryObj.getString("countrycd");
						country.setCountrycd(countryCode);
					}
					ArrayList<City> cities = new ArrayList<City>();
					// cities are linked to a country through their state
					for (int j = 0; j < stateArr.length(); j++) {
						JSONObject stateObj = stateArr.getJSONObject(j);
						int stateCountryId;
						if (ProtocolParser.hasValue(stateObj, "countryid")) {
							stateCountryId = stateObj.getInt("countryid");
						} else {
							stateCountryId = 0;
						}
						// A missing stateid becomes 0, which then matches cities that also lack a
						// stateid.
						int stateId = ProtocolParser.hasValue(stateObj, "stateid") ? stateObj.getInt("stateid") : 0;
						if (stateCountryId == countryId) {
							// All cities are scanned once for each matching state, so the work
							// grows as countries times states times cities. A City object is
							// created on every scan, even when it is not kept.
							for (int k = 0; k < cityArr.length(); k++) {
								JSONObject cityObj = cityArr.getJSONObject(k);
								City city = new City();
								if (ProtocolParser.hasValue(cityObj, "cityid")) {
									city.setCityid(cityObj.getInt("cityid"));
								}
								if (ProtocolParser.hasValue(cityObj, "city_name")) {
									city.setCity_name(cityObj.getString("city_name"));
								}
								int cityStateId = 0;
								if (ProtocolParser.hasValue(cityObj, "stateid")) {
									cityStateId = cityObj.getInt("stateid");
								}
								if (cityStateId == stateId) {
									// Each kept city takes the country's id, code and name and is
									// saved through saveCountryCity, one database write per match.
									city.setCountryid(stateCountryId);
									city.setCountrycd(countryCode);
									city.setCountryname(countryName);
									cities.add(city);
									RecentCityDbService.getInstance(context).saveCountryCity(city);
								}
							}
						}
					}
					// Cities inside a country are sorted by city_name with String.compareTo, which
					// is case-sensitive, so "Zurich" sorts before "amsterdam".
					Collections.sort(cities, new Comparator<City>() {
						@Override
						public int compare(City lhs, City rhs) {
							return lhs.getCity_name().compareTo(rhs.getCity_name());
						}
					});
					country.setCityList(cities);
					// Countries with no matched cities are left out of the list.
					if (!ValidationUtils.isEmpty(cities)) {
						countries.add(country);
					}
				}
				// Hot cities carry only an id and a name. They are saved through saveRecentCity
				// and kept in reply order.
				for (int i = 0; i < hotCityArr.length(); i++) {
					City city = new City();
					JSONObject cityObj = hotCityArr.getJSONObject(i);
					if (ProtocolParser.hasValue(cityObj, "cityid")) {
						city.setCityid(cityObj.getInt("cityid"));
					}
					if (ProtocolParser.hasValue(cityObj, "city_name")) {
						city.setCity_name(cityObj.getString("city_name"));
					}
					RecentCityDbService.getInstance(context).saveRecentCity(city);
					hotCities.add(city);
				}
				result.setCountryList(countries);
				result.setHotCityList(hotCities);
			}
		} catch (Exception e) {
			LogHelper.logError(TAG, e.getMessage());
			result.setCode(0);
		}
		return result;
	}


	/**
	 * 获取捷联区域数据
	 *
	 * @param countryId
	 * @return ArrayList<Zone> jl zone list
	 */
	public static ArrayList<Zone> getJlZoneList(int countryId) {
		// null means a failure or a Result other than 1. Zone fields missing from the reply keep
		// Zone defaults.
		ArrayList<Zone> result = null;
		try {
			String jstr = JsonCommandBuilder.jlZoneDataCommand(countryId);
			LogHelper.logDebug(TAG, jstr);
			JSONObject getJlZoneObj = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, getJlZoneObj.toString());
			JsonCommandBuilder.syncServerTime(getJlZoneObj);
			JSONObject jsonObject = getJlZoneObj.getJSONObject("Command");
			JSONObject obj = jsonObject.getJSONObject(CMD_GET_JL_ZONE_DATA);
			if (obj.getInt("Result") == 1) {

				result = new ArrayList<Zone>();

				JSONArray zone_Arr = obj.getJSONArray("ZoneList");
				for (int i = 0; i < zone_Arr.length(); i++) {
					JSONObject json_zone = zone_Arr.getJSONObject(i);
					Zone zone = new Zone();

					if (ProtocolParser.hasValue(json_zone, "countryid")) {
						zone.setCountryid(json_zone.getInt("countryid"));
					}
					if (ProtocolParser.hasValue(json_zone, "country_name")) {
						zone.setCountry_name(json_zone.getString("country_name"));
					}
					if (ProtocolParser.hasValue(json_zone, "cityid")) {
						zone.setCityid(json_zone.getInt("cityid"));
					}
					if (ProtocolParser.hasValue(json_zone, "city_name")) {
						zone.setCity_name(json_zone.getString("city_name"));

					}
					if (ProtocolParser.hasValue(json_zone, "zoneid")) {
						zone.setZoneid(json_zone.getInt("zoneid"));
					}
					if (ProtocolParser.hasValue(json_zone, "zone_name")) {
						zone.setZone_name(json_zone.getString("zone_name"));

					}
					result.add(zone);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;


	}

	/**
	 * 获取待使用抵用券和iPoint数量
	 *
	 * @param token
	 * @param to1
	 * @return ValueRange to be used order num
	 */
	public static ValueRange getToBeUsedOrderNum(String token, String to1) {
		// Starts with the constructor values -1 and 0, which the caller gets back when the request
		// fails or Count is absent.
		ValueRange range = new ValueRange(-1, 0);
		try {
			String jstr = JsonCommandBuilder.buildGetToBeUsedOrderNum(token,to1);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject count = command.getJSONObject("GETTOBEUSEDORDERNUM");
			if (ProtocolParser.hasValue(count, "Count")) {
				// The three counters are packed into one ValueRange: Count becomes max,
				// ipointCount min and couponCount current. For example, Count 3, ipointCount 2 and
				// couponCount 1 give max 3, min 2 and current 1. ipointCount is required once
				// Count is present, and couponCount falls back to 0.
				int coupon = count.getInt("Count");
				int ipint = count.getInt("ipointCount");
				int fail = count.optInt("couponCount");
				range.setMaxValue(coupon);
				range.setMinValue(ipint);
				range.setCurrentValue(fail);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return range;

	}

	/**
	 * Turns the card array from GETUSERCREDITINFO into CardBeans, in the same order. It throws
	 * when an element is not an object or credit_info is not a JSON string.
	 */
	public static List<CardBean> parseCardList(JSONArray jobj) throws Exception {
		List<CardBean> list = new ArrayList<CardBean>();
		for (int i = 0; i < jobj.length(); i++) {
			CardBean cardBean = new CardBean();
			JSONObject job = jobj.getJSONObject(i);
			if (ProtocolParser.hasValue(job, "platform")) {
				cardBean.setPlatform(job.getString("platform"));
			}

			if (ProtocolParser.hasValue(job, "customer_id")) {
				cardBean.setCustomerId(job.getString("customer_id"));
			}

			if (ProtocolParser.hasValue(job, "status")) {
				cardBean.setStatus(job.getInt("status"));
			}

			if (ProtocolParser.hasValue(job, "id")) {
				cardBean.setId(job.getString("id"));
			}
			// Brand may appear on the card and again inside credit_info. The inner value is set
			// later, so it wins.
			if (ProtocolParser.hasValue(job, "Brand")) {
				cardBean.setBrand(job.getString("Brand"));
			}
			if (ProtocolParser.hasValue(job, "add_time")) {
				cardBean.setAddTime(job.getLong("add_time"));
			}

			if (ProtocolParser.hasValue(job, "CardEnd4")) {
				cardBean.setCardEnd4(job.getString("CardEnd4"));
			}
			if (ProtocolParser.hasValue(job, "CardEn")) {
				cardBean.setCardEn(job.getString("CardEn"));
			}

			if (ProtocolParser.hasValue(job, "card_type")) {
				cardBean.setCard_type(job.getString("card_type"));
			}

			if (ProtocolParser.hasValue(job, "credit_info")) {
				String credit_info = job.getString("credit_info");
				JSONObject creditInfoObj = new JSONObject(credit_info);

				if (ProtocolParser.hasValue(creditInfoObj, "Num")) {
					cardBean.setCardNum(creditInfoObj.getString("Num"));
				}
				if (ProtocolParser.hasValue(creditInfoObj, "ExpiryDate")) {
					cardBean.setDate(creditInfoObj.getString("ExpiryDate"));
				}
				if (ProtocolParser.hasValue(creditInfoObj, "Brand")) {
					cardBean.setBrand(creditInfoObj.getString("Brand"));
				}
			}
			list.add(cardBean);
		}
		return list;
	}

	/**
	 * Delete user credit int.
	 *
	 * @param context     the context
	 * @param countryCode the country code
	 * @param cardId      the card id
	 * @return the int
	 */
	public static int deleteUserCredit(String context, String countryCode, Context cardId) {
		// Posts to the upload URL, as addCreditCard does. The String named context and countryCode
		// build the command, and the Context named cardId goes to postJson. -1 means failure.
		int result = -1;
		try {
			String jstr = JsonCommandBuilder.buildDelUserCredit(context, countryCode);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpHelper.postJson(DomainCache.getActiveDomain().getUploadUrl().toString(), jstr.getBytes(), cardId);
			LogHelper.logDebug(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			json = command.getJSONObject("DELUSERCREDIT");
			result = json.getInt("Result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取热搜词
	 *
	 * @param type
	 * @return a list of hot search keywords
	 */
	public static List<HotSearchWord> getHotSearchWords(int type,String from) {
		// An empty list comes back both after a failure and when Result is not 1.
		List<HotSearchWord> result = new ArrayList<HotSearchWord>();
		try {
			String jstr = JsonCommandBuilder.buildGetHotSearchWord(type,from);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			json = command.getJSONObject("GETHOTSEARCHWORD");
			int success = json.getInt("Result");
			if (success == 1) {
				result = parseHotSearchWords(json.getJSONArray("WordList"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Parse hot search words list.
	 *
	 * @param jobj the jobj
	 * @return the list
	 * @throws Exception the exception
	 */
	public static List<HotSearchWord> parseHotSearchWords(JSONArray jobj)
			throws Exception {
		// Keeps reply order. id is read with getString, so a numeric id is converted to its text
		// form.
		List<HotSearchWord> list = new ArrayList<HotSearchWord>();
		for (int i = 0; i < jobj.length(); i++) {
			HotSearchWord hotSearchWord = new HotSearchWord();
			JSONObject jobject = jobj.getJSONObject(i);
			if (ProtocolParser.hasValue(jobject, "id")) {
				hotSearchWord.setId(jobject.getString("id"));
			}
			if (ProtocolParser.hasValue(jobject, "word")) {
				hotSearchWord.setWord(jobject.getString("word"));
			}

			if (ProtocolParser.hasValue(jobject, "remark")) {
				hotSearchWord.setRemark(jobject.getString("remark"));
			}
			list.add(hotSearchWord);
		}
		return list;
	}

	/**
	 * 获取附近搜索数据
	 *
	 * @param offset
	 * @param lng
	 * @param lat
	 * @return ShopResult search business info
	 */
	public static ShopResult getSearchBusinessInfo(int offset, String lng, String lat) {
		// The code is set from Result before any list is read. A later parse failure therefore
		// leaves a success code with no shops or entrances.
		ShopResult shopResult = new ShopResult();
		try {
			String jstr = JsonCommandBuilder.buildGetSearchBusinessInfo(offset, lng, lat);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			json = command.getJSONObject(CMD_GET_SEARCH_BUSINESS_INFO);
			int nResult = json.getInt("Result");

			shopResult.setCode(nResult);
			if (nResult == 1) {
				if (ProtocolParser.hasValue(json, "BusinessList")) {
					List<Business> shops = new ArrayList<Business>();
					JSONArray jarr = json.getJSONArray("BusinessList");
					for (int i = 0; i < jarr.length(); ++i) {
						shops.add(parseBusiness((JSONObject) jarr.get(i)));
					}
					shopResult.setShops(shops);
				}
				// BusinessPfTypes entries become BusinessEntrance objects with the same three
				// fields parseMainBusiness reads.
				if (ProtocolParser.hasValue(json, "BusinessPfTypes")) {
					JSONArray jarr = json.getJSONArray("BusinessPfTypes");

					ArrayList<BusinessEntrance> businessEntranceList = new ArrayList<BusinessEntrance>();
					for (int i = 0; i < jarr.length(); ++i) {
						JSONObject businessEntranceObj = (JSONObject) jarr
								.get(i);
						BusinessEntrance businessEntrance = new BusinessEntrance();
						if (ProtocolParser.hasValue(businessEntranceObj, "Name")) {
							businessEntrance.setName(businessEntranceObj.getString("Name"));
						}
						if (ProtocolParser.hasValue(businessEntranceObj, "PicNames")) {
							businessEntrance.setPicNames(businessEntranceObj.getString("PicNames"));
						}
						if (ProtocolParser.hasValue(businessEntranceObj, "PfType")) {
							businessEntrance.setPfType(businessEntranceObj.getString("PfType"));
						}

						businessEntranceList.add(businessEntrance);
					}
					shopResult.setEntrances(businessEntranceList);
				}


			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return shopResult;
	}

	/**
	 * Gets dim search business.
	 *
	 * @param offset
	 * @param token
	 * @param to1
	 * @param selectedCityName
	 * @param pfType
	 * @param searchStr
	 * @param orderBy
	 * @param isRequestSale
	 * @return the dim search business
	 */

	public static ShopResult getDimensionalSearchBusiness(int offset, String token, String to1, String selectedCityName, String pfType, String searchStr, String orderBy, boolean isRequestSale) {
		ShopResult shopResult = new ShopResult();
		try {
			String jstr = JsonCommandBuilder.buildDimensionalSearchBusiness(offset, token, to1, selectedCityName, pfType, searchStr, orderBy, isRequestSale);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);

			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			// The reply entry depends on isRequestSale: DIMENSIONALGETSEARCHBUSINESS when true,
			// GETSEARCHBUSINESSINFO otherwise. If that entry is absent, getJSONObject throws and
			// an empty ShopResult is returned.
			if (isRequestSale) {
				json = command.getJSONObject(CMD_DIMENSIONAL_GET_SEARCH_BUSINESS);
			} else {
				json = command.getJSONObject(CMD_GET_SEARCH_BUSINESS_INFO);
			}

			int nResult = json.getInt("Result");

			shopResult.setCode(nResult);
			// Code must be present. If it is missing, the code has already been set but the
			// message is not, and no lists are read.
			shopResult.setMessage(json.getString("Code"));
			if (nResult == 1) {
				if (ProtocolParser.hasValue(json, "BusinessList")) {
					List<Business> shops = new ArrayList<Business>();
					JSONArray jarr = json.getJSONArray("BusinessList");
					for (int i = 0; i < jarr.length(); ++i) {
						shops.add(parseBusiness((JSONObject) jarr.get(i)));
					}
					shopResult.setShops(shops);
				}
				if (ProtocolParser.hasValue(json, "BusinessPfTypes")) {
					JSONArray jarr = json.getJSONArray("BusinessPfTypes");

					ArrayList<BusinessEntrance> businessEntranceList = new ArrayList<BusinessEntrance>();
					for (int i = 0; i < jarr.length(); ++i) {
						JSONObject businessEntranceObj = (JSONObject) jarr
								.get(i);
						BusinessEntrance businessEntrance = new BusinessEntrance();
						if (ProtocolParser.hasValue(businessEntranceObj, "Name")) {
							businessEntrance.setName(businessEntranceObj.getString("Name"));
						}
						if (ProtocolParser.hasValue(businessEntranceObj, "PicNames")) {
							businessEntrance.setPicNames(businessEntranceObj.getString("PicNames"));
						}
						if (ProtocolParser.hasValue(businessEntranceObj, "PfType")) {
							businessEntrance.setPfType(businessEntranceObj.getString("PfType"));
						}

						businessEntranceList.add(businessEntrance);
					}
					shopResult.setEntrances(businessEntranceList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return shopResult;
	}

	/**
	 * Gets jl hotel data.
	 *
	 * @param applicationContext the application context
	 * @param offset             the offset
	 * @param latitude           the latitude
	 * @param longitude          the longitude
	 * @param countryPinyin      the country pinyin
	 * @param cityPinyin         the city pinyin
	 * @param searchWords        the search words
	 * @param orderby            the orderby
	 * @param no                 the no
	 * @param arriveDate         the arrive date
	 * @param leaveDate          the leave date
	 * @param putawayFlag        the putaway flag
	 * @param roomNumber         the room number
	 * @return the jl hotel data
	 */
	public static HotelListResult getJlHotelData(Context applicationContext, String offset, String latitude, String longitude, String countryPinyin, String cityPinyin,
												 String searchWords, String orderby, String no, String arriveDate, String leaveDate, String putawayFlag, int roomNumber) {
		HotelListResult result = new HotelListResult();
		try {
			String jstr = JsonCommandBuilder.buildGetJlHotelData(offset, latitude, longitude, countryPinyin, cityPinyin, searchWords, orderby, no, arriveDate, leaveDate, putawayFlag, roomNumber);

			// The request carries the stay dates, room count and paging offset; the reply must
			// hold GETJLHOTELDATA or an empty HotelListResult comes back.
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			command = command.getJSONObject("GETJLHOTELDATA");
			int nResult = command.getInt("Result");
			// Code becomes the title and Result the page count of HotelListResult, so the page
			// count holds 1 on success.
			result.setTitle(command.getString("Code"));
			result.setPageCount(nResult);
			if (nResult == 1) {
				JSONArray jarr = command.getJSONArray("JlHotelList");
				List<Hotel> hotels = new ArrayList<Hotel>();
				for (int i = 0; i < jarr.length(); ++i) {
					// parseHotel can throw, for example on a non-integer star. One bad hotel ends
					// the loop before setHotels, so no hotels are attached.
					hotels.add(parseHotel((JSONObject) jarr.get(i)));
				}
				result.setHotels(hotels);
				// CurrencyList is required on success. Its text is cached under
				// OtaHotelCurrencyInfo, the same key getHotelExchangeRates writes, so whichever
				// call runs later wins.
				JSONArray currencyList = command.getJSONArray("CurrencyList");
				if (currencyList != null
						&& !TextUtils.isEmpty(currencyList.toString())) {
					SharedPrefs.putString(applicationContext,
							"OtaHotelCurrencyInfo",
							currencyList.toString());
				}

				List<Facility> facilities = null;
				Map<String, Facility> facilityMap = null;
				if (ProtocolParser.hasValue(command, "NoteList")) {
					jarr = command.getJSONArray("NoteList");
					facilityMap = new HashMap<String, Facility>();

					if (facilities != null) {
						for (Facility f : facilities) {
							LogHelper.logInfo(TAG, f.getField()
									+ "; " + f.getValue() + "; note->"
									+ f.getNote());
							facilityMap.put(f.getField() + f.getValue(), f);
						}
					}
				}
				// facilityMap stays null when NoteList is absent and is an empty map when it is
				// present.
				result.setFacilities(facilityMap);
			}
		} catch (Exception e) {
			LogHelper.logDebug(TAG, "--- sendJsonRequest ---" + e.toString());
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Parse hotel hotel.
	 *
	 * @param obj the obj
	 * @return the hotel
	 * @throws JSONException the json exception
	 */
	public static Hotel parseHotel(JSONObject obj) throws JSONException {
		// Maps one hotel object onto a Hotel. Most fields use opt getters, but star and country go
		// through Integer.parseInt, which can throw NumberFormatException to the caller.
		Hotel hotel = new Hotel();
		if (ProtocolParser.hasValue(obj, "hotelid")) {
			hotel.setHotelId(obj.optInt("hotelid"));
		}
		if (ProtocolParser.hasValue(obj, "nameeng")) {
			hotel.setName(obj.optString("nameeng"));
		}

		if (ProtocolParser.hasValue(obj, "star")) {
			// star must be an integer string such as "4"; "4.5" throws.
			hotel.setStarNum(Integer.parseInt(obj.optString("star")));
		}
		if (ProtocolParser.hasValue(obj, "country")) {
			hotel.setCountry(Integer.parseInt(obj.optString("country")));
		}
		if (ProtocolParser.hasValue(obj, "zone")) {
			hotel.setZone(obj.optString("zone"));
		}

		if (ProtocolParser.hasValue(obj, "zone_name")) {
			hotel.setZone_name(obj.optString("zone_name"));
		}

		if (ProtocolParser.hasValue(obj, "min_price")) {
			hotel.setMin_price(obj.optInt("min_price"));
		}

		if (ProtocolParser.hasValue(obj, "hotel_pic")) {
			hotel.setHotel_pic(obj.optString("hotel_pic"));
		}

		if (ProtocolParser.hasValue(obj, "adresseng")) {
			hotel.setAddress(obj.optString("adresseng"));
		}
		if (ProtocolParser.hasValue(obj, "website")) {
			hotel.setWebsite(obj.optString("website"));
		}
		if (ProtocolParser.hasValue(obj, "site")) {
			hotel.setSite(obj.optString("site"));
		}
		if (ProtocolParser.hasValue(obj, "match_name")) {
			hotel.setMatch_name(obj.optString("match_name"));
		}

		if (ProtocolParser.hasValue(obj, "room_info")) {
			// optJSONArray passes null to HotelRoomService.parseRooms when room_info is not an
			// array.
			hotel.setRoom_info(HotelRoomService.parseRooms(obj.optJSONArray("room_info")));
		}


		// weidu and jingdu are coordinates given as text. If either fails to parse, both are reset
		// to 0.0, so a bad longitude also clears a good latitude.
		try {
			if (ProtocolParser.hasValue(obj, "weidu")) {
				hotel.setLat(Double.parseDouble(obj.optString("weidu")));
			}
			if (ProtocolParser.hasValue(obj, "jingdu")) {
				hotel.setLng(Double.parseDouble(obj.optString("jingdu")));
			}

		} catch (Exception e) {
			hotel.setLat(0.0);
			hotel.setLng(0.0);
		}

		if (ProtocolParser.hasValue(obj, "centraltel")) {
			hotel.setTel(obj.optString("centraltel"));
		}

		if (ProtocolParser.hasValue(obj, "use_remark")) {
			hotel.setUse_remark(obj.optString("use_remark"));
		}

		if (ProtocolParser.hasValue(obj, "pinyin")) {
			hotel.setPinyin(obj.optString("pinyin"));
		}

		if (ProtocolParser.hasValue(obj, "acceptcustom")) {
			hotel.setAcceptcustom(obj.optString("acceptcustom"));
		}

		if (ProtocolParser.hasValue(obj, "introducechn")) {
			hotel.setIntroducechn(obj.optString("introducechn"));
		}

		if (ProtocolParser.hasValue(obj, "facilities")) {
			hotel.setFacilities(obj.optString("facilities"));
		}

		return hotel;
	}

	/**
	 * 获取汇率数据
	 *
	 * @param context
	 * @return the HotelExchangeRates
	 */
	public static List<Rate> getHotelExchangeRates(Context context) {
		// null when the call fails, when Result is not 1, or when RateInfoList is absent.
		List<Rate> rates = null;
		try {

			String jstr = JsonCommandBuilder.buildGetHotelExchangeRate();
			JSONObject jobj = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			JsonCommandBuilder.syncServerTime(jobj);
			jobj = jobj.getJSONObject("Command");
			jobj = jobj.getJSONObject("GETHOTELEXCHANGERATE");
			int result = jobj.optInt("Result");
			if (result == 1 && ProtocolParser.hasValue(jobj, "RateInfoList")) {
				rates = new ArrayList<Rate>();
				JSONArray jarray = jobj.getJSONArray("RateInfoList");
				// The raw array is cached before the Rate objects are built, under the key
				// getJlHotelData also writes.
				SharedPrefs.putString(context, "OtaHotelCurrencyInfo",
						jarray.toString());
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jojb = jarray.getJSONObject(i);
					// Each Rate takes name, code, rate and symbols as strings; optString supplies
					// empty strings for missing keys.
					rates.add(new Rate(jojb.optString("name"), jojb
							.optString("code"), jojb.optString("rate"), jojb
							.optString("symbols")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rates;
	}

	/**
	 * 獲取本土数据
	 *
	 * @param context the context
	 * @param offset  the offset
	 * @param token   the token
	 * @return the local adv data
	 */
	public static GetLocalAvdDataResult getLocalAdvData(Context context,int offset,String token) {
		GetLocalAvdDataResult result = new GetLocalAvdDataResult();
		try {
			String jstr = JsonCommandBuilder.buildGetLocalAdvAndShopData(offset,token);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject advObj = command.getJSONObject(CMD_GET_LOCAL_ADV_DATA);
			int code = advObj.getInt("Result");
			// On success, the whole reply text is saved under homelocaldata in the HomeLocal
			// preferences. commit writes synchronously on the calling thread.
			if (code == 1) {
				SharedPreferences sp = SharedPrefs.getPreferences(context, new String[]{"HomeLocal"});
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("homelocaldata", json.toString());
				editor.commit();
			}
			result.setCode(code);
			// parseMainBusiness runs whatever the code is, since it catches its own errors and
			// always returns an object.
			result.setMainBusiness(parseMainBusiness(advObj));

			// The shop entry is read after the advert part. If the shop entry is missing, the
			// catch sets code 0 even when the advert Result was 1.
			JSONObject shopObj = command.getJSONObject(CMD_GET_LOCAL_BUSINESS_SHOP_DATA);
			result.setMessage(shopObj.getString("Code"));
			JSONArray businessArr = shopObj.getJSONArray("BusinessList");
			ArrayList<Business> businessList = new ArrayList<Business>();
			for (int j = 0; j < businessArr.length(); j++) {
				JSONObject businessObj = businessArr.getJSONObject(j);
				Business business = parseBusiness(businessObj);
				businessList.add(business);
			}
			result.setBusinessList(businessList);
		} catch (Exception e) {
			result.setCode(0);
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Gets local business shop.
	 *
	 * @param offset the offset
	 * @param token  the token
	 * @return the local business shop
	 */
	public static GetLocalAvdDataResult getLocalBusinessShopData(int offset,String token) {
		// The code is set before BusinessList is read. A missing list or a failing business resets
		// it to 0 in the catch.
		GetLocalAvdDataResult result = new GetLocalAvdDataResult();
		try {
			String jstr = JsonCommandBuilder.buildGetLocalBusinessShopData(offset,token);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			JSONObject shopObj = command.getJSONObject(CMD_GET_LOCAL_BUSINESS_SHOP_DATA);
			result.setMessage(shopObj.getString("Code"));
			int code = shopObj.getInt("Result");
			result.setCode(code);
			JSONArray businessArr = shopObj.getJSONArray("BusinessList");
			ArrayList<Business> businessList = new ArrayList<Business>();
			for (int j = 0; j < businessArr.length(); j++) {
				JSONObject businessObj = businessArr.getJSONObject(j);
				Business business = parseBusiness(businessObj);
				businessList.add(business);
			}
			result.setBusinessList(businessList);
		} catch (Exception e) {
			result.setCode(0);
			e.printStackTrace();
		}
		return result;
	}



	/**
	 * Gets share event info.
	 *
	 * @param to1           the to 1
	 * @param mEventId      the m event id
	 * @param shareType     the share type
	 * @param countryPinyin the country pinyin
	 * @param cityPinyin    the city pinyin
	 * @param mBusinessId   the m business id
	 * @return the share event info
	 */
	public static JSONObject getShareEventInfo(String to1, int mEventId, String shareType, String countryPinyin, String cityPinyin, String mBusinessId) {
		JSONObject result = null;
		// The host and command are computed outside the try, so failures there reach the caller;
		// only the send and parse are caught.
		String host = DomainCache.getActiveDomain().getBaseUrl().toString();
		String jstr = JsonCommandBuilder.buildGetShareEventInfo(to1, mEventId, shareType, countryPinyin, cityPinyin, mBusinessId);
		try {
			JSONObject json = HttpClient2.send(host, jstr);
			JsonCommandBuilder.syncServerTime(json);
			// A reply without Command returns null without an exception, while a Command missing
			// the share entry throws inside the try.
			JSONObject cmd = json.optJSONObject("Command");
			if (cmd != null) {
				result = cmd.getJSONObject(CMD_GET_SHARE_EVENT_INFO);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Gets user open wallet info.
	 *
	 * @param token the token
	 * @param to1   the to 1
	 * @return the user open wallet info
	 */
	public static JSONObject getUserOpenWalletInfo(String token, String to1) {
		JSONObject result = null;
		// As in getShareEventInfo, only the send and parse are caught, and a missing Command
		// yields null without an exception.
		String host = DomainCache.getActiveDomain().getBaseUrl().toString();
		String jstr = JsonCommandBuilder.buildGetUserOpenWalletInfo(token, to1);
		try {
			JSONObject json = HttpClient2.send(host, jstr);
			JsonCommandBuilder.syncServerTime(json);
			JSONObject cmd = json.optJSONObject("Command");
			if (cmd != null) {
				result = cmd.getJSONObject("GETUSEROPENWALLETINFO");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets credit country list.
	 *
	 * @param context the context
	 * @return the credit country list
	 */	
	public static JSONObject getCreditCountryList(Context context) {
		LogHelper.logDebug(TAG, "getCountry()");
		// Returns the GETCREDITCOUNTRYLIST entry as the server sent it, or null when the send or
		// lookup fails.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildGetCreditCountryList();
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("GETCREDITCOUNTRYLIST");
			LogHelper.logDebug(TAG, result.toString());

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Gets credit zone list 2.
	 *
	 * @param ca the ca
	 * @return the credit zone list 2
	 */
	public static JSONObject getCreditZoneList2(String ca) {
		LogHelper.logDebug(TAG, "getCreditZoneList()");
		// The ca argument is the only input to buildGetCreditZoneList. The GETCREDITZONELIST entry
		// is returned unparsed, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildGetCreditZoneList(ca);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("GETCREDITZONELIST");
			LogHelper.logDebug(TAG, result.toString());

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Gets geo.
	 *
	 * @param context the context
	 * @param ca      the ca
	 * @return the geo
	 */
	public static JSONObject getGeo(String context, String ca) {
		LogHelper.logDebug(TAG, "getCreditZoneList()");
		// The String named context and ca both go to buildGetGeo. The GETGEO entry comes back raw,
		// or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildGetGeo(context, ca);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("GETGEO");
			LogHelper.logDebug(TAG, result.toString());

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Check bank account json object.
	 *
	 * @param obj0 the obj 0
	 * @param obj1 the obj 1
	 * @param obj2 the obj 2
	 * @return the json object
	 */
	public static JSONObject checkBankAccount(String obj0, String obj1, String obj2) {
		LogHelper.logDebug(TAG, "getCountry()");
		// The three strings are passed to buildPlCheckBankAccount in the same order. The
		// PLCHECKBANKACCOUNT entry is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildPlCheckBankAccount(obj0, obj1, obj2);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLCHECKBANKACCOUNT");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Check bank account detail json object.
	 *
	 * @param context2 the context2
	 * @param obj0     the obj 0
	 * @param obj1     the obj 1
	 * @param obj2     the obj 2
	 * @param obj3     the obj 3
	 * @param type     the type
	 * @return the json object
	 */
	public static JSONObject checkBankAccountDetail(Context context2, String obj0, String obj1, String obj2, String obj3, String type) {
		LogHelper.logDebug(TAG, "getCountry()");
		// Reads the same PLCHECKBANKACCOUNT entry as checkBankAccount, but the request also
		// carries obj3 and type through buildPlCheckBankAccountWithType. The Context is not used.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildPlCheckBankAccountWithType(obj0, obj1, obj2, obj3, type);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLCHECKBANKACCOUNT");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Check buy ssn json object.
	 *
	 * @param context2 the context2
	 * @param obj0     the obj 0
	 * @param obj1     the obj 1
	 * @param obj2     the obj 2
	 * @param obj3     the obj 3
	 * @return the json object
	 */
	public static JSONObject checkBuySsn(Context context2, String obj0, String obj1, String obj2, String obj3) {
		LogHelper.logDebug(TAG, "getCountry()");
		// The four strings go to buildPlCheckBuySsn in order. The raw PLCHECKBUYSSN entry is
		// returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildPlCheckBuySsn(obj0, obj1, obj2, obj3);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLCHECKBUYSSN");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Check ssn json object.
	 *
	 * @param context1 the context 1
	 * @param obj0     the obj 0
	 * @param obj1     the obj 1
	 * @param obj2     the obj 2
	 * @param obj3     the obj 3
	 * @param obj4     the obj 4
	 * @param obj5     the obj 5
	 * @param obj6     the obj 6
	 * @param obj7     the obj 7
	 * @param obj8     the obj 8
	 * @param obj9     the obj 9
	 * @param obj10    the obj 10
	 * @return the json object
	 */
	public static JSONObject checkSsn(Context context1,String obj0, String obj1, String obj2, String obj3, String obj4, String obj5, String obj6, String obj7, String obj8,String obj9, String obj10){
		LogHelper.logDebug(TAG, "getCountry()");
		// The eleven strings are forwarded, in order, to buildPlCheckSsn. Unlike its neighbours
		// this method logs neither the request nor the reply, and it returns PLCHECKSSN or null.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildPlCheckSsn(obj0,obj1, obj2, obj3, obj4, obj5, obj6, obj7, obj8,obj9, obj10);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLCHECKSSN");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Change card id json object.
	 *
	 * @param context2 the context2
	 * @param obj      the obj
	 * @return the json object
	 */
	public static JSONObject changeCardId(Context context2,String obj){
		LogHelper.logDebug(TAG, "getCountry()");
		// Sends obj through buildPlChangeCardId and returns the PLCHANGECARDID entry, or null when
		// the request or lookup fails.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildPlChangeCardId(obj);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLCHANGECARDID");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Gets pay later installment.
	 *
	 * @param context1 the context1
	 * @param obj      the obj
	 * @return the pay later installment
	 */
	public static JSONObject getPayLaterInstallment(Context context1,String obj){
		LogHelper.logDebug(TAG, "getCountry()");
		// Sends obj through buildPayLaterInstallment and returns PAYLATERINSTALLMENT, or null on
		// failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildPayLaterInstallment(obj);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PAYLATERINSTALLMENT");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Gets address.
	 *
	 * @param applicationContext the application context
	 * @param obj0               the obj 0
	 * @param obj1               the obj 1
	 * @param obj2               the obj 2
	 * @param obj3               the obj 3
	 * @param obj4               the obj 4
	 * @param obj5               the obj 5
	 * @param obj6               the obj 6
	 * @param obj7               the obj 7
	 * @param obj8               the obj 8
	 * @param obj9               the obj 9
	 * @param obj10              the obj 10
	 * @param obj11              the obj 11
	 * @return the address
	 */
	public static JSONObject getAddress(Context applicationContext,String obj0, String obj1, String obj2, String obj3, String obj4, String obj5, String obj6, String obj7, String obj8, String obj9, String obj10, String obj11){
		LogHelper.logDebug(TAG, "getCountry()");
		// The twelve strings are forwarded, in order, to buildGetAddr. The GETADDR entry is
		// returned raw, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildGetAddr(obj0,obj1, obj2, obj3, obj4, obj5, obj6, obj7, obj8,obj9, obj10, obj11);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("GETADDR");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Verify account json object.
	 *
	 * @param applicationContext the application context
	 * @param obj                the obj
	 * @param obj0               the obj 0
	 * @return the json object
	 */
	public static JSONObject verifyAccount(Context applicationContext,String obj,String obj0){
		LogHelper.logDebug(TAG, "getCountry()");
		// obj and obj0 go to buildPlVerifyAccount in that order. PLVERIFYACCOUNT is returned, or
		// null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildPlVerifyAccount(obj,obj0);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLVERIFYACCOUNT");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Refill card password json object.
	 *
	 * @param applicationContext the application context
	 * @param obj                the obj
	 * @param obj0               the obj 0
	 * @return the json object
	 */
	public static JSONObject refillCardPassword(Context applicationContext,String obj,String obj0){
		LogHelper.logDebug(TAG, "getCountry()");
		// obj and obj0 go to buildCardPasswordRefill. The CARDPASSWORDREFILL entry is returned, or
		// null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildCardPasswordRefill(obj,obj0);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("CARDPASSWORDREFILL");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Sets address.
	 *
	 * @param applicationContext the application context
	 * @param obj                the obj
	 * @return the address
	 */
	public static JSONObject setAddress(Context applicationContext,String obj){
		LogHelper.logDebug(TAG, "getCountry()");
		// obj goes to buildSetAddr. The SETADDR entry is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildSetAddr(obj);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("SETADDR");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Delete address json object.
	 *
	 * @param applicationContext the application context
	 * @param obj                the obj
	 * @return the json object
	 */
	public static JSONObject deleteAddress(Context applicationContext,String obj){
		LogHelper.logDebug(TAG, "getCountry()");
		// obj goes to buildDelAddr. The DELADDR entry is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildDelAddr(obj);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("DELADDR");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Check bank account ag json object.
	 *
	 * @param applicationContext the application context
	 * @return the json object
	 */
	public static JSONObject checkBankAccountAg(Context applicationContext){
		// The command takes no arguments. PLCHECKBANKACCOUNTAG is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildPlCheckBankAccountTag();
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLCHECKBANKACCOUNTAG");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * List address json object.
	 *
	 * @param applicationContext the application context
	 * @return the json object
	 */
	public static JSONObject listAddress(Context applicationContext){
		// The command takes no arguments. The LISTADDR entry is returned raw for the caller to
		// walk, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildListAddr();
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("LISTADDR");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Gets buying.
	 *
	 * @param applicationContext the application context
	 * @return the buying
	 */
	public static JSONObject getBuying(Context applicationContext){
		// The command takes no arguments. The BUYING entry is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildBuying();
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("BUYING");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Gets user verify info.
	 *
	 * @param applicationContext the application context
	 * @return the user verify info
	 */
	public static JSONObject getUserVerifyInfo(Context applicationContext) {
		LogHelper.logDebug(TAG, "getCountry()");
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildPlUserVerifyInfo();
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			// UnixTime from the reply is parsed as a long and handed to TimestampHolder before
			// syncServerTime runs. A missing or non-numeric UnixTime makes parseLong throw, and
			// the method returns null.
			TimestampHolder.setTimestamp(Long.parseLong(json.optString("UnixTime")));
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLUSERVERYFYINFO");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Open pay later json object.
	 *
	 * @param applicationContext the application context
	 * @param obj0               the obj 0
	 * @param obj1               the obj 1
	 * @param obj2               the obj 2
	 * @param obj3               the obj 3
	 * @return the json object
	 */
	public static JSONObject openPayLater(Context applicationContext,String obj0, String obj1, String obj2, String obj3){
		LogHelper.logDebug(TAG, "getCountry()");
		JSONObject result = null;
		try {
			// The four strings go to buildPayLaterOpen in order. PAYLATEROPEN is returned, or null
			// on failure.
			String jstr = JsonCommandBuilder.buildPayLaterOpen(obj0, obj1, obj2, obj3);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());

			Log.i(TAG, json.toString());

			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PAYLATEROPEN");
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Gets pay later home.
	 *
	 * @param applicationContext the application context
	 * @return the pay later home
	 */
	public static JSONObject getPayLaterHome(Context applicationContext) {
		// The command takes no arguments. PAYLATERHOME is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildPayLaterHome();
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PAYLATERHOME");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Gets pay later account info.
	 *
	 * @param applicationContext the application context
	 * @return the pay later account info
	 */
	public static JSONObject getPayLaterAccountInfo(Context applicationContext) {
		// The command takes no arguments. PAYLATERACCOUNTINFO is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildPayLaterAccountInfo();
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PAYLATERACCOUNTINFO");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}


	/**
	 * Gets pl l home.
	 *
	 * @param applicationContext the application context
	 * @return the pl l home
	 */
	public static JSONObject getPlLHome(Context applicationContext) {
		// The command takes no arguments. The PLLHOME entry is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.buildPlLHome();
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLLHOME");

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Gets pay later bill content.
	 *
	 * @param applicationContext the application context
	 * @return the pay later bill content
	 */
	public static JSONObject getPayLaterBillContent(Context applicationContext){
		// result is assigned only by the last lookup, so without an explicit reset in the catch
		// the method still returns null on failure; otherwise it returns PAYLATERBILLCONTENT.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.payLaterBillContent();
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PAYLATERBILLCONTENT");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets pay later month bill.
	 *
	 * @param applicationContext the application context
	 * @param obj                the obj
	 * @param obj0               the obj 0
	 * @return the pay later month bill
	 */
	public static JSONObject getPayLaterMonthBill(Context applicationContext,String obj,String obj0){
		// obj and obj0 go to payLaterMonthBill. The PAYLATERMONTHBILL entry is returned, or null
		// on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.payLaterMonthBill(obj,obj0);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PAYLATERMONTHBILL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets special.
	 *
	 * @param applicationContext the application context
	 * @param obj                the obj
	 * @return the special
	 */
	public static JSONObject getSpecial(Context applicationContext,String obj){
		// obj goes to getSpecial on the builder. The GETSPECIAL entry is returned, or null on
		// failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.getSpecial(obj);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("GETSPECIAL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets rms order detail.
	 *
	 * @param applicationContext the application context
	 * @param orderid            the orderid
	 * @return the rms order detail
	 */
	public static JSONObject getRmsOrderDetail(Context applicationContext,String orderid){
		// The order id is the only request input. RMSORDERDETAIL is returned raw, or null on
		// failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.rmsOrderDetail(orderid);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("RMSORDERDETAIL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets pay later bill.
	 *
	 * @param applicationContext the application context
	 * @return the pay later bill
	 */
	public static JSONObject getPayLaterBill(Context applicationContext){
		// The command takes no arguments. PAYLATERBILL is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.payLaterBill();
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PAYLATERBILL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets shop.
	 *
	 * @param applicationContext the application context
	 * @param offset             the offset
	 * @param businessid         the businessid
	 * @param shopid             the shopid
	 * @param origin             the origin
	 * @param goodtype           the goodtype
	 * @param goodnum            the goodnum
	 * @param times              the times
	 * @return the shop
	 */
	public static JSONObject getShop(Context applicationContext,int offset,String businessid,String shopid,String origin,String goodtype,String goodnum,String times){
		// Seven values go to goodsList, including the int offset for paging. The GETGOODSLIST
		// entry is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.goodsList(offset,businessid,shopid,origin,goodtype,goodnum,times);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("GETGOODSLIST");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets goods list.
	 *
	 * @param applicationContext the application context
	 * @param offset             the offset
	 * @param businessid         the businessid
	 * @param shopid             the shopid
	 * @param origin             the origin
	 * @param goodtype           the goodtype
	 * @return the goods list
	 */
	public static JSONObject getGoodsList(Context applicationContext,int offset,String businessid,String shopid,String origin,String goodtype){
		// The request is built by shopList with five values and the reply is read from the SHOP
		// entry, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.shopList(offset,businessid,shopid,origin,goodtype);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("SHOP");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets pay later repay period.
	 *
	 * @param applicationContext the application context
	 * @param obj                the obj
	 * @return the pay later repay period
	 */
	public static JSONObject getPayLaterRepayPeriod(Context applicationContext,String obj){
		// obj goes to payLaterRPeriod. The PAYLATERRPERIOD entry is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.payLaterRPeriod(obj);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PAYLATERRPERIOD");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets promo code.
	 *
	 * @param applicationContext the application context
	 * @return the promo code
	 */
	public static JSONObject getPromoCode(Context applicationContext){
		// The command takes no arguments. The PROMOCODE entry is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.promoCode();
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PROMOCODE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Sets email code.
	 *
	 * @param applicationContext the application context
	 * @param obj                the obj
	 * @param obj0               the obj 0
	 * @param obj1               the obj 1
	 * @return the email code
	 */
	public static JSONObject setEmailCode(Context applicationContext,String obj,String obj0,String obj1){
		// The three strings go to setEmailCode on the builder in order. SETEMAILCODE is returned,
		// or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.setEmailCode(obj,obj0,obj1);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("SETEMAILCODE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Follow json object.
	 *
	 * @param applicationContext the application context
	 * @param obj                the obj
	 * @param obj0               the obj 0
	 * @return the json object
	 */
	public static JSONObject follow(Context applicationContext,String obj,String obj0){
		// obj and obj0 go to follow on the builder. The FOLLOW entry is returned, or null on
		// failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.follow(obj,obj0);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("FOLLOW");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Register email json object.
	 *
	 * @param applicationContext the application context
	 * @param obj0               the obj 0
	 * @param obj1               the obj 1
	 * @param obj2               the obj 2
	 * @param obj3               the obj 3
	 * @param obj4               the obj 4
	 * @param obj5               the obj 5
	 * @return the json object
	 */
	public static JSONObject registerEmail(Context applicationContext,String obj0, String obj1, String obj2, String obj3, String obj4, String obj5){
		// The six strings go to emailRegister in order. EMAILREGISTER is returned, or null on
		// failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.emailRegister(obj0,obj1, obj2, obj3, obj4, obj5);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("EMAILREGISTER");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reset email json object.
	 *
	 * @param applicationContext the application context
	 * @param obj0               the obj 0
	 * @param obj1               the obj 1
	 * @param obj2               the obj 2
	 * @return the json object
	 */
	public static JSONObject resetEmail(Context applicationContext,String obj0, String obj1, String obj2){
		// The three strings go to resetEmail on the builder. RESETEMAIL is returned, or null on
		// failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.resetEmail(obj0,obj1,obj2);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("RESETEMAIL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Check is email json object.
	 *
	 * @param applicationContext the application context
	 * @param obj0               the obj 0
	 * @param obj1               the obj 1
	 * @param obj2               the obj 2
	 * @return the json object
	 */
	public static JSONObject checkIsEmail(Context applicationContext,String obj0, String obj1, String obj2){
		// The three strings go to isEmail. The ISEMAIL entry is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.isEmail(obj0,obj1,obj2);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("ISEMAIL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Add email json object.
	 *
	 * @param applicationContext the application context
	 * @param obj0               the obj 0
	 * @return the json object
	 */
	public static JSONObject addEmail(Context applicationContext,String obj0){
		// obj0 is the only request input. ADDEMAIL is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.addEmail(obj0);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG,json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("ADDEMAIL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets pl l pay.
	 *
	 * @param applicationContext the application context
	 * @param bill_id            the bill id
	 * @param reap_id            the reap id
	 * @param id                 the id
	 * @return the pl l pay
	 */
	public static JSONObject getPlLPay(Context applicationContext,String bill_id,String reap_id,String id){
		// bill_id, reap_id and id go to pllPay in that order. PLLPAY is returned, or null on
		// failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.pllPay(bill_id,reap_id,id);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLLPAY");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Follow shop json object.
	 *
	 * @param applicationContext the application context
	 * @return the json object
	 */
	public static JSONObject followShop(Context applicationContext){
		// The command takes no arguments. FOLLOWSHOP is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.followShop();
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("FOLLOWSHOP");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Submit question answer json object.
	 *
	 * @param context1           the context 1
	 * @param obj                the obj
	 * @param questionBeanList   the question bean list
	 * @return the json object
	 */
	public static JSONObject submitQuestionAnswer(Context context1,String obj, List<QuestionBean> questionBeanList){
		// obj and the answer list are serialised by questionAnswer. QUESTIONANSWER is returned, or
		// null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.questionAnswer(obj,questionBeanList);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("QUESTIONANSWER");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Submit order evaluation json object.
	 *
	 * @param context1         the context 1
	 * @param questionBeanList the question bean list
	 * @param params           the params
	 * @return the json object
	 */
	public static JSONObject submitOrderEvaluation(Context context1, List<QuestionBean> questionBeanList, HashMap<String, String> params){
		// The answer list and params map are serialised by orderEvaluation. ORDEREVALUATION is
		// returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.orderEvaluation(questionBeanList,params);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("ORDEREVALUATION");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Submit order complaint json object.
	 *
	 * @param context1          the context 1
	 * @param orderComplaintBean the order complaint bean
	 * @return the json object
	 */
	public static JSONObject submitOrderComplaint(Context context1, OrderComplaintBean orderComplaintBean){
		// The complaint bean is serialised by orderComplaint. ORDERCOMPLAINT is returned, or null
		// on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.orderComplaint(orderComplaintBean);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("ORDERCOMPLAINT");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets rms order list.
	 *
	 * @param applicationContext the application context
	 * @param status             the status
	 * @return the rms order list
	 */
	public static JSONObject getRmsOrderList(Context applicationContext,int status){
		// status is the only request input. RMSORDERLIST is returned raw, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.rmsOrderList(status);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("RMSORDERLIST");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets pl l list.
	 *
	 * @param applicationContext the application context
	 * @param status             the status
	 * @param page               the page
	 * @return the pl l list
	 */
	public static JSONObject getPlLList(Context applicationContext,int status,int page){
		// status and page go to pllList. PLLLIST is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.pllList(status,page);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLLLIST");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Gets mail fee.
	 *
	 * @param context1            the context 1
	 * @param address             the address
	 * @param order_id            the order id
	 * @param obj                 the obj
	 * @param countryInfoup_id    the country info up id
	 * @param countryInfoorder_id the country info order id
	 * @param countryInfoid       the country info id
	 * @return the mail fee
	 */
	public static JSONObject getMailFee(Context context1,String address,String order_id,String obj,String countryInfoup_id,String countryInfoorder_id,String countryInfoid){
		// The six strings go to mailFee in the same order as the parameters. MAILFEE is returned,
		// or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.mailFee(address,order_id,obj,countryInfoup_id,countryInfoorder_id,countryInfoid);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("MAILFEE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets extra fee.
	 *
	 * @param applicationContext the application context
	 * @param obj0               the obj 0
	 * @param obj1               the obj 1
	 * @param obj2               the obj 2
	 * @param obj3               the obj 3
	 * @param obj4               the obj 4
	 * @param obj5               the obj 5
	 * @return the extra fee
	 */
	public static JSONObject getExtraFee(Context applicationContext,String obj0, String obj1, String obj2, String obj3, String obj4, String obj5){
		// The six strings go to extraFee in order. EXTRAFEE is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.extraFee(obj0,obj1, obj2, obj3, obj4, obj5);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("EXTRAFEE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Apply refund json object.
	 *
	 * @param applicationContext the application context
	 * @param orderId            the order id
	 * @param itemId             the item id
	 * @param brand              the brand
	 * @param channel            the channel
	 * @param cardId             the card id
	 * @param skuId              the sku id
	 * @return the json object
	 */
	public static JSONObject applyRefund(Context applicationContext,String orderId,String itemId,String brand,String channel,String cardId,String skuId){
		// The order, item, brand, channel, card and sku values go to applyRefund in that order.
		// APPLYREFUND is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.applyRefund(orderId,itemId,brand,channel,cardId,skuId);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("APPLYREFUND");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Requests the rms shop detail.
	 *
	 * @param applicationContext          the application context
	 * @param last4DigitsOfCreditCardCode the request argument
	 * @return the json object
	 */
	public static JSONObject getRmsShopDetail(Context applicationContext,String last4DigitsOfCreditCardCode){
		// The single argument goes to rmsShopDetail. RMSSHOPDETAIL is returned, or null on
		// failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.rmsShopDetail(last4DigitsOfCreditCardCode);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("RMSSHOPDETAIL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets rms home.
	 *
	 * @param applicationContext the application context
	 * @param countryInfoid      the country info id
	 * @param cityInfoid         the city info id
	 * @return the rms home
	 */
	public static JSONObject getRmsHome(Context applicationContext,String countryInfoid,String cityInfoid){
		JSONObject result = null;
		try {
			// rmsHome takes the city id first and the country id second, the reverse of this
			// method's parameter order. RMSHOME is returned, or null on failure.
			String jstr = JsonCommandBuilder.rmsHome(cityInfoid,countryInfoid);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("RMSHOME");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets rms shop list.
	 *
	 * @param applicationContext the application context
	 * @param k2                 the k 2
	 * @param countryInfoid      the country info id
	 * @param cityInfoid         the city info id
	 * @return the rms shop list
	 */
	public static JSONObject getRmsShopList(Context applicationContext,String k2,String countryInfoid,String cityInfoid){
		JSONObject result = null;
		try {
			// The Context itself is passed to rmsShopList along with k2 and both ids. RMSSHOPLIST
			// is returned, or null on failure.
			String jstr = JsonCommandBuilder.rmsShopList(applicationContext,k2,countryInfoid,cityInfoid);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("RMSSHOPLIST");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets rms good detail.
	 *
	 * @param applicationContext the application context
	 * @param k2                 the k 2
	 * @return the rms good detail
	 */
	public static JSONObject getRmsGoodDetail(Context applicationContext,String k2){
		JSONObject result = null;
		try {
			// k2 goes to rmsGoodDetail. RMSGOODDETAIL is returned, or null on failure.
			String jstr = JsonCommandBuilder.rmsGoodDetail(k2);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("RMSGOODDETAIL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Check email code json object.
	 *
	 * @param applicationContext the application context
	 * @param obj0               the obj 0
	 * @param obj1               the obj 1
	 * @return the json object
	 */
	public static JSONObject checkEmailCode(Context applicationContext,String obj0, String obj1){
		JSONObject result = null;
		try {
			// obj0 and obj1 go to isEmailCode. ISEMAILCODE is returned, or null on failure.
			String jstr = JsonCommandBuilder.isEmailCode(obj0,obj1);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("ISEMAILCODE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets goods addr.
	 *
	 * @param applicationContext the application context
	 * @return the goods addr
	 */
	public static JSONObject getGoodsAddr(Context applicationContext){
		JSONObject result = null;
		try {
			// The command takes no arguments. GETGOODSADDR is returned, or null on failure.
			String jstr = JsonCommandBuilder.goodsAddr();
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("GETGOODSADDR");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Change plaid state json object.
	 *
	 * @param applicationContext the application context
	 * @param plaidState         the plaid state
	 * @return the json object
	 */
	public static JSONObject changePlaidState(Context applicationContext,String plaidState){
		JSONObject result = null;
		try {
			// plaidState goes to plChangePlaidState. PLCHANGEPLAIDSTATE is returned, or null on
			// failure.
			String jstr = JsonCommandBuilder.plChangePlaidState(plaidState);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLCHANGEPLAIDSTATE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Change ssn state json object.
	 *
	 * @param applicationContext the application context
	 * @param obj0               the obj 0
	 * @param obj1               the obj 1
	 * @return the json object
	 */
	public static JSONObject changeSsnState(Context applicationContext,String obj0,String obj1){
		JSONObject result = null;
		try {
			// obj0 and obj1 go to plChangeSsnState. PLCHANGESSNSTATE is returned, or null on
			// failure.
			String jstr = JsonCommandBuilder.plChangeSsnState(obj0,obj1);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLCHANGESSNSTATE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Submits pl contact info.
	 *
	 * @param applicationContext the application context
	 * @param array              the array
	 * @return the json object
	 */
	public static JSONObject parseCardList(Context applicationContext,JSONArray array){
		// This overload is picked by its Context first parameter. It sends the array through
		// plContactInfo and returns the PLCONTACTINFO entry, or null on failure; it parses no
		// cards.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.plContactInfo(array);
			LogHelper.logDebug(TAG, jstr);


			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLCONTACTINFO");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets pl check plaid state.
	 *
	 * @param applicationContext the application context
	 * @return the pl check plaid state
	 */
	public static JSONObject getPlCheckPlaidState(Context applicationContext){
		// The command takes no arguments. PLCHECKPLAIDSTATE is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.plCheckPlaidState();
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLCHECKPLAIDSTATE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Check ssn state json object.
	 *
	 * @param applicationContext the application context
	 * @return the json object
	 */
	public static JSONObject checkSsnState(Context applicationContext){
		// The command takes no arguments. PLCHECKSSNSTATE is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.plCheckSsnState();
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLCHECKSSNSTATE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Check buy ssn state json object.
	 *
	 * @param applicationContext the application context
	 * @return the json object
	 */
	public static JSONObject checkBuySsnState(Context applicationContext){
		// The command takes no arguments. PLCHECKBUYSSNSTATE is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.plCheckBuySsnState();
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PLCHECKBUYSSNSTATE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Advance json object.
	 *
	 * @param billId the bill id
	 * @return the json object
	 */
	public static JSONObject advance(Context applicationContext,String billId){
		// billId goes to advance on the builder. The ADVANCE entry is returned, or null on
		// failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.advance(billId);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("ADVANCE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets installment detail.
	 *
	 * @param instalId the instal id
	 * @return the installment detail
	 */
	public static JSONObject getInstallmentDetail(Context applicationContext,String instalId){
		// instalId goes to installmentDetail. INSTALLMENTDETAIL is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.installmentDetail(instalId);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("INSTALLMENTDETAIL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Create installment json object.
	 *
	 * @param applicationContext the application context
	 * @param obj0               the obj 0
	 * @param obj1               the obj 1
	 * @return the json object
	 */
	public static JSONObject createInstallment(Context applicationContext,String obj0,String obj1){
		// obj0 and obj1 go to installmentCreate. INSTALLMENTCREATE is returned, or null on
		// failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.installmentCreate(obj0,obj1);
			LogHelper.logDebug(TAG, jstr);

			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("INSTALLMENTCREATE");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets pay later bill list.
	 *
	 * @param applicationContext the application context
	 * @return the pay later bill list
	 */
	public static JSONObject getPayLaterBillList(Context applicationContext) {
		// The command takes no arguments. PAYLATERBILLLIST is returned, or null on failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.payLaterBillList();
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PAYLATERBILLLIST");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets pay later bill detail.
	 *
	 * @param applicationContext the application context
	 * @param strings            the strings
	 * @return the pay later bill detail
	 */
	public static JSONObject getPayLaterBillDetail(Context applicationContext,String strings){
		// The string goes to payLaterBillDetail. PAYLATERBILLDETAIL is returned, or null on
		// failure.
		JSONObject result = null;
		try {
			String jstr = JsonCommandBuilder.payLaterBillDetail(strings);
			LogHelper.logDebug(TAG, jstr);
			JSONObject json = HttpClient2.send(DomainCache.getActiveDomain().getBaseUrl().toString(), jstr);
			LogHelper.logDebug(TAG, json.toString());
			Log.i(TAG, json.toString());
			JsonCommandBuilder.syncServerTime(json);
			JSONObject command = json.getJSONObject("Command");
			result = command.getJSONObject("PAYLATERBILLDETAIL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


}
