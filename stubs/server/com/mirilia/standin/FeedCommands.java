package com.mirilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.mirilia.standin.Exchange.refuse;
import static com.mirilia.standin.Exchange.result;
import static com.mirilia.standin.Exchange.text;

/**
 * Stand-in for the backend commands of the feed and moments: posts (ADDFEED, DELFEED),
 * the friends' moments list (GETFEEDLISTBETA), a user's own posts (GETSOMEONEFEEDS), comments and
 * replies (ADDCOMMENT, DELCOMMENT, GETCOMMENTLIST, GETCOMMENTSFORAROUNDFEED), reactions
 * (ADDPRAISE, GETPRAISESFORAROUNDFEED) and read marks (ADDFEEDHISTORY). Posts, comments and
 * reactions live in {@link Feeds}, seeded from feeds.json; ids grow, so newer is larger.
 */
public class FeedCommands implements CommandHandlers {

    /** One comment of a post; replyTo is the comment it answers (0 for none) */
    static class Comment {
        long id;
        int uid;
        String text;
        long replyTo;
        int replyUid;
        long time;
    }

    /** One reaction of a user to a post: expression 1 to 5 */
    static class Praise {
        long id;
        int uid;
        int expression;
        long time;
    }

    /** One post, as the app wrote it */
    static class Post {
        long id;
        int uid;
        long time;
        String message = "";
        String tags = "";
        String location = "";
        String place = "";
        String address = "";
        String atUids = "";
        String pictures = "";
        /** The app's Type of the post ("business", "head"); a post written in the app has none */
        String type = "";
        int code;
        boolean deleted;
        final List<Comment> comments = new ArrayList<>();
        final Map<Integer, Praise> praises = new LinkedHashMap<>();
        final List<Integer> readBy = new ArrayList<>();

        String city() {
            String[] parts = location.split("###");
            return parts.length == 3 ? parts[2] : "";
        }
    }

    /** The part's state: the posts (oldest first) with their comments and reactions */
    public static class Feeds {
        final List<Post> posts = new ArrayList<>();
        long nextId = 1;

        Feeds() {
            JsonObject seed = ServerState.data("feeds.json").getAsJsonObject();
            for (JsonElement element : seed.getAsJsonArray("posts")) {
                JsonObject p = element.getAsJsonObject();
                Post post = new Post();
                post.id = p.get("id").getAsLong();
                post.uid = p.get("uid").getAsInt();
                post.time = p.get("time").getAsLong();
                post.message = text(p, "message");
                post.tags = text(p, "tags");
                post.location = text(p, "lat") + "###" + text(p, "lng") + "###" + text(p, "city");
                post.place = text(p, "place");
                post.address = text(p, "address");
                for (JsonElement c : p.has("comments") ? p.getAsJsonArray("comments") : new JsonArray()) {
                    JsonObject seedComment = c.getAsJsonObject();
                    Comment comment = new Comment();
                    comment.id = seedComment.get("id").getAsLong();
                    comment.uid = seedComment.get("uid").getAsInt();
                    comment.text = text(seedComment, "text");
                    comment.time = seedComment.get("time").getAsLong();
                    post.comments.add(comment);
                    nextId = Math.max(nextId, comment.id + 1);
                }
                for (JsonElement r : p.has("praises") ? p.getAsJsonArray("praises") : new JsonArray()) {
                    JsonObject seedPraise = r.getAsJsonObject();
                    Praise praise = new Praise();
                    praise.id = nextId++;
                    praise.uid = seedPraise.get("uid").getAsInt();
                    praise.expression = seedPraise.get("expression").getAsInt();
                    praise.time = seedPraise.get("time").getAsLong();
                    post.praises.put(praise.uid, praise);
                }
                posts.add(post);
            }
            for (Post post : posts) {
                nextId = Math.max(nextId, post.id + 1);
            }
        }

        /** Adds a post by the user now (for a test's setting, as ADDFEED does) */
        public synchronized long post(int uid, String message) {
            return post(uid, "", message);
        }

        /** Adds a post of the app's Type by the user now (a shared song: "music", its Message the song's JSON) */
        public synchronized long post(int uid, String type, String message) {
            Post post = new Post();
            post.uid = uid;
            post.type = type;
            post.message = message;
            return add(post).id;
        }

        synchronized Post add(Post post) {
            post.id = nextId++;
            post.time = System.currentTimeMillis() / 1000;
            posts.add(post);
            return post;
        }

        synchronized Post find(long id) {
            for (Post post : posts) {
                if (post.id == id && !post.deleted) {
                    return post;
                }
            }
            return null;
        }

        /** A comment of the user on the post, or an answer to its comment replyTo (as ADDCOMMENT does); null when refused */
        public synchronized Comment comment(ServerState state, int uid, long postId, String text, long replyTo) {
            Post post = find(postId);
            Comment answered = post == null ? null : FeedCommands.comment(post, replyTo);
            if (post == null || text.isEmpty() || (replyTo > 0 && answered == null)) {
                return null;
            }
            Comment comment = new Comment();
            comment.id = nextId++;
            comment.uid = uid;
            comment.text = text;
            comment.replyTo = replyTo;
            comment.replyUid = answered == null ? 0 : answered.uid;
            comment.time = System.currentTimeMillis() / 1000;
            post.comments.add(comment);
            // the post's author hears of a comment, the answered writer of an answer
            JsonObject note = new JsonObject();
            note.add("CommentList", commentsJson(state, post, comment.id - 1, 1));
            JsonArray feed = new JsonArray();
            note.add("FeedList", feed);
            if (answered != null && answered.uid != uid) {
                feed.add(feedJson(state, post, answered.uid));
                ContactCommands.notice(state, uid, answered.uid, "commentMyComment", note.toString());
            } else if (answered == null && post.uid != uid) {
                feed.add(feedJson(state, post, post.uid));
                ContactCommands.notice(state, uid, post.uid, "commentMyFeed", note.toString());
            }
            return comment;
        }

        /** The user's reaction to the post (as ADDPRAISE does): 1 to 5 replaces an earlier one; false when refused */
        public synchronized boolean react(ServerState state, int uid, long postId, int expression) {
            Post post = find(postId);
            if (post == null || expression < 0 || expression > 5) {
                return false;
            }
            if (expression > 0) {
                Praise praise = post.praises.remove(uid);
                if (praise == null) {
                    praise = new Praise();
                    praise.id = nextId++;
                    praise.uid = uid;
                }
                praise.expression = expression;
                praise.time = System.currentTimeMillis() / 1000;
                post.praises.put(uid, praise);
                if (post.uid != uid) {
                    JsonObject note = new JsonObject();
                    note.add("FeedList", new JsonArray());
                    note.getAsJsonArray("FeedList").add(feedJson(state, post, post.uid));
                    note.add("PraiseList", new JsonArray());
                    note.getAsJsonArray("PraiseList").add(praisesJson(state, post).get(0));
                    ContactCommands.notice(state, uid, post.uid, "newpraise", note.toString());
                }
            }
            return true;
        }

        /** The message of the user's newest post that is not deleted, or null */
        public synchronized String lastMessage(int uid) {
            for (int i = posts.size() - 1; i >= 0; i--) {
                if (posts.get(i).uid == uid && !posts.get(i).deleted) {
                    return posts.get(i).message;
                }
            }
            return null;
        }
    }

    @Override
    public void register(Registry registry) {
        registry.command("GETFEEDLISTBETA", FeedCommands::feedList);
        registry.command("ADDFEED", FeedCommands::addFeed);
        registry.command("DELFEED", FeedCommands::deleteFeed);
        registry.command("GETSOMEONEFEEDS", FeedCommands::someoneFeeds);
        registry.command("ADDPRAISE", FeedCommands::addPraise);
        registry.command("GETPRAISESFORAROUNDFEED", FeedCommands::praises);
        registry.command("ADDCOMMENT", FeedCommands::addComment);
        registry.command("DELCOMMENT", FeedCommands::deleteComment);
        registry.command("GETCOMMENTLIST", FeedCommands::commentList);
        registry.command("GETCOMMENTSFORAROUNDFEED", FeedCommands::commentsAround);
        registry.command("ADDFEEDHISTORY", FeedCommands::readMarks);
        registry.command("GETAROUNDFEEDS", FeedCommands::aroundFeeds);
        registry.command("SEARCH_TAGS", FeedCommands::searchTags);
        registry.command("GET_TAGS_INFO", FeedCommands::tagsInfo);
    }

    public static Feeds feeds(ServerState state) {
        return state.part(Feeds.class, Feeds::new);
    }

    /**
     * The caller's moments, newest first, Rows at a time: their own posts and their friends',
     * older than StartId (when above 0) and newer than EndId (when above 0); with Fuid only that
     * user's, with AtMe only those that mention the caller.
     */
    static JsonObject feedList(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        ServerState.User me = exchange.state().user(uid);
        long start = number(params, "StartId");
        long end = number(params, "EndId");
        int fuid = (int) number(params, "Fuid");
        boolean atMe = number(params, "AtMe") == 1;
        int rows = (int) Math.max(1, number(params, "Rows"));
        Feeds feeds = feeds(exchange.state());
        JsonArray list = new JsonArray();
        List<Integer> authors = new ArrayList<>();
        synchronized (feeds) {
            for (int i = feeds.posts.size() - 1; i >= 0 && list.size() < rows; i--) {
                Post post = feeds.posts.get(i);
                if (!post.deleted && (post.uid == uid || me.friends.contains(post.uid))
                        && (start <= 0 || post.id < start) && (end <= 0 || post.id > end)
                        && (fuid <= 0 || post.uid == fuid) && (!atMe || mentions(post, uid))) {
                    list.add(feedJson(exchange.state(), post, uid));
                    collectPeople(post, authors);
                }
            }
        }
        JsonObject reply = result(1);
        reply.add("FeedList", list);
        reply.add("Users", users(exchange.state(), authors));
        return reply;
    }

    /**
     * A new post of the caller (Feed: Message, PicNames, Location "lat###lng###city", Address the
     * place, District the street address, Tags, AtUid); a post with no text and no picture is
     * refused. The same Code twice (the app sending a post again) gives the first post's id.
     */
    static JsonObject addFeed(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse("0", "Please log in.");
        }
        JsonObject in = params.has("Feed") && params.get("Feed").isJsonObject() ? params.getAsJsonObject("Feed") : new JsonObject();
        Post post = new Post();
        post.uid = uid;
        post.message = text(in, "Message").trim();
        post.pictures = text(in, "PicNames").replaceAll("^,+|,+$", "");
        if (post.message.isEmpty() && post.pictures.isEmpty()) {
            return refuse("0", "Write something or add a picture.");
        }
        post.location = text(in, "Location");
        post.place = text(in, "Address");
        post.address = text(in, "District");
        post.tags = text(in, "Tags");
        post.atUids = text(in, "AtUid");
        post.type = text(in, "Type");
        post.code = (int) number(params, "Code");
        Feeds feeds = feeds(exchange.state());
        synchronized (feeds) {
            for (Post earlier : feeds.posts) {
                if (post.code != 0 && earlier.uid == uid && earlier.code == post.code) {
                    post = earlier;
                }
            }
            if (post.id == 0) {
                feeds.add(post);
                // each user the post names hears of it
                for (String at : post.atUids.split("[^0-9]+")) {
                    ServerState.User named = at.isEmpty() ? null : exchange.state().user(Integer.parseInt(at));
                    if (named != null && named.uid != uid) {
                        JsonArray note = new JsonArray();
                        note.add(feedJson(exchange.state(), post, named.uid));
                        ContactCommands.notice(exchange.state(), uid, named.uid, "atFeed", note.toString());
                    }
                }
            }
        }
        JsonObject reply = result("1");
        reply.addProperty("FeedId", post.id);
        return reply;
    }

    /** Deletes the caller's own post; another's post is refused. */
    static JsonObject deleteFeed(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        Feeds feeds = feeds(exchange.state());
        synchronized (feeds) {
            Post post = feeds.find(number(params, "FeedId"));
            if (uid == 0 || post == null || post.uid != uid) {
                return refuse("0", "This post can't be deleted.");
            }
            post.deleted = true;
        }
        JsonObject reply = result("1");
        reply.addProperty("FeedId", number(params, "FeedId"));
        return reply;
    }

    /**
     * One user's posts (TargetUid), newest first, Rows at a time after the cursor in Code, with
     * their comments and reactions keyed by post id and the people in them keyed by uid. A
     * stranger's posts show to anyone; the next cursor comes back in Code.
     */
    static JsonObject someoneFeeds(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        int target = (int) number(params, "TargetUid");
        long cursor = number(params, "Code");
        int rows = (int) Math.max(1, number(params, "Rows"));
        Feeds feeds = feeds(exchange.state());
        JsonArray list = new JsonArray();
        JsonObject comments = new JsonObject();
        JsonObject praises = new JsonObject();
        List<Integer> people = new ArrayList<>();
        long last = cursor;
        synchronized (feeds) {
            for (int i = feeds.posts.size() - 1; i >= 0 && list.size() < rows; i--) {
                Post post = feeds.posts.get(i);
                if (!post.deleted && post.uid == target && (cursor <= 0 || post.id < cursor)) {
                    list.add(feedJson(exchange.state(), post, uid));
                    comments.add(String.valueOf(post.id), commentsJson(exchange.state(), post, 0, Integer.MAX_VALUE));
                    praises.add(String.valueOf(post.id), praisesJson(exchange.state(), post));
                    collectPeople(post, people);
                    last = post.id;
                }
            }
        }
        JsonObject users = new JsonObject();
        for (int person : people) {
            ServerState.User user = exchange.state().user(person);
            if (user != null) {
                users.add(String.valueOf(person), person(user));
            }
        }
        JsonObject reply = result(1);
        reply.add("Feeds", list);
        reply.add("Users", users);
        reply.add("Comments", comments);
        reply.add("Praises", praises);
        reply.addProperty("Code", String.valueOf(last));
        return reply;
    }

    /**
     * The caller reacts to a post with ExpressionId 1 to 5, replacing an earlier reaction; 0 only
     * asks for the count. result_code is the number of reactions.
     */
    static JsonObject addPraise(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        Feeds feeds = feeds(exchange.state());
        synchronized (feeds) {
            long id = number(params, "FeedId");
            if (uid == 0 || !feeds.react(exchange.state(), uid, id, (int) number(params, "ExpressionId"))) {
                return refuse(0, "This post can't take a reaction.");
            }
            JsonObject reply = result(1);
            reply.addProperty("FeedId", String.valueOf(id));
            reply.addProperty("result_code", feeds.find(id).praises.size());
            return reply;
        }
    }

    /** Who reacted to a post, newest first, with each one's sex keyed by uid. */
    static JsonObject praises(Exchange exchange, JsonObject params) {
        Feeds feeds = feeds(exchange.state());
        synchronized (feeds) {
            Post post = feeds.find(number(params, "FeedId"));
            if (exchange.requireUid() == 0 || post == null) {
                return refuse(0, "No such post.");
            }
            JsonObject users = new JsonObject();
            for (int person : post.praises.keySet()) {
                JsonObject sex = new JsonObject();
                sex.addProperty("Sex", exchange.state().user(person).sex);
                users.add(String.valueOf(person), sex);
            }
            JsonObject reply = result(1);
            reply.add("Praises", praisesJson(exchange.state(), post));
            reply.add("Users", users);
            return reply;
        }
    }

    /**
     * The caller comments on a post (Target), or answers a comment (ReplyId, its author in
     * ReplyUid); an empty text or a reply to a comment that is not there is refused.
     */
    static JsonObject addComment(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        Comment comment = uid == 0 ? null : feeds(exchange.state()).comment(exchange.state(), uid,
                number(params, "Target"), text(params, "Message").trim(), number(params, "ReplyId"));
        if (comment == null) {
            return refuse("0", "The comment can't be sent.");
        }
        JsonObject reply = result("1");
        reply.addProperty("CommentId", comment.id);
        return reply;
    }

    /** Deletes a comment: its writer or the post's author may. */
    static JsonObject deleteComment(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        Feeds feeds = feeds(exchange.state());
        synchronized (feeds) {
            Post post = feeds.find(number(params, "fid"));
            Comment comment = post == null ? null : comment(post, number(params, "commentid"));
            JsonObject reply = new JsonObject();
            boolean allowed = comment != null && (comment.uid == uid || post.uid == uid);
            if (allowed) {
                post.comments.remove(comment);
            }
            reply.addProperty("result", allowed ? "1" : "0");
            return reply;
        }
    }

    /**
     * A post's comments, oldest first, Rows at a time after the comment StartId (when above 0),
     * with the post's reactions; CommentNum is the count of all.
     */
    static JsonObject commentList(Exchange exchange, JsonObject params) {
        Feeds feeds = feeds(exchange.state());
        synchronized (feeds) {
            Post post = feeds.find(number(params, "Target"));
            if (exchange.requireUid() == 0 || post == null) {
                return refuse(0, "No such post.");
            }
            JsonObject reply = result(1);
            reply.addProperty("CommentNum", post.comments.size());
            reply.add("CommentList", commentsJson(exchange.state(), post, number(params, "StartId"), (int) number(params, "Rows")));
            reply.add("PraiseList", praisesJson(exchange.state(), post));
            return reply;
        }
    }

    /** A post's comments after EndId (when above 0), Rows of them, with their writers keyed by uid. */
    static JsonObject commentsAround(Exchange exchange, JsonObject params) {
        Feeds feeds = feeds(exchange.state());
        synchronized (feeds) {
            Post post = feeds.find(number(params, "FeedId"));
            if (exchange.requireUid() == 0 || post == null) {
                return refuse(0, "No such post.");
            }
            JsonObject users = new JsonObject();
            for (Comment comment : post.comments) {
                users.add(String.valueOf(comment.uid), person(exchange.state().user(comment.uid)));
            }
            JsonObject reply = result(1);
            reply.add("Comments", commentsJson(exchange.state(), post, number(params, "EndId"), (int) number(params, "Rows")));
            reply.add("Users", users);
            return reply;
        }
    }

    /**
     * The posts of the place the caller is in (City: what the app's geocoding keeps as the city,
     * the country, as it writes it last in a post's Location) by anyone, hottest first
     * (most reactions and comments, then newest), Rows at a time from the offset in Code; the next
     * offset comes back in Code.
     */
    static JsonObject aroundFeeds(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        String city = text(params, "City");
        int offset = (int) number(params, "Code");
        int rows = (int) Math.max(1, number(params, "Rows"));
        Feeds feeds = feeds(exchange.state());
        JsonArray list = new JsonArray();
        List<Integer> authors = new ArrayList<>();
        synchronized (feeds) {
            List<Post> around = new ArrayList<>();
            for (Post post : feeds.posts) {
                if (!post.deleted && post.city().equalsIgnoreCase(city)) {
                    around.add(0, post);
                }
            }
            around.sort((a, b) -> Integer.compare(b.praises.size() + b.comments.size(), a.praises.size() + a.comments.size()));
            for (int i = offset; i < around.size() && list.size() < rows; i++) {
                list.add(feedJson(exchange.state(), around.get(i), uid));
                collectPeople(around.get(i), authors);
            }
        }
        JsonObject reply = result(1);
        reply.addProperty("Code", String.valueOf(offset + list.size()));
        reply.add("FeedList", list);
        reply.add("Users", users(exchange.state(), authors));
        return reply;
    }

    /**
     * The tags (feeds.json) whose name holds search_key (any case), rows at a time from the offset
     * in code, each with its picture and the number of posts that carry it.
     */
    static JsonObject searchTags(Exchange exchange, JsonObject params) {
        String key = text(params, "search_key").trim().toLowerCase(java.util.Locale.ROOT);
        int offset = (int) number(params, "code");
        int rows = (int) Math.max(1, number(params, "rows"));
        JsonArray found = new JsonArray();
        for (JsonElement tag : ServerState.data("feeds.json").getAsJsonObject().getAsJsonArray("tags")) {
            if (text(tag.getAsJsonObject(), "name").toLowerCase(java.util.Locale.ROOT).contains(key)) {
                found.add(tagJson(exchange.state(), tag.getAsJsonObject()));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && page.size() < rows; i++) {
            page.add(found.get(i));
        }
        JsonObject reply = result(1);
        reply.addProperty("code", String.valueOf(offset + page.size()));
        reply.add("data", page);
        return reply;
    }

    /** The tags named in tag_names that feeds.json knows, with their pictures and post counts */
    static JsonObject tagsInfo(Exchange exchange, JsonObject params) {
        JsonArray names = params.has("tag_names") && params.get("tag_names").isJsonArray()
                ? params.getAsJsonArray("tag_names") : new JsonArray();
        JsonArray data = new JsonArray();
        for (JsonElement tag : ServerState.data("feeds.json").getAsJsonObject().getAsJsonArray("tags")) {
            for (JsonElement name : names) {
                if (name.getAsString().equalsIgnoreCase(text(tag.getAsJsonObject(), "name"))) {
                    data.add(tagJson(exchange.state(), tag.getAsJsonObject()));
                }
            }
        }
        JsonObject reply = result(1);
        reply.add("data", data);
        return reply;
    }

    /** A tag as JsonCommandBuilder.parseTags reads it: feed_num counts the posts that carry it */
    static JsonObject tagJson(ServerState state, JsonObject tag) {
        int count = 0;
        Feeds feeds = feeds(state);
        synchronized (feeds) {
            for (Post post : feeds.posts) {
                if (!post.deleted && java.util.Arrays.asList(post.tags.trim().split("\\s+")).contains(text(tag, "name"))) {
                    count++;
                }
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("tag_name", text(tag, "name"));
        item.addProperty("tag_pic", text(tag, "pic"));
        item.addProperty("feed_num", count);
        return item;
    }

    /** Marks the posts (Feeds) as read by the caller. */
    static JsonObject readMarks(Exchange exchange, JsonObject params) {
        int uid = exchange.requireUid();
        if (uid == 0) {
            return refuse(0, "Please log in.");
        }
        Feeds feeds = feeds(exchange.state());
        synchronized (feeds) {
            for (JsonElement id : params.has("Feeds") ? params.getAsJsonArray("Feeds") : new JsonArray()) {
                Post post = feeds.find(id.getAsLong());
                if (post != null && !post.readBy.contains(uid)) {
                    post.readBy.add(uid);
                }
            }
        }
        return result(1);
    }

    // ---- as the app reads them -------------------------------------------------------------

    /** A post as FeedWebService.parseFeed reads it, with the viewer's own reaction */
    static JsonObject feedJson(ServerState state, Post post, int viewer) {
        ServerState.User author = state.user(post.uid);
        JsonObject feed = new JsonObject();
        feed.addProperty("FeedId", post.id);
        feed.addProperty("Uid", post.uid);
        feed.addProperty("UserId", Exchange.encoded(String.valueOf(author.miriliaId)));
        feed.addProperty("FirstName", author.firstName);
        feed.addProperty("LastName", author.lastName);
        feed.addProperty("HeadPic", author.headPic);
        feed.addProperty("Message", post.message);
        feed.addProperty("Location", post.location);
        feed.addProperty("Address", post.place);
        feed.addProperty("District", post.address);
        feed.addProperty("Tags", post.tags);
        feed.addProperty("AtUid", post.atUids);
        feed.addProperty("PicNames", post.pictures);
        if (!post.type.isEmpty()) {
            feed.addProperty("Type", post.type);
        }
        feed.addProperty("ChangeTime", String.valueOf(post.time));
        feed.addProperty("PraiseNum", post.praises.size());
        feed.addProperty("CommentNum", post.comments.size());
        Praise mine = post.praises.get(viewer);
        feed.addProperty("ExpressionId", mine == null ? 0 : mine.expression);
        feed.add("CommentList", commentsJson(state, post, 0, Integer.MAX_VALUE));
        feed.add("PraiseList", praisesJson(state, post));
        return feed;
    }

    /** The comments after the one with id after (when above 0), at most rows (all when 0 or less) */
    static JsonArray commentsJson(ServerState state, Post post, long after, int rows) {
        JsonArray list = new JsonArray();
        for (Comment comment : post.comments) {
            if ((after <= 0 || comment.id > after) && (rows <= 0 || list.size() < rows)) {
                ServerState.User writer = state.user(comment.uid);
                JsonObject item = new JsonObject();
                item.addProperty("CommentId", comment.id);
                item.addProperty("Target", post.id);
                item.addProperty("Uid", comment.uid);
                item.addProperty("UserId", Exchange.encoded(String.valueOf(writer.miriliaId)));
                item.addProperty("NickName", ContactCommands.name(writer));
                item.addProperty("HeadPic", writer.headPic);
                item.addProperty("Message", comment.text);
                item.addProperty("ReplyId", comment.replyTo);
                item.addProperty("ReplyUid", comment.replyUid);
                if (comment.replyUid != 0) {
                    item.addProperty("ReplyUserId", Exchange.encoded(String.valueOf(state.user(comment.replyUid).miriliaId)));
                }
                item.addProperty("ChangeTime", String.valueOf(comment.time));
                list.add(item);
            }
        }
        return list;
    }

    /** The reactions of a post, newest first */
    static JsonArray praisesJson(ServerState state, Post post) {
        List<JsonObject> newestFirst = new ArrayList<>();
        for (Praise praise : post.praises.values()) {
            ServerState.User user = state.user(praise.uid);
            JsonObject item = new JsonObject();
            item.addProperty("Id", praise.id);
            item.addProperty("Uid", praise.uid);
            item.addProperty("FeedId", post.id);
            item.addProperty("ExpressionId", praise.expression);
            item.addProperty("ChangeTime", praise.time);
            item.addProperty("NickName", ContactCommands.name(user));
            item.addProperty("UserId", Exchange.encoded(String.valueOf(user.miriliaId)));
            item.addProperty("PraHeadPic", user.headPic);
            item.addProperty("Sex", user.sex);
            newestFirst.add(0, item);
        }
        JsonArray list = new JsonArray();
        newestFirst.forEach(list::add);
        return list;
    }

    /** A user as CommentWebService.parseUser reads one */
    static JsonObject person(ServerState.User user) {
        JsonObject person = LoginCommands.userInfo(user);
        person.addProperty("NickName", ContactCommands.name(user));
        return person;
    }

    /** The profiles of the people, as ContactWebService.parseContact reads them */
    static JsonArray users(ServerState state, List<Integer> uids) {
        JsonArray users = new JsonArray();
        for (int uid : uids) {
            users.add(person(state.user(uid)));
        }
        return users;
    }

    private static void collectPeople(Post post, List<Integer> people) {
        List<Integer> all = new ArrayList<>();
        all.add(post.uid);
        for (Comment comment : post.comments) {
            all.add(comment.uid);
        }
        all.addAll(post.praises.keySet());
        for (int person : all) {
            if (!people.contains(person)) {
                people.add(person);
            }
        }
    }

    private static boolean mentions(Post post, int uid) {
        for (String at : post.atUids.split("[^0-9]+")) {
            if (at.equals(String.valueOf(uid))) {
                return true;
            }
        }
        return false;
    }

    private static Comment comment(Post post, long id) {
        for (Comment comment : post.comments) {
            if (comment.id == id) {
                return comment;
            }
        }
        return null;
    }

    static long number(JsonObject params, String key) {
        return HomeCommands.number(text(params, key));
    }
}
