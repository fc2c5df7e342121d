// Part of the stub server (see StubServer), the stand-in for the app's backend, which can't be had.
package org.galtafen.stub;

import static org.galtafen.stub.StubServer.fail;
import static org.galtafen.stub.StubServer.json;
import static org.galtafen.stub.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.galtafen.stub.StubServer.Failures;

/**
 * The stub server's messages: threads between a school and the parents of its pupils (one account each), their
 * messages and attachments, the inbox, the changes feed and the notification preferences per school and category.
 */
final class Inbox {

    static final class MessageThread {
        String id, accountId, schoolId, categoryId, subject;
        List<String> relatesTo = new ArrayList<>();
        boolean allowReplies;
        /** When the account last read the thread, and when that last changed (0: never). */
        long read, readChanged;
        final List<Message> messages = new ArrayList<>();
    }

    static final class Message {
        String id, fromAccountId; // fromAccountId null: the thread's school sent it
        String text;
        int typeId = 101;
        long sent;
        final List<Attachment> files = new ArrayList<>();
    }

    static final class Attachment {
        String id, threadId, name, type;
        byte[] bytes;
    }

    static final Set<String> FILE_TYPES = Set.of("pdf", "png", "jpg", "jpeg", "gif", "bmp", "doc", "docx");

    final StubServer server;
    final Map<String, MessageThread> threads = new LinkedHashMap<>();
    final Map<String, Attachment> files = new HashMap<>();

    Inbox(StubServer server) {
        this.server = server;
    }

    MessageThread thread(String accountId, String id) {
        MessageThread t = id == null ? null : threads.get(id);
        if (t == null || !t.accountId.equals(accountId)) throw fail(404, "noSuchThread");
        return t;
    }

    List<MessageThread> threadsOf(String accountId) {
        List<MessageThread> list = new ArrayList<>();
        for (MessageThread t : threads.values()) if (t.accountId.equals(accountId) && !t.messages.isEmpty()) list.add(t);
        list.sort(Comparator.comparingLong(Inbox::lastSent).reversed());
        return list;
    }

    static long lastSent(MessageThread t) {
        return t.messages.isEmpty() ? 0 : t.messages.get(t.messages.size() - 1).sent;
    }

    static long lastFromSchool(MessageThread t) {
        long last = 0;
        for (Message m : t.messages) if (m.fromAccountId == null) last = m.sent;
        return last;
    }

    /** The read time the app sees: 0 (unread) when the school wrote after the account last read the thread. */
    static long itemRead(MessageThread t) {
        return t.read >= lastFromSchool(t) ? t.read : 0;
    }

    int unread(String accountId) {
        int unread = 0;
        for (MessageThread t : threadsOf(accountId)) for (Message m : t.messages) if (m.fromAccountId == null && m.sent > t.read) unread++;
        return unread;
    }

    void markRead(MessageThread t) {
        t.read = t.readChanged = server.now();
    }

    // Wire shapes

    JsonObject senderWire(MessageThread t, Message m) {
        return m.fromAccountId == null ? json("school", Seed.schoolWire(server.seed.school(t.schoolId)))
                : json("user", server.family.userWire(server.family.accounts.get(m.fromAccountId)));
    }

    JsonArray relatesToWire(MessageThread t) {
        JsonArray list = new JsonArray();
        for (String id : t.relatesTo) {
            Family.Child c = server.family.children.get(id);
            list.add(c.removed ? json("isRemoved", true, "name", c.fullName) : json("dependentId", c.id, "name", c.fullName));
        }
        return list;
    }

    static String summary(Message m) {
        String text = m.text.isEmpty() && !m.files.isEmpty() ? m.files.get(0).name : m.text;
        return text.length() > 100 ? text.substring(0, 99) + "…" : text;
    }

    JsonObject itemWire(MessageThread t) {
        Message last = t.messages.get(t.messages.size() - 1);
        return json("id", t.id, "relatesTo", relatesToWire(t), "categoryId", t.categoryId, "subject", t.subject,
                "summaryText", summary(last), "allowReplies", t.allowReplies, "sent", last.sent, "read", itemRead(t),
                "sender", senderWire(t, last));
    }

    JsonObject messageWire(MessageThread t, Message m) {
        JsonArray files = new JsonArray();
        for (Attachment a : m.files) {
            String url = server.baseUrl() + "/files/" + a.id + "/";
            files.add(json("url", url + URLEncoder.encode(a.name, StandardCharsets.UTF_8).replace("+", "%20"), "type", a.type,
                    "size", a.bytes.length, "title", a.name, "previewUrl", url + "preview"));
        }
        long read = m.fromAccountId != null ? m.sent : t.read >= m.sent ? t.read : 0;
        return json("id", m.id, "threadId", t.id, "content", json("typeId", m.typeId, "text", m.text, "files", files),
                "sender", senderWire(t, m), "sent", m.sent, "read", read, "summaryText", summary(m));
    }

    // Reading

    /** InboxItems: the account's threads newest first, n of them sent before the given time. */
    JsonObject inbox(String accountId, int n, long before) {
        JsonArray items = new JsonArray();
        threadsOf(accountId).stream().filter(t -> lastSent(t) < before).limit(n).forEach(t -> items.add(itemWire(t)));
        return json("timestamp", server.now(), "unreadMessages", unread(accountId), "items", items);
    }

    /** MessagesInThread: n messages newest first, sent before the given time, and the participants; marks it read. */
    JsonObject messages(String accountId, String threadId, int n, long before) {
        MessageThread t = thread(accountId, threadId);
        if (itemRead(t) == 0) markRead(t);
        JsonArray messages = new JsonArray();
        for (int i = t.messages.size() - 1; i >= 0 && messages.size() < n; i--) {
            if (t.messages.get(i).sent < before) messages.add(messageWire(t, t.messages.get(i)));
        }
        JsonObject school = server.seed.school(t.schoolId);
        JsonArray participants = new JsonArray();
        participants.add(json("schoolId", str(school, "id"), "shortName", str(school, "shortName"), "name", str(school, "fullName")));
        participants.add(json("user", server.family.userWire(server.family.accounts.get(accountId))));
        return json("timestamp", server.now(), "participants", participants, "messages", messages);
    }

    /**
     * Changes after the given time: for the inbox, 201 (a thread with a new message, as an item) and 211 (a thread's
     * read time changed); for one thread (itemId), 100 (a new message); with either, 250 (the unread count).
     */
    JsonObject changes(String accountId, long after, String itemId) {
        JsonArray events = new JsonArray();
        if (itemId != null) {
            MessageThread t = thread(accountId, itemId);
            for (Message m : t.messages) {
                if (m.sent > after) events.add(json("typeId", 100, "itemId", t.id, "threadId", t.id, "msg", messageWire(t, m), "time", m.sent));
            }
        } else {
            for (MessageThread t : threadsOf(accountId)) {
                if (lastSent(t) > after) events.add(json("typeId", 201, "itemId", t.id, "item", itemWire(t), "time", lastSent(t)));
                else if (t.readChanged > after) events.add(json("typeId", 211, "itemId", t.id, "time", itemRead(t)));
            }
        }
        if (events.size() > 0) events.add(json("typeId", 250, "unread", unread(accountId)));
        return json("timestamp", server.now(), "events", events);
    }

    // Writing

    static String textProblem(String text, int max) {
        if (text == null || text.trim().isEmpty()) return "missing";
        return text.trim().length() > max ? "tooLong" : null;
    }

    Message add(MessageThread t, String fromAccountId, String text, int typeId, String fileName, byte[] file) {
        Message m = new Message();
        m.id = server.nextId();
        m.fromAccountId = fromAccountId;
        m.text = text == null ? "" : text.trim();
        m.typeId = typeId;
        m.sent = server.now();
        if (file != null) {
            Attachment a = new Attachment();
            a.id = server.nextId();
            a.threadId = t.id;
            a.name = fileName;
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            a.type = FILE_TYPES.contains(extension) ? extension : "generic";
            a.bytes = file;
            m.files.add(a);
            files.put(a.id, a);
        }
        t.messages.add(m);
        if (fromAccountId != null) markRead(t);
        return m;
    }

    MessageThread newThread(String accountId, JsonObject school, String categoryId, String subject, List<String> relatesTo, boolean allowReplies) {
        MessageThread t = new MessageThread();
        t.id = server.nextId();
        t.accountId = accountId;
        t.schoolId = str(school, "id");
        t.categoryId = categoryId;
        t.subject = subject;
        t.relatesTo = relatesTo;
        t.allowReplies = allowReplies;
        threads.put(t.id, t);
        return t;
    }

    /** The schools of the account's children that take messages. */
    Map<String, JsonObject> messagingSchools(String accountId) {
        Map<String, JsonObject> schools = new LinkedHashMap<>();
        for (Family.Child c : server.family.childrenOf(accountId)) {
            JsonObject s = server.seed.school(c.schoolId);
            if (s != null && str(s, "externalId") != null) schools.put(str(s, "id"), s);
        }
        return schools;
    }

    /** POST api/message: a reply (MessageReply, with threadId) or a new thread to a school (SendParams). */
    JsonObject post(Family.Account a, JsonObject body) {
        JsonObject content = body.has("content") && body.get("content").isJsonObject() ? body.getAsJsonObject("content") : new JsonObject();
        String text = str(content, "text");
        int typeId = content.has("typeId") ? content.get("typeId").getAsInt() : 101;
        if (body.has("threadId")) {
            MessageThread t = thread(a.id, str(body, "threadId"));
            boolean allRemoved = !t.relatesTo.isEmpty();
            for (String id : t.relatesTo) allRemoved &= server.family.children.get(id).removed;
            new Failures().check("text", textProblem(text, 2048))
                    .check("threadId", !t.allowReplies || allRemoved ? "repliesNotAllowed" : null).throwIfAny();
            return json("messageId", add(t, a.id, text, typeId, null, null).id, "inboxItemId", t.id);
        }
        JsonObject school = server.seed.school(str(body, "toSchoolId"));
        JsonObject category = server.seed.category(str(body, "categoryId"));
        List<String> relatesTo = new ArrayList<>();
        if (body.has("relatesTo") && body.get("relatesTo").isJsonArray()) body.getAsJsonArray("relatesTo").forEach(e -> relatesTo.add(e.getAsString()));
        boolean childrenAtSchool = true;
        for (String id : relatesTo) childrenAtSchool &= school != null && str(school, "id").equals(server.family.child(a.id, id).schoolId);
        String subject = str(body, "subject");
        new Failures()
                .check("toSchoolId", school == null || !messagingSchools(a.id).containsKey(str(school, "id")) ? "unknown"
                        : StubServer.bool(school, "isBlocked") ? "blocked" : null)
                .check("categoryId", category == null || !StubServer.bool(category, "isOption") ? "invalid" : null)
                .check("relatesTo", childrenAtSchool ? null : "invalid")
                .check("subject", relatesTo.isEmpty() ? textProblem(subject, 40) : null)
                .check("text", textProblem(text, 2048)).throwIfAny();
        MessageThread t = newThread(a.id, school, str(category, "id"), relatesTo.isEmpty() ? subject.trim() : null, relatesTo, true);
        return json("messageId", add(t, a.id, text, typeId, null, null).id, "inboxItemId", t.id);
    }

    // Notification preferences

    /** NotificationPrefs: per school that takes messages, each category with the account's choice and the default. */
    JsonObject nprefs(Family.Account a) {
        JsonArray bySchool = new JsonArray();
        for (JsonObject s : messagingSchools(a.id).values()) {
            JsonArray prefs = new JsonArray();
            for (JsonObject c : server.seed.categories) {
                prefs.add(json("category", Seed.categoryWire(c), "enabled", a.nprefs.get(str(s, "id") + "/" + str(c, "id")), "default", true));
            }
            bySchool.add(json("school", Seed.schoolWire(s), "prefs", prefs));
        }
        return json("bySchool", bySchool);
    }

    JsonObject setNprefs(Family.Account a, JsonObject body) {
        Map<String, JsonObject> schools = messagingSchools(a.id);
        Map<String, Boolean> changes = new LinkedHashMap<>();
        Failures failures = new Failures();
        for (JsonElement e : body.has("changes") ? body.getAsJsonArray("changes") : new JsonArray()) {
            JsonObject change = e.getAsJsonObject(), school = server.seed.school(str(change, "schoolId"));
            JsonObject category = server.seed.category(str(change, "categoryId"));
            failures.check("schoolId", school == null || !schools.containsKey(str(school, "id")) ? "unknown" : null)
                    .check("categoryId", category == null ? "unknown" : null);
            if (school != null && category != null) changes.put(str(school, "id") + "/" + str(category, "id"), StubServer.bool(change, "enabled"));
        }
        failures.throwIfAny();
        a.nprefs.putAll(changes);
        return json("success", true);
    }
}
