// A stand-in of the app's content server for tests and local runs: this class holds its state
// (loaded from seed.json) and the rules of each call. It replaces the real server's database.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Loads seed.json once and keeps all state in memory. Each method ContentServer calls is
 * synchronized on the Store, except the stateless fail, so requests on different threads see one
 * state. Replies are the isSuc/message/result objects built by ok and fail, and links that start
 * with "/" get the server's own URL in front. Articles are ordered by PublishDate read as UTC, and
 * comments by CommentId, and a page keeps only items strictly below maxDate or maxId. A session is
 * a random UUID token mapped to a user id. HasComment is 1 while some reply to the user has an id
 * above the one recorded when they last fetched the first page of replies to them. Threads are
 * flat: each reply stores the id of its thread's first comment in RootCommentId.
 */
class Store {
    /** The one server date format, read and written in GMT. */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long SEVEN_DAYS = 7L * 24 * 60 * 60 * 1000;
    private static final String DEFAULT_AVATAR = "/img/avatar.png";

    static class Seed {
        JsonObject appVersion;
        List<Ad> ads;
        JsonObject splash;
        JsonObject dynamicConfig;
        List<Channel> channels;
        List<Article> articles;
        List<User> users;
        List<Comment> comments;
    }

    static class Ad {
        int Type;
        String Img;
        String Url;
        int RefId;
        int ArticleType;
        int OrderNum;
    }

    static class Channel {
        int ChannelId;
        String ChannelName;
    }

    static class Picture {
        int ArticleId;
        String PicPath;
        String Remark;
    }

    static class Article {
        int ArticleId;
        int ArticleType;
        int ChannelId;
        String Title;
        String Ico;
        String Content;
        String Author;
        String CreateDate;
        String PublishDate;
        int CommentCount;
        int LikeCount;
        String VideoUrl;
        List<String> ContentPics;
        List<Picture> ArticlePictures;
        transient long published;
    }

    static class User {
        long UserId;
        String UserName;
        String Password;
        String NickName;
        String Avatar;
        String Email;
        int Sex;
        String InfoExtent;
        String Platform;
        String OpenId;
    }

    static class Comment {
        long CommentId;
        long ParentId;
        long RootCommentId;
        long UserId;
        long AtUserId;
        int ArticleId;
        String Content;
        String CreateDate;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String host;
    private final JsonObject appVersion;
    private final List<Ad> ads;
    private final JsonObject splash;
    private final JsonObject dynamicConfig;
    private final List<Channel> channels;
    private final List<Article> articles;
    private final List<User> users;
    private final List<Comment> comments;
    private final Map<String, Long> sessions = new HashMap<>();
    // per user, the newest CommentId when the first page of replies to them was last fetched
    private final Map<Long, Long> repliesRead = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private long nextUserId;
    private long nextCommentId;

    /** host: the server's own URL, put in front of the seed's relative links. */
    Store(String host) {
        this.host = host;
        Seed seed;
        try (InputStream in = ContentServer.class.getResourceAsStream("/stubserver/seed.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /stubserver/seed.json", e);
        }
        appVersion = seed.appVersion;
        ads = seed.ads;
        splash = seed.splash;
        dynamicConfig = seed.dynamicConfig;
        channels = seed.channels;
        articles = seed.articles;
        users = seed.users;
        comments = seed.comments;
        for (Article article : articles) {
            article.published = parseDate(article.PublishDate);
            if (article.ArticlePictures != null) {
                for (Picture picture : article.ArticlePictures) {
                    picture.ArticleId = article.ArticleId;
                }
            }
        }
        for (Comment comment : comments) {
            article(comment.ArticleId).CommentCount++;
        }
        nextUserId = users.stream().mapToLong(u -> u.UserId).max().orElse(0) + 1;
        nextCommentId = comments.stream().mapToLong(c -> c.CommentId).max().orElse(0) + 1;
    }

    // ---- envelope ----

    private static JsonObject ok(String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuc", true);
        o.addProperty("message", message);
        o.add("result", result);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuc", false);
        o.addProperty("message", message);
        return o;
    }

    private static long parseDate(String date) {
        return LocalDateTime.parse(date, DATE).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static String now() {
        return DATE.format(LocalDateTime.ofInstant(Instant.now(), ZoneOffset.UTC));
    }

    private String abs(String path) {
        return path != null && path.startsWith("/") ? host + path : path;
    }

    private void absolutize(JsonObject o, String... keys) {
        for (String key : keys) {
            JsonElement e = o.get(key);
            if (e != null && e.isJsonPrimitive()) {
                o.addProperty(key, abs(e.getAsString()));
            }
        }
    }

    /** The object's fields by name, as the tests read what the app sent. */
    private static Map<String, Object> fields(Object o) {
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            for (Field f : o.getClass().getDeclaredFields()) {
                if (!f.isSynthetic()) {
                    m.put(f.getName(), f.get(o));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    // ---- app, ads, splash, config, channels ----

    synchronized JsonObject appVersion() {
        JsonObject v = appVersion.deepCopy();
        absolutize(v, "Url");
        return ok("OK", v);
    }

    synchronized void setAppVersion(String version, int force) {
        appVersion.addProperty("Version", version);
        appVersion.addProperty("Force", force);
    }

    synchronized JsonObject ads() {
        JsonArray list = new JsonArray();
        ads.stream().sorted(Comparator.comparingInt((Ad a) -> a.OrderNum).reversed()).forEach(ad -> {
            JsonObject o = gson.toJsonTree(ad).getAsJsonObject();
            if (ad.Type == 4 && article(ad.RefId) != null) {
                o.addProperty("ArticleType", article(ad.RefId).ArticleType);
            }
            absolutize(o, "Img", "Url");
            list.add(o);
        });
        return ok("OK", list);
    }

    synchronized JsonObject splash() {
        if (splash == null) {
            return ok("OK", null);
        }
        JsonObject o = splash.deepCopy();
        for (String key : splash.keySet()) {
            absolutize(o, key);
        }
        return ok("OK", o);
    }

    synchronized JsonObject dynamicConfig() {
        return ok("OK", dynamicConfig.deepCopy());
    }

    synchronized JsonObject channels() {
        return ok("OK", gson.toJsonTree(channels));
    }

    // ---- articles ----

    private Article article(int articleId) {
        for (Article article : articles) {
            if (article.ArticleId == articleId) {
                return article;
            }
        }
        return null;
    }

    /** An article as the app gets it: links made absolute; lists leave out the body. */
    private JsonObject view(Article article, boolean detail) {
        JsonObject o = gson.toJsonTree(article).getAsJsonObject();
        absolutize(o, "Ico", "VideoUrl");
        if (!detail) {
            o.remove("Content");
            o.remove("ContentPics");
            o.remove("ArticlePictures");
            return o;
        }
        if (article.Content != null) {
            o.addProperty("Content", article.Content.replace("src=\"/", "src=\"" + host + "/"));
        }
        if (article.ContentPics != null) {
            JsonArray pics = new JsonArray();
            for (String pic : article.ContentPics) {
                pics.add(abs(pic));
            }
            o.add("ContentPics", pics);
        }
        if (o.has("ArticlePictures")) {
            for (JsonElement picture : o.getAsJsonArray("ArticlePictures")) {
                absolutize(picture.getAsJsonObject(), "PicPath");
            }
        }
        return o;
    }

    private JsonObject items(List<Article> list) {
        JsonArray items = new JsonArray();
        for (Article article : list) {
            items.add(view(article, false));
        }
        JsonObject o = new JsonObject();
        o.add("Items", items);
        return ok("OK", o);
    }

    private List<Article> newestFirst() {
        List<Article> list = new ArrayList<>(articles);
        list.sort(Comparator.comparingLong((Article a) -> a.published).reversed());
        return list;
    }

    /** Up to count articles that match, newest first, published before maxDate (0 = no bound). */
    private List<Article> newestArticles(Predicate<Article> match, long maxDate, int count) {
        List<Article> page = new ArrayList<>();
        for (Article article : newestFirst()) {
            if (page.size() >= count) {
                break;
            }
            if (match.test(article) && (maxDate == 0 || article.published < maxDate)) {
                page.add(article);
            }
        }
        return page;
    }

    synchronized JsonObject sevenDayList() {
        List<Article> list = newestFirst();
        List<Article> page = new ArrayList<>();
        if (!list.isEmpty()) {
            long from = list.get(0).published - SEVEN_DAYS;
            for (Article article : list) {
                if (article.published >= from) {
                    page.add(article);
                }
            }
        }
        return items(page);
    }

    /** channelId 0 = all channels; maxDate in epoch ms, 0 = newest. */
    synchronized JsonObject articleList(int channelId, int pageSize, long maxDate) {
        return items(newestArticles(a -> channelId == 0 || a.ChannelId == channelId, maxDate, pageSize));
    }

    synchronized JsonObject search(String keywords, long maxDate, int count) {
        String key = keywords == null ? "" : keywords.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return items(new ArrayList<>());
        }
        return items(newestArticles(a -> (a.Title != null && a.Title.toLowerCase(Locale.ROOT).contains(key))
                || (a.Content != null && a.Content.toLowerCase(Locale.ROOT).contains(key)), maxDate, count));
    }

    synchronized JsonObject articleDetail(int articleId) {
        Article article = article(articleId);
        if (article == null) {
            return fail("文章不存在");
        }
        return ok("OK", view(article, true));
    }

    synchronized JsonObject like(int articleId) {
        Article article = article(articleId);
        if (article == null) {
            return fail("文章不存在");
        }
        article.LikeCount++;
        return ok("OK", new JsonPrimitive(article.LikeCount));
    }

    synchronized int likes(int articleId) {
        Article article = article(articleId);
        return article == null ? 0 : article.LikeCount;
    }

    // ---- users ----

    private User userById(long userId) {
        for (User user : users) {
            if (user.UserId == userId) {
                return user;
            }
        }
        return null;
    }

    private User userByName(String userName) {
        for (User user : users) {
            if (userName.equals(user.UserName)) {
                return user;
            }
        }
        return null;
    }

    /** The user of a session token, or null. */
    private User userByToken(String token) {
        Long userId = token == null ? null : sessions.get(token);
        return userId == null ? null : userById(userId);
    }

    private String newSession(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.UserId);
        return token;
    }

    /** 1 while a reply to this user is newer than their last fetch of the first page of replies. */
    private int hasComment(User user) {
        long read = repliesRead.getOrDefault(user.UserId, 0L);
        return comments.stream().anyMatch(c -> isReplyTo(c, user.UserId) && c.CommentId > read) ? 1 : 0;
    }

    private JsonObject userInfo(User user, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", user.UserId);
        o.addProperty("Token", token);
        o.addProperty("UserName", user.UserName);
        o.addProperty("NickName", user.NickName);
        o.addProperty("Avatar", abs(user.Avatar));
        o.addProperty("HasComment", hasComment(user));
        return o;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    synchronized JsonObject register(String userName, String password, String nickName) {
        if (empty(userName) || empty(password) || empty(nickName)) {
            return fail("用户名、密码和昵称不能为空");
        }
        if (userByName(userName) != null) {
            return fail("用户名已存在");
        }
        User user = new User();
        user.UserId = nextUserId++;
        user.UserName = userName;
        user.Password = password;
        user.NickName = nickName;
        user.Avatar = DEFAULT_AVATAR;
        users.add(user);
        return ok("注册成功", userInfo(user, newSession(user)));
    }

    synchronized JsonObject login(String userName, String password) {
        if (empty(userName) || empty(password)) {
            return fail("用户名和密码不能为空");
        }
        User user = userByName(userName);
        if (user == null) {
            return fail("用户不存在");
        }
        if (!password.equals(user.Password)) {
            return fail("密码错误");
        }
        return ok("登录成功", userInfo(user, newSession(user)));
    }

    synchronized JsonObject socialLogin(String platform, String openId, String avatar, String nickName) {
        if (empty(platform) || empty(openId)) {
            return fail("第三方账号信息不完整");
        }
        User user = null;
        for (User u : users) {
            if (platform.equals(u.Platform) && openId.equals(u.OpenId)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.UserId = nextUserId++;
            user.UserName = platform + "_" + openId;
            user.NickName = empty(nickName) ? user.UserName : nickName;
            user.Avatar = empty(avatar) ? DEFAULT_AVATAR : avatar;
            user.Platform = platform;
            user.OpenId = openId;
            users.add(user);
        }
        return ok("登录成功", userInfo(user, newSession(user)));
    }

    /** Empty fields (and Sex 0) leave the stored value unchanged. */
    synchronized JsonObject update(String token, String avatar, String nickName, String userName, String password,
                                   String oldPassword, String email, int sex, String infoExtent) {
        User user = userByToken(token);
        if (user == null) {
            return fail("请先登录");
        }
        if (!empty(userName) && !userName.equals(user.UserName) && userByName(userName) != null) {
            return fail("用户名已存在");
        }
        if (!empty(password) && !Objects.equals(oldPassword, user.Password)) {
            return fail("原密码错误");
        }
        if (!empty(avatar)) {
            user.Avatar = avatar;
        }
        if (!empty(nickName)) {
            user.NickName = nickName;
        }
        if (!empty(userName)) {
            user.UserName = userName;
        }
        if (!empty(password)) {
            user.Password = password;
        }
        if (!empty(email)) {
            user.Email = email;
        }
        if (sex != 0) {
            user.Sex = sex;
        }
        if (!empty(infoExtent)) {
            user.InfoExtent = infoExtent;
        }
        return ok("更新成功", userInfo(user, token));
    }

    /** The Token is sent back only to the user's own session. */
    synchronized JsonObject userInfo(long userId, String token) {
        User user = userById(userId);
        if (user == null) {
            return fail("用户不存在");
        }
        return ok("OK", userInfo(user, user == userByToken(token) ? token : null));
    }

    synchronized Map<String, Object> user(String userName) {
        User user = userByName(userName);
        if (user == null) {
            return null;
        }
        return fields(user);
    }

    // ---- comments ----

    private Comment comment(long commentId) {
        for (Comment comment : comments) {
            if (comment.CommentId == commentId) {
                return comment;
            }
        }
        return null;
    }

    /** The comment this one answers, or null. */
    private Comment parent(Comment comment) {
        return comment.ParentId == 0 ? null : comment(comment.ParentId);
    }

    /** The first comment of the thread this one belongs to. */
    private Comment root(Comment comment) {
        return comment.RootCommentId == 0 ? comment : comment(comment.RootCommentId);
    }

    /** Whether the comment is another user's reply to one of this user's comments. */
    private boolean isReplyTo(Comment comment, long userId) {
        Comment parent = parent(comment);
        return parent != null && parent.UserId == userId && comment.UserId != userId;
    }

    private JsonObject view(Comment comment) {
        JsonObject o = gson.toJsonTree(comment).getAsJsonObject();
        User author = userById(comment.UserId);
        o.addProperty("NickName", author == null ? null : author.NickName);
        o.addProperty("Avatar", author == null ? null : abs(author.Avatar));
        return o;
    }

    /** A comment with its thread: every reply under it, oldest first. */
    private JsonObject thread(Comment root) {
        JsonObject o = view(root);
        JsonArray children = new JsonArray();
        for (Comment comment : comments) {
            if (comment.RootCommentId == root.CommentId) {
                children.add(view(comment));
            }
        }
        o.add("ChildList", children);
        return o;
    }

    /** A comment for the user's lists: with its article and the comment it answers. */
    private JsonObject userView(Comment comment) {
        JsonObject o = view(comment);
        Article article = article(comment.ArticleId);
        if (article != null) {
            o.addProperty("ArticleTitle", article.Title);
            o.addProperty("ArticleType", article.ArticleType);
        }
        Comment parent = parent(comment);
        if (parent != null) {
            User parentAuthor = userById(parent.UserId);
            o.addProperty("ParentContent", parent.Content);
            o.addProperty("ParentNickName", parentAuthor == null ? null : parentAuthor.NickName);
        }
        return o;
    }

    /** Up to count comments that match, newest first, with ids below maxId (0 = no bound). */
    private List<Comment> newestComments(Predicate<Comment> match, long maxId, int count) {
        List<Comment> list = new ArrayList<>(comments);
        list.sort(Comparator.comparingLong((Comment c) -> c.CommentId).reversed());
        List<Comment> page = new ArrayList<>();
        for (Comment comment : list) {
            if (page.size() >= count) {
                break;
            }
            if (match.test(comment) && (maxId == 0 || comment.CommentId < maxId)) {
                page.add(comment);
            }
        }
        return page;
    }

    synchronized JsonObject commentList(int articleId, long parentId, long maxId, int count) {
        JsonArray list = new JsonArray();
        for (Comment comment : newestComments(c -> c.ArticleId == articleId && c.ParentId == parentId, maxId, count)) {
            list.add(thread(comment));
        }
        return ok("OK", list);
    }

    synchronized JsonObject addComment(String token, int articleId, long parentId, String content, long atUserId) {
        User user = userByToken(token);
        if (user == null) {
            return fail("请先登录");
        }
        if (content == null || content.trim().isEmpty()) {
            return fail("评论内容不能为空");
        }
        Comment parent = null;
        if (parentId != 0) {
            parent = comment(parentId);
            if (parent == null) {
                return fail("回复的评论不存在");
            }
            articleId = parent.ArticleId;
        }
        Article article = article(articleId);
        if (article == null) {
            return fail("文章不存在");
        }
        Comment comment = new Comment();
        comment.CommentId = nextCommentId++;
        comment.ParentId = parentId;
        comment.RootCommentId = parent == null ? 0 : (parent.RootCommentId == 0 ? parent.CommentId : parent.RootCommentId);
        comment.UserId = user.UserId;
        comment.AtUserId = atUserId;
        comment.ArticleId = articleId;
        comment.Content = content;
        comment.CreateDate = now();
        comments.add(comment);
        article.CommentCount++;
        JsonArray result = new JsonArray();
        result.add(thread(root(comment)));
        return ok("评论成功", result);
    }

    /** The thread a comment belongs to, from its root. */
    synchronized JsonObject commentThread(long commentId) {
        Comment comment = comment(commentId);
        if (comment == null) {
            return fail("评论不存在");
        }
        JsonArray result = new JsonArray();
        result.add(thread(root(comment)));
        return ok("OK", result);
    }

    /** Replies by others to the user's comments (atMe) or the user's own comments; commentId 0 = newest. */
    synchronized JsonObject userComments(long userId, boolean atMe, long commentId, int count) {
        Predicate<Comment> match = atMe ? c -> isReplyTo(c, userId) : c -> c.UserId == userId;
        if (atMe && commentId == 0) {
            repliesRead.put(userId, nextCommentId - 1);
        }
        JsonArray list = new JsonArray();
        for (Comment comment : newestComments(match, commentId, count)) {
            list.add(userView(comment));
        }
        return ok("OK", list);
    }

    synchronized List<Map<String, Object>> comments() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Comment comment : comments) {
            list.add(fields(comment));
        }
        return list;
    }

    // ---- reports and feedback ----

    synchronized JsonObject report(int actType, long commentId, String actUserId, int commentType) {
        if (comment(commentId) == null) {
            return fail("评论不存在");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ActType", actType);
        m.put("CommentId", commentId);
        m.put("ActUserId", actUserId);
        m.put("CommentType", commentType);
        reports.add(m);
        return ok("举报成功", null);
    }

    synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    synchronized JsonObject feedback(long userId, String email, String content) {
        if (content == null || content.trim().isEmpty()) {
            return fail("反馈内容不能为空");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("UserId", userId);
        m.put("Email", email);
        m.put("Content", content);
        feedback.add(m);
        return ok("提交成功", null);
    }

    synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }
}
