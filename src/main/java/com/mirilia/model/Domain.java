/*
 * Models one server host as scheme, host, port and path, plus, on a top-level entry, a set of
 * per-category hosts that are Domain objects themselves. Every URL getter goes through origin(),
 * toString(), urlOf() or commandUrl(). A category counts as present only when it is non-null and
 * has a host; otherwise the main host's origin (mainDomain, or this object when mainDomain is
 * null) gets a fixed path. Eighteen getters return the same command URL. The nested Domains
 * serialize with their parent, so a stored entry keeps all its categories.
 */
package com.mirilia.model;

import com.mirilia.activity.BuildInfo;

import java.io.Serializable;

/**
 * One entry of the server's domain list (GETDOMAINLISTBETA): the "ping" host of one language, with
 * the hosts of the other categories (main, img_read, img_upload, message, web, ...) hanging off it.
 * Each host is {Scheme, Host, Port, Path}; toString() gives scheme://host:port/path. The URL getters
 * return the URL of their category, or, when the list gave none, the main host with the category's
 * usual path. DomainDbService stores it serialized.
 */
public class Domain implements Serializable {

    /**
     * Fixed version id; the serialized form includes every nested category Domain, so changing it
     * invalidates all stored entries at once.
     */
    private static final long serialVersionUID = 1L;

    /** Path of the command endpoint: every request envelope is posted there */
    private static final String COMMAND_PATH = "/server.php";
    /**
     * Fallback paths: appended to the main origin only when the matching category host is absent.
     */
    private static final String UPLOAD_PATH = "/upload.php";
    private static final String WEB_PATH = "/web.php";
    /**
     * Ends in "a=", so a page name is appended directly, for example
     * "/web_app.php?m=App&a=couponHelp".
     */
    private static final String WEB_APP_PATH = "/web_app.php?m=App&a=";
    /**
     * Port given to the message server that getMessageServer builds when the list has no message
     * host.
     */
    private static final String MESSAGE_PORT = "8788";

    /**
     * A null scheme is read as "https" by origin(); a null or empty port is left out of URLs.
     */
    private String scheme;
    private String host;
    private String port;
    /**
     * Used only by toString(); the fallback URLs are built from origin() and ignore it.
     */
    private String path;
    /**
     * The built-in domains carry "default" or "test" here.
     */
    private String language;
    private int domainType;
    /** Speed of this domain (ms of three requests); the lowest wins */
    private long cacheTime;

    /**
     * When it has a host, its full toString() is the command URL, and its origin is the base for
     * every fallback path.
     */
    private Domain mainDomain;
    /**
     * Read by getSslDomain; falls back to the main origin plus "/server.php".
     */
    private Domain mainSslDomain;
    private Domain imageReadDomain;
    private Domain imageUploadDomain;
    private Domain messageDomain;
    private Domain webDomain;
    private Domain schoolDomain;
    private Domain statisticalDomain;
    private Domain gameStatisticDomain;
    private Domain gpsOpenDomain;
    private Domain imgBootDomain;
    private Domain couponHelpDomain;
    private Domain hotProblemDomain;
    private Domain memberApplyDomain;
    private Domain payResultLinkDomain;
    private Domain rechargeRuleDomain;
    private Domain payCodeDomain2;
    /**
     * Read by getWebBaseUrl and getMallUrl; webDomain is not consulted by any URL getter.
     */
    private Domain normalDomain2;
    private Domain normalDomainSsl;
    private Domain payCodeRuleDomain;
    private Domain businessObjectionDomain;

    /** The built-in domain: https on BuildInfo.SERVER_HOST for every category */
    public static Domain createDefault() {
        // Same as createDomain(false): language "default".
        return createDomain(false);
    }

    /**
     * The built-in domain, or with test true the test domain (forced by the debug marker file),
     * tagged with the language "test".
     */
    public static Domain createDomain(boolean test) {
        Domain domain = new Domain();
        domain.setScheme("https");
        domain.setHost(BuildInfo.SERVER_HOST);
        domain.setPort("443");
        domain.setPath("/");
        // The test flag changes only this tag; scheme, host, port and path are the same in both
        // cases.
        domain.setLanguage(test ? "test" : "default");
        return domain;
    }

    /**
     * Empty subclasses that tag a Domain with its category; they add no state or behaviour, so
     * they build URLs and serialize exactly like Domain. Within this class only MessageDomain is
     * instantiated.
     */
    public static class MainDomain extends Domain {
    }

    public static class MainSSLDomain extends Domain {
    }

    public static class ImageReadDomain extends Domain {
    }

    public static class ImageUploadDomain extends Domain {
    }

    public static class MessageDomain extends Domain {
    }

    public static class WebDomain extends Domain {
    }

    public static class SchoolDomain extends Domain {
    }

    public static class StatisticalDomain extends Domain {
    }

    public static class Game_StatisticDomain extends Domain {
    }

    public static class GPS_OpenDomain extends Domain {
    }

    public static class Img_BootDomain extends Domain {
    }

    public static class CouponHelpDomain extends Domain {
    }

    public static class HotProblemDomain extends Domain {
    }

    public static class MemberConfigDomain extends Domain {
    }

    public static class PayResultLinkDomain extends Domain {
    }

    public static class RechargeRuleDomain extends Domain {
    }

    public static class PayCodeRuleDomain extends Domain {
    }

    /** scheme://host[:port] */
    private String origin() {
        StringBuilder sb = new StringBuilder();
        // A null host is appended as the text "null" by StringBuilder.
        sb.append(scheme == null ? "https" : scheme).append("://").append(host);
        if (port != null && port.length() > 0) {
            sb.append(':').append(port);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        if (path == null || path.length() == 0) {
            return origin() + "/";
        }
        return origin() + (path.startsWith("/") ? "" : "/") + path;
    }

    private Domain main() {
        // Returns mainDomain even when its host is null, in which case the fallbacks begin with
        // its null host.
        return mainDomain != null ? mainDomain : this;
    }

    /** The category's own URL, or the main host with the given path */
    private String urlOf(Domain category, String defaultPath) {
        if (category != null && category.getHost() != null) {
            return category.toString();
        }
        return main().origin() + defaultPath;
    }

    private String commandUrl() {
        // Unlike urlOf, this falls back to this object's own origin, not main(), so a mainDomain
        // without a host is bypassed entirely.
        if (mainDomain != null && mainDomain.getHost() != null) {
            // Returned with mainDomain's own path; COMMAND_PATH is not appended.
            return mainDomain.toString();
        }
        return origin() + COMMAND_PATH;
    }

    /**
     * This getter and every getter down to getIpUrl return commandUrl() unchanged, so a change
     * there moves all of them together.
     */
    public String getBaseUrl() {
        return commandUrl();
    }

    public String getApiUrl() {
        return commandUrl();
    }

    public String getUrl() {
        return commandUrl();
    }

    public String getServerUrl() {
        return commandUrl();
    }

    public String getServiceUrl() {
        return commandUrl();
    }

    public String getCommandUrl() {
        return commandUrl();
    }

    public String getRequestUrl() {
        return commandUrl();
    }

    public String getLoginUrl() {
        return commandUrl();
    }

    public String getMallApiUrl() {
        return commandUrl();
    }

    public String getEcommerceUrl() {
        return commandUrl();
    }

    public String getWealthHomeUrl() {
        return commandUrl();
    }

    public String getWealthUrl() {
        return commandUrl();
    }

    public String getOtaUrl() {
        return commandUrl();
    }

    public String getPayUrl() {
        return commandUrl();
    }

    public String getBusinessUrl() {
        return commandUrl();
    }

    public String getPushServerUrl() {
        return commandUrl();
    }

    public String getPrivateKeyUrl() {
        return commandUrl();
    }

    public String getIpUrl() {
        return commandUrl();
    }

    /** The main-ssl-check host: the domain list is fetched from it */
    public String getSslDomain() {
        return urlOf(mainSslDomain, COMMAND_PATH);
    }

    public String getUploadUrl() {
        return urlOf(imageUploadDomain, UPLOAD_PATH);
    }

    /** Upload host root; uploaded files' relative paths are appended to it */
    public String getUploadBaseUrl() {
        // Uses only the origin plus "/", dropping any path the upload host carries.
        Domain upload = imageUploadDomain != null && imageUploadDomain.getHost() != null ? imageUploadDomain : main();
        return upload.origin() + "/";
    }

    /**
     * getImageUrlPrefix and getImageUrl return the same value; without a read host they give the
     * main origin plus "/".
     */
    public String getImageUrlPrefix() {
        return urlOf(imageReadDomain, "/");
    }

    public String getImageUrl() {
        return urlOf(imageReadDomain, "/");
    }

    /** Web pages: callers append "?s=..." */
    public String getWebBaseUrl() {
        return urlOf(normalDomain2, WEB_PATH);
    }

    public String getMallUrl() {
        return urlOf(normalDomain2, WEB_PATH);
    }

    /** The app's web pages (web_app.php?m=App): callers append "&a=<page>" */
    public String getWebAppUrl() {
        // Always built on the main origin; no category field can override it.
        return main().origin() + "/web_app.php?m=App";
    }

    /** Web pages with a query string: callers append "&Uid=..." */
    public String getHelpUrl() {
        // With a coupon-help host present, its toString() is returned as is, without the
        // "&a=couponHelp" page parameter.
        return urlOf(couponHelpDomain, WEB_APP_PATH + "couponHelp");
    }

    public String getServiceCenterUrl() {
        return urlOf(hotProblemDomain, WEB_APP_PATH + "serviceCenter");
    }

    public String getErrorReportUrl() {
        return urlOf(businessObjectionDomain, WEB_APP_PATH + "businessObjection");
    }

    public String getMemberUrl() {
        return urlOf(memberApplyDomain, WEB_APP_PATH + "memberApply");
    }

    public String getRechargeRuleUrl() {
        return urlOf(rechargeRuleDomain, WEB_APP_PATH + "rechargeRule");
    }

    /** Chat socket host and port (plain TCP) */
    public Domain getMessageServer() {
        // Returns the stored message host itself when it has a host.
        if (messageDomain != null && messageDomain.getHost() != null) {
            return messageDomain;
        }
        Domain server = new MessageDomain();
        server.setScheme("tcp");
        server.setHost(main().getHost());
        server.setPort(MESSAGE_PORT);
        return server;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDomainType(int domainType) {
        this.domainType = domainType;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public Domain getImageReadDomain() {
        // Falls back to this object, not to main(), unlike the URL getters.
        return imageReadDomain != null ? imageReadDomain : this;
    }

    public void setMainDomain(Domain mainDomain) {
        this.mainDomain = mainDomain;
    }

    public void setMainSslDomain(Domain mainSslDomain) {
        this.mainSslDomain = mainSslDomain;
    }

    public void setImageReadDomain(Domain imageReadDomain) {
        this.imageReadDomain = imageReadDomain;
    }

    public void setImageUploadDomain(Domain imageUploadDomain) {
        this.imageUploadDomain = imageUploadDomain;
    }

    public void setMessageDomain(Domain messageDomain) {
        this.messageDomain = messageDomain;
    }

    public void setWebDomain(Domain webDomain) {
        this.webDomain = webDomain;
    }

    public void setSchoolDomain(Domain schoolDomain) {
        this.schoolDomain = schoolDomain;
    }

    public void setStatisticalDomain(Domain statisticalDomain) {
        this.statisticalDomain = statisticalDomain;
    }

    /** The statistics host of the domain list; null when the list gave none */
    public Domain getStatisticalDomain() {
        return statisticalDomain;
    }

    public void setGameStatisticDomain(Domain gameStatisticDomain) {
        this.gameStatisticDomain = gameStatisticDomain;
    }

    public void setGpsOpenDomain(Domain gpsOpenDomain) {
        this.gpsOpenDomain = gpsOpenDomain;
    }

    public void setImgBootDomain(Domain imgBootDomain) {
        this.imgBootDomain = imgBootDomain;
    }

    public void setCouponHelpDomain(Domain couponHelpDomain) {
        this.couponHelpDomain = couponHelpDomain;
    }

    public void setHotProblemDomain(Domain hotProblemDomain) {
        this.hotProblemDomain = hotProblemDomain;
    }

    public void setMemberApplyDomain(Domain memberApplyDomain) {
        this.memberApplyDomain = memberApplyDomain;
    }

    public void setPayResultLinkDomain(Domain payResultLinkDomain) {
        this.payResultLinkDomain = payResultLinkDomain;
    }

    public void setRechargeRuleDomain(Domain rechargeRuleDomain) {
        this.rechargeRuleDomain = rechargeRuleDomain;
    }

    public void setPayCodeDomain2(Domain payCodeDomain2) {
        this.payCodeDomain2 = payCodeDomain2;
    }

    public void setNormalDomain2(Domain normalDomain2) {
        this.normalDomain2 = normalDomain2;
    }

    public void setNormalDomainSsl(Domain normalDomainSsl) {
        this.normalDomainSsl = normalDomainSsl;
    }

    public void setPayCodeRuleDomain(Domain payCodeRuleDomain) {
        this.payCodeRuleDomain = payCodeRuleDomain;
    }

    public void setBusinessObjectionDomain(Domain businessObjectionDomain) {
        this.businessObjectionDomain = businessObjectionDomain;
    }
}
