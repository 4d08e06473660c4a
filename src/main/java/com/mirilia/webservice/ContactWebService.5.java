package com.mirilia.webservice;
import com.mirilia.http.HttpClient2;
import com.mirilia.model.Domain;
import com.mirilia.model.jsonentity.DomainList;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.json.ProtocolParser;
import com.mirilia.utils.log.LogHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the server's domain configuration and turns it into one Domain per language. Other
 * categories (main, image, message, web and so on) hang off the Domain of the same language.
 */
public class ContactWebService {

    public static final String MY_STAR = "mystar";
    public static final String lastFoots = "lastfoots";
    public static final String DES = "des";

    /**
     * 获取域名列表
     */
    public static DomainList getDomainList2() {
        // The server answer is JSON in this shape: Command, then GETDOMAINLISTBETA, then
        // DomainList. DomainList maps a category key to an object keyed by language name. Each
        // language holds an array of host items with optional Scheme, Host, Port and Path. The
        // result is count 1 with the domain list on success. It is count 0 with no domains set
        // when the server says "0" or anything throws.
        LogHelper.logDebug("ContactWebService", "getDomainList()");
        DomainList domainList = new DomainList();
        JSONObject result = null;
        // Keyed by language name. Only the "ping" block puts entries here. Every later block only
        // looks up entries and attaches to them, so this map decides which languages appear in the
        // result.
        Map<String, Domain> domainMap = new HashMap<String, Domain>();

        try {
            String cmd = JsonCommandBuilder.buildDomainList();
            // The list is requested from the SSL domain of the currently active domain. Any
            // failure while building the request or posting lands in the catch below and yields
            // count 0.
            String server = DomainCache.getActiveDomain().getSslDomain().toString();

            result = HttpClient2.post(server, cmd);
            LogHelper.logSafely(result.toString());

            // Time sync reads the whole response. It must run before result is narrowed to the
            // inner objects on the next lines, which drop the outer fields.
            JsonCommandBuilder.syncServerTime(result);

            // getJSONObject throws when a key is absent. A response without Command or
            // GETDOMAINLISTBETA therefore ends in the catch with count 0, not in the "0" branch.
            result = result.getJSONObject("Command");
            result = result.getJSONObject("GETDOMAINLISTBETA");

            // Result is compared as the string "0". A server answer of "0" and a failed request
            // both give count 0, so callers cannot tell them apart from the count alone.
            if ("0".equals(result.getString("Result"))) {
                domainList.setCount(0);
            } else {
                JSONObject domain = null;
                JSONObject domainlist = null;
                JSONObject hostItem = null;
                JSONArray domains = null;
                Domain managedDomain = null;
                // Each category below follows the same walk: category object, then language names,
                // then host array, then one domain object per host item.
                domainlist = result.getJSONObject("DomainList");
            	System.out.println("-------------------------->>> "+domainlist.toString());
                // ping服务地址列表
                if (ProtocolParser.hasValue(domainlist, "ping")) {
                    LogHelper.logDebug("ContactWebService", "PING != null");
                    domain = domainlist.getJSONObject("ping");
                    // org.json returns null from names() for an object with no keys. An empty
                    // category object is skipped rather than throwing.
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        managedDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                // A new Domain is made for every array entry, but each one
                                // replaces the previous in managedDomain. Only the last entry of
                                // the array reaches domainMap. With three hosts for a language,
                                // the stored Domain is built from index 2.
                                for (int i = 0; i < domains.length(); i++) {
                                    managedDomain = new Domain();
                                    hostItem = domains.getJSONObject(i);
                                    // The domain type is the entry's position in the array.
                                    // Because only the last entry is kept, the stored value equals
                                    // array length minus one, e.g. 2 for a three-entry array.
                                    managedDomain.setDomainType(i);
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain.setHost(hostItem.getString("Host"));
                                    }
                                    // When Port is absent, it comes from the scheme: exactly
                                    // "https" gives "443", anything else gives "80". The match is
                                    // case-sensitive, so "HTTPS" gets "80". Port stays a string
                                    // throughout, whether from JSON or from the default.
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        // equals is called on the value returned by getScheme().
                                        // With neither Port nor Scheme in the item, this depends
                                        // on what an unset scheme returns. Any exception here
                                        // discards the whole list through the catch.
                                        if (managedDomain.getScheme().equals("https")) {
                                            managedDomain.setPort("443");
                                        } else {
                                            managedDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain.setPath(hostItem.getString("Path"));
                                    }
                                    // The language is stored on the Domain itself. The map keys
                                    // are lost when the map is flattened into a list at the end,
                                    // so this field is the only way to tell the languages apart.
                                    managedDomain.setLanguage(languageName.getString(j));
                                }
                            }
                            domainMap.put(languageName.getString(j), managedDomain);
                        }
                    }
                }
                // 主域名
                if (ProtocolParser.hasValue(domainlist, "main")) {
                    LogHelper.logDebug("ContactWebService", "DOMAIN_MAIN != null");
                    domain = domainlist.getJSONObject("main");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        // Declared outside the language loop, so the value assigned in the inner
                        // loop is still in scope for the attach step after it.
                        Domain.MainDomain managedDomain2 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                // As with ping, only the last host entry per language survives and
                                // is attached.
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain2 = new Domain.MainDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain2.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain2.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain2.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain2.getScheme().equals("https")) {
                                            managedDomain2.setPort("443");
                                        } else {
                                            managedDomain2.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain2.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            // Reuses managedDomain as a lookup result. The Domain built by the
                            // ping loop is already in domainMap, so overwriting this variable
                            // loses nothing. The attach happens only when ping created that
                            // language.
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setMainDomain(managedDomain2);
                            }
                        }
                    }
                }
                // 图片读取地址列表
                if (ProtocolParser.hasValue(domainlist, "img_read")) {
                    // Image read hosts, attached through setImageReadDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_IMAEGREAD != null");
                    domain = domainlist.getJSONObject("img_read");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.ImageReadDomain managedDomain3 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain3 = new Domain.ImageReadDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain3.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain3.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain3.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain3.getScheme().equals("https")) {
                                            managedDomain3.setPort("443");
                                        } else {
                                            managedDomain3.setPort("80");
                                        }
                                    }
                                    // Unlike every other category, img_read falls back to "/" when
                                    // Path is absent. The other categories leave the path unset.
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain3.setPath(hostItem.getString("Path"));
                                    } else {
                                        managedDomain3.setPath("/");
                                    }
                                }
                            }
                            // Attaches to the ping-created Domain of the same language. Languages
                            // not under "ping" are ignored.
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setImageReadDomain(managedDomain3);
                            }
                        }
                    }
                }
                // 图片上传地址列表
                if (ProtocolParser.hasValue(domainlist, "img_upload")) {
                    // Image upload hosts, attached through setImageUploadDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_IMG_UPLOAD != null");
                    domain = domainlist.getJSONObject("img_upload");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.ImageUploadDomain managedDomain4 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain4 = new Domain.ImageUploadDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain4.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain4.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain4.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain4.getScheme().equals("https")) {
                                            managedDomain4.setPort("443");
                                        } else {
                                            managedDomain4.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain4.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setImageUploadDomain(managedDomain4);
                            }
                        }
                    }
                }
                // 消息地址列表
                if (ProtocolParser.hasValue(domainlist, "message")) {
                    // Message hosts, attached through setMessageDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_MESSAGE != null");
                    domain = domainlist.getJSONObject("message");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.MessageDomain managedDomain5 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain5 = new Domain.MessageDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain5.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain5.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain5.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain5.getScheme().equals("https")) {
                                            managedDomain5.setPort("443");
                                        } else {
                                            managedDomain5.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain5.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setMessageDomain(managedDomain5);
                            }
                        }
                    }
                }
                // 网页交互
                if (ProtocolParser.hasValue(domainlist, "web")) {
                    // Web interaction hosts, attached through setWebDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_WEB != null");
                    domain = domainlist.getJSONObject("web");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.WebDomain managedDomain6 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain6 = new Domain.WebDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain6.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain6.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain6.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain6.getScheme().equals("https")) {
                                            managedDomain6.setPort("443");
                                        } else {
                                            managedDomain6.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain6.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setWebDomain(managedDomain6);
                            }
                        }
                    }
                }
                // 学校
                if (ProtocolParser.hasValue(domainlist, "school")) {
                    // School hosts, attached through setSchoolDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_SCHOOL != null");
                    domain = domainlist.getJSONObject("school");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.SchoolDomain managedDomain7 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain7 = new Domain.SchoolDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain7.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain7.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain7.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain7.getScheme().equals("https")) {
                                            managedDomain7.setPort("443");
                                        } else {
                                            managedDomain7.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain7.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setSchoolDomain(managedDomain7);
                            }
                        }
                    }
                }
                // 统计
                if (ProtocolParser.hasValue(domainlist, "statistical")) {
                    // Statistics hosts, attached through setStatisticalDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_STATISTICAL != null");
                    domain = domainlist.getJSONObject("statistical");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.StatisticalDomain managedDomain8 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain8 = new Domain.StatisticalDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain8.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain8.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain8.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain8.getScheme().equals("https")) {
                                            managedDomain8.setPort("443");
                                        } else {
                                            managedDomain8.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain8.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setStatisticalDomain(managedDomain8);
                            }
                        }
                    }
                }
                // 游戏统计
                if (ProtocolParser.hasValue(domainlist, "game_statistic")) {
                    // Game statistics hosts, attached through setGameStatisticDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_GAME_STATISTIC != null");
                    domain = domainlist.getJSONObject("game_statistic");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.Game_StatisticDomain managedDomain9 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain9 = new Domain.Game_StatisticDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain9.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain9.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain9.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain9.getScheme().equals("https")) {
                                            managedDomain9.setPort("443");
                                        } else {
                                            managedDomain9.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain9.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setGameStatisticDomain(managedDomain9);
                            }
                        }
                    }
                }
                // 打开gps
                if (ProtocolParser.hasValue(domainlist, "gps_open")) {
                    // GPS hosts, attached through setGpsOpenDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_GPS_OPEN != null");
                    domain = domainlist.getJSONObject("gps_open");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.GPS_OpenDomain managedDomain10 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain10 = new Domain.GPS_OpenDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain10.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain10.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain10.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain10.getScheme().equals("https")) {
                                            managedDomain10.setPort("443");
                                        } else {
                                            managedDomain10.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain10.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setGpsOpenDomain(managedDomain10);
                            }
                        }
                    }
                }

                if (ProtocolParser.hasValue(domainlist, "img_boot")) {
                    // img_boot hosts, attached through setImgBootDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_IMG_BOOT != null");
                    domain = domainlist.getJSONObject("img_boot");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.Img_BootDomain managedDomain11 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain11 = new Domain.Img_BootDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain11.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain11.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain11.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain11.getScheme().equals("https")) {
                                            managedDomain11.setPort("443");
                                        } else {
                                            managedDomain11.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain11.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setImgBootDomain(managedDomain11);
                            }
                        }
                    }
                }
                // 主域名SSL检测
                if (ProtocolParser.hasValue(domainlist, "main-ssl-check")) {
                    // The key contains hyphens ("main-ssl-check"), unlike the underscore keys of
                    // the other categories. Hosts are attached through setMainSslDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_MAIN_SSL != null");
                    domain = domainlist.getJSONObject("main-ssl-check");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.MainSSLDomain managedDomain12 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain12 = new Domain.MainSSLDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain12.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain12.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain12.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain12.getScheme().equals("https")) {
                                            managedDomain12.setPort("443");
                                        } else {
                                            managedDomain12.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain12.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                LogHelper.logDebug("ContactWebService", "setMainSSLDomain() ");
                                // Logs the object about to be attached. This is the last entry of
                                // that language's array, or the value still held from earlier
                                // iterations.
                                LogHelper.logDebug("ContactWebService", "setMainSSLDomain() ! islog():" + managedDomain12);
                                managedDomain.setMainSslDomain(managedDomain12);
                            }
                        }
                    }
                }
                // 优惠券使用说明
                if (ProtocolParser.hasValue(domainlist, "coupon_help")) {
                    // Coupon help hosts, attached through setCouponHelpDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_COUPON_HELP != null");
                    domain = domainlist.getJSONObject("coupon_help");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.CouponHelpDomain couponHelpDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    couponHelpDomain = new Domain.CouponHelpDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        couponHelpDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        couponHelpDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        couponHelpDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (couponHelpDomain.getScheme().equals("https")) {
                                            couponHelpDomain.setPort("443");
                                        } else {
                                            couponHelpDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        couponHelpDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setCouponHelpDomain(couponHelpDomain);
                            }
                        }
                    }
                }
                // 热点问题列表
                if (ProtocolParser.hasValue(domainlist, "hot_problems")) {
                    // Hot problem hosts, attached through setHotProblemDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_HOT_PROBLEM != null");
                    domain = domainlist.getJSONObject("hot_problems");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.HotProblemDomain hotProblemDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    hotProblemDomain = new Domain.HotProblemDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        hotProblemDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        hotProblemDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        hotProblemDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (hotProblemDomain.getScheme().equals("https")) {
                                            hotProblemDomain.setPort("443");
                                        } else {
                                            hotProblemDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        hotProblemDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setHotProblemDomain(hotProblemDomain);
                            }
                        }
                    }
                }

                // 会员申请链接地址
                if (ProtocolParser.hasValue(domainlist, "member_apply_link")) {
                    // member_apply_link hosts are built as MemberConfigDomain and attached through
                    // setMemberApplyDomain.
                    LogHelper.logDebug("ContactWebService", "PAY_RESULT_LINK != null");
                    domain = domainlist.getJSONObject("member_apply_link");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.MemberConfigDomain memberConfigDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    memberConfigDomain = new Domain.MemberConfigDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        memberConfigDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        memberConfigDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        memberConfigDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (memberConfigDomain.getScheme().equals("https")) {
                                            memberConfigDomain.setPort("443");
                                        } else {
                                            memberConfigDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        memberConfigDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setMemberApplyDomain(memberConfigDomain);
                            }
                        }
                    }
                }

                // 支付结果链接
                if (ProtocolParser.hasValue(domainlist, "pay_result_link")) {
                    // Payment result link hosts, attached through setPayResultLinkDomain.
                    LogHelper.logDebug("ContactWebService", "PAY_RESULT_LINK != null");
                    domain = domainlist.getJSONObject("pay_result_link");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.PayResultLinkDomain payResultLinkDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    payResultLinkDomain = new Domain.PayResultLinkDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        payResultLinkDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        payResultLinkDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        payResultLinkDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (payResultLinkDomain.getScheme().equals("https")) {
                                            payResultLinkDomain.setPort("443");
                                        } else {
                                            payResultLinkDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        payResultLinkDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setPayResultLinkDomain(payResultLinkDomain);
                            }
                        }
                    }
                }

                // 充值规则
                if (ProtocolParser.hasValue(domainlist, "recharge_rule")) {
                    // Recharge rule hosts, attached through setRechargeRuleDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_RECHARGE_RULE != null");
                    domain = domainlist.getJSONObject("recharge_rule");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.RechargeRuleDomain rechargeRuleDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    rechargeRuleDomain = new Domain.RechargeRuleDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        rechargeRuleDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        rechargeRuleDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        rechargeRuleDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (rechargeRuleDomain.getScheme().equals("https")) {
                                            rechargeRuleDomain.setPort("443");
                                        } else {
                                            rechargeRuleDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        rechargeRuleDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setRechargeRuleDomain(rechargeRuleDomain);
                            }
                        }
                    }
                }

                // 二维码检测
                if (ProtocolParser.hasValue(domainlist, "check_qrcode")) {
                    // check_qrcode, app_web and app_web_ssl build plain Domain objects instead of
                    // a nested subtype. They are attached through setPayCodeDomain2,
                    // setNormalDomain2 and setNormalDomainSsl respectively.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_CHECK_QRCODE != null");
                    domain = domainlist.getJSONObject("check_qrcode");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        // A plain Domain here has no language or domain type set. Those fields are
                        // only filled in the ping block.
                        Domain managedDomain13 = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    managedDomain13 = new Domain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        managedDomain13.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        managedDomain13.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        managedDomain13.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (managedDomain13.getScheme().equals("https")) {
                                            managedDomain13.setPort("443");
                                        } else {
                                            managedDomain13.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        managedDomain13.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setPayCodeDomain2(managedDomain13);
                            }
                        }
                    }
                }

                // 应用网页域名
                if (ProtocolParser.hasValue(domainlist, "app_web")) {
                    // app_web hosts become a plain Domain attached through setNormalDomain2.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_APP_WEB != null");
                    domain = domainlist.getJSONObject("app_web");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain appWebDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    appWebDomain = new Domain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        appWebDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        appWebDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        appWebDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (appWebDomain.getScheme().equals("https")) {
                                            appWebDomain.setPort("443");
                                        } else {
                                            appWebDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        appWebDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setNormalDomain2(appWebDomain);
                            }
                        }
                    }
                }

                // 应用网页SSL域名
                if (ProtocolParser.hasValue(domainlist, "app_web_ssl")) {
                    // app_web_ssl hosts become a plain Domain attached through setNormalDomainSsl.
                    // The port default still follows the item's own Scheme, not the category name.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_APP_WEB_SSL != null");
                    domain = domainlist.getJSONObject("app_web_ssl");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain appWebSslDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    appWebSslDomain = new Domain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        appWebSslDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        appWebSslDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        appWebSslDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (appWebSslDomain.getScheme().equals("https")) {
                                            appWebSslDomain.setPort("443");
                                        } else {
                                            appWebSslDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        appWebSslDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setNormalDomainSsl(appWebSslDomain);
                            }
                        }
                    }
                }

                // 付款码使用规则
                if (ProtocolParser.hasValue(domainlist, "paycodeuse_rule")) {
                    // Pay code rule hosts, attached through setPayCodeRuleDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_PAYCODE_RULE != null");
                    domain = domainlist.getJSONObject("paycodeuse_rule");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        Domain.PayCodeRuleDomain payCodeRuleDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    payCodeRuleDomain = new Domain.PayCodeRuleDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        payCodeRuleDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        payCodeRuleDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        payCodeRuleDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (payCodeRuleDomain.getScheme().equals("https")) {
                                            payCodeRuleDomain.setPort("443");
                                        } else {
                                            payCodeRuleDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        payCodeRuleDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setPayCodeRuleDomain(payCodeRuleDomain);
                            }
                        }
                    }
                }
                
                // 商户异议
                if (ProtocolParser.hasValue(domainlist, "business_objection")) {
                    // business_objection entries are built as Domain.HotProblemDomain, the same
                    // class used for hot_problems. They are attached through
                    // setBusinessObjectionDomain.
                    LogHelper.logDebug("ContactWebService", "DOMAIN_BUSINESS_OBJECTION != null");
                    domain = domainlist.getJSONObject("business_objection");
                    JSONArray languageName = domain.names();
                    if (languageName != null) {
                        // Declared as the base Domain type, so only the base setters are used on
                        // it below.
                        Domain hotProblemDomain = null;
                        for (int j = 0; j < languageName.length(); j++) {
                            if (ProtocolParser.hasValue(domain, languageName.getString(j))) {
                                domains = domain.getJSONArray(languageName.getString(j));
                                for (int i = 0; i < domains.length(); i++) {
                                    hostItem = domains.getJSONObject(i);
                                    hotProblemDomain = new Domain.HotProblemDomain();
                                    if (ProtocolParser.hasValue(hostItem, "Scheme")) {
                                        hotProblemDomain.setScheme(hostItem.getString("Scheme"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Host")) {
                                        hotProblemDomain.setHost(hostItem.getString("Host"));
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Port")) {
                                        hotProblemDomain.setPort(hostItem.getString("Port"));
                                    } else {
                                        if (hotProblemDomain.getScheme().equals("https")) {
                                            hotProblemDomain.setPort("443");
                                        } else {
                                            hotProblemDomain.setPort("80");
                                        }
                                    }
                                    if (ProtocolParser.hasValue(hostItem, "Path")) {
                                        hotProblemDomain.setPath(hostItem.getString("Path"));
                                    }
                                }
                            }
                            managedDomain = domainMap.get(languageName.getString(j));
                            if (managedDomain != null) {
                                managedDomain.setBusinessObjectionDomain(hotProblemDomain);
                            }
                        }
                    }
                }
                
                
                
                // HashMap iteration order is unspecified. The list order follows neither the
                // server's language order nor the ping order, so consumers should pick a Domain by
                // its language field, not by position.
                List<Domain> domainsList = new ArrayList<Domain>();
                for (Map.Entry<String, Domain> entry : domainMap.entrySet()) {
                    domainsList.add(entry.getValue());
                }
                // Count is a success flag, not the number of domains. Three languages under "ping"
                // still give count 1 with a list of size 3, and an empty ping block gives count 1
                // with an empty list.
                domainList.setCount(1);
                domainList.setDomains(domainsList);
              
            }
        } catch (Exception e) {
            // Any exception during the request or the parsing ends here. Domains parsed so far are
            // discarded because setDomains only runs at the end of the success path, so a failed
            // call never returns a partial list.
            domainList.setCount(0);
        }

        return domainList;
    }
}
