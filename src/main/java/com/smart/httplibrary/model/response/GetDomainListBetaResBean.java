package com.smart.httplibrary.model.response;

import com.google.gson.annotations.SerializedName;
import com.smart.httplibrary.model.BaseCommandBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Domain list reply payload (command GETDOMAINLISTBETA): Result and DomainList, which maps a
 * category (ping, main, img_read, message, ...) to languages, each with its hosts.
 */
public class GetDomainListBetaResBean extends BaseCommandBean {

    @SerializedName(value = "GETDOMAINLISTBETA")
    private DomainListData getDomainListBeta;

    public DomainListData getGETDOMAINLISTBETA() {
        return getDomainListBeta;
    }

    public static class DomainListData implements Serializable {
        /** "1" for success, "0" for failure */
        @SerializedName(value = "Result")
        private String result;
        @SerializedName(value = "DomainList")
        private Map<String, Map<String, List<HostItem>>> domainList;

        public String getResult() {
            return result;
        }

        public Map<String, Map<String, List<HostItem>>> getDomainList() {
            return domainList;
        }
    }

    /** One host; Port and Path may be absent */
    public static class HostItem implements Serializable {
        @SerializedName(value = "Scheme")
        private String scheme;
        @SerializedName(value = "Host")
        private String host;
        @SerializedName(value = "Port")
        private String port;
        @SerializedName(value = "Path")
        private String path;

        public String getScheme() {
            return scheme;
        }

        public String getHost() {
            return host;
        }

        public String getPort() {
            return port;
        }

        public String getPath() {
            return path;
        }
    }
}
