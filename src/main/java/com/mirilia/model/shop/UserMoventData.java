/*
 * Holds the current user's discount campaigns parsed from server JSON and works out how much each
 * one takes off a price. parseLeveMoventArrDataFromJSONArrObj turns each array element into a
 * LevelMoventData through initFromJsonOjb. That method reads the amounts, the type and the
 * allow/deny condition lists, and builds a numeric priority. The list is then sorted so the
 * highest priority comes first. Callers look campaigns up with getMoventDataById and ask
 * getMinusMoneyForPrice for the amount off; GoodsMoventData reuses the same parsing and adds a
 * goods id and type.
 */
package com.mirilia.model.shop;

import android.text.TextUtils;

import com.mirilia.utils.text.DecimalUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMoventData {
	/*
	 * 当前用户的优惠活动
	 */
	/*
	 * 优惠条件：
	 * 
	 * case_allow_dishes 允许的菜品ID 
	 * case_deny_dishes 排除的菜品ID 
	 * case_allow_areas 允许的地区 
	 * case_deny_areas 排除的地区 
	 * case_allow_businesses 允许的商家 
	 * case_deny_businesses排除的 商家
	 * case_deny_goods 排除的优惠商品 
	 * case_allow_goods 允许的优惠商品 
	 * case_allow_goodtype 商品类型 类似 allow 
	 * case_deny_goodtype 商品类型 类似 deny 
	 */
	public ArrayList<String> payedBusinessIdOfCurUser = new ArrayList<String>();
	/**
	 * Replaced and sorted by parseLeveMoventArrDataFromJSONArrObj, highest priority first, and
	 * searched by getMoventDataById.
	 */
	public ArrayList<LevelMoventData> mLevelMoventDataList = new ArrayList<LevelMoventData>();
	
	/**
	 * One entry of case_allow_goods or case_deny_goods; both fields come from optString, so a
	 * missing key yields "".
	 */
	public static class MoventGoods
	{
		public String id;
		public String type;
	}
	
	/**
	 * Money fields stay as the server's strings and are parsed through DecimalUtils with a default
	 * of 0 only when a discount is computed.
	 */
	public static class LevelMoventData implements Comparable<LevelMoventData>{
		public static final String TYPE_MOVENT_FIRST_PAY = "first_pay";
		public static final String TYPE_MOVENT_REGULAR_PAY = "more_pay";
		public static final String TYPE_MOVENT_FIRST_CUSTOMER = "first_customer";
		public static final String TYPE_MOVENT_REGULAR_CUSTOMER = "repeat_customer";
		public static final String TYPE_MOVENT_IPOINT_USER = "ipoint_user"; 
		public static final String TYPE_MOVENT_MEMBER_USER = "member_user";
		public static final String TYPE_MOVENT_DEFAULT = "default";
		public String id;
		public String title;
		public String title_lo;
		public String stm;
		public String etm;
		public String full_money;
		public String minus_money;
		public String per_full;
		public String type;
		public String subtitle;
		public long priority = 0;
		public String max_minus_money;///最大优惠金额
		public ArrayList<String> case_allow_dishes;
		public ArrayList<String> case_deny_dishes;
		public ArrayList<String> case_allow_areas;
		public ArrayList<String> case_deny_areas;
		public ArrayList<String> case_allow_businesses;
		public ArrayList<String> case_deny_businesses;
		public ArrayList<MoventGoods> case_deny_goods;
		public ArrayList<String> case_deny_goodtype;
		public ArrayList<String> case_allow_goodtype;
		public ArrayList<String> hours;
		public ArrayList<MoventGoods> case_allow_goods;
		/**
		 * Propagates any exception from initFromJsonOjb, such as a JSONException when a required
		 * key is absent.
		 */
		public static LevelMoventData parseFromJsonObj(JSONObject jb)throws Exception{
			LevelMoventData lmd = new LevelMoventData();
			lmd.initFromJsonOjb(jb);
			return lmd;
		}
		/*
		 * 计算当前会员在规定经营范围内能享受到的优惠金额
		 */
		public double getMinusMoneyForPrice(double price, double ipoint, boolean isMember){
			double ret = 0;
			// An ipoint_user campaign gives nothing when the price exceeds the user's ipoint, and
			// a member_user campaign gives nothing to non-members; in those cases ret stays 0 and
			// no cap is applied.
			if ((this.type.equalsIgnoreCase(UserMoventData.LevelMoventData.TYPE_MOVENT_IPOINT_USER) && price > ipoint)
					|| (this.type.equalsIgnoreCase(UserMoventData.LevelMoventData.TYPE_MOVENT_MEMBER_USER) && !isMember)) {
				
			} else {
				ret = getMinusMoney(price);
				
				double maxMinusMoneyFromServer = DecimalUtils.parseDoubleOrDefault(this.max_minus_money, 0);
				// A max of zero, or one within 1e-7 of zero, means no cap; otherwise the result is
				// capped, e.g. computed 20 with max_minus_money "15" returns 15.
				if (Math.abs(maxMinusMoneyFromServer) < 0.0000001)
				{
					//为0
				}
				else
				{
					ret = Math.min(maxMinusMoneyFromServer, ret);
				}
			}
			return ret;
		}
		
		/**
		 * Three modes: a zero full_money grants minus_money outright; per_full "1" repeats the
		 * discount for each whole multiple of full_money; any other value grants minus_money once
		 * when the threshold is met.
		 */
		private double getMinusMoney(double paidMoney){
	    	double ret = 0;  
	    	double minusMoney = DecimalUtils.parseDoubleOrDefault(this.minus_money,0);
	    	double fullMoney = DecimalUtils.parseDoubleOrDefault(this.full_money,0);

	    	// With no threshold the discount is still refused when it exceeds the payment, e.g.
	    	// minus 5 on a payment of 3 gives 0.
	    	if (Math.abs(fullMoney) < 0.0000001) { // ==
	            if (paidMoney >= fullMoney && paidMoney >= minusMoney) {
	                ret = minusMoney;
	            } else {
	                ret = 0;
	            }
	            return ret;
	        }

	        String perFull = this.per_full;

	        // Example: full 100, minus 10, paid 250 gives times 2 and a discount of 20; paid 99
	        // gives 0.
	        if ("1".equalsIgnoreCase(perFull)) {// 倍数满减
	            if (paidMoney < fullMoney) {
	                ret = 0;
	            } else {
	                // The cast drops the fraction, so only complete multiples of full_money count.
	                int times = (int) (paidMoney / fullMoney);
	                double tmp = minusMoney * times;
	                ret = tmp;
	            }
	        } else {
	            if (fullMoney == 0) { // 不用判满
	                ret = minusMoney;
	            } else {
	                // Example: full 100, minus 10 gives 10 for a payment of 100 and 0 for 99.99.
	                if (paidMoney >= fullMoney && paidMoney >= minusMoney) {
	                    ret = minusMoney;
	                } else {
	                    ret = 0;
	                }
	            }
	        }

	        return ret;
	    }

		protected boolean initFromJsonOjb(JSONObject jb)throws Exception
		{
			 this.id = jb.optString("id");
			 this.title = jb.optString("title");
			 this.title_lo = jb.optString("title_lo");
			 this.stm = jb.optString("stm");
			 this.etm = jb.optString("etm");
			 // getString throws when the key is missing, so full_money, minus_money, per_full and
			 // type are required; the other fields fall back to "" or 0.
			 this.full_money = jb.getString("full_money");
			 this.minus_money = jb.getString("minus_money");
			 this.per_full = jb.getString("per_full");
			 this.type = jb.getString("type");
			 this.priority = jb.optInt("priority");
			 this.subtitle = jb.optString("subtitle");
			 this.max_minus_money = jb.optString("max_minus_money");;
			 this.case_allow_dishes = new ArrayList<String>();
			 
			 // 按开始时间和活动类型提升优先级
			 this.priority += DecimalUtils.parseLongOrDefault(this.stm, 0);; 
			 // Exactly one type bonus applies. member_user gets the largest, then first_pay,
			 // ipoint_user, more_pay, first_customer and repeat_customer; default and unknown
			 // types get none. Because stm has already been added, a later start can outweigh a
			 // smaller type bonus.
			 if (TYPE_MOVENT_FIRST_PAY.equalsIgnoreCase(this.type)) {
				 this.priority += 126144000L;
			 } else if (TYPE_MOVENT_REGULAR_PAY.equalsIgnoreCase(this.type)) {
				 this.priority += 94608000L;
			 } else if (TYPE_MOVENT_FIRST_CUSTOMER.equalsIgnoreCase(this.type)) {
				 this.priority += 63072000L;
			 }else if (TYPE_MOVENT_REGULAR_CUSTOMER.equalsIgnoreCase(this.type)) {
				 this.priority += 31536000L;
			 } else if (TYPE_MOVENT_IPOINT_USER.equalsIgnoreCase(this.type)) {
				 this.priority += 110376000.0;
			 } else if (TYPE_MOVENT_MEMBER_USER.equalsIgnoreCase(this.type)) {
				 this.priority += 157680000L;
			 }
			 
			 // The server may send the list either as a JSON array or as a string holding one. The
			 // string is parsed as a fallback; when it is absent or not an array, the stack trace
			 // is printed and ja stays null.
			 JSONArray ja = jb.optJSONArray("case_allow_dishes");
			 if(ja==null)
			 {
				 String jsonStr = jb.optString("case_allow_dishes");
				 try {
					ja = new JSONArray(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			 // With ja null the list stays empty but non-null, which is the case for every list
			 // built below.
			 if (ja!=null)
			 {
				 for(int i=0;i<ja.length();i++)
				 {
					 // Dish entries are added as read, including empty strings.
					 String str = ja.optString(i);
					 if(str==null)
						 continue;
					 this.case_allow_dishes.add(str);
				 }
			 }
			 
			 this.case_deny_dishes = new ArrayList<String>();
			 ja = jb.optJSONArray("case_deny_dishes");
			 if(ja==null)
			 {
				 String jsonStr = jb.optString("case_deny_dishes");
				 try {
					ja = new JSONArray(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			 if (ja!=null)
			 {
				 for(int i=0;i<ja.length();i++)
				 {
					 String str = ja.optString(i);
					 if(str==null)
						 continue;
					 this.case_deny_dishes.add(str);
				 }
			 }
			 
			 this.case_allow_areas = new ArrayList<String>();
			 ja = jb.optJSONArray("case_allow_areas");
			 if(ja==null)
			 {
				 String jsonStr = jb.optString("case_allow_areas");
				 try {
					ja = new JSONArray(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			 if (ja!=null)
			 {
				 for(int i=0;i<ja.length();i++)
				 {
					 String str = ja.optString(i);
					 if(str==null)
						 continue;
					 this.case_allow_areas.add(str);
				 }
			 }
			 
			 this.case_deny_areas = new ArrayList<String>();
			 ja = jb.optJSONArray("case_deny_areas");
			 if(ja==null)
			 {
				 String jsonStr = jb.optString("case_deny_areas");
				 try {
					ja = new JSONArray(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			 if (ja!=null)
			 {
				 for(int i=0;i<ja.length();i++)
				 {
					 String str = ja.optString(i);
					 if(str==null)
						 continue;
					 this.case_deny_areas.add(str);
				 }
			 }
			 
			 this.case_allow_businesses = new ArrayList<String>();
			 ja = jb.optJSONArray("case_allow_businesses");
			 if(ja==null)
			 {
				 String jsonStr = jb.optString("case_allow_businesses");
				 try {
					ja = new JSONArray(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			 if (ja!=null)
			 {
				 for(int i=0;i<ja.length();i++)
				 {
					 String str = ja.optString(i);
					 // Unlike the dish, area and goodtype lists, business ids skip empty entries.
					 if(TextUtils.isEmpty(str))
						 continue;
					 this.case_allow_businesses.add(str);
				 }
			 }
			 
			 this.case_deny_businesses = new ArrayList<String>();
			 ja = jb.optJSONArray("case_deny_businesses");
			 if(ja==null)
			 {
				 String jsonStr = jb.optString("case_deny_businesses");
				 try {
					ja = new JSONArray(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			 if (ja!=null)
			 {
				 for(int i=0;i<ja.length();i++)
				 {
					 String str = ja.optString(i);
					 if(TextUtils.isEmpty(str))
						 continue;
					 this.case_deny_businesses.add(str);
				 }
			 }
			 
			 this.case_allow_goods = new ArrayList<MoventGoods>();
			 ja = jb.optJSONArray("case_allow_goods");
			 if(ja==null)
			 {
				 String jsonStr = jb.optString("case_allow_goods");
				 try {
					ja = new JSONArray(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			 if (ja!=null)
			 {
				 for(int i=0;i<ja.length();i++)
				 {
					 // Elements that are not JSON objects are skipped.
					 JSONObject jo = ja.optJSONObject(i);
					 if(jo==null)
						 continue;
					 MoventGoods mg = new MoventGoods();
					 mg.id = jo.optString("id");
					 mg.type = jo.optString("type");
					 this.case_allow_goods.add(mg);
				 }
			 }
			 
			 this.case_deny_goods = new ArrayList<MoventGoods>();
			 ja = jb.optJSONArray("case_deny_goods");
			 if(ja==null)
			 {
				 String jsonStr = jb.optString("case_deny_goods");
				 try {
					ja = new JSONArray(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			 if (ja!=null)
			 {
				 for(int i=0;i<ja.length();i++)
				 {
					 JSONObject jo = ja.optJSONObject(i);
					 if(jo==null)
						 continue;
					 MoventGoods mg = new MoventGoods();
					 mg.id = jo.optString("id");
					 mg.type = jo.optString("type");
					 this.case_deny_goods.add(mg);
				 }
			 }
			 
			 this.case_allow_goodtype = new ArrayList<String>();
			 ja = jb.optJSONArray("case_allow_goodtype");
			 if(ja==null)
			 {
				 String jsonStr = jb.optString("case_allow_goodtype");
				 try {
					ja = new JSONArray(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			 if (ja!=null)
			 {
				 for(int i=0;i<ja.length();i++)
				 {
					 String str = ja.optString(i);
					 if(str==null)
						 continue;
					 this.case_allow_goodtype.add(str);
				 }
			 }
			 // 按允许的商品类型提升优先级
			 for (int i=0; i<case_allow_goodtype.size(); i++) {
				 // Each matching entry adds its bonus, so a repeated type counts twice; shanhui
				 // adds the most, then money, then groupon.
				 if ("groupon".equalsIgnoreCase(case_allow_goodtype.get(i))) {
					 this.priority += 2592000L;
				 } else if ("money".equalsIgnoreCase(case_allow_goodtype.get(i))) {
					 this.priority += 5184000L;
				 } else if ("shanhui".equalsIgnoreCase(case_allow_goodtype.get(i))) {
					 this.priority += 7776000L;
				 }
			 } 
			 
			 this.case_deny_goodtype = new ArrayList<String>();
			 ja = jb.optJSONArray("case_deny_goodtype");
			 if(ja==null)
			 {
				 String jsonStr = jb.optString("case_deny_goodtype");
				 try {
					ja = new JSONArray(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			 if (ja!=null)
			 {
				 for(int i=0;i<ja.length();i++)
				 {
					 String str = ja.optString(i);
					 if(str==null)
						 continue;
					 this.case_deny_goodtype.add(str);
				 }
			 }
			// Always true; parse failures surface only as thrown exceptions.
			return true;
		}
		
		/**
		 * Sorts in descending priority. Equal priorities return 0.
		 */
		@Override
		public int compareTo(LevelMoventData lmd) {
			// A null argument compares as equal instead of throwing.
			if(this==lmd || lmd==null)
				return 0;
			if(this.priority<lmd.priority)
				return 1;
			return this.priority>lmd.priority ? -1 : 0;
		}
	}
	
	
	/**
	 * A campaign tied to one goods item: it parses every base field and then reads goods_id and
	 * goods_type.
	 */
	public static class GoodsMoventData extends LevelMoventData
	{
		public String goods_id;
		public String goods_type;
		
		public static GoodsMoventData parseFromJsonObj(JSONObject jb)throws Exception{
			GoodsMoventData lmd = new GoodsMoventData();
			lmd.initFromJsonOjb(jb);
			lmd.initGoodsMoventDataFromJsonObj(jb);
			return lmd;
		}
		
		/**
		 * jb has already been read by initFromJsonOjb in parseFromJsonObj, so the null check here
		 * only matters for direct callers.
		 */
		protected boolean initGoodsMoventDataFromJsonObj(JSONObject jb)throws Exception{
			if (jb == null) {
				return false;
			}
			this.goods_id = jb.optString("goods_id");
			this.goods_type = jb.optString("goods_type");
			return true;
		}
	}
	
	
	public  boolean parseLeveMoventArrDataFromJSONArrObj(JSONArray ja)throws Exception
	{
		// The old list is cleared before parsing. If an element throws, the exception propagates
		// and the list keeps the entries parsed so far, unsorted.
		this.mLevelMoventDataList.clear();
		// A null or empty array leaves the list empty and still reports success.
		if(ja==null || ja.length()==0)
			return true;
		for(int i=0;i<ja.length();i++)
		{
			// getJSONObject throws when an element is not an object, which aborts the whole parse.
			JSONObject jb = ja.getJSONObject(i);
			LevelMoventData lmd = LevelMoventData.parseFromJsonObj(jb);
			this.mLevelMoventDataList.add(lmd);
		}
		// Collections.sort is stable, so campaigns with equal priority keep the server's order.
		Collections.sort(this.mLevelMoventDataList);
		return true;
	}
	
	public LevelMoventData getMoventDataById(String id)
	{
		LevelMoventData ret = null;
		for (LevelMoventData lmd : this.mLevelMoventDataList) {
			// The match ignores case and the first one wins. A null id never matches, so the
			// method returns null, just as it does when no campaign has that id.
			if (lmd.id.equalsIgnoreCase(id)) {
				return lmd;
			}
		}
		return ret;
	}
}
