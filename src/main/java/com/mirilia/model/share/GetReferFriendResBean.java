/*
 * Reads the refer-a-friend reply as nested objects. The outer bean holds a GetReferFriendEvent
 * under GETREFERFRIENDEVENT, which holds an Event under the capitalized key Event. The Event
 * carries the texts, the urls, the Direct steps and the share items. Every member is a read-only
 * getter, so the reply is used exactly as parsed.
 */
package com.mirilia.model.share;

import com.google.gson.annotations.SerializedName;
import com.mirilia.model.base.BaseCommandBean;
import com.mirilia.model.base.BaseCommandsBean;

import java.util.List;

/**
 * Reply of GETREFERFRIENDEVENT: the refer-a-friend event of the user's city (texts, the user's
 * invitation code, the share link, the three how-it-works steps and the share platforms).
 */
public class GetReferFriendResBean extends BaseCommandsBean {

    @SerializedName("GETREFERFRIENDEVENT")
    private GetReferFriendEvent GETREFERFRIENDEVENT;

    public GetReferFriendEvent getGETREFERFRIENDEVENT() {
        return GETREFERFRIENDEVENT;
    }

    public class GetReferFriendEvent extends BaseCommandBean {

        /**
         * The JSON key is Event while the field is event. Without this annotation, default naming
         * would look for a lowercase event key and leave the field null.
         */
        @SerializedName("Event")
        private Event event;

        public Event getEvent() {
            return event;
        }
    }

    /**
     * Any list or text missing from the reply stays null after parsing, so check getDirect and
     * getItems for null before iterating.
     */
    public class Event {
        private String title;
        private String desc;
        private String tips;
        private String code;
        private String txt;
        private String url;
        private String rules_url;
        /** The how-it-works steps, in order. */
        private List<Direct> direct;
        /** The share platforms shown in the grid. */
        private List<ShareRecyBean> items;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getTips() {
            return tips;
        }

        public String getCode() {
            return code;
        }

        public String getTxt() {
            return txt;
        }

        public String getUrl() {
            return url;
        }

        public String getRules_url() {
            return rules_url;
        }

        public List<Direct> getDirect() {
            return direct;
        }

        public List<ShareRecyBean> getItems() {
            return items;
        }
    }

    public class Direct {
        private String tip;
        private String pic;

        public String getTip() {
            return tip;
        }

        public String getPic() {
            return pic;
        }
    }
}
