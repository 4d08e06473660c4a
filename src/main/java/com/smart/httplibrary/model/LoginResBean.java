/*
 * Login command result that Gson reads from the "LOGIN" key of the response envelope's Command
 * field. LoginResData holds the outcome and session values and nests UserInfo for the profile.
 * UserInfo in turn nests Amount for the wallet, bank and vip balances. Only Result and Uid carry
 * @SerializedName with capitalized keys, while every other field maps under Gson's field naming,
 * by default the Java name. The classes only hold data, and callers walk the chain, as in
 * getLogin().getUserInfo().getWallet().getValue(). Any object in that chain is null when its key
 * was absent from the JSON.
 */
package com.smart.httplibrary.model;

import com.google.gson.annotations.SerializedName;

public class LoginResBean extends BaseCommandBean {


    @SerializedName(value = "LOGIN")
    private LoginResData login;

    public LoginResData getLogin() {
        return login;
    }

    public void setLogin(LoginResData login) {
        this.login = login;
    }

    /**
     * This is a non-static inner class, so code that builds one needs an outer bean, as in
     * bean.new LoginResData().
     */
    public class LoginResData {
        /**
         * The result stays 0 when the "Result" key is missing. That equals
         * BaseResponseBean.STATUS_ERROR, so an absent result cannot be told apart from an explicit
         * 0.
         */
        @SerializedName(value = "Result")
        private int result;
        @SerializedName(value = "Uid")
        private String uid;
        private String token;
        private String sessionKey;
        /**
         * The VIP level is a plain int, so a missing key reads as level 0.
         */
        private int vipLevel;
        private String avatar;
        private UserInfo userInfo;

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        public void setSessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public void setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * This returns null when the response carried no userInfo object, so check it before
         * calling getWallet() or other UserInfo getters.
         */
        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * Profile data nested under userInfo. Each field has exactly one getter and one setter,
         * but they are declared out of field order, so look them up by name when adding or
         * changing a field.
         */
        public class UserInfo {
            private String tag3;
            private String tag4;
            private String tag5;
            private String tag6;
            /**
             * Balances arrive as nested objects with one value key, not as bare numbers, so a
             * wallet of 100 looks like {"value": 100}. A missing object leaves the field null.
             */
            private Amount wallet;
            private Amount bank;
            private Amount vip;
            private String nickName;
            private String realName;
            /**
             * Identity and contact fields such as idCard, mobile and zipCode are Strings. Leading
             * zeros and formatting characters, for example "01234" or "+86 ...", are kept exactly
             * as received.
             */
            private String idCard;
            private String email;
            private String mobile;
            private String address;
            private String province;
            private String city;
            private String district;
            private String zipCode;
            /**
             * The birthday is a long, not a date type. Gson copies the numeric JSON value as is,
             * and its unit is not interpreted anywhere here.
             */
            private long birthday;
            private String school;
            private String company;
            /**
             * These counters are ints. A JSON value with a fraction, such as 1.5, or one beyond
             * int range makes Gson fail the whole parse instead of rounding or clamping.
             */
            private int level;
            private int exp;
            private int coins;
            private int gold;
            private String signature;
            private int followers;
            private int following;
            /**
             * The URLs are raw Strings with no parsing or validation, so a malformed value passes
             * through unchanged.
             */
            private String homeUrl;
            private String bgUrl;
            /**
             * The status stays 0 when the key is absent.
             */
            private int status;
            private String tag1;
            private String tag2;

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getRealName() {
                return realName;
            }

            public void setRealName(String realName) {
                this.realName = realName;
            }

            public String getIdCard() {
                return idCard;
            }

            public void setIdCard(String idCard) {
                this.idCard = idCard;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public String getDistrict() {
                return district;
            }

            public void setDistrict(String district) {
                this.district = district;
            }

            public String getZipCode() {
                return zipCode;
            }

            public void setZipCode(String zipCode) {
                this.zipCode = zipCode;
            }

            public long getBirthday() {
                return birthday;
            }

            public void setBirthday(long birthday) {
                this.birthday = birthday;
            }

            public void setSchool(String school) {
                this.school = school;
            }

            public String getSchool() {
                return school;
            }

            public void setCompany(String company) {
                this.company = company;
            }

            public String getCompany() {
                return company;
            }

            public void setSignature(String signature) {
                this.signature = signature;
            }

            public int getLevel() {
                return level;
            }

            public void setHomeUrl(String homeUrl) {
                this.homeUrl = homeUrl;
            }

            public int getExp() {
                return exp;
            }

            public void setBgUrl(String bgUrl) {
                this.bgUrl = bgUrl;
            }

            public int getCoins() {
                return coins;
            }

            public void setTag1(String tag1) {
                this.tag1 = tag1;
            }

            public int getGold() {
                return gold;
            }

            public void setTag2(String tag2) {
                this.tag2 = tag2;
            }

            public String getSignature() {
                return signature;
            }

            public void setTag3(String tag3) {
                this.tag3 = tag3;
            }

            public int getFollowers() {
                return followers;
            }

            public void setTag4(String tag4) {
                this.tag4 = tag4;
            }

            public int getFollowing() {
                return following;
            }

            public void setTag5(String tag5) {
                this.tag5 = tag5;
            }

            public String getHomeUrl() {
                return homeUrl;
            }

            public void setTag6(String tag6) {
                this.tag6 = tag6;
            }

            public String getBgUrl() {
                return bgUrl;
            }

            public int getStatus() {
                return status;
            }

            public String getTag1() {
                return tag1;
            }

            public String getTag2() {
                return tag2;
            }

            public String getTag3() {
                return tag3;
            }

            public String getTag4() {
                return tag4;
            }

            public String getTag5() {
                return tag5;
            }

            public String getTag6() {
                return tag6;
            }

            /**
             * This can be null, so getWallet().getValue() on a response without a wallet object
             * throws NullPointerException. The same holds for getBank and getVip.
             */
            public Amount getWallet() {
                return wallet;
            }

            public void setWallet(Amount wallet) {
                this.wallet = wallet;
            }

            public Amount getBank() {
                return bank;
            }

            public void setBank(Amount bank) {
                this.bank = bank;
            }

            public Amount getVip() {
                return vip;
            }

            public void setVip(Amount vip) {
                this.vip = vip;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public void setExp(int exp) {
                this.exp = exp;
            }

            public void setCoins(int coins) {
                this.coins = coins;
            }

            public void setGold(int gold) {
                this.gold = gold;
            }

            public void setFollowers(int followers) {
                this.followers = followers;
            }

            public void setFollowing(int following) {
                this.following = following;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            /**
             * This is a non-static inner class of UserInfo, so creating one in code needs a
             * UserInfo, as in info.new Amount(). Its value stays 0 when the JSON object lacks the
             * key.
             */
            public class Amount {
                private int value;

                public int getValue() {
                    return value;
                }

                public void setValue(int value) {
                    this.value = value;
                }
            }
        }
    }
}
