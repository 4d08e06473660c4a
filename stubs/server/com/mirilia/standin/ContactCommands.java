package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;
import static com.mirilia.standin.HomeCommands.array;
import static com.mirilia.standin.HomeCommands.number;

/**
 * Stand-in for the backend commands of contacts and chat: finding a user by Mirilia ID,
 * profiles (GETUSERINFO_BETA with GETFOOTPRINT and GETUSERSINFO), following and unfollowing
 * (ADDFRIEND_BETA, DELETEFRIENDS_BETA), friend requests (FRIEND_REQUEST; they reach the other
 * user as "friendApply" notices of GETNOTIFICTIONLIST), the following and followers lists,
 * recommendations (PUSHFRIENDS), the blacklist and reports, where and when a user was last seen
 * (SETUSERLOCATION, UPDATEACTTIME), the resources the notification service syncs (GETRESOURCE)
 * and the head pictures a user had (ADDHEADERS). Whom a user follows is
 * {@code ServerState.User.friends}; two users who follow each other are friends. The rest lives in
 * {@link Social}.
 */
public class ContactCommands implements CommandHandlers {

    /** Relations as the app reads a contact's Status: friends, followed, none */
    static final int FRIENDS = 1;
    static final int FOLLOWED = 0;
    static final int NONE = 2;

    /** The part's state: when follows began, blocks, notices not fetched yet, reports, where and when users were. */
    public static class Social {
        final Map<String, Long> followedAt = new HashMap<>();
        /** blocker, then the blocked user and the time (seconds) */
        final Map<Integer, Map<Integer, Long>> blocked = new HashMap<>();
        final Map<Integer, List<JsonObject>> notices = new HashMap<>();
        final Map<Integer, Long> noticedAt = new HashMap<>();
        public final List<JsonObject> reports = new ArrayList<>();
        /** the last place of each user ({Lat, Lng, City, Country}) and the countries they were in */
        final Map<Integer, JsonObject> place = new HashMap<>();
        final Map<Integer, Set<String>> countries = new HashMap<>();
        final Map<Integer, Long> lastActive = new HashMap<>();
        /** the head pictures each user had, newest last */
        final Map<Integer, List<String>> headPictures = new HashMap<>();

        public synchronized boolean blocks(int blocker, int other) {
            return blocked.getOrDefault(blocker, new HashMap<>()).containsKey(other);
        }

        /** The notices for the user not fetched before, oldest first */
        synchronized List<JsonObject> takeNotices(int uid) {
            List<JsonObject> waiting = notices.remove(uid);
            return waiting == null ? new ArrayList<>() : waiting;
        }
    }

    public static Social social(ServerState state) {
        return state.part(Social.class, Social::new);
    }

    @Override
    public void register(Registry registry) {
        registry.command("SEARCHFRIEND", ContactCommands::search);
        registry.command("GETUSERINFO_BETA", ContactCommands::userInfo);
        registry.command("GETFOOTPRINT", ContactCommands::footprint);
        registry.command("GETUSERSINFO", ContactCommands::usersInfo);
        registry.command("GETVISITEDNUM", ContactCommands::visitedNum);
        registry.command("GETFRIENDLISTSIMPLE", ContactCommands::followingList);
        registry.command("GETFANSLISTSIMPLE", ContactCommands::followersList);
        registry.command("ADDFRIEND_BETA", ContactCommands::follow);
        registry.command("FRIEND_REQUEST", ContactCommands::friendRequest);
        registry.command("DELETEFRIENDS_BETA", ContactCommands::unfollow);
        registry.command("PUSHFRIENDS", ContactCommands::recommendations);
        registry.command("ADDBLACKLIST", ContactCommands::block);
        registry.command("DELBLACKLIST", ContactCommands::unblock);
        registry.command("GETBLACKLIST", ContactCommands::blacklist);
        registry.command("USERREPORT", ContactCommands::report);
        registry.command("SETUSERLOCATION", ContactCommands::setLocation);
        registry.command("UPDATEACTTIME", ContactCommands::updateActiveTime);
        registry.command("GETRESOURCE", ContactCommands::resources);
        registry.command("ADDHEADERS", ContactCommands::addHeadPictures);
    }

    // ---- relations ----------------------------------------------------------------------------

    static boolean follows(ServerState state, int uid, int other) {
        ServerState.User user = state.user(uid);
        return user != null && user.friends.contains(other);
    }

    /** How the viewer stands to the other user: FRIENDS, FOLLOWED or NONE */
    static int relation(ServerState state, int viewer, int other) {
        if (!follows(state, viewer, other)) {
            return NONE;
        }
        return follows(state, other, viewer) ? FRIENDS : FOLLOWED;
    }

    static String name(ServerState.User user) {
        return (user.firstName + " " + user.lastName).trim();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The user's profile as the app parses one (parseContact), with the viewer's relation as Status */
    static JsonObject profile(ServerState state, ServerState.User user, int viewer) {
        JsonObject info = LoginCommands.userInfo(user);
        for (Map.Entry<String, JsonElement> field : user.profile.entrySet()) {
            info.add(field.getKey(), field.getValue());
        }
        if (viewer != user.uid) {
            info.addProperty("Status", relation(state, viewer, user.uid));
        }
        info.add("Fans", count(followers(state, user.uid).size()));
        info.add("Follows", count(user.friends.size()));
        return info;
    }

    private static JsonObject count(int num) {
        JsonObject count = new JsonObject();
        count.addProperty("num", num);
        return count;
    }

    /**
     * One row of a contact list, under the names of each of the app's list parsers (Fuid of the
     * following list, FansUid of the followers list; FriendId is the other user's uid).
     */
    static JsonObject row(ServerState state, ServerState.User user, int viewer) {
        JsonObject row = profile(state, user, viewer);
        row.addProperty("Fuid", user.uid);
        row.addProperty("FansUid", user.uid);
        row.addProperty("FriendId", user.uid);
        row.add("FuserId", row.get("UserId"));
        row.addProperty("FirstName1", user.firstName);
        row.addProperty("LastName1", user.lastName);
        row.addProperty("Status", relation(state, viewer, user.uid));
        // the list parsers read the counts as numbers
        row.addProperty("Fans", followers(state, user.uid).size());
        row.addProperty("Follows", user.friends.size());
        return row;
    }

    /** The uids that follow the user */
    static List<Integer> followers(ServerState state, int uid) {
        List<Integer> fans = new ArrayList<>();
        for (ServerState.User user : state.users()) {
            if (user.friends.contains(uid)) {
                fans.add(user.uid);
            }
        }
        return fans;
    }

    // ---- finding and profiles -----------------------------------------------------------------

    /** The user with the Mirilia ID (Sid) or the phone number or email (FuserId); Result "0" for none */
    static JsonObject search(Exchange exchange, JsonObject params) {
        int caller = exchange.requireUid();
        ServerState state = exchange.state();
        ServerState.User user = state.findByLogin(text(params, "Sid"));
        if (user == null) {
            user = state.findByLogin(Exchange.decoded(params, "FuserId"));
        }
        if (caller == 0 || user == null || social(state).blocks(user.uid, caller)) {
            return refuse("0", "No user has this Mirilia ID.");
        }
        JsonObject reply = result("1");
        reply.addProperty("Id", String.valueOf(user.miriliaId));
        reply.addProperty("Uid", String.valueOf(user.uid));
        reply.addProperty("UserId", Exchange.encoded(user.phone.isEmpty() ? user.email : user.phone));
        reply.addProperty("HeadPic", user.headPic);
        reply.addProperty("FirstName", user.firstName);
        reply.addProperty("LastName", user.lastName);
        reply.addProperty("IsFriend", relation(state, caller, user.uid) == NONE ? 0 : 1);
        return reply;
    }

    /** A user's profile; a look at someone else's counts as a visit */
    static JsonObject userInfo(Exchange exchange, JsonObject params) {
        int caller = exchange.requireUid();
        ServerState.User user = exchange.state().user((int) number(text(params, "Uid")));
        if (caller == 0 || user == null) {
            return refuse(0, "No such user.");
        }
        if (caller != user.uid) {
            HomeCommands.shopping(exchange.state()).recordVisit(user.uid, caller);
        }
        JsonObject reply = ok("UserInfo", profile(exchange.state(), user, caller));
        reply.addProperty("ChangeTime", now());
        return reply;
    }

    /** The countries the user was located in */
    static JsonObject footprint(Exchange exchange, JsonObject params) {
        int uid = (int) number(text(params, "Uid"));
        if (exchange.state().user(uid) == null) {
            return result(0);
        }
        Social social = social(exchange.state());
        JsonArray prints = new JsonArray();
        synchronized (social) {
            for (String country : social.countries.getOrDefault(uid, new LinkedHashSet<>())) {
                JsonObject print = new JsonObject();
                print.addProperty("Country", country);
                print.addProperty("Flag", country);
                prints.add(print);
            }
        }
        return ok("FootPrint", prints);
    }

    /**
     * For each uid asked about, the field groups asked for: BaseInfo (the profile), LineInfo
     * (where and when the user was last seen) and WeekInfo (profile visits of the last 7 days).
     */
    static JsonObject usersInfo(Exchange exchange, JsonObject params) {
        ServerState state = exchange.state();
        Social social = social(state);
        Set<String> fields = new LinkedHashSet<>();
        for (JsonElement field : array(params, "Fields")) {
            fields.add(field.getAsString());
        }
        JsonObject data = new JsonObject();
        for (JsonElement id : array(params, "Uids")) {
            ServerState.User user = state.user((int) number(id.getAsString()));
            if (user == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            if (fields.contains("BaseInfo")) {
                item.add("BaseInfo", profile(state, user, exchange.uid()));
            }
            if (fields.contains("LineInfo")) {
                JsonObject line = new JsonObject();
                synchronized (social) {
                    if (social.place.containsKey(user.uid)) {
                        line = social.place.get(user.uid).deepCopy();
                    }
                    if (social.lastActive.containsKey(user.uid)) {
                        line.addProperty("LastTm", social.lastActive.get(user.uid));
                    }
                }
                line.addProperty("Uid", user.uid);
                item.add("LineInfo", line);
            }
            if (fields.contains("WeekInfo")) {
                long since = now() - 7 * 24 * 3600;
                int visits = 0;
                for (long[] visit : HomeCommands.shopping(state).visits(user.uid)) {
                    visits += visit[1] > since ? 1 : 0;
                }
                JsonObject week = new JsonObject();
                week.addProperty("Num", visits);
                week.addProperty("HotLevel", Math.min(5, visits / 10));
                item.add("WeekInfo", week);
            }
            data.add(String.valueOf(user.uid), item);
        }
        return ok("Data", data);
    }

    /** How many looked at the user's profile in all */
    static JsonObject visitedNum(Exchange exchange, JsonObject params) {
        int uid = (int) number(text(params, "Uid"));
        JsonObject reply = result(1);
        reply.addProperty("Num", HomeCommands.shopping(exchange.state()).visits(uid).size());
        return reply;
    }

    // ---- following ----------------------------------------------------------------------------

    /** Whom the user (Uid) follows, Rows from the cursor Code on; FriendCTime is the latest follow */
    static JsonObject followingList(Exchange exchange, JsonObject params) {
        int viewer = exchange.requireUid();
        ServerState.User user = exchange.state().user((int) number(text(params, "Uid")));
        if (viewer == 0 || user == null) {
            return result(0);
        }
        JsonObject reply = page(exchange.state(), new ArrayList<>(user.friends), viewer, params, "FriendList");
        long latest = 0;
        Social social = social(exchange.state());
        synchronized (social) {
            for (int other : user.friends) {
                latest = Math.max(latest, social.followedAt.getOrDefault(user.uid + ">" + other, 0L));
            }
        }
        reply.addProperty("FriendCTime", latest);
        return reply;
    }

    /** Who follows the user (Uid), Rows from the cursor Code on */
    static JsonObject followersList(Exchange exchange, JsonObject params) {
        int viewer = exchange.requireUid();
        int uid = (int) number(text(params, "Uid"));
        if (viewer == 0 || exchange.state().user(uid) == null) {
            return result(0);
        }
        return page(exchange.state(), followers(exchange.state(), uid), viewer, params, "FansList");
    }

    /** Rows (all when not given) of the users from the index Code on; Code of the reply is the next index */
    private static JsonObject page(ServerState state, List<Integer> uids, int viewer, JsonObject params, String key) {
        int from = (int) Math.min(uids.size(), number(text(params, "Code")));
        int rows = params.has("Rows") ? (int) number(text(params, "Rows")) : uids.size();
        JsonArray list = new JsonArray();
        int index = from;
        for (; index < uids.size() && list.size() < rows; index++) {
            list.add(row(state, state.user(uids.get(index)), viewer));
        }
        JsonObject reply = ok(key, list);
        reply.addProperty("Code", String.valueOf(index));
        return reply;
    }

    /**
     * The caller follows each user of FriendList; one who has not followed back hears of it as a
     * friend request (VerificationCode is its message). Refused for a user who blocked the caller.
     */
    static JsonObject follow(Exchange exchange, JsonObject params) {
        int caller = exchange.requireUid();
        ServerState state = exchange.state();
        ServerState.User user = state.user(caller);
        if (user == null) {
            return refuse(0, "Log in first.");
        }
        List<ServerState.User> targets = new ArrayList<>();
        for (JsonElement item : array(params, "FriendList")) {
            ServerState.User target = state.user((int) number(text(item.getAsJsonObject(), "Fuid")));
            if (target == null || target.uid == caller || social(state).blocks(target.uid, caller)) {
                return refuse(0, "You can't follow this user.");
            }
            targets.add(target);
        }
        JsonArray list = new JsonArray();
        for (ServerState.User target : targets) {
            follow(state, user, target, text(params, "VerificationCode"));
            list.add(row(state, target, caller));
        }
        JsonObject reply = ok("FriendList", list);
        reply.addProperty("ChangeTime", now());
        return reply;
    }

    /** The user follows the target from now on; a target who has not followed back gets a friend request */
    public static void follow(ServerState state, ServerState.User user, ServerState.User target, String message) {
        if (!user.friends.contains(target.uid)) {
            user.friends.add(target.uid);
            synchronized (social(state)) {
                social(state).followedAt.put(user.uid + ">" + target.uid, now());
            }
            if (!follows(state, target.uid, user.uid)) {
                notice(state, user.uid, target.uid, "friendApply", message);
            }
        }
    }

    /** Asks the followed user (FriendId) again to follow back, with a message */
    static JsonObject friendRequest(Exchange exchange, JsonObject params) {
        int caller = exchange.requireUid();
        ServerState state = exchange.state();
        ServerState.User target = state.user((int) number(text(params, "FriendId")));
        if (target == null || relation(state, caller, target.uid) != FOLLOWED) {
            return refuse(0, "Follow this user first.");
        }
        notice(state, caller, target.uid, "friendApply", text(params, "VerificationCode"));
        return result(1);
    }

    /**
     * A notice of this type from one user to another (a friend request here, FeedCommands' notices
     * of comments, reactions and mentions), fetched with the next GETNOTIFICTIONLIST
     */
    static void notice(ServerState state, int from, int to, String type, String note) {
        ServerState.User sender = state.user(from);
        JsonObject notice = new JsonObject();
        notice.addProperty("Type", type);
        notice.addProperty("ToUid", String.valueOf(to));
        notice.addProperty("FromUid", String.valueOf(from));
        notice.addProperty("FromUserId", Exchange.encoded(String.valueOf(sender.miriliaId)));
        notice.addProperty("HeadPic", sender.headPic);
        notice.addProperty("FirstName", sender.firstName);
        notice.addProperty("LastName", sender.lastName);
        notice.addProperty("Note", note);
        notice.addProperty("DateLine", String.valueOf(now()));
        notice.addProperty("ChangeTime", String.valueOf(now()));
        Social social = social(state);
        synchronized (social) {
            social.notices.computeIfAbsent(to, k -> new ArrayList<>()).add(notice);
            social.noticedAt.put(to, now());
        }
    }

    /** When the user's newest notice came (seconds), 0 for none: GETSERVER's notice time */
    public static long noticeTime(ServerState state, int uid) {
        Social social = social(state);
        synchronized (social) {
            return social.noticedAt.getOrDefault(uid, 0L);
        }
    }

    /** The notices waiting for the user, for GETNOTIFICTIONLIST */
    static List<JsonObject> notices(ServerState state, int uid) {
        return social(state).takeNotices(uid);
    }

    /** The caller stops following each user of FriendList */
    static JsonObject unfollow(Exchange exchange, JsonObject params) {
        ServerState.User user = exchange.state().user(exchange.requireUid());
        if (user == null) {
            return result(0);
        }
        for (JsonElement uid : array(params, "FriendList")) {
            user.friends.remove(Integer.valueOf((int) number(uid.getAsString())));
        }
        JsonObject reply = result(1);
        reply.addProperty("ChangeTime", now());
        return reply;
    }

    /** Users the caller may know: who follows the caller, or whom the caller's follows follow, not followed yet */
    static JsonObject recommendations(Exchange exchange, JsonObject params) {
        ServerState state = exchange.state();
        ServerState.User user = state.user(exchange.requireUid());
        if (user == null) {
            return result(0);
        }
        Set<Integer> known = new LinkedHashSet<>(followers(state, user.uid));
        for (int followed : user.friends) {
            known.addAll(state.user(followed).friends);
        }
        JsonArray list = new JsonArray();
        for (int uid : known) {
            if (uid != user.uid && !user.friends.contains(uid) && !social(state).blocks(user.uid, uid)) {
                ServerState.User other = state.user(uid);
                JsonObject item = new JsonObject();
                item.addProperty("Id", uid);
                item.addProperty("IdType", 1);
                item.addProperty("UserName", name(other));
                item.addProperty("HeadPic", other.headPic);
                list.add(item);
            }
        }
        return ok("List", list);
    }

    // ---- blacklist and reports ----------------------------------------------------------------

    /** The caller blocks each user of TUids: they stop following the caller and may not follow again */
    static JsonObject block(Exchange exchange, JsonObject params) {
        int caller = exchange.requireUid();
        ServerState state = exchange.state();
        if (state.user(caller) == null) {
            return result(0);
        }
        for (JsonElement id : array(params, "TUids")) {
            ServerState.User other = state.user((int) number(id.getAsString()));
            if (other == null || other.uid == caller) {
                return result(0);
            }
            block(state, state.user(caller), other);
        }
        return result(1);
    }

    /** The user blocks the other one, who stops following the user */
    public static void block(ServerState state, ServerState.User user, ServerState.User other) {
        other.friends.remove(Integer.valueOf(user.uid));
        Social social = social(state);
        synchronized (social) {
            social.blocked.computeIfAbsent(user.uid, k -> new LinkedHashMap<>()).put(other.uid, now());
        }
    }

    static JsonObject unblock(Exchange exchange, JsonObject params) {
        int caller = exchange.requireUid();
        if (caller == 0) {
            return result(0);
        }
        Social social = social(exchange.state());
        synchronized (social) {
            for (JsonElement id : array(params, "TUids")) {
                social.blocked.getOrDefault(caller, new HashMap<>()).remove((int) number(id.getAsString()));
            }
        }
        return result(1);
    }

    /** Whom the caller blocked, by uid: Uid, NickName, HeadPic and the time (Tm) */
    static JsonObject blacklist(Exchange exchange, JsonObject params) {
        int caller = exchange.requireUid();
        if (caller == 0) {
            return result(0);
        }
        JsonObject users = new JsonObject();
        Social social = social(exchange.state());
        synchronized (social) {
            for (Map.Entry<Integer, Long> entry : social.blocked.getOrDefault(caller, new HashMap<>()).entrySet()) {
                ServerState.User other = exchange.state().user(entry.getKey());
                JsonObject user = new JsonObject();
                user.addProperty("Uid", other.uid);
                user.addProperty("NickName", name(other));
                user.addProperty("HeadPic", other.headPic);
                user.addProperty("Tm", entry.getValue());
                users.add(String.valueOf(other.uid), user);
            }
        }
        return ok("Users", users);
    }

    /** Keeps a report of a user (AccusedUid) with its type and reason */
    static JsonObject report(Exchange exchange, JsonObject params) {
        int caller = exchange.requireUid();
        if (caller == 0 || exchange.state().user((int) number(text(params, "AccusedUid"))) == null) {
            return result(0);
        }
        JsonObject report = params.deepCopy();
        report.addProperty("From", caller);
        Social social = social(exchange.state());
        synchronized (social) {
            social.reports.add(report);
        }
        return result(1);
    }

    /** Keeps the caller's new head pictures (Headers) among those the caller had */
    static JsonObject addHeadPictures(Exchange exchange, JsonObject params) {
        int caller = exchange.requireUid();
        if (caller == 0) {
            return result(0);
        }
        Social social = social(exchange.state());
        synchronized (social) {
            for (JsonElement picture : array(params, "Headers")) {
                social.headPictures.computeIfAbsent(caller, k -> new ArrayList<>()).add(picture.getAsString());
            }
        }
        return result(1);
    }

    // ---- where and when -----------------------------------------------------------------------

    /** The caller's place; Model switches nearby people on (1) once the place is known */
    static JsonObject setLocation(Exchange exchange, JsonObject params) {
        int caller = exchange.requireUid();
        if (caller == 0 || !params.has("Lat") || !params.has("Lng")) {
            return result(0);
        }
        JsonObject place = new JsonObject();
        for (String key : new String[]{"Lat", "Lng", "City", "Country"}) {
            place.addProperty(key, text(params, key));
        }
        Social social = social(exchange.state());
        synchronized (social) {
            social.place.put(caller, place);
            if (!text(params, "Country").isEmpty()) {
                social.countries.computeIfAbsent(caller, k -> new LinkedHashSet<>()).add(text(params, "Country"));
            }
        }
        JsonObject reply = result(1);
        reply.addProperty("Model", "1");
        return reply;
    }

    static JsonObject updateActiveTime(Exchange exchange, JsonObject params) {
        int caller = exchange.requireUid();
        if (caller == 0) {
            return result(0);
        }
        Social social = social(exchange.state());
        synchronized (social) {
            social.lastActive.put(caller, now());
        }
        return result(1);
    }

    /**
     * The resources (start pictures and the like) the app should keep: the stand-in offers none, so
     * every resource the app keeps (ResIds) is disabled.
     */
    static JsonObject resources(Exchange exchange, JsonObject params) {
        JsonObject reply = ok("ResList", new JsonArray());
        reply.add("ResDisabled", array(params, "ResIds"));
        return reply;
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** {"Result": 1, key: value} */
    static JsonObject ok(String key, JsonElement value) {
        JsonObject reply = result(1);
        reply.add(key, value);
        return reply;
    }
}
