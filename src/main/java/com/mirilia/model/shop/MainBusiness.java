/*
 * Collects every module of one home-page response in a single serializable object: scalar
 * settings, a map and a list describing modules, and one list or bean per module, with each item
 * type declared as a nested class below. Code that parses a response fills it through the setters,
 * and callers read it back through the getters; nothing here validates, copies or orders the data.
 * Every reference field starts null and every int starts at 0 until set, so readers must
 * null-check any module the response left out.
 */
package com.mirilia.model.shop;

import com.mirilia.model.mall.FlashSalesInfoBean;
import com.mirilia.model.mall.HomeQuestionBean;
import com.mirilia.model.mall.LikeBean;
import com.mirilia.model.mall.NewFlashSalesInfoBean;
import com.mirilia.model.mall.PoundShopInfoBean;
import com.mirilia.model.mall.ProductInfoBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 首页（GETNEWHOME）与商家广告的全部模块 */
public class MainBusiness implements Serializable {
    /**
     * Fixed at 1L so a stream written before a field was added still loads, with the new field
     * keeping its default; dropping a field is tolerated too, but changing a field's type makes
     * deserialization fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 when no setter runs, so 0 cannot be told apart from a missing value.
     */
    private int search_type;
    private String topUrl;
    /**
     * Like search_type, these three ints read as 0 when no value was set; no range is enforced on
     * any of them.
     */
    private int cartFlashtime;
    private int referflag;
    private int rechargeCount;
    /**
     * paylaterBanner and topUrl are single strings, null until set; nothing here checks their
     * format.
     */
    private String paylaterBanner;
    /**
     * Held as a Map interface: Java serialization of this object succeeds only if the assigned map
     * implementation, such as HashMap, is itself Serializable, and the getter returns that same
     * map rather than a copy.
     */
    private Map<String, String> modelID_Pos;
    /**
     * Its ModelTypeBean entries are inner objects tied to an enclosing MainBusiness, so
     * serializing this list also writes the MainBusiness each entry was created from.
     */
    private ArrayList<ModelTypeBean> modelTypeList;
    /**
     * Module lists are declared as ArrayList rather than List, so their setters accept only an
     * ArrayList; ArrayList is itself Serializable, leaving serialization to depend only on the
     * elements.
     */
    private ArrayList<Topic> topicList;
    /**
     * Banner items keep action, actionType, param and values each as text, to be interpreted by
     * whoever reads this list.
     */
    private ArrayList<Banner> bannerList;
    /**
     * Both this list and caipuEntranceList hold BusinessEntrance items, so one item type is reused
     * for two modules kept in separate fields.
     */
    private ArrayList<BusinessEntrance> businessEntranceList;
    private ArrayList<BusinessEntrance> caipuEntranceList;
    /**
     * BusinessCircle items keep lat and lng as strings alongside the ready-made showDistance text.
     */
    private ArrayList<BusinessCircle> businessCircleList;
    /**
     * Only a getter is declared for this list, so nothing in this class assigns it; it stays null
     * unless filled another way, such as by deserialization.
     */
    private ArrayList<NearbyPlaces> nearbyPlacesList;
    /**
     * Held as one bean rather than a list, so this module carries at most one entry.
     */
    private Recharge recharge;
    /**
     * rankList items are Ranking beans, each carrying its own subtype set through its setter.
     */
    private ArrayList<Ranking> rankList;
    /**
     * allHotelList, localHotelList and tuijianlList all use AllHotel, and each item also carries
     * its own subtype and type strings.
     */
    private ArrayList<AllHotel> allHotelList;
    private ArrayList<AllHotel> localHotelList;
    private ArrayList<AllHotel> tuijianlList;
    /**
     * allCityList and businessList are independent lists; this class does not link a city to any
     * business.
     */
    private ArrayList<AllCity> allCityList;
    private ArrayList<Business> businessList;
    /**
     * question and likeBeanList are typed as List, unlike the ArrayList fields, so any List
     * implementation is accepted, and serialization then depends on that implementation being
     * Serializable.
     */
    private List<HomeQuestionBean> question;
    /**
     * These beans come from the mall model package; serializing a MainBusiness that holds them
     * works only if those classes are Serializable.
     */
    private ProductInfoBean productInfoBean;
    private FlashSalesInfoBean flashSalesInfoBean;
    private NewFlashSalesInfoBean newFlashSalesInfoBean;
    /**
     * ec_offers and ec_offers_act are two independent PoundShopInfoBean slots, separate from
     * poundShopInfoBeanList; setting one leaves the others untouched.
     */
    private PoundShopInfoBean ec_offers;
    private PoundShopInfoBean ec_offers_act;
    private ArrayList<PoundShopInfoBean> poundShopInfoBeanList;
    /**
     * slideMenuList holds groups that each own a nested goods list, so one MainBusiness reaches
     * goods two levels down.
     */
    private ArrayList<slideMenu> slideMenuList;
    /**
     * middleBannerList items share several field names with Banner but are a distinct class with
     * their own serialVersionUID.
     */
    private ArrayList<MiddleBanner> middleBannerList;
    private List<LikeBean> likeBeanList;

    public int getSearch_type() {
        return search_type;
    }

    public void setSearch_type(int search_type) {
        this.search_type = search_type;
    }

    public String getTopUrl() {
        return topUrl;
    }

    public void setTopUrl(String topUrl) {
        this.topUrl = topUrl;
    }

    public int getCartFlashtime() {
        return cartFlashtime;
    }

    public void setCartFlashtime(int cartFlashtime) {
        this.cartFlashtime = cartFlashtime;
    }

    public int getReferflag() {
        return referflag;
    }

    public void setReferflag(int referflag) {
        this.referflag = referflag;
    }

    public int getRechargeCount() {
        return rechargeCount;
    }

    public void setRechargeCount(int rechargeCount) {
        this.rechargeCount = rechargeCount;
    }

    public String getPaylaterBanner() {
        return paylaterBanner;
    }

    public void setPaylaterBanner(String paylaterBanner) {
        this.paylaterBanner = paylaterBanner;
    }

    /**
     * Returns the stored map itself; putting entries into the result changes this object.
     */
    public Map<String, String> getModelID_Pos() {
        return modelID_Pos;
    }

    public void setModelID_Pos(Map<String, String> modelID_Pos) {
        this.modelID_Pos = modelID_Pos;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * object's state for every other holder.
     */
    public ArrayList<ModelTypeBean> getModelTypeList() {
        return modelTypeList;
    }

    /**
     * Stores the argument by reference without copying; passing null clears the module.
     */
    public void setModelTypeList(ArrayList<ModelTypeBean> modelTypeList) {
        this.modelTypeList = modelTypeList;
    }

    public ArrayList<Topic> getTopicList() {
        return topicList;
    }

    public void setTopicList(ArrayList<Topic> topicList) {
        this.topicList = topicList;
    }

    public ArrayList<Banner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(ArrayList<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public ArrayList<BusinessEntrance> getBusinessEntranceList() {
        return businessEntranceList;
    }

    public void setBusinessEntranceList(ArrayList<BusinessEntrance> businessEntranceList) {
        this.businessEntranceList = businessEntranceList;
    }

    public ArrayList<BusinessEntrance> getCaipuEntranceList() {
        return caipuEntranceList;
    }

    public void setCaipuEntranceList(ArrayList<BusinessEntrance> caipuEntranceList) {
        this.caipuEntranceList = caipuEntranceList;
    }

    public ArrayList<BusinessCircle> getBusinessCircleList() {
        return businessCircleList;
    }

    public void setBusinessCircleList(ArrayList<BusinessCircle> businessCircleList) {
        this.businessCircleList = businessCircleList;
    }

    public ArrayList<NearbyPlaces> getNearbyPlacesList() {
        return nearbyPlacesList;
    }

    public Recharge getRecharge() {
        return recharge;
    }

    public void setRecharge(Recharge recharge) {
        this.recharge = recharge;
    }

    public ArrayList<Ranking> getRankList() {
        return rankList;
    }

    public void setRankList(ArrayList<Ranking> rankList) {
        this.rankList = rankList;
    }

    public ArrayList<AllHotel> getAllHotelList() {
        return allHotelList;
    }

    public void setAllHotelList(ArrayList<AllHotel> allHotelList) {
        this.allHotelList = allHotelList;
    }

    public ArrayList<AllHotel> getLocalHotelList() {
        return localHotelList;
    }

    public void setLocalHotelList(ArrayList<AllHotel> localHotelList) {
        this.localHotelList = localHotelList;
    }

    public ArrayList<AllHotel> getTuijianlList() {
        return tuijianlList;
    }

    public void setTuijianlList(ArrayList<AllHotel> tuijianlList) {
        this.tuijianlList = tuijianlList;
    }

    public ArrayList<AllCity> getAllCityList() {
        return allCityList;
    }

    public void setAllCityList(ArrayList<AllCity> allCityList) {
        this.allCityList = allCityList;
    }

    public ArrayList<Business> getBusinessList() {
        return businessList;
    }

    public void setBusinessList(ArrayList<Business> businessList) {
        this.businessList = businessList;
    }

    /**
     * Returns whatever List was set, possibly null; whether it can be modified depends on the
     * implementation the caller supplied.
     */
    public List<HomeQuestionBean> getQuestion() {
        return question;
    }

    public void setQuestion(List<HomeQuestionBean> question) {
        this.question = question;
    }

    public ProductInfoBean getProductInfoBean() {
        return productInfoBean;
    }

    public void setProductInfoBean(ProductInfoBean productInfoBean) {
        this.productInfoBean = productInfoBean;
    }

    public FlashSalesInfoBean getFlashSalesInfoBean() {
        return flashSalesInfoBean;
    }

    public void setFlashSalesInfoBean(FlashSalesInfoBean flashSalesInfoBean) {
        this.flashSalesInfoBean = flashSalesInfoBean;
    }

    public NewFlashSalesInfoBean getNewFlashSalesInfoBean() {
        return newFlashSalesInfoBean;
    }

    public void setNewFlashSalesInfoBean(NewFlashSalesInfoBean newFlashSalesInfoBean) {
        this.newFlashSalesInfoBean = newFlashSalesInfoBean;
    }

    /**
     * Only a setter exists for ec_offers, while ec_offers_act has both; the stored value is still
     * written out when this object is serialized.
     */
    public void setEc_offers(PoundShopInfoBean ec_offers) {
        this.ec_offers = ec_offers;
    }

    public PoundShopInfoBean getEc_offers_act() {
        return ec_offers_act;
    }

    public void setEc_offers_act(PoundShopInfoBean ec_offers_act) {
        this.ec_offers_act = ec_offers_act;
    }

    public ArrayList<PoundShopInfoBean> getPoundShopInfoBeanList() {
        return poundShopInfoBeanList;
    }

    public void setPoundShopInfoBeanList(ArrayList<PoundShopInfoBean> poundShopInfoBeanList) {
        this.poundShopInfoBeanList = poundShopInfoBeanList;
    }

    public ArrayList<slideMenu> getSlideMenuList() {
        return slideMenuList;
    }

    public void setSlideMenuList(ArrayList<slideMenu> slideMenuList) {
        this.slideMenuList = slideMenuList;
    }

    public ArrayList<MiddleBanner> getMiddleBannerList() {
        return middleBannerList;
    }

    public void setMiddleBannerList(ArrayList<MiddleBanner> middleBannerList) {
        this.middleBannerList = middleBannerList;
    }

    public List<LikeBean> getLikeBeanList() {
        return likeBeanList;
    }

    public void setLikeBeanList(List<LikeBean> likeBeanList) {
        this.likeBeanList = likeBeanList;
    }

    /** 模块的类型与子类型，按服务器给出的顺序 */
    public class ModelTypeBean implements Serializable {
        /**
         * An inner (non-static) class carries a hidden reference to its MainBusiness, and Java
         * serialization writes that enclosing object along with each instance.
         */
        private static final long serialVersionUID = 1L;

        /**
         * type and subtype are the only state besides the hidden outer reference.
         */
        private String type;
        private String subtype;

        /**
         * Being non-static, it must be created through an existing MainBusiness, as in home.new
         * ModelTypeBean(type, subtype); both values are fixed here, since no setters exist.
         */
        public ModelTypeBean(String type, String subtype) {
            this.type = type;
            this.subtype = subtype;
        }

        public String getType() {
            return type;
        }

        public String getSubtype() {
            return subtype;
        }
    }

    /** 专题 */
    public static class Topic implements Serializable {
        /**
         * The static nested item classes below hold no reference to a MainBusiness, so each
         * serializes on its own with its own serialVersionUID.
         */
        private static final long serialVersionUID = 1L;

        private String name;
        private String picNames;
        private String description;
        /**
         * Each Topic owns its own list of TopicBusiness items, so serializing the home page walks
         * each Topic and then every TopicBusiness in it.
         */
        private ArrayList<TopicBusiness> topicBusinessList;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPicNames() {
            return picNames;
        }

        public void setPicNames(String picNames) {
            this.picNames = picNames;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public ArrayList<TopicBusiness> getTopicBusinessList() {
            return topicBusinessList;
        }

        public void setTopicBusinessList(ArrayList<TopicBusiness> topicBusinessList) {
            this.topicBusinessList = topicBusinessList;
        }

        /** 专题里的商家 */
        public static class TopicBusiness implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * All TopicBusiness values are kept as text, including numeric-looking ones like star,
             * price, feedNum, lat and lng; no parsing or range check happens here.
             */
            private String businessId;
            private String name;
            private String shareUrl;
            private String mainPic;
            private String picNames;
            private String star;
            /**
             * price and priceRange are two separate strings; neither is derived from the other.
             */
            private String price;
            private String priceRange;
            private String tag;
            private String feedNum;
            private String lat;
            private String lng;

            public String getBusinessId() {
                return businessId;
            }

            public void setBusinessId(String businessId) {
                this.businessId = businessId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getShareUrl() {
                return shareUrl;
            }

            public void setShareUrl(String shareUrl) {
                this.shareUrl = shareUrl;
            }

            public String getMainPic() {
                return mainPic;
            }

            public void setMainPic(String mainPic) {
                this.mainPic = mainPic;
            }

            public String getPicNames() {
                return picNames;
            }

            public void setPicNames(String picNames) {
                this.picNames = picNames;
            }

            public String getStar() {
                return star;
            }

            public void setStar(String star) {
                this.star = star;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getPriceRange() {
                return priceRange;
            }

            public void setPriceRange(String priceRange) {
                this.priceRange = priceRange;
            }

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public String getFeedNum() {
                return feedNum;
            }

            public void setFeedNum(String feedNum) {
                this.feedNum = feedNum;
            }

            public String getLat() {
                return lat;
            }

            public void setLat(String lat) {
                this.lat = lat;
            }

            public String getLng() {
                return lng;
            }

            public void setLng(String lng) {
                this.lng = lng;
            }
        }
    }

    /** 轮播图 */
    public static class Banner implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Banner keeps subtype through its setter only; the other values, including action,
         * actionType, param and values, are free text passed on as received.
         */
        private String subtype;
        private String id;
        private String name;
        private String picNames;
        private String specialTxt;
        private String action;
        private String actionType;
        private String param;
        private String values;

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPicNames() {
            return picNames;
        }

        public void setPicNames(String picNames) {
            this.picNames = picNames;
        }

        public String getSpecialTxt() {
            return specialTxt;
        }

        public void setSpecialTxt(String specialTxt) {
            this.specialTxt = specialTxt;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public String getValues() {
            return values;
        }

        public void setValues(String values) {
            this.values = values;
        }
    }

    /** 频道入口 */
    public static class BusinessEntrance implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Here subtype has a getter, unlike in Banner, so entrance items can be read back by
         * subtype.
         */
        private String subtype;
        private String name;
        private String picNames;
        private String param;
        private String pfType;
        /**
         * pfType, mainType and source are opaque strings carried with each entrance and returned
         * unchanged.
         */
        private String mainType;
        private String source;
        /**
         * url has a setter but no getter; it is still kept and serialized with the item.
         */
        private String url;

        public String getSubtype() {
            return subtype;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPicNames() {
            return picNames;
        }

        public void setPicNames(String picNames) {
            this.picNames = picNames;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public String getPfType() {
            return pfType;
        }

        public void setPfType(String pfType) {
            this.pfType = pfType;
        }

        public String getMainType() {
            return mainType;
        }

        public void setMainType(String mainType) {
            this.mainType = mainType;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /** 商圈 */
    public static class BusinessCircle implements Serializable {
        private static final long serialVersionUID = 1L;

        private String subtype;
        private String name;
        private String picNames;
        /**
         * showDistance is held as text alongside lat and lng, which are also text; nothing here
         * converts or checks any of them.
         */
        private String showDistance;
        private String lat;
        private String lng;

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPicNames() {
            return picNames;
        }

        public void setPicNames(String picNames) {
            this.picNames = picNames;
        }

        public String getShowDistance() {
            return showDistance;
        }

        public void setShowDistance(String showDistance) {
            this.showDistance = showDistance;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }
    }

    /** 附近地点 */
    public static class NearbyPlaces implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * NearbyPlaces declares getters only, so its name and showDistance are set only by means
         * outside its methods, such as deserialization.
         */
        private String name;
        private String showDistance;

        public String getName() {
            return name;
        }

        public String getShowDistance() {
            return showDistance;
        }
    }

    /** 充值入口 */
    public static class Recharge implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Recharge holds one picture name and a subtype; as the single recharge field of
         * MainBusiness, it may be null when the module is absent.
         */
        private String subtype;
        private String picName;

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public String getPicName() {
            return picName;
        }

        public void setPicName(String picName) {
            this.picName = picName;
        }
    }

    /** Top 榜单 */
    public static class Ranking implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Ranking keeps two independent picture strings, picNames and topPicNames, plus txt and
         * param strings.
         */
        private String subtype;
        private String txt;
        private String picNames;
        private String topPicNames;
        /**
         * param is kept as one opaque string, as in Banner and BusinessEntrance; nothing here
         * splits or decodes it.
         */
        private String param;

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public String getPicNames() {
            return picNames;
        }

        public void setPicNames(String picNames) {
            this.picNames = picNames;
        }

        public String getTopPicNames() {
            return topPicNames;
        }

        public void setTopPicNames(String topPicNames) {
            this.topPicNames = topPicNames;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }
    }

    /** 酒店（全部酒店、本地酒店、旅人推荐） */
    public static class AllHotel implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Shared by allHotelList, localHotelList and tuijianlList; hotelid, star and min_price are
         * strings, so an empty or non-numeric value passes through unchanged.
         */
        private String subtype;
        private String hotelid;
        private String picnames;
        private String namechn;
        private String nameeng;
        private String country_name;
        private String city_name;
        private String star;
        /**
         * min_price and currency are kept as two strings, with no link enforced between them.
         */
        private String min_price;
        private String currency;
        private String type;

        public String getSubtype() {
            return subtype;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public String getHotelid() {
            return hotelid;
        }

        public void setHotelid(String hotelid) {
            this.hotelid = hotelid;
        }

        public String getPicnames() {
            return picnames;
        }

        public void setPicnames(String picnames) {
            this.picnames = picnames;
        }

        public void setNamechn(String namechn) {
            this.namechn = namechn;
        }

        public String getNameeng() {
            return nameeng;
        }

        public void setNameeng(String nameeng) {
            this.nameeng = nameeng;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getStar() {
            return star;
        }

        public void setStar(String star) {
            this.star = star;
        }

        public void setMin_price(String min_price) {
            this.min_price = min_price;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /** 热门城市 */
    public static class AllCity implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * AllCity identifies a city and its country by the cityid and countryid strings; no check
         * ties the two together.
         */
        private String subtype;
        private String cityid;
        private String city;
        private String picnames;
        private String countryid;

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public String getCityid() {
            return cityid;
        }

        public void setCityid(String cityid) {
            this.cityid = cityid;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getPicnames() {
            return picnames;
        }

        public void setPicnames(String picnames) {
            this.picnames = picnames;
        }

        public String getCountryid() {
            return countryid;
        }

        public void setCountryid(String countryid) {
            this.countryid = countryid;
        }
    }

    /** 商家推荐 */
    public static class BusinessRecommend implements Serializable {
        /**
         * BusinessRecommend declares no fields, so an instance serializes with no data beyond its
         * class identity.
         */
        private static final long serialVersionUID = 1L;

    }

    /** 首页商品列表（section_sale） */
    public static class slideMenu implements Serializable {
        /**
         * slideMenu, named in lower case as it stands, groups a title and an action pair with a
         * list of GoodsBean items.
         */
        private static final long serialVersionUID = 1L;

        private String title;
        private String action;
        private String actionType;
        /**
         * The goods list must be an ArrayList; it is stored and returned by reference, like the
         * module lists of MainBusiness.
         */
        private ArrayList<GoodsBean> goods;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public ArrayList<GoodsBean> getGoods() {
            return goods;
        }

        public void setGoods(ArrayList<GoodsBean> goods) {
            this.goods = goods;
        }
    }

    /** 中部横幅 */
    public static class MiddleBanner implements Serializable {
        /**
         * MiddleBanner resembles Banner but adds title and specs and has no subtype or param; name
         * and specialTxt have setters only.
         */
        private static final long serialVersionUID = 1L;

        private String id;
        private String title;
        private String name;
        private String picNames;
        private String specialTxt;
        /**
         * specs is a free-form string; no structure is parsed from it here.
         */
        private String specs;
        private String action;
        /**
         * action, actionType and values are stored as given; nothing here checks that actionType
         * matches action.
         */
        private String actionType;
        private String values;

        /**
         * The id is a string, so identifiers with leading zeros or non-digits keep their exact
         * text.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPicNames() {
            return picNames;
        }

        public void setPicNames(String picNames) {
            this.picNames = picNames;
        }

        public void setSpecialTxt(String specialTxt) {
            this.specialTxt = specialTxt;
        }

        public String getSpecs() {
            return specs;
        }

        public void setSpecs(String specs) {
            this.specs = specs;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getValues() {
            return values;
        }

        public void setValues(String values) {
            this.values = values;
        }
    }
}
