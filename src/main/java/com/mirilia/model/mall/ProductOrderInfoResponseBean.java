/*
 * Models the order-detail reply. Gson reads the JSON key GETORDERDETAIL into GetOrderDetail, which
 * holds a Result code, complaint_status, question, ipoint_rate and one Order under OrderList.
 * Order gathers the order's amounts, status, times, recharge fields and the Goods list of
 * ProductGoodsBean. Callers go from the outer getter to getOrderList and then to the Order
 * getters, checking each object for null, because a missing JSON object leaves its reference
 * unset.
 */
package com.mirilia.model.mall;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

@SuppressWarnings("serial")
public class ProductOrderInfoResponseBean extends BaseCommandsBean {
	
	/**
	 * Uses the same key as the request in ProductOrderInfoRequestBean but a different nested type,
	 * so the two GetOrderDetail classes are not interchangeable.
	 */
	@SerializedName("GETORDERDETAIL")
	private GetOrderDetail GETORDERDETAIL;

	/**
	 * This accessor pair is named for ECOMMERCEDETAIL yet reads and writes the GETORDERDETAIL
	 * field, and it is the only accessor pair for that field here.
	 */
	public GetOrderDetail getGETECOMMERCEDETAIL() {
		return GETORDERDETAIL;
	}

	public void setGETECOMMERCEDETAIL(GetOrderDetail eCOMMERCEDETAIL) {
		GETORDERDETAIL = eCOMMERCEDETAIL;
	}

	public class GetOrderDetail {

		/**
		 * Stays 0 when the reply has no Result key, so 0 cannot be told apart from a missing code.
		 */
		@SerializedName("Result")
		private int Result;

		/**
		 * Despite its name, it holds one Order, not a list, so a JSON array under OrderList makes
		 * Gson fail to parse it.
		 */
		@SerializedName("OrderList")
		private Order OrderList;
		
		/**
		 * complaint_status is an int that defaults to 0, while question and ipoint_rate are
		 * strings left null when absent.
		 */
		@SerializedName("complaint_status")
		private int complaint_status;
		
		@SerializedName("question")
		private String question;
		
		@SerializedName("ipoint_rate")
		private String ipoint_rate;
		
		public int getComplaint_status() {
			return complaint_status;
		}

		public void setComplaint_status(int complaint_status) {
			this.complaint_status = complaint_status;
		}

		public String getQuestion() {
			return question;
		}

		public void setQuestion(String question) {
			this.question = question;
		}
		
		public String getIpoint_rate() {
            return ipoint_rate;
        }

        public void setIpoint_rate(String ipoint_rate) {
            this.ipoint_rate = ipoint_rate;
        }

        public int getResult() {
			return Result;
		}

		public void setResult(int result) {
			Result = result;
		}

		public Order getOrderList() {
			return OrderList;
		}

		/**
		 * Writes OrderList, but its name setOrder does not pair with getOrderList under JavaBeans
		 * naming.
		 */
		public void setOrder(Order orderList) {
			this.OrderList = orderList;
		}
		
		/**
		 * Only color, update_time, order_time, user, icon, desc and order_status_des carry
		 * SerializedName, each with its own field name. Under Gson defaults, every JSON key here
		 * is therefore the field name as written, including the capital G of Goods.
		 */
		public class Order {
			
			private String ipoint_deducation;
			
			/**
			 * Null, not empty, when the reply has no Goods key, so iterate only after a null
			 * check.
			 */
			private List<ProductGoodsBean> Goods;
			
			private String logistics;
			
			private String service_charge;
			
			private String top_pic;
			private String tips;
			private String top_url;
			private String top_status;
			
			public String getTips() {
				return tips;
			}
			
			public void setTips(String tips) {
				this.tips = tips;
			}
			
			public String getService_charge() {
				return service_charge;
			}
			
			public void setService_charge(String service_charge) {
				this.service_charge = service_charge;
			}
			
			public String getLogistics() {
				return logistics;
			}

			public void setLogistics(String logistics) {
				this.logistics = logistics;
			}

			public String getIpoint_deducation() {
				return ipoint_deducation;
			}

			public void setIpoint_deducation(String ipoint_deducation) {
				this.ipoint_deducation = ipoint_deducation;
			}

			/**
			 * actual_payment, mail_fee, vat_fee and service_charge are strings, while discount and
			 * plat_coupon_price are doubles. Combining them in one sum needs a parse step for the
			 * strings.
			 */
			private String actual_payment;//实付金额e利币
			
			private String order_id_str;
			private String mail_fee;
			private String vat_fee;
			/**
			 * A double reads 0.0 when absent, and Gson also accepts a quoted number such as "1.5"
			 * here. Binary doubles cannot hold every decimal exactly: 0.1 + 0.2 gives
			 * 0.30000000000000004, so round before showing totals.
			 */
			private double discount;// 优惠金额
			private double plat_coupon_price;//优惠
			

			private String name;
			@SerializedName("color")
			private String color;
			/**
			 * order_status is an int that is 0 when absent. order_status_des is a separate text,
			 * and nothing here keeps the two in step.
			 */
			private int order_status;
			private String pay_way;
			private double act_price;//实际价格
			private double reduce_price;//原价
			private double sale_price;//销价
			private String currency;//$
			private String order_id;
			
			/**
			 * Both times are longs stored as given, or 0 when absent, and this class does not fix
			 * their unit or epoch.
			 */
			@SerializedName("update_time")
			private long update_time;
			
			@SerializedName("order_time")
			private long order_time;
			
			/**
			 * user is a plain string, so a JSON object under user makes Gson fail to parse the
			 * reply.
			 */
			@SerializedName("user")
			private String user;
			
			private String rechargeNumber;//话费充值号码
			private String presentDar;//话费充值赠送钻石
			private String presentipoint;//话费充值赠送I点
			private String countryname;//国家
			private String unitname;//运营商
			@SerializedName("icon")
			private String icon;
			@SerializedName("desc")
			private String desc;
			
			@SerializedName("order_status_des")
			private String order_status_des;

			/**
			 * The accessors below match the fields one for one, with no checks or defaults.
			 */
			public String getTop_url() {
				return top_url;
			}

			public void setTop_url(String top_url) {
				this.top_url = top_url;
			}

			public String getUnitname() {
				return unitname;
			}
			
			public void setUnitname(String unitname) {
				this.unitname = unitname;
			}
			
			public String getCountryname() {
				return countryname;
			}
			
			public void setCountryname(String countryname) {
				this.countryname = countryname;
			}

			public String getPresentDar() {
				return presentDar;
			}
			
			public void setPresentDar(String presentDar) {
				this.presentDar = presentDar;
			}

			public String getRechargeNumber() {
				return rechargeNumber;
			}
			
			public void setRechargeNumber(String rechargeNumber) {
				this.rechargeNumber = rechargeNumber;
			}
			
			public String getPresentipoint() {
				return presentipoint;
			}
			
			public void setPresentipoint(String presentipoint) {
				this.presentipoint = presentipoint;
			}

			public String getTop_pic() {
				return top_pic;
			}
			
			public void setTop_pic(String top_pic) {
				this.top_pic = top_pic;
			}
			
			public String getTop_status() {
				return top_status;
			}

			public void setTop_status(String top_status) {
				this.top_status = top_status;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getColor() {
				return color;
			}

			public void setColor(String color) {
				this.color = color;
			}

			public int getOrder_status() {
				return order_status;
			}

			public void setOrder_status(int order_status) {
				this.order_status = order_status;
			}

			public String getPay_way() {
				return pay_way;
			}

			public void setPay_way(String pay_way) {
				this.pay_way = pay_way;
			}

			public double getAct_price() {
				return act_price;
			}

			public void setAct_price(double act_price) {
				this.act_price = act_price;
			}
			
			public double getReduce_price() {
				return reduce_price;
			}
			
			public void setReduce_price(double reduce_price) {
				this.reduce_price = reduce_price;
			}
			
			public double getSale_price() {
				return sale_price;
			}

			public void setSale_price(double sale_price) {
				this.sale_price = sale_price;
			}

			public String getCurrency() {
				return currency;
			}

			public void setCurrency(String currency) {
				this.currency = currency;
			}

			public String getOrder_id() {
				return order_id;
			}

			public void setOrder_id(String order_id) {
				this.order_id = order_id;
			}

			public long getOrder_time() {
				return order_time;
			}

			public void setOrder_time(long order_time) {
				this.order_time = order_time;
			}
			
			public long getUpdate_time() {
				return update_time;
			}

			public void setUpdate_time(long update_time) {
				this.update_time = update_time;
			}

			public String getUser() {
				return user;
			}

			public void setUser(String user) {
				this.user = user;
			}
			
			public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
            
            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
            
			public String getOrder_status_des() {
                return order_status_des;
            }

            public void setOrder_status_des(String order_status_des) {
                this.order_status_des = order_status_des;
            }

			/**
			 * Returns the stored list itself, so changes a caller makes to it show up in this
			 * Order.
			 */
			public List<ProductGoodsBean> getGoods() {
				return Goods;
			}

			public void setGoods(List<ProductGoodsBean> goods) {
				this.Goods = goods;
			}

			/**
			 * order_id_str and order_id are separate fields, so setting one leaves the other
			 * unchanged.
			 */
			public String getOrder_id_str() {
				return order_id_str;
			}

			public void setOrder_id_str(String order_id_str) {
				this.order_id_str = order_id_str;
			}

			public String getActual_payment() {
				return actual_payment;
			}

			public void setActual_payment(String actual_payment) {
				this.actual_payment = actual_payment;
			}
			
			public String getMail_fee() {
				return mail_fee;
			}
			
			public void setMail_fee(String mail_fee) {
				this.mail_fee = mail_fee;
			}
			public String getVat_fee() {
				return vat_fee;
			}

			public void setVat_fee(String vat_fee) {
				this.vat_fee = vat_fee;
			}

			public double getDiscount() {
				return discount;
			}

			public void setDiscount(double discount) {
				this.discount = discount;
			}

			public double getPlat_coupon_price() {
				return plat_coupon_price;
			}

			public void setPlat_coupon_price(double plat_coupon_price) {
				this.plat_coupon_price = plat_coupon_price;
			}

			
		}
		
	}

}
