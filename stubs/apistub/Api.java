/*
 * Stand-in for the app's remote API server, which can't be had here: one handler per API method
 * the app's DAOs call, working on the in-memory ApiState.
 */
package apistub;

import static apistub.ApiState.id;
import static apistub.ApiState.now;
import static apistub.ApiState.obj;
import static apistub.ApiState.where;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.Call;
import apistub.ApiServer.Upload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Dispatches on the `api` param. Error codes: 400 bad or missing param, 401 login needed,
 * 403 not yours, 404 unknown method or record, 603 post or comment gone, 604 album already
 * followed, 705 wrong verify code, 706 verify code expired, 717 nickname taken, 720 empty content,
 * 821 already liked.
 */
class Api {

    private static final int PAGE = 10;

    private final ApiState s;

    Api(ApiState state) {
        this.s = state;
    }

    Object call(Call c) {
        String api = c.params.get("api");
        check(api != null && !api.isEmpty(), "404", "no api method given");
        switch (api) {
            // ---- feed and posts
            case "web.getMixtureList":
            case "trends.list":
                return feed(c);
            case "trends.listbyids": {
                List<JSONObject> out = new ArrayList<>();
                for (String pid : c.list("ids")) {
                    JSONObject p = s.post(parseId(pid));
                    if (p != null) {
                        out.add(p);
                    }
                }
                return items(c, out, "", out.size());
            }
            case "user.trendslist":
            case "trends.listforaudit": {
                long uid = api.equals("user.trendslist") ? c.needLong("user_id") : id(me(c));
                return items(c, newestFirst(s.postsBy(uid)), c.p("last_id"), c.num("list_size", PAGE));
            }
            case "album.trendslist": {
                long albumId = c.needLong("id");
                return items(c, where(visible(c), p -> p.getLongValue("album_id") == albumId), c.p("last_trends_id"), PAGE);
            }
            case "userfav.list": {
                List<JSONObject> out = new ArrayList<>();
                for (long pid : s.favsOf(id(me(c)))) {
                    if (s.post(pid) != null) {
                        out.add(s.post(pid));
                    }
                }
                return items(c, out, c.p("last_id"), PAGE);
            }
            case "trends.allfocuslist": {
                long me = id(me(c));
                s.focusSeen.put(me, now());
                List<JSONObject> out = where(visible(c), p -> s.follows(me, p.getLongValue("user_id")));
                return items(c, out, c.p("last_id"), c.num("list_size", PAGE));
            }
            case "web.getMixtureDetail":
                return s.item(livePost(c.needLong("mixtureId")), viewer(c), viewerKey(c));
            case "trends.add":
                return addPost(c);
            case "trends.delete": {
                JSONObject p = livePost(c.needLong("id"));
                check(p.getLongValue("user_id") == id(me(c)), "403", "not your post");
                p.put("deleted", true);
                return true;
            }
            case "trends.dislike":
                s.dislikes.add(viewerKey(c) + ":" + id(livePost(c.needLong("trends_id"))));
                return true;
            case "hanlp.splittext": {
                JSONArray words = new JSONArray();
                for (String w : c.p("text").split("[\\s\\p{Punct}，。！？、；：]+")) {
                    if (!w.isEmpty()) {
                        words.add(w);
                    }
                }
                return words;
            }
            // ---- comments
            case "mixture.post.list":
                return comments(c);
            case "mixture.post.child":
            case "trendspost.childlist": {
                JSONObject cm = s.comment(c.needLong("postId"));
                check(cm != null, "603", "comment no longer exists");
                return s.commentView(cm, viewer(c), parseId(c.p("lastId")), 20);
            }
            case "mixture.post.add":
            case "trendspost.add":
                return addComment(c);
            case "user.mypost":
                return myComments(c);
            // ---- likes and favourites
            case "ugc.like":
                return like(c);
            case "userfav.add":
            case "userfav.delete": {
                String key = id(me(c)) + ":" + id(livePost(c.needLong("target_id")));
                s.favs.remove(key);
                if (api.equals("userfav.add")) {
                    s.favs.put(key, now());
                }
                return true;
            }
            // ---- users
            case "user.getuserinfo":
            case "user.getUserInfo":
                return s.master(me(c), c.p("userToken"));
            case "user.getotheruserinfo":
                return s.center(knownUser(c.needLong("user_id")), viewer(c));
            case "user.userugc":
                return ugc(id(knownUser(c.needLong("user_id"))));
            case "user.followsfans":
                return followsFans(c);
            case "user.follow": {
                long me = id(me(c));
                long other = id(knownUser(c.needLong("user_id_b")));
                check(other != me, "400", "cannot follow yourself");
                s.follows.removeIf(f -> f[0] == me && f[1] == other);
                if (!"2".equals(c.p("operate_type"))) {
                    s.follows.add(new long[]{me, other, now()});
                }
                return true;
            }
            case "user.updateuserinfo":
                return updateUser(c);
            // ---- albums
            case "album.listall":
            case "album.list":
            case "album.userlist":
            case "album.subscribelist":
                return albums(c, api);
            case "album.info":
                return s.album(knownAlbum(c.needLong("id")), viewer(c), 0);
            case "album.checkupdate": {
                JSONArray out = new JSONArray();
                for (Map.Entry<Long, Long> e : since(c).entrySet()) {
                    JSONObject a = ApiState.byId(s.albums, e.getKey());
                    if (a != null) {
                        JSONObject v = s.album(a, viewer(c), e.getValue());
                        out.add(obj("album_id", id(a), "create_time", v.getLongValue("update_time"),
                                "update_count", v.getIntValue("update_count")));
                    }
                }
                return out;
            }
            case "album.follow":
            case "album.unfollow": {
                long me = id(me(c));
                JSONObject a = knownAlbum(c.needLong("id"));
                long[] sub = s.sub(me, id(a));
                if (api.equals("album.follow")) {
                    check(sub == null, "604", "album already followed");
                    s.subs.add(new long[]{me, id(a), now()});
                    a.put("subscribe_num", a.getIntValue("subscribe_num") + 1);
                } else if (sub != null) {
                    s.subs.remove(sub);
                    a.put("subscribe_num", Math.max(0, a.getIntValue("subscribe_num") - 1));
                }
                return true;
            }
            // ---- messages
            case "notification.list":
                return notifications(c);
            case "notification.getunread":
                return obj("un_read", String.valueOf(unread(id(me(c)))));
            case "focus.remind": {
                long me = id(me(c));
                long seen = s.focusSeen.getOrDefault(me, 0L);
                return obj("num", String.valueOf(where(visible(c), p -> s.follows(me, p.getLongValue("user_id"))
                        && p.getLongValue("create_time") > seen).size()));
            }
            // ---- tabs, tags, banners, find centre
            case "web.getTabList":
                return s.tabs;
            case "tag.tags":
                return s.tags;
            case "tag.sync_tags":
                return true;
            case "web.getBanner":
                return where(s.banners, b -> c.p("alias").equals(b.getString("alias")));
            case "banner.banners":
            case "banner.list":
                return where(s.banners, b -> c.p("position").equals(b.getString("position")));
            case "tool.type_list":
            case "tool.bar_list":
                return s.find;
            // ---- reports: recorded, answered true
            case "report.shareReport": {
                JSONObject p = s.post(parseId(c.p("target_id")));
                if (p != null && "1".equals(c.p("is_share"))) {
                    p.put("share_count", p.getIntValue("share_count") + 1);
                }
                return report(c);
            }
            case "video.reportinfo":
            case "video.report":
            case "common.report":
            case "report.add":
            case "hwpushreport.reporttoken":
            case "report.mobilegamedownload":
            case "ad.beacon":
                return report(c);
            // ---- config, device, clock
            case "ucm.compareversion":
                return s.ucm;
            case "device.getdeviceid":
            case "device.get":
                return obj("device_id", UUID.randomUUID().toString().replace("-", ""));
            case "common.checkclock":
                return obj("check_timestamp", now());
            case "luaupdate": {
                // the held scripts when their version is above the one the app has (params[ver])
                String held = s.lua.getString("ver");
                return parseId(held) > parseId(c.p("ver"))
                        ? obj("update", "true", "ver", held, "url", "{base}file/" + s.lua.getString("archive"))
                        : obj("update", "0");
            }
            // ---- adverts
            case "ads.get":
            case "ad.list": {
                String pos = "";
                for (String k : new String[]{"position", "ad_position", "pos", "space_id"}) {
                    pos = pos.isEmpty() ? c.p(k) : pos;
                }
                String want = pos;
                return where(s.adverts, a -> want.isEmpty() || want.equals(a.getString("ad_position")));
            }
            case "ad.click":
                c.extra.put("ret", 0);
                return obj("clickid", "click" + s.newId(), "dstlink", "{base}file/app-" + c.p("id") + ".apk");
            // ---- login and profile
            case "user.getverifycode":
            case "user.getVerifyCode": {
                String phone = api.equals("user.getverifycode") ? c.need("phone_number") : c.need("phone");
                check(phone.matches("1\\d{10}"), "400", "bad phone number");
                System.out.println("API stand-in: verify code for " + phone + " is " + s.newCode(phone));
                return new JSONObject();
            }
            case "user.loginwithphone":
                checkCode(c.need("phone_number"), c.need("password_or_verify_code"), true);
                return login(phoneUser(c.need("phone_number"), true));
            case "user.loginwiththird": {
                String json = c.p("json").trim().isEmpty() ? "{}" : c.p("json");
                return login(thirdUser(c.need("third_type"), c.need("open_id"), JSON.parseObject(json).getString("nickname")));
            }
            case "user.checkLoginVerifyCode":
                checkCode(c.need("phone"), c.need("verifyCode"), false);
                return obj("registered", s.userBy("phone", c.p("phone")) != null ? "1" : "0");
            case "user.checkBindVerifyCode":
                checkCode(c.need("phone"), c.need("verifyCode"), false);
                return obj("bind", s.userBy("phone", c.p("phone")) != null ? 0 : 1);
            case "user.loginByPhone":
                checkCode(c.need("phone"), c.need("verifyCode"), true);
                return obj("userInfo", login(phoneUser(c.need("phone"), true)));
            case "user.tryLoginThird":
                return tryLoginThird(c);
            case "user.bindPhoneChannel":
                return bindPhone(c);
            case "user.checkNickname":
                return nicknameFree(c.need("nickname"), viewer(c)) ? "true" : "false";
            case "user.alterNickname":
                setNickname(me(c), c.need("newNickname"));
                return obj("is_success", true);
            case "user.alterSex":
                me(c).put("sex", c.needLong("sex"));
                return obj("is_success", true);
            case "user.alterAvatar":
                me(c).put("avatar", c.need("url"));
                return obj("is_success", true);
            case "member.join":
                me(c).put("member", true);
                return obj("is_success", true);
            // ---- uploads
            case "video.upload": {
                // a published post's video: stored as the file its play_url names
                JSONObject p = livePost(c.needLong("trends_id"));
                check(p.getLongValue("user_id") == id(me(c)), "403", "not your post");
                JSONObject v = p.getJSONObject("video_info");
                check(v != null, "400", "post has no video");
                check(!c.files.isEmpty(), "400", "no file uploaded");
                String url = v.getString("play_url");
                s.files.put(url.substring(url.lastIndexOf('/') + 1), c.files.values().iterator().next().bytes);
                v.put("name", c.p("name"));
                p.put("video_uploaded", true);
                return true;
            }
            case "upload.uploadImage":
            case "attachment.upload": {
                if (api.equals("attachment.upload")) {
                    me(c);
                }
                String url = store(c);
                return obj("url", url, "attachment_id", url.substring(url.lastIndexOf('/') + 1));
            }
            default:
                throw new ApiError("404", "unknown api method: " + api);
        }
    }

    // ---------------------------------------------------------------- helpers

    static void check(boolean ok, String code, String message) {
        if (!ok) {
            throw new ApiError(code, message);
        }
    }

    /** The user whose userToken came with the call, or null. */
    private JSONObject viewer(Call c) {
        Long uid = s.tokens.get(c.p("userToken"));
        return uid == null ? null : s.user(uid);
    }

    private JSONObject me(Call c) {
        JSONObject u = viewer(c);
        check(u != null, "401", "please log in");
        return u;
    }

    /** The user id when logged in, else the device id: who a dislike belongs to. */
    private String viewerKey(Call c) {
        JSONObject u = viewer(c);
        return u != null ? "u" + id(u) : "d" + c.p("deviceId");
    }

    private JSONObject knownUser(long uid) {
        JSONObject u = s.user(uid);
        check(u != null, "404", "no such user");
        return u;
    }

    private JSONObject knownAlbum(long albumId) {
        JSONObject a = ApiState.byId(s.albums, albumId);
        check(a != null, "404", "no such album");
        return a;
    }

    private JSONObject livePost(long postId) {
        JSONObject p = s.post(postId);
        check(p != null, "603", "post no longer exists");
        return p;
    }

    static long parseId(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private boolean report(Call c) {
        s.reports.add(new LinkedHashMap<>(c.params));
        return true;
    }

    // ---------------------------------------------------------------- lists

    /** Posts not deleted, published and not disliked by the caller, newest first. */
    private List<JSONObject> visible(Call c) {
        String key = viewerKey(c);
        return newestFirst(where(s.posts, p -> !p.getBooleanValue("deleted") && !s.dislikes.contains(key + ":" + id(p))
                && (p.getString("status") == null || "1".equals(p.getString("status")))));
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        list.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("create_time"))
                .thenComparingLong(ApiState::id).reversed());
        return list;
    }

    /**
     * One page after the record whose id is lastId ("" or "0" = the first page; if that record is
     * gone, after the last one with a higher id); list_size and more go to the reply.
     */
    private static List<JSONObject> page(Call c, List<JSONObject> all, String lastId, int size) {
        long last = parseId(lastId);
        int from = last == 0 ? 0 : -1;
        for (int i = 0; i < all.size() && from < 0; i++) {
            from = id(all.get(i)) == last ? i + 1 : -1;
        }
        for (int i = 0; from < 0 && i <= all.size(); i++) {
            from = i == all.size() || id(all.get(i)) < last ? i : -1;
        }
        int to = Math.min(all.size(), from + Math.max(1, size));
        List<JSONObject> out = from < to ? new ArrayList<>(all.subList(from, to)) : new ArrayList<>();
        c.extra.put("list_size", out.size());
        c.extra.put("more", to < all.size() ? 1 : 0);
        return out;
    }

    private JSONArray items(Call c, List<JSONObject> all, String lastId, int size) {
        JSONArray out = new JSONArray();
        for (JSONObject p : page(c, all, lastId, size)) {
            out.add(s.item(p, viewer(c), viewerKey(c)));
        }
        return out;
    }

    /** web.getMixtureList: a channel (tabId / params[tag_id]), or the follow feed (params[type]=0). */
    private JSONArray feed(Call c) {
        JSONObject tab = ApiState.byId(s.tabs, parseId(!c.p("tabId").isEmpty() ? c.p("tabId") : c.p("tag_id")));
        JSONObject me = viewer(c);
        List<JSONObject> out = where(visible(c), p -> "0".equals(c.p("type"))
                ? me != null && s.follows(id(me), p.getLongValue("user_id"))
                : tab == null || tab.getBooleanValue("all") || p.getLongValue("tag_id") == id(tab));
        String last = !c.p("lastMixtureId").isEmpty() ? c.p("lastMixtureId") : c.p("last_id");
        JSONArray items = items(c, out, last, c.num("list_size", PAGE));
        c.extra.put("un_read_num", parseId(last) == 0 ? items.size() : 0);
        return items;
    }

    /**
     * Top comments of a post, newest first, each with its first 3 replies; type 1 (hot): only the
     * liked ones, most liked first, each marked type 1.
     */
    private JSONArray comments(Call c) {
        long postId = id(livePost(c.needLong("mixtureId")));
        boolean hot = "1".equals(c.p("type"));
        List<JSONObject> top = newestFirst(where(s.comments, cm -> !cm.getBooleanValue("deleted")
                && cm.getLongValue("mixture_id") == postId && cm.getLongValue("parent_id") == 0
                && (!hot || s.likeCount(3, id(cm)) > 0)));
        if (hot) {
            top.sort(Comparator.comparingInt((JSONObject o) -> s.likeCount(3, id(o))).reversed());
        }
        JSONArray out = new JSONArray();
        for (JSONObject cm : page(c, top, c.p("lastId"), PAGE)) {
            JSONObject view = s.commentView(cm, viewer(c), 0, 3);
            view.put("type", hot ? 1 : 0);
            out.add(view);
        }
        return out;
    }

    /** user.mypost: the caller's own comments with the post and the comment they answer. */
    private JSONArray myComments(Call c) {
        long me = id(me(c));
        JSONArray out = new JSONArray();
        List<JSONObject> mine = where(s.comments, cm -> !cm.getBooleanValue("deleted") && cm.getLongValue("user_id") == me);
        for (JSONObject cm : page(c, newestFirst(mine), c.p("last_id"), PAGE)) {
            JSONObject post = ApiState.byId(s.posts, cm.getLongValue("mixture_id"));
            JSONObject parent = ApiState.byId(s.comments, cm.getLongValue("parent_id"));
            JSONObject v = obj("id", id(cm), "nickname", s.userField(me, "nickname"), "avatar", s.userField(me, "avatar"),
                    "content", cm.getString("content"), "publish_time", cm.getLongValue("create_time"),
                    "trends_id", cm.getLongValue("mixture_id"), "trend_content", post == null ? "" : ApiState.titleOf(post),
                    "trend_status", post == null || post.getBooleanValue("deleted") ? "0" : "1",
                    "trend_user_name", post == null ? "" : s.userField(post.getLongValue("user_id"), "nickname"),
                    "parent_id", cm.getLongValue("parent_id"));
            if (parent != null) {
                v.putAll(obj("parent_content", parent.getString("content"),
                        "parent_status", parent.getBooleanValue("deleted") ? "0" : "1",
                        "parent_user_name", s.userField(parent.getLongValue("user_id"), "nickname")));
            }
            out.add(v);
        }
        return out;
    }

    /** type 1: whom the user follows; 2: the user's fans; latest first. */
    private JSONArray followsFans(Call c) {
        long uid = id(knownUser(c.needLong("user_id")));
        boolean fans = "2".equals(c.p("type"));
        List<JSONObject> all = new ArrayList<>();
        for (long[] f : s.follows) {
            if ((fans ? f[1] : f[0]) == uid) {
                JSONObject u = s.user(fans ? f[0] : f[1]);
                List<JSONObject> theirs = newestFirst(s.postsBy(id(u)));
                all.add(0, obj("id", id(u), "user_id", id(u), "nickname", u.getString("nickname"),
                        "avatar", u.getString("avatar"), "signature", u.getString("signature"), "create_time", f[2],
                        "last_trends_content", theirs.isEmpty() ? "" : theirs.get(0).getString("content")));
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject v : page(c, all, c.p("last_id"), PAGE)) {
            v.remove("id");
            out.add(v);
        }
        return out;
    }

    /** params[ids][i] = "albumId-time": the time the app last saw each album. */
    private static Map<Long, Long> since(Call c) {
        Map<Long, Long> since = new LinkedHashMap<>();
        for (String idTime : c.list("ids")) {
            String[] parts = idTime.split("-");
            since.put(parseId(parts[0]), parts.length > 1 ? parseId(parts[1]) : 0);
        }
        return since;
    }

    private JSONArray albums(Call c, String api) {
        List<JSONObject> all;
        int size = PAGE;
        if (api.equals("album.subscribelist") || (api.equals("album.list") && "2".equals(c.p("tag_id")))) {
            all = s.albumsOf(id(me(c)));
        } else if (api.equals("album.userlist")) {
            all = s.albumsOf(id(knownUser(c.needLong("user_id"))));
            size = c.num("need_num", PAGE);
        } else {
            all = newestFirst(new ArrayList<>(s.albums));
            size = api.equals("album.listall") ? all.size() : size;
        }
        Map<Long, Long> since = since(c);
        JSONArray out = new JSONArray();
        for (JSONObject a : page(c, all, c.p("last_id"), size)) {
            out.add(s.album(a, viewer(c), since.getOrDefault(id(a), 0L)));
        }
        return out;
    }

    /** The caller's notifications; listing them marks them read. */
    private JSONArray notifications(Call c) {
        long me = id(me(c));
        c.extra.put("un_read_num", unread(me));
        JSONArray out = new JSONArray();
        List<JSONObject> mine = newestFirst(where(s.notifications, n -> n.getLongValue("user_id") == me));
        for (JSONObject n : page(c, mine, c.p("last_id"), c.num("list_size", 20))) {
            JSONObject v = obj("from_username", s.userField(n.getLongValue("from_user_id"), "nickname"),
                    "from_user_avatar", s.userField(n.getLongValue("from_user_id"), "avatar"),
                    "to_username", s.userField(n.getLongValue("to_user_id"), "nickname"),
                    "update_time", n.getLongValue("create_time"));
            v.putAll(n);
            v.remove("read");
            out.add(v);
            n.put("read", true);
        }
        return out;
    }

    private int unread(long userId) {
        return where(s.notifications, m -> m.getLongValue("user_id") == userId && !m.getBooleanValue("read")).size();
    }

    private JSONObject ugc(long uid) {
        String comments = String.valueOf(where(s.comments, cm -> !cm.getBooleanValue("deleted")
                && cm.getLongValue("user_id") == uid).size());
        return obj("fav_count", String.valueOf(s.favsOf(uid).size()), "god_comment_count", "0",
                "good_count", String.valueOf(s.likesReceived(uid)), "replay_count", comments, "post_count", comments,
                "trends_count", String.valueOf(s.postsBy(uid).size()), "share_count", "0",
                "special_count", String.valueOf(s.albumsOf(uid).size()), "follow_update_time", s.focusSeen.getOrDefault(uid, 0L));
    }

    // ---------------------------------------------------------------- writes

    private String addPost(Call c) {
        JSONObject me = me(c);
        String content = c.p("content").trim();
        List<String> images = c.list("imageIds");
        Map<String, String> p0 = c.params;
        boolean video = p0.containsKey("params[video][name]") || p0.containsKey("params[video][cover]");
        check(!content.isEmpty() || !images.isEmpty() || video, "720", "content is empty");
        long pid = s.newId();
        JSONObject p = obj("id", pid, "user_id", id(me), "title", content, "content", content, "tag_id", parseId(c.p("tag_id")),
                "create_time", now(), "publish_time", now(), "status", "1", "like_count", 0, "share_count", 0);
        JSONArray imgs = new JSONArray();
        for (String att : images) {
            imgs.add(obj("url", "{base}file/" + att, "source_url", "{base}file/" + att, "width", 1, "height", 1,
                    "isGif", att.toLowerCase().endsWith(".gif") ? 1 : 0));
        }
        p.put("img_urls", imgs);
        if (video) {
            JSONObject v = obj("id", pid, "play_url", "{base}file/video-" + pid + ".mp4",
                    "image_url", p0.getOrDefault("params[video][cover]", "").isEmpty() ? "" : "{base}file/" + p0.get("params[video][cover]"),
                    "video_length", parseId(p0.getOrDefault("params[video][length]", "0")),
                    "image_width", parseId(p0.getOrDefault("params[video][width]", "0")),
                    "image_height", parseId(p0.getOrDefault("params[video][height]", "0")));
            p.putAll(obj("video_info", v, "cover_image", v.getString("image_url"), "video_uploaded", false));
        } else if (!imgs.isEmpty()) {
            p.put("cover_image", imgs.getJSONObject(0).getString("url"));
        }
        p.putAll(obj("media_type", video ? 2 : 1, "list_display_type", video ? 3 : imgs.size() > 1 ? 2 : 1));
        s.posts.add(p);
        return String.valueOf(pid);
    }

    private JSONObject addComment(Call c) {
        JSONObject me = me(c);
        JSONObject post = livePost(c.needLong("mixtureId"));
        String content = c.p("content").trim();
        check(!content.isEmpty(), "720", "comment is empty");
        long parentId = parseId(c.p("parentId"));
        JSONObject parent = parentId == 0 ? null : s.comment(parentId);
        check(parentId == 0 || parent != null, "603", "comment no longer exists");
        long toUser = parent == null ? 0 : parseId(c.p("toUserId")) != 0 ? parseId(c.p("toUserId")) : parent.getLongValue("user_id");
        long cid = s.newId();
        s.comments.add(obj("id", cid, "mixture_id", id(post), "user_id", id(me), "parent_id", parentId,
                "to_post_id", parseId(c.p("toPostId")), "to_user_id", toUser, "content", content, "create_time", now()));
        s.notify(parent == null ? post.getLongValue("user_id") : toUser, me, parent == null ? "comment" : "reply", cid, content, post);
        return obj("id", String.valueOf(cid), "mixture_id", String.valueOf(id(post)),
                "mixture_user_id", String.valueOf(post.getLongValue("user_id")));
    }

    /** ugc.like: likeType 1 likes, 0 takes the like back; targetType/target_type 1 = post, 3 = comment. */
    private boolean like(Call c) {
        JSONObject me = me(c);
        long target = parseId(!c.p("targetId").isEmpty() ? c.p("targetId") : c.p("target_id"));
        long type = parseId(!c.p("targetType").isEmpty() ? c.p("targetType") : c.p("target_type"));
        check(target != 0 && (type == 1 || type == 3), "400", "bad like target");
        JSONObject post = type == 1 ? livePost(target) : null;
        check(type == 1 || s.comment(target) != null, "603", "comment no longer exists");
        String key = id(me) + ":" + type + ":" + target;
        if ("0".equals(c.p("likeType"))) {
            if (s.likes.remove(key) && post != null) {
                post.put("like_count", Math.max(0, post.getIntValue("like_count") - 1));
            }
            return true;
        }
        check(s.likes.add(key), "821", "already liked");
        if (post != null) {
            post.put("like_count", post.getIntValue("like_count") + 1);
            s.notify(post.getLongValue("user_id"), me, "like", target, "", post);
        }
        return true;
    }

    private JSONObject updateUser(Call c) {
        JSONObject me = me(c);
        if (c.params.containsKey("params[nickname]")) {
            setNickname(me, c.need("nickname"));
        }
        if (c.params.containsKey("params[signature]")) {
            me.put("signature", c.p("signature"));
        }
        if (c.params.containsKey("params[sex]")) {
            me.put("sex", c.needLong("sex"));
        }
        if (!c.files.isEmpty()) {
            me.put("avatar", store(c));
        }
        return s.master(me, c.p("userToken"));
    }

    private void setNickname(JSONObject u, String nickname) {
        check(nicknameFree(nickname, u), "717", "nickname is taken");
        u.put("nickname", nickname);
    }

    private boolean nicknameFree(String nickname, JSONObject self) {
        JSONObject other = s.userBy("nickname", nickname);
        return other == null || other == self;
    }

    /** Keeps the first uploaded file and returns its URL on this server. */
    private String store(Call c) {
        check(!c.files.isEmpty(), "400", "no file uploaded");
        Upload up = c.files.values().iterator().next();
        String ext = up.filename.contains(".") ? up.filename.substring(up.filename.lastIndexOf('.')) : ".png";
        String name = "up" + s.newId() + ext.replaceAll("[^A-Za-z0-9.]", "");
        s.files.put(name, up.bytes);
        return "{base}file/" + name;
    }

    // ---------------------------------------------------------------- login

    /** The code must be the one issued for the phone (705 if not, 706 if too old); used up if consume. */
    private void checkCode(String phone, String code, boolean consume) {
        String[] issued = s.codes.get(phone);
        check(issued != null && issued[0].equals(code.trim()), "705", "wrong verify code");
        check(s.codeFor(phone) != null, "706", "verify code expired");
        if (consume) {
            s.codes.remove(phone);
        }
    }

    private JSONObject phoneUser(String phone, boolean create) {
        JSONObject u = s.userBy("phone", phone);
        if (u == null && create) {
            u = newUser("user" + phone.substring(phone.length() - 4));
            u.put("phone", phone);
        }
        return u;
    }

    /** A new user; the nickname gets a number when it is taken. */
    private JSONObject newUser(String nickname) {
        String nick = nickname;
        for (int i = 2; s.userBy("nickname", nick) != null; i++) {
            nick = nickname + i;
        }
        JSONObject u = obj("id", s.newId(), "nickname", nick, "avatar", "{base}file/avatar-default.png", "sex", 0,
                "signature", "", "created", now(), "third", new JSONArray());
        s.users.add(u);
        return u;
    }

    private JSONObject userByThird(String key) {
        List<JSONObject> found = where(s.users, u -> u.getJSONArray("third").contains(key));
        return found.isEmpty() ? null : found.get(0);
    }

    private JSONObject thirdUser(String thirdType, String openId, String nickname) {
        JSONObject u = userByThird(thirdType + ":" + openId);
        if (u == null) {
            u = newUser(nickname != null ? nickname : "third" + openId);
            u.getJSONArray("third").add(thirdType + ":" + openId);
        }
        return u;
    }

    /** A new token for the user; the user's record with it. */
    private JSONObject login(JSONObject u) {
        String token = s.newToken();
        s.tokens.put(token, id(u));
        return s.master(u, token);
    }

    /** A known third account with a phone logs in; one without a phone must bind one first. */
    private JSONObject tryLoginThird(Call c) {
        JSONObject u = userByThird(c.need("thirdType") + ":" + c.need("openId"));
        JSONObject m = u == null || u.getString("phone") == null ? null : login(u);
        return obj("accessToken", m == null ? "" : m.getString("accessToken"), "needBindPhone", m == null,
                "userId", u == null ? 0 : id(u), "userInfo", m);
    }

    private JSONObject bindPhone(Call c) {
        String phone = c.need("bindPhone");
        checkCode(phone, c.need("verifyCode"), true);
        String key = c.p("thirdType").isEmpty() || c.p("openId").isEmpty() ? null : c.p("thirdType") + ":" + c.p("openId");
        JSONObject third = key == null ? null : userByThird(key);
        // the phone's own account if it has one, else the third account when that has no phone yet
        JSONObject u = phoneUser(phone, false) != null ? phoneUser(phone, false)
                : third != null && third.getString("phone") == null ? third : null;
        String nick = c.p("nickname");
        check(nick.isEmpty() || nicknameFree(nick, u), "717", "nickname is taken");
        if (u == null) {
            u = phoneUser(phone, true);
        }
        u.put("phone", phone);
        if (key != null) {
            for (JSONObject other : s.users) {
                other.getJSONArray("third").remove(key);
            }
            u.getJSONArray("third").add(key);
        }
        for (String k : new String[]{"nickname", "avatar"}) {
            if (!c.p(k).isEmpty()) {
                u.put(k, c.p(k));
            }
        }
        if (!c.p("sex").isEmpty()) {
            u.put("sex", parseId(c.p("sex")));
        }
        return obj("userInfo", login(u));
    }
}
