/*
 * Stands in for the company portal's REST server: the "rest/..." calls of the portal stand-in
 * (see PortalServer), worked out on its in-memory state. Every answer is the app's envelope;
 * a refusal is status "-1" with an errorcode and an errordescription.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import portal.PortalServer.Reply;

class PortalRest {

    private static final String KIND_SINGLE = "single";
    private static final String KIND_THEME = "theme";
    private static final String KIND_MEET = "meet";
    private static final String KIND_CLUB = "club";

    /** The logged-in user's bbsuserid, or null without a valid login cookie. */
    private final String me;

    PortalRest(String me) {
        this.me = me;
    }

    Reply answer(String method, List<String> seg, byte[] body, String contentType) {
        String name = seg.get(0);
        int n = seg.size();
        // Calls open to everybody.
        if (name.equals("secdomain") && n == 2) {
            return is(method, "PUT") ? secdomain(seg.get(1)) : wrongMethod();
        }
        if (name.equals("menu") && n == 1) {
            return is(method, "GET") ? menu() : wrongMethod();
        }
        if (!known(name)) {
            return Reply.fail(404, "404", "接口不存在");
        }
        if (me == null) {
            return refuse("401", "请先登录");
        }
        switch (name) {
        case "mail":
            if (n == 1 && is(method, "GET")) {
                return contacts();
            }
            if (n == 1 && is(method, "POST")) {
                return phoneStatuses(body);
            }
            if (n == 2 && is(method, "GET")) {
                return Reply.ok(new JsonPrimitive(phoneStatus(seg.get(1))));
            }
            if (n == 2 && is(method, "PUT")) {
                return addFriend(seg.get(1));
            }
            if (n <= 2) {
                return wrongMethod();
            }
            break;
        case "mynotice":
            if (n == 1) {
                return is(method, "POST") ? notices() : wrongMethod();
            }
            break;
        case "delmymp":
            if (n == 2) {
                return is(method, "DELETE") ? deleteConversation(seg.get(1)) : wrongMethod();
            }
            break;
        case "mytheme":
            if (n == 1) {
                return is(method, "POST") ? themes() : wrongMethod();
            }
            break;
        case "mymeet":
            if (n == 1) {
                return is(method, "POST") ? meetings() : wrongMethod();
            }
            break;
        case "myclub":
            if (n == 1) {
                return is(method, "POST") ? clubs() : wrongMethod();
            }
            break;
        case "createmeet":
            if (n == 2) {
                return is(method, "POST") ? createMeetChat(seg.get(1)) : wrongMethod();
            }
            break;
        case "createclub":
            if (n == 2) {
                return is(method, "POST") ? createClubChat(seg.get(1)) : wrongMethod();
            }
            break;
        case "groupchat":
            if (n == 4) {
                return is(method, "POST") ? groupChat(seg.get(1), seg.get(2), seg.get(3)) : wrongMethod();
            }
            break;
        case "notice":
            if (n == 2) {
                return is(method, "PUT") ? readTopic(seg.get(1)) : wrongMethod();
            }
            if (n == 3) {
                return is(method, "PUT") ? newMessage(seg.get(1), seg.get(2)) : wrongMethod();
            }
            break;
        case "missionPlan":
            if (n == 1) {
                return is(method, "POST") ? missionPlan(form(body)) : wrongMethod();
            }
            break;
        case "enterprice":
            if (n == 1) {
                return is(method, "GET") ? enterprises() : wrongMethod();
            }
            break;
        case "myyunpan":
            if (n == 1) {
                return is(method, "GET") ? disks() : wrongMethod();
            }
            break;
        case "yunpan":
            if (n == 4) {
                return is(method, "POST") ? diskLevel(seg.get(1), seg.get(2), seg.get(3)) : wrongMethod();
            }
            break;
        default:
            break;
        }
        if (n == 1) {
            return wrongMethod();
        }
        return Reply.fail(404, "404", "接口不存在");
    }

    private static boolean known(String name) {
        switch (name) {
        case "mail": case "mynotice": case "delmymp": case "mytheme": case "mymeet": case "myclub":
        case "createmeet": case "createclub": case "groupchat": case "notice": case "missionPlan":
        case "enterprice": case "myyunpan": case "yunpan":
            return true;
        default:
            return false;
        }
    }

    private static boolean is(String method, String expected) {
        return expected.equals(method);
    }

    private static Reply wrongMethod() {
        return Reply.fail(405, "405", "不支持的请求方法");
    }

    private static Reply refuse(String errorcode, String description) {
        return Reply.fail(200, errorcode, description);
    }

    // ---------------------------------------------------------------- secdomain, menu

    private Reply secdomain(String code) {
        boolean known = false;
        for (JsonElement c : PortalServer.state.getAsJsonArray("codes")) {
            known |= c.getAsString().equals(code);
        }
        JsonObject data = new JsonObject();
        data.addProperty("issecurl", known ? "true" : "false");
        return Reply.ok(data);
    }

    private Reply menu() {
        JsonObject menus = PortalServer.state.getAsJsonObject("menus");
        JsonObject data = new JsonObject();
        JsonArray menuBar = new JsonArray();
        JsonObject menu = new JsonObject();
        menu.add("menu", menus.get(me == null ? "guest" : "member").deepCopy());
        menuBar.add(menu);
        data.add("menuBar", menuBar);
        if (me != null) {
            JsonObject u = user(me);
            JsonArray personal = new JsonArray();
            personal.add(item("headPortrait", PortalServer.fileUrl(str(u, "avatar")), "", ""));
            personal.add(item("nickname", "", str(u, "name"), ""));
            personal.add(item("grade", "", str(u, "grade"), ""));
            personal.add(item("zongjifen", "", str(u, "points"), ""));
            personal.add(item("sign", "", "签到", PortalServer.BASE_URL + "mobile/sign.action?bbsuserid=" + me));
            JsonArray base = new JsonArray();
            base.add(single("personalSpace", personal));
            base.add(single("office", menus.get("office").deepCopy()));
            base.add(single("zhuxiao", menus.get("zhuxiao").deepCopy()));
            data.add("loginBaseMenu", base);
        }
        return Reply.ok(data);
    }

    private static JsonObject item(String mark, String icon, String title, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("icon", icon);
        o.addProperty("title", title);
        o.addProperty("mark", mark);
        return o;
    }

    private static JsonObject single(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    // ---------------------------------------------------------------- mail

    /** {allCol:{childsList:[[item...]...]}, myFriend:{childsList:[...]}}, an item list a user. */
    private Reply contacts() {
        JsonObject u = user(me);
        JsonObject data = new JsonObject();
        data.add("allCol", single("childsList", contactItems(u.getAsJsonArray("colleagues"))));
        data.add("myFriend", single("childsList", contactItems(u.getAsJsonArray("friends"))));
        return Reply.ok(data);
    }

    private static JsonArray contactItems(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject c = user(id.getAsString());
            JsonArray items = new JsonArray();
            items.add(item("headPortrait", PortalServer.fileUrl(str(c, "avatar")), "", ""));
            items.add(item("nickname", "", str(c, "name"), ""));
            items.add(item("gender", "", str(c, "gender"), ""));
            items.add(item("staffname", "", str(c, "staffname"), ""));
            items.add(item("im_username", "", str(c, "bbsuserid"), str(c, "phone")));
            list.add(items);
        }
        return list;
    }

    /** {"phoneArray":[{name, phone}...]} -> [{name, phone, status}...]. */
    private Reply phoneStatuses(byte[] body) {
        JsonArray phones;
        try {
            phones = JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("phoneArray");
        } catch (RuntimeException e) {
            phones = null;
        }
        if (phones == null) {
            return refuse("400", "请提交手机号列表phoneArray");
        }
        JsonArray answer = new JsonArray();
        for (JsonElement e : phones) {
            JsonObject in = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("name", str(in, "name"));
            out.addProperty("phone", str(in, "phone"));
            out.addProperty("status", phoneStatus(str(in, "phone")));
            answer.add(out);
        }
        return Reply.ok(answer);
    }

    /** added (self or a contact), apply (asked already), canadd, or unregistered. */
    private String phoneStatus(String phone) {
        JsonObject other = userByPhone(phone);
        if (other == null) {
            return "unregistered";
        }
        String id = str(other, "bbsuserid");
        if (id.equals(me) || isContact(me, id)) {
            return "added";
        }
        return findApply(me, id) != null ? "apply" : "canadd";
    }

    /** Asks the phone's user for friendship; a request the other side made first is accepted. */
    private Reply addFriend(String phone) {
        JsonObject other = userByPhone(phone);
        if (other == null) {
            return refuse("404", "该号码未注册");
        }
        String id = str(other, "bbsuserid");
        if (id.equals(me)) {
            return refuse("400", "不能添加自己为好友");
        }
        if (isContact(me, id)) {
            return Reply.ok(new JsonPrimitive("friended"));
        }
        JsonArray applies = PortalServer.state.getAsJsonArray("applies");
        JsonObject theirs = findApply(id, me);
        if (theirs != null) {
            applies.remove(theirs);
            user(me).getAsJsonArray("friends").add(id);
            other.getAsJsonArray("friends").add(me);
            return Reply.ok(new JsonPrimitive("friended"));
        }
        if (findApply(me, id) == null) {
            JsonObject apply = new JsonObject();
            apply.addProperty("from", me);
            apply.addProperty("to", id);
            applies.add(apply);
        }
        return Reply.ok(new JsonPrimitive("apply"));
    }

    private static boolean isContact(String a, String b) {
        JsonObject u = user(a);
        return contains(u.getAsJsonArray("colleagues"), b) || contains(u.getAsJsonArray("friends"), b);
    }

    private static JsonObject findApply(String from, String to) {
        for (JsonElement e : PortalServer.state.getAsJsonArray("applies")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "from").equals(from) && str(a, "to").equals(to)) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- conversations

    /** {notice:[NoticeBean], spacilgroup:[SpacilGroup]}, newest conversation first. */
    private Reply notices() {
        JsonArray notice = new JsonArray();
        String[] rftypes = { "2", "3", "4" };
        JsonObject[] special = new JsonObject[3];
        List<JsonObject> mine = topicsOf(me);
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject t = mine.get(i);
            if (!contains(t.getAsJsonArray("hidden"), me)) {
                notice.add(noticeBean(t));
            }
            String rftype = rftype(str(t, "kind"));
            for (int k = 0; k < rftypes.length; k++) {
                if (rftypes[k].equals(rftype)) {
                    if (special[k] == null) {
                        special[k] = new JsonObject();
                        special[k].addProperty("topicid", t.get("topicid").getAsInt());
                        special[k].addProperty("cont", t.get("cont").getAsInt());
                        special[k].addProperty("rftype", rftype);
                        special[k].addProperty("typenews", 0);
                    }
                    special[k].addProperty("typenews", special[k].get("typenews").getAsInt() + unread(t, me));
                }
            }
        }
        JsonArray spacilgroup = new JsonArray();
        for (JsonObject s : special) {
            if (s != null) {
                spacilgroup.add(s);
            }
        }
        JsonObject data = new JsonObject();
        data.add("notice", notice);
        data.add("spacilgroup", spacilgroup);
        return Reply.ok(data);
    }

    private JsonObject noticeBean(JsonObject t) {
        int topicid = t.get("topicid").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("typenews", unread(t, me));
        o.addProperty("nums", "" + t.getAsJsonArray("members").size());
        o.addProperty("rftype", rftype(str(t, "kind")));
        o.addProperty("imgrpid", imgrpid(topicid));
        if (KIND_SINGLE.equals(str(t, "kind"))) {
            JsonObject other = user(otherMember(t));
            o.addProperty("top", "0");
            o.addProperty("bbsuserid", str(other, "bbsuserid"));
            o.addProperty("expression", str(other, "avatar"));
            o.addProperty("nickname", str(other, "name"));
        } else {
            o.addProperty("top", "1");
            o.addProperty("bbsuserid", "");
            o.addProperty("expression", "");
            o.addProperty("nickname", str(t, "name"));
        }
        o.addProperty("topicid", topicid);
        o.addProperty("cont", t.get("cont").getAsInt());
        o.add("morechatinfo", moreChatInfo(t.getAsJsonArray("members"), t));
        return o;
    }

    private Reply deleteConversation(String topicid) {
        JsonObject t = topic(topicid);
        if (t == null || !contains(t.getAsJsonArray("members"), me)
                || contains(t.getAsJsonArray("hidden"), me)) {
            return refuse("404", "会话不存在");
        }
        t.getAsJsonArray("hidden").add(me);
        t.getAsJsonObject("unread").remove(me);
        return Reply.ok(new JsonPrimitive(""));
    }

    /** The user opened the topic's chat: its unread count (the red point) is 0 again. */
    private Reply readTopic(String topicid) {
        JsonObject t = topic(topicid);
        if (t == null || !contains(t.getAsJsonArray("members"), me)) {
            return refuse("404", "会话不存在");
        }
        t.getAsJsonObject("unread").addProperty(me, 0);
        return Reply.ok(new JsonPrimitive(""));
    }

    /** A new message of the topic reached this user: one more unread, the conversation shows again. */
    private Reply newMessage(String msgId, String topicid) {
        JsonObject t = topic(topicid);
        if (t == null || !contains(t.getAsJsonArray("members"), me)) {
            return refuse("404", "会话不存在");
        }
        if (msgId.trim().isEmpty() || msgId.equals("null")) {
            return refuse("400", "消息编号有误");
        }
        if (!t.has("lastmsg")) {
            t.add("lastmsg", new JsonObject());
        }
        JsonObject lastmsg = t.getAsJsonObject("lastmsg");
        if (!lastmsg.has(me) || !lastmsg.get(me).getAsString().equals(msgId)) {
            if (!msgId.equals(str(t, "lastmsgid"))) {
                t.addProperty("cont", t.get("cont").getAsInt() + 1);
                t.addProperty("lastmsgid", msgId);
            }
            lastmsg.addProperty(me, msgId);
            t.getAsJsonObject("unread").addProperty(me, unread(t, me) + 1);
            t.getAsJsonArray("hidden").remove(new JsonPrimitive(me));
        }
        return Reply.ok(noticeBean(t));
    }

    /** {mytheme:[MyThemeBean]}. */
    private Reply themes() {
        JsonArray list = new JsonArray();
        for (JsonObject t : topicsOf(me)) {
            if (!KIND_THEME.equals(str(t, "kind"))) {
                continue;
            }
            int topicid = t.get("topicid").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("createtime", str(t, "createtime"));
            o.addProperty("imgrpid", imgrpid(topicid));
            o.addProperty("dialoggrpname", str(t, "name"));
            o.addProperty("dialoggrpId", imgrpid(topicid));
            o.addProperty("topicid", topicid);
            o.addProperty("bbsuserid", str(t, "creator"));
            o.addProperty("cont", t.get("cont").getAsInt());
            o.addProperty("rftype", "2");
            o.addProperty("typenews", unread(t, me));
            o.add("morechatinfo", moreChatInfo(t.getAsJsonArray("members"), t));
            list.add(o);
        }
        return Reply.ok(single("mytheme", list));
    }

    /** {ownmeet:[MyMeetBean]}. */
    private Reply meetings() {
        JsonArray list = new JsonArray();
        for (JsonElement e : PortalServer.state.getAsJsonArray("meetings")) {
            JsonObject m = e.getAsJsonObject();
            if (!contains(m.getAsJsonArray("members"), me)) {
                continue;
            }
            JsonObject t = topic("" + m.get("topicid").getAsInt());
            JsonObject o = new JsonObject();
            o.addProperty("bbsuserid", str(m, "creator"));
            o.addProperty("columnid", str(m, "columnid"));
            o.addProperty("groupid_hx", t == null ? "" : imgrpid(t.get("topicid").getAsInt()));
            o.addProperty("nickname", str(user(str(m, "creator")), "name"));
            o.addProperty("columnname", str(m, "columnname"));
            o.addProperty("topicid", t == null ? 0 : t.get("topicid").getAsInt());
            o.addProperty("cont", t == null ? 0 : t.get("cont").getAsInt());
            o.addProperty("typenews", t == null ? 0 : unread(t, me));
            o.add("morechatinfo", moreChatInfo(m.getAsJsonArray("members"), t));
            list.add(o);
        }
        return Reply.ok(single("ownmeet", list));
    }

    /** {myclubchat:[MyClubBean]}. */
    private Reply clubs() {
        JsonArray list = new JsonArray();
        for (JsonElement e : PortalServer.state.getAsJsonArray("clubs")) {
            JsonObject c = e.getAsJsonObject();
            if (!contains(c.getAsJsonArray("members"), me)) {
                continue;
            }
            JsonObject t = topic("" + c.get("topicid").getAsInt());
            JsonObject o = new JsonObject();
            o.addProperty("attachid", PortalServer.fileUrl(str(c, "image")));
            o.addProperty("clubname", str(c, "clubname"));
            o.addProperty("bbsuserid", me);
            o.addProperty("groupid_hx", t == null ? "" : imgrpid(t.get("topicid").getAsInt()));
            o.addProperty("clubid", str(c, "clubid"));
            o.addProperty("createid", str(c, "creator"));
            o.addProperty("topicid", t == null ? 0 : t.get("topicid").getAsInt());
            o.addProperty("cont", t == null ? 0 : t.get("cont").getAsInt());
            o.addProperty("typenews", t == null ? 0 : unread(t, me));
            o.add("morechatinfo", moreChatInfo(c.getAsJsonArray("members"), t));
            list.add(o);
        }
        return Reply.ok(single("myclubchat", list));
    }

    private Reply createMeetChat(String columnid) {
        JsonObject m = find("meetings", "columnid", columnid);
        if (m == null) {
            return refuse("404", "会议不存在");
        }
        return groupOf(m, KIND_MEET, str(m, "columnname"), "您不是该会议的成员");
    }

    private Reply createClubChat(String clubid) {
        JsonObject c = find("clubs", "clubid", clubid);
        if (c == null) {
            return refuse("404", "俱乐部不存在");
        }
        return groupOf(c, KIND_CLUB, str(c, "clubname"), "您不是该俱乐部的成员");
    }

    /** The chat of a meeting or club, made on first use: CreatedGroupBean. */
    private Reply groupOf(JsonObject owner, String kind, String name, String notMember) {
        if (!contains(owner.getAsJsonArray("members"), me)) {
            return refuse("403", notMember);
        }
        JsonObject t = topic("" + owner.get("topicid").getAsInt());
        if (t == null) {
            t = newTopic(kind, name, str(owner, "creator"), owner.getAsJsonArray("members").deepCopy());
            owner.addProperty("topicid", t.get("topicid").getAsInt());
        }
        t.getAsJsonArray("hidden").remove(new JsonPrimitive(me));
        int topicid = t.get("topicid").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("topicid", "" + topicid);
        o.addProperty("imgrpid", imgrpid(topicid));
        o.add("morechatinfo", moreChatInfo(t.getAsJsonArray("members"), t));
        return Reply.ok(o);
    }

    /**
     * type 0: the one-to-one chat with the one id (found or made); 1: a new subject (theme)
     * named name; 2: a new meeting named name with its chat. Answers {DialogGrpId, topicid}.
     */
    private Reply groupChat(String name, String ids, String type) {
        Set<String> members = new LinkedHashSet<String>();
        members.add(me);
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            if (user(id) == null) {
                return refuse("404", "用户不存在：" + id);
            }
            members.add(id);
        }
        if (members.size() < 2) {
            return refuse("400", "请选择聊天成员");
        }
        JsonArray memberArray = new JsonArray();
        for (String id : members) {
            memberArray.add(id);
        }
        JsonObject t;
        if (type.equals("0")) {
            if (members.size() != 2) {
                return refuse("400", "单聊只能选择一个成员");
            }
            String other = memberArray.get(1).getAsString();
            t = null;
            for (JsonObject candidate : topicsOf(me)) {
                if (KIND_SINGLE.equals(str(candidate, "kind")) && contains(candidate.getAsJsonArray("members"), other)) {
                    t = candidate;
                }
            }
            if (t == null) {
                t = newTopic(KIND_SINGLE, "", me, memberArray);
            }
            t.getAsJsonArray("hidden").remove(new JsonPrimitive(me));
        } else if (type.equals("1") || type.equals("2")) {
            if (name.trim().isEmpty()) {
                return refuse("400", "请输入名称");
            }
            t = newTopic(type.equals("1") ? KIND_THEME : KIND_MEET, name, me, memberArray);
            if (type.equals("2")) {
                JsonArray meetings = PortalServer.state.getAsJsonArray("meetings");
                JsonObject m = new JsonObject();
                m.addProperty("columnid", "m" + (meetings.size() + 1));
                m.addProperty("columnname", name);
                m.addProperty("creator", me);
                m.add("members", memberArray.deepCopy());
                m.addProperty("topicid", t.get("topicid").getAsInt());
                meetings.add(m);
            }
        } else {
            return refuse("400", "会话类型有误");
        }
        int topicid = t.get("topicid").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("DialogGrpId", imgrpid(topicid));
        o.addProperty("topicid", "" + topicid);
        return Reply.ok(o);
    }

    private JsonObject newTopic(String kind, String name, String creator, JsonArray members) {
        JsonArray topics = PortalServer.state.getAsJsonArray("topics");
        int max = 2000;
        for (JsonElement e : topics) {
            max = Math.max(max, e.getAsJsonObject().get("topicid").getAsInt());
        }
        JsonObject t = new JsonObject();
        t.addProperty("topicid", max + 1);
        t.addProperty("kind", kind);
        t.addProperty("name", name);
        t.addProperty("creator", creator);
        t.addProperty("createtime", now());
        t.add("members", members);
        t.addProperty("cont", 0);
        t.add("unread", new JsonObject());
        t.add("hidden", new JsonArray());
        topics.add(t);
        return t;
    }

    /** [{nickname, expression, bbsuserid, topicid, cont, typenews}] of the members. */
    private static JsonArray moreChatInfo(JsonArray members, JsonObject topic) {
        JsonArray list = new JsonArray();
        for (JsonElement id : members) {
            JsonObject u = user(id.getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("nickname", str(u, "name"));
            o.addProperty("expression", str(u, "avatar"));
            o.addProperty("bbsuserid", str(u, "bbsuserid"));
            o.addProperty("topicid", topic == null ? 0 : topic.get("topicid").getAsInt());
            o.addProperty("cont", topic == null ? 0 : topic.get("cont").getAsInt());
            o.addProperty("typenews", topic == null ? 0 : unread(topic, str(u, "bbsuserid")));
            list.add(o);
        }
        return list;
    }

    private static List<JsonObject> topicsOf(String id) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : PortalServer.state.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (contains(t.getAsJsonArray("members"), id)) {
                list.add(t);
            }
        }
        return list;
    }

    private static JsonObject topic(String topicid) {
        for (JsonElement e : PortalServer.state.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("topicid").getAsString().equals(topicid)) {
                return t;
            }
        }
        return null;
    }

    private String otherMember(JsonObject t) {
        for (JsonElement id : t.getAsJsonArray("members")) {
            if (!id.getAsString().equals(me)) {
                return id.getAsString();
            }
        }
        return me;
    }

    private static int unread(JsonObject t, String id) {
        JsonObject unread = t.getAsJsonObject("unread");
        return unread.has(id) ? unread.get(id).getAsInt() : 0;
    }

    private static String rftype(String kind) {
        switch (kind) {
        case KIND_THEME:
            return "2";
        case KIND_MEET:
            return "3";
        case KIND_CLUB:
            return "4";
        default:
            return "1";
        }
    }

    private static String imgrpid(int topicid) {
        return "hx" + topicid;
    }

    // ---------------------------------------------------------------- plans, enterprises

    /**
     * Keeps a plan (pertype 0), notification (1), order (2) or approval request (3) sent by the
     * form screens and answers the kept record.
     */
    private Reply missionPlan(JsonObject form) {
        String pertype = str(form, "pertype");
        if (!pertype.matches("[0-3]")) {
            return refuse("400", "任务类型有误");
        }
        if (str(form, "title").trim().isEmpty()) {
            return refuse("400", "标题不能为空");
        }
        JsonArray content;
        try {
            content = JsonParser.parseString(str(form, "txcontent")).getAsJsonArray();
        } catch (RuntimeException e) {
            content = null;
        }
        if (content == null || content.size() == 0) {
            return refuse("400", "任务内容有误");
        }
        Set<String> to = new LinkedHashSet<String>();
        for (JsonElement e : content) {
            String ids = e.isJsonObject() ? str(e.getAsJsonObject(), "bbsUserId") : "";
            if (ids.trim().isEmpty()) {
                return refuse("400", "请选择接收人");
            }
            for (String id : ids.split(",")) {
                if (user(id.trim()) == null) {
                    return refuse("404", "接收人不存在：" + id.trim());
                }
                to.add(id.trim());
            }
        }
        String entid = str(form, "entid");
        if (form.has("entid") && !contains(user(me).getAsJsonArray("enterprises"), entid)) {
            return refuse("404", "企业不存在");
        }
        JsonArray plans = PortalServer.state.getAsJsonArray("plans");
        JsonObject plan = new JsonObject();
        plan.addProperty("planid", "p" + (plans.size() + 1));
        plan.addProperty("pertype", pertype);
        plan.addProperty("title", str(form, "title"));
        plan.addProperty("position", str(form, "position"));
        plan.addProperty("from", me);
        plan.addProperty("fromname", str(user(me), "name"));
        JsonArray toArray = new JsonArray();
        for (String id : to) {
            toArray.add(id);
        }
        plan.add("to", toArray);
        plan.add("content", content);
        if (form.has("entid")) {
            plan.addProperty("entid", entid);
        }
        plan.addProperty("createtime", now());
        plans.add(plan);
        return Reply.ok(plan.deepCopy());
    }

    /** [{entId, entName}] of the user's enterprises. */
    private Reply enterprises() {
        JsonArray list = new JsonArray();
        JsonArray mine = user(me).getAsJsonArray("enterprises");
        for (JsonElement e : PortalServer.state.getAsJsonArray("enterprises")) {
            if (contains(mine, str(e.getAsJsonObject(), "entId"))) {
                list.add(e.deepCopy());
            }
        }
        return Reply.ok(list);
    }

    // ---------------------------------------------------------------- network disk

    /** [NetworkDirectoryFile] of the disks the user sees: own ones and the enterprises'. */
    private Reply disks() {
        JsonArray list = new JsonArray();
        for (JsonElement e : PortalServer.state.getAsJsonArray("disks")) {
            JsonObject d = e.getAsJsonObject();
            if (canSee(d)) {
                JsonObject o = new JsonObject();
                o.addProperty("matid", str(d, "matid"));
                o.addProperty("matname", str(d, "matname"));
                o.addProperty("listid", "0");
                o.addProperty("parentid", "");
                list.add(o);
            }
        }
        return Reply.ok(list);
    }

    /** {ycontent:[folders], filecontent:[files]} of folder listid ("0" the disk's top) of disk matid. */
    private Reply diskLevel(String matid, String listid, String flag) {
        JsonObject d = find("disks", "matid", matid);
        if (d == null || !canSee(d)) {
            return refuse("404", "网盘不存在");
        }
        if (!listid.equals("0") && findIn(d.getAsJsonArray("folders"), "listid", listid) == null) {
            return refuse("404", "目录不存在");
        }
        if (!flag.equals("1")) {
            return refuse("400", "参数有误");
        }
        JsonArray folders = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("folders")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "parentid").equals(listid)) {
                JsonObject o = new JsonObject();
                o.addProperty("matid", matid);
                o.addProperty("listid", str(f, "listid"));
                o.addProperty("listname", str(f, "listname"));
                o.addProperty("parentid", listid);
                folders.add(o);
            }
        }
        JsonArray fileList = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "listid").equals(listid)) {
                JsonObject o = new JsonObject();
                o.addProperty("matid", matid);
                o.addProperty("matfileid", str(f, "matfileid"));
                o.addProperty("filename", str(f, "filename"));
                o.addProperty("listid", listid);
                o.addProperty("parentid", listid);
                o.addProperty("attachid", PortalServer.fileUrl(str(f, "file")));
                fileList.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("ycontent", folders);
        data.add("filecontent", fileList);
        return Reply.ok(data);
    }

    private boolean canSee(JsonObject disk) {
        return me.equals(str(disk, "owner"))
                || contains(user(me).getAsJsonArray("enterprises"), str(disk, "enterprise"));
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject user(String bbsuserid) {
        return find("users", "bbsuserid", bbsuserid);
    }

    private static JsonObject userByPhone(String phone) {
        String digits = digits(phone);
        for (JsonElement e : PortalServer.state.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!digits.isEmpty() && digits(str(u, "phone")).equals(digits)) {
                return u;
            }
        }
        return null;
    }

    /** The digits of a phone number, without a leading 86 country code. */
    private static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    private static JsonObject find(String list, String key, String value) {
        return findIn(PortalServer.state.getAsJsonArray(list), key, value);
    }

    private static JsonObject findIn(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        return array != null && value != null && array.contains(new JsonPrimitive(value));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** The fields of an application/x-www-form-urlencoded body. */
    private static JsonObject form(byte[] body) {
        JsonObject o = new JsonObject();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                o.addProperty(key, value);
            } catch (Exception e) {
                // a pair that does not decode is left out
            }
        }
        return o;
    }
}
