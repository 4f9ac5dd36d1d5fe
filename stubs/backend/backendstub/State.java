// Stand-in for the app's backend, which can't be had: its state (in memory) and one handler per
// endpoint, each answering in the reply shape the app's code reads. See BackendStub.java.
package backendstub;

import backendstub.BackendStub.Part;
import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Req;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Keeps users, dating profiles, messages, chat requests, blocks, map locations, Bluetooth UUIDs
 * and uploaded file bytes in memory, and handle routes each endpoint name to a private handler
 * that reads the request's parameters and builds a text or JSON Reply. handle, image and outbox
 * all lock the instance, so handlers run one at a time over the shared collections and the single
 * nextId counter that numbers blocks, notifications, messages and generated file names. Users are
 * matched by email or username ignoring case, while dating profiles are keyed by the exact name.
 * OTP codes, resets, pushes and abuse reports are only appended to the outbox list, which outbox()
 * hands out as copies.
 */
final class State {
    static final class User {
        String email, username, password, status = "", instagram = "", linkedin = "", imagePath = "";
        String uuid, pushToken, platform;
        int notiReq;
    }

    static final class Dating {
        String name, height, bio, gender, preference;
        int age;
        List<String> images = new ArrayList<>();
    }

    record Message(int id, String room, String sender, String receiver, String text, String time, String iv) {}

    static final class Notification {
        int id;
        String from, to, request, type, accepted = "0";
    }

    record Block(int id, String username, String blocked, String at) {}

    static final class Geo {
        String email, username, lat = "", lng = "", status = "", time = "";
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, Dating> dating = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<Block> blocks = new ArrayList<>();
    private final Map<String, Geo> geo = new LinkedHashMap<>();
    private final Set<String> mapChat = new LinkedHashSet<>();
    private final Set<String> activeUuids = new LinkedHashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, String>> outbox = new ArrayList<>();
    private int nextId = 1;

    synchronized List<Map<String, String>> outbox() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> m : outbox) copy.add(new LinkedHashMap<>(m));
        return copy;
    }

    synchronized Reply handle(String name, Req r) {
        return switch (name) {
            // accounts
            case "login" -> login(r);
            case "insert_new_user" -> text(createUser(r.param("email"), r.param("username"),
                    r.params.getOrDefault("password", ""), r.param("image_path")), "User added successfully.");
            case "otp_verify" -> otp(r);
            case "forgot_password" -> forgotPassword(r);
            case "get_profile" -> profile(or(byEmail(r.param("email")), byName(r.param("username"))));
            case "get_profile_by_username" -> profile(or(byName(r.param("username")), byEmail(r.param("email"))));
            case "get_profile_image" -> profileImage(r);
            case "update_status_links" -> updateUser(r, "Profile updated successfully");
            case "update_password" -> updateUser(r, "Password updated successfully");
            case "update_image_path" -> updateUser(r, "Image path updated successfully");
            case "delete_account" -> deleteAccount(r);
            case "save_push_token" -> savePushToken(r);
            case "apns_project/send_push" -> sendPush(r);
            case "email_abuse_report" -> abuseReport(r);
            // blocks
            case "insert_blocked_user" -> text(block(r.param("username"), r.param("blocked_username")), "User blocked successfully");
            case "query_blocked_users" -> queryBlocked(r);
            case "unblock_user" -> Reply.text(unblock(r.param("username"), r.param("blocked_username"))
                    ? "User unblocked successfully" : "User is not blocked");
            case "unblockUser" -> unblockJson(r);
            case "check_if_user_blocked" -> Reply.text(blocked(r.param("username"), r.param("blocked_username"))
                    ? "Row exists" : "No row found");
            case "fetch_all_blocked_users" -> allBlocked(r);
            // chat requests and notifications
            case "insert_notifications", "insert_notifications_2" -> text(insertNotification(r), "Notification added successfully");
            case "query_notifications" -> queryNotifications(r);
            case "mark_notification_accepted" -> markAccepted(r);
            case "delete_sender_notification" -> deleteNotification(r);
            case "fetch_my_notifications" -> myNotifications(r, true);
            case "fetch_my_notifications_2" -> myNotifications(r, false);
            case "insert_noti_req", "check_num_of_noti_req", "delete_noti_req_user" -> notiReq(name, r);
            // chat messages
            case "insert_text_messages" -> insertMessage(r, false);
            case "sendMessage" -> insertMessage(r, true);
            case "check_new_message" -> newMessages(r);
            case "delete_their_messages" -> deleteMessage(r);
            case "delete_sender_messages" -> deleteRoom(r);
            // Bluetooth
            case "check_bluetooth_uuid" -> checkUuid(r);
            case "insert_bluetooth_uuid" -> insertUuid(r);
            case "fetch_bluetooth_uuid" -> fetchUuid(r);
            case "fetch_emails" -> fetchEmails(r);
            case "get_active_broadcasters" -> Reply.json(map("uuids", new ArrayList<>(activeUuids)));
            // map
            case "insert_user_geo_location", "update_user_location" -> location(r, name.startsWith("update"));
            case "fetch_user_locations" -> locations();
            case "insert_map_chat_username", "delete_map_chat_username" -> mapChat(r, name.startsWith("insert"));
            case "fetch_map_chat_usernames" -> Reply.json(map("users", new ArrayList<>(mapChat)));
            // dating
            case "save_dating_profile" -> saveDating(r);
            case "fetch_dating_profile" -> fetchDating(r);
            case "fetch_multiple_profiles" -> multipleProfiles(r);
            case "fetch_usernames_filtered" -> filteredUsernames(r);
            case "check_dating_user_exists" -> datingExists(r);
            case "delete_dating_profile" -> deleteDating(r);
            // images
            case "upload_image" -> uploadImage(r);
            // TeeRepository requests
            case "tee/signup" -> teeSignup(r);
            case "tee/fetch_user" -> teeFetchUser(r);
            case "tee/fetch_user_action" -> teeUserAction(r);
            case "tee/fetch_user_profile" -> teeUserProfile(r);
            default -> Reply.notFound("Unknown endpoint " + name);
        };
    }

    // ---- helpers ----
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Null error means success. */
    private static Reply text(String error, String success) {
        return Reply.text(error == null ? success : error);
    }

    private static <T> T or(T a, T b) {
        return a != null ? a : b;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private User byEmail(String email) {
        for (User u : users) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User byName(String name) {
        for (User u : users) if (!name.isEmpty() && u.username.equalsIgnoreCase(name)) return u;
        return null;
    }

    private void record(String kind, String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("kind", kind);
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        m.put("time", now());
        outbox.add(m);
    }

    /** A stored file's URL on this server, as the client addressed it. */
    private static String mediaUrl(Req r, String prefix, String file) {
        return file == null || file.isEmpty() ? null : r.base + prefix + file;
    }

    // ---- accounts ----
    private Reply login(Req r) {
        User u = byEmail(r.param("email"));
        if (u == null) return Reply.json(map("success", false, "message", "User not found"));
        if (!u.password.equals(r.params.getOrDefault("password", "")))
            return Reply.json(map("success", false, "message", "Incorrect password"));
        return Reply.json(map("success", true, "message", "Login successful"));
    }

    private String createUser(String email, String username, String password, String imagePath) {
        if (email.isEmpty() || username.isEmpty() || password.isEmpty()) return "Missing required fields";
        if (byEmail(email) != null || byName(username) != null) return "Email or username already in use";
        User u = new User();
        u.email = email;
        u.username = username;
        u.password = password;
        u.imagePath = imagePath;
        users.add(u);
        return null;
    }

    private Reply otp(Req r) {
        String email = r.param("user_email_address"), code = r.param("otp_string_code");
        if (email.isEmpty() || code.isEmpty()) return Reply.text("Missing email or code");
        record("otp", "email", email, "code", code);
        return Reply.text("OTP sent successfully");
    }

    private Reply forgotPassword(Req r) {
        User u = byEmail(r.param("email"));
        if (u == null) return Reply.json(map("status", "error", "message", "Email not found"));
        record("reset", "email", u.email, "username", u.username);
        return Reply.json(map("status", "success", "message", "Recovery email sent"));
    }

    private static Reply profile(User u) {
        if (u == null) return Reply.json(map("success", false, "message", "User not found"));
        return Reply.json(map("success", true, "data", map("username", u.username, "status", u.status,
                "instagram_link", u.instagram, "linkedin_link", u.linkedin, "profileImagePath", u.imagePath)));
    }

    private Reply profileImage(Req r) {
        User u = byName(r.param("username"));
        if (u == null) return Reply.json(map("success", false, "message", "User not found"));
        if (u.imagePath.isEmpty()) return Reply.json(map("success", false, "message", "No profile image"));
        return Reply.json(map("success", true, "image_path", u.imagePath));
    }

    private Reply updateUser(Req r, String done) {
        User u = byEmail(r.param("email"));
        if (u == null) return Reply.text("User not found");
        if (done.startsWith("Profile")) {
            u.status = r.param("status");
            u.instagram = r.param("instagram_link");
            u.linkedin = r.param("linkedin_link");
        } else if (done.startsWith("Password")) {
            String pw = r.params.getOrDefault("password", "");
            if (pw.isEmpty()) return Reply.text("Missing password");
            u.password = pw;
        } else {
            if (r.param("image_path").isEmpty()) return Reply.text("Missing image path");
            u.imagePath = r.param("image_path");
        }
        return Reply.text(done);
    }

    private Reply deleteAccount(Req r) {
        User u = or(byEmail(r.param("email")), byName(r.param("username")));
        if (u == null) return Reply.text("User not found");
        String n = u.username;
        users.remove(u);
        Dating d = dating.remove(n);
        if (d != null) d.images.forEach(files::remove);
        if (!u.imagePath.isEmpty()) files.remove(u.imagePath);
        messages.removeIf(m -> m.sender().equalsIgnoreCase(n) || m.receiver().equalsIgnoreCase(n));
        notifications.removeIf(x -> x.from.equalsIgnoreCase(n) || x.to.equalsIgnoreCase(n));
        blocks.removeIf(b -> b.username().equalsIgnoreCase(n) || b.blocked().equalsIgnoreCase(n));
        geo.remove(u.email.toLowerCase());
        mapChat.removeIf(n::equalsIgnoreCase);
        if (u.uuid != null) activeUuids.remove(u.uuid);
        return Reply.text("Account deleted successfully");
    }

    private Reply savePushToken(Req r) {
        User u = byName(r.param("username"));
        if (u == null) return Reply.text("User not found");
        if (r.param("device_token").isEmpty()) return Reply.text("Missing device token");
        u.pushToken = r.param("device_token");
        u.platform = r.param("platform");
        return Reply.text("Token saved successfully");
    }

    private Reply sendPush(Req r) {
        User u = byName(r.param("username"));
        if (u == null) return Reply.json(map("success", false, "message", "User not found"));
        if (u.pushToken == null) return Reply.json(map("success", false, "message", "No device token for user"));
        record("push", "username", u.username, "message", r.param("message"), "device_token", u.pushToken,
                "platform", u.platform);
        return Reply.json(map("success", true, "message", "Push recorded"));
    }

    private Reply abuseReport(Req r) {
        if (r.param("usernameInQuestion").isEmpty() || r.param("explanation").isEmpty())
            return Reply.text("Missing required fields");
        record("abuse", "username", r.param("username"), "email", r.param("email"),
                "usernameInQuestion", r.param("usernameInQuestion"), "explanation", r.param("explanation"));
        return Reply.text("Report submitted successfully");
    }

    // ---- blocks ----
    private String block(String a, String b) {
        if (a.isEmpty() || b.isEmpty()) return "Missing required fields";
        if (byName(b) == null) return "User not found";
        for (Block x : blocks)
            if (x.username().equalsIgnoreCase(a) && x.blocked().equalsIgnoreCase(b)) return "User already blocked";
        blocks.add(new Block(nextId++, a, b, now()));
        return null;
    }

    private boolean unblock(String a, String b) {
        return blocks.removeIf(x -> x.username().equalsIgnoreCase(a) && x.blocked().equalsIgnoreCase(b));
    }

    private boolean blocked(String a, String b) {
        for (Block x : blocks)
            if ((x.username().equalsIgnoreCase(a) && x.blocked().equalsIgnoreCase(b))
                    || (x.username().equalsIgnoreCase(b) && x.blocked().equalsIgnoreCase(a))) return true;
        return false;
    }

    private Reply queryBlocked(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Block x : blocks)
            if (x.username().equalsIgnoreCase(r.param("username")))
                rows.add(map("id", x.id(), "username", x.username(), "blocked_username", x.blocked(),
                        "blocked_at", x.at()));
        return Reply.json(rows);
    }

    private Reply unblockJson(Req r) {
        boolean done = unblock(r.param("username"), r.any("blockedUsername", "blocked_username"));
        return Reply.json(map("success", done, "message", done ? "User unblocked" : "User is not blocked"));
    }

    private Reply allBlocked(Req r) {
        String me = r.param("username");
        if (byName(me) == null) return Reply.json(map("status", "error", "message", "User not found"));
        Set<String> names = new LinkedHashSet<>();
        for (Block x : blocks) {
            if (x.username().equalsIgnoreCase(me)) names.add(x.blocked());
            if (x.blocked().equalsIgnoreCase(me)) names.add(x.username());
        }
        return Reply.json(map("status", "success", "blocked_users", new ArrayList<>(names)));
    }

    // ---- chat requests and notifications ----
    private Notification findNotification(String from, String to) {
        for (Notification n : notifications)
            if (n.from.equalsIgnoreCase(from) && n.to.equalsIgnoreCase(to)) return n;
        return null;
    }

    private String insertNotification(Req r) {
        String from = r.param("from_user"), to = r.param("receiving_user");
        if (from.isEmpty() || to.isEmpty()) return "Missing required fields";
        if (byName(from) == null || byName(to) == null) return "User not found";
        if (findNotification(from, to) != null) return "Notification already exists";
        Notification n = new Notification();
        n.id = nextId++;
        n.from = byName(from).username;
        n.to = byName(to).username;
        n.request = r.param("notification_request").isEmpty() ? "1" : r.param("notification_request");
        n.type = r.param("type").isEmpty() ? n.request : r.param("type");
        notifications.add(n);
        return null;
    }

    private Map<String, Object> row(Notification n) {
        User from = byName(n.from);
        return map("id", n.id, "from_user", n.from, "receiving_user", n.to, "notification_request", n.request,
                "notification_accepted", n.accepted, "image_path", from == null ? "" : from.imagePath, "type", n.type);
    }

    private Reply queryNotifications(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Notification n : notifications)
            if (n.from.equalsIgnoreCase(r.param("from_user")) && n.to.equalsIgnoreCase(r.param("receiving_user"))
                    && (r.param("notification_request").isEmpty() || n.request.equals(r.param("notification_request")))
                    && (r.param("type").isEmpty() || n.type.equals(r.param("type"))))
                rows.add(row(n));
        return rows.isEmpty() ? Reply.text("0 results") : Reply.json(rows);
    }

    private Reply markAccepted(Req r) {
        Notification n = findNotification(r.param("from_user"), r.param("receiving_user"));
        if (n == null) return Reply.json(map("success", false, "message", "Notification not found"));
        n.accepted = "1";
        return Reply.json(map("success", true, "message", "Notification accepted"));
    }

    private Reply deleteNotification(Req r) {
        Notification n = findNotification(r.param("from_user"), r.param("receiving_user"));
        if (n == null) return Reply.json(map("status", "error", "message", "No notification found"));
        notifications.remove(n);
        return Reply.json(map("status", "success", "message", "Notification deleted"));
    }

    private Reply myNotifications(Req r, boolean pendingOnly) {
        List<Object> rows = new ArrayList<>();
        for (Notification n : notifications)
            if (n.to.equalsIgnoreCase(r.param("receiving_user")) && (!pendingOnly || n.accepted.equals("0")))
                rows.add(row(n));
        if (pendingOnly && rows.isEmpty()) return Reply.json(map("message", "No notifications found"));
        return Reply.json(map("notifications", rows));
    }

    private Reply notiReq(String name, Req r) {
        User u = byName(r.param("username"));
        if (u == null) return Reply.json(map("success", false, "number_of_notifications", 0, "message", "User not found"));
        if (name.startsWith("insert")) u.notiReq++;
        if (name.startsWith("delete")) u.notiReq = 0;
        String msg = name.startsWith("insert") ? "Notification request added"
                : name.startsWith("delete") ? "Notification requests cleared" : "Notification requests counted";
        return Reply.json(map("success", true, "message", msg, "number_of_notifications", u.notiReq));
    }

    // ---- chat messages ----
    private Reply insertMessage(Req r, boolean json) {
        String sender = r.any("sender_username", "senderUsername", "sender", "username");
        String receiver = r.any("receiver_username", "receiverUsername", "receiver");
        String text = r.params.getOrDefault("message", "");
        String error = null;
        if (sender.isEmpty() || receiver.isEmpty() || text.isEmpty()) error = "Missing required fields";
        else if (byName(sender) == null || byName(receiver) == null) error = "User not found";
        if (error != null) return json ? Reply.json(map("success", false, "error", error)) : Reply.text(error);
        String room = r.param("room_name");
        if (room.isEmpty()) room = sender.compareTo(receiver) < 0 ? sender + "_" + receiver : receiver + "_" + sender;
        Message m = new Message(nextId++, room, sender, receiver, text, now(), r.param("iv").isEmpty() ? "android" : r.param("iv"));
        messages.add(m);
        return json ? Reply.json(map("success", true, "id", m.id())) : Reply.text("Message sent successfully");
    }

    private Reply newMessages(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Message m : messages)
            if (m.receiver().equalsIgnoreCase(r.param("receiver_username")))
                rows.add(map("id", m.id(), "room_name", m.room(), "sender_username", m.sender(),
                        "receiver_username", m.receiver(), "message", m.text(), "timestamp", m.time(), "iv", m.iv()));
        return Reply.json(rows);
    }

    private Reply deleteMessage(Req r) {
        boolean done = messages.removeIf(m -> String.valueOf(m.id()).equals(r.param("id")));
        return Reply.text(done ? "Message deleted" : "Message not found");
    }

    private Reply deleteRoom(Req r) {
        int before = messages.size();
        messages.removeIf(m -> m.room().equals(r.param("room_name")));
        int n = before - messages.size();
        return n == 0 ? Reply.json(map("status", "info", "message", "No messages to delete"))
                : Reply.json(map("status", "success", "message", n + " message(s) deleted"));
    }

    // ---- Bluetooth ----
    private User byUuid(String uuid) {
        for (User u : users) if (u.uuid != null && u.uuid.equalsIgnoreCase(uuid)) return u;
        return null;
    }

    private Reply checkUuid(Req r) {
        if (r.param("uuid").isEmpty()) return Reply.json(map("message", "Missing uuid"));
        return byUuid(r.param("uuid")) != null ? Reply.json(map("message", "UUID already in use")) : Reply.text("success");
    }

    private Reply insertUuid(Req r) {
        User u = byEmail(r.param("email"));
        String uuid = r.param("uuid");
        if (u == null) return Reply.text("User not found");
        if (uuid.isEmpty()) return Reply.text("Missing uuid");
        User owner = byUuid(uuid);
        if (owner != null && owner != u) return Reply.json(map("message", "UUID already in use"));
        if (u.uuid != null) activeUuids.remove(u.uuid);
        u.uuid = uuid;
        return Reply.text("success");
    }

    /** The app fetches its own UUID to advertise it, so from then on it is an active broadcaster. */
    private Reply fetchUuid(Req r) {
        User u = byEmail(r.param("email"));
        if (u == null) return Reply.json(map("status", "error", "message", "User not found"));
        if (u.uuid == null) return Reply.json(map("status", "error", "message", "No UUID registered"));
        activeUuids.add(u.uuid);
        return Reply.json(map("status", "success", "uuid", u.uuid));
    }

    private Reply fetchEmails(Req r) {
        List<String> emails = new ArrayList<>();
        for (User u : users) if (u.uuid != null && u.uuid.equalsIgnoreCase(r.param("serviceUUID"))) emails.add(u.email);
        return Reply.json(map("emails", emails));
    }

    // ---- map ----
    private Reply location(Req r, boolean update) {
        User u = or(byEmail(r.param("email")), byName(r.param("username")));
        if (u == null) return Reply.text("User not found");
        Geo g = geo.computeIfAbsent(u.email.toLowerCase(), k -> new Geo());
        g.email = u.email;
        g.username = u.username;
        if (update) {
            g.lat = r.param("lat");
            g.lng = r.param("lng");
            g.status = r.param("status");
            g.time = r.param("time");
        }
        return Reply.text("success");
    }

    private Reply locations() {
        List<Object> rows = new ArrayList<>();
        for (Geo g : geo.values()) {
            User u = byEmail(g.email);
            String status = !g.status.isEmpty() || u == null ? g.status : u.status;
            rows.add(map("email", g.email, "lat", g.lat, "lng", g.lng, "status", status, "username", g.username));
        }
        return Reply.json(map("locations", rows));
    }

    private Reply mapChat(Req r, boolean insert) {
        String name = r.param("username");
        if (name.isEmpty()) return Reply.text("Missing username");
        if (!insert) {
            mapChat.removeIf(name::equalsIgnoreCase);
            return Reply.text("success");
        }
        User u = byName(name);
        if (u == null) return Reply.text("User not found");
        mapChat.add(u.username);
        return Reply.text("success");
    }

    // ---- dating ----
    private Reply saveDating(Req r) {
        String name = r.param("name");
        if (name.isEmpty()) return Reply.json(map("status", "error", "message", "Missing name"));
        Dating d = new Dating();
        d.name = name;
        try {
            d.age = Integer.parseInt(r.param("age"));
        } catch (NumberFormatException e) {
            d.age = 0;
        }
        d.height = r.param("height");
        d.bio = r.param("bio");
        d.gender = r.param("gender");
        d.preference = r.param("preference");
        Map<Integer, Part> photos = new TreeMap<>();
        for (Map.Entry<String, Part> e : r.files.entrySet()) {
            String idx = e.getKey().replaceAll("\\D", "");
            photos.put(idx.isEmpty() ? photos.size() : Integer.parseInt(idx), e.getValue());
        }
        for (Map.Entry<Integer, Part> e : photos.entrySet()) {
            String file = name.replaceAll("[^A-Za-z0-9._-]", "_") + "_" + e.getKey() + "_" + (nextId++) + ".jpg";
            files.put(file, e.getValue().data());
            d.images.add(file);
        }
        Dating old = dating.put(name, d);
        if (old != null) old.images.forEach(files::remove);
        return Reply.json(map("status", "success", "message", "Profile saved successfully"));
    }

    private Reply fetchDating(Req r) {
        Dating d = dating.get(r.any("name", "username"));
        if (d == null) return Reply.json(map("status", "error", "message", "Profile not found"));
        return Reply.json(map("status", "success", "profile", map("name", d.name, "age", d.age, "height", d.height,
                "gender", d.gender, "preference", d.preference, "bio", d.bio, "images", d.images)));
    }

    private Reply multipleProfiles(Req r) {
        List<Object> profiles = new ArrayList<>();
        for (String n : r.param("usernames").split(",")) {
            Dating d = dating.get(n.trim());
            if (d == null) continue;
            List<String> urls = new ArrayList<>();
            for (String f : d.images) urls.add(mediaUrl(r, "/icebreaker/ios/", f));
            profiles.add(map("name", d.name, "age", d.age, "height", d.height, "gender", d.gender, "bio", d.bio,
                    "preference", d.preference, "images", urls));
        }
        return Reply.json(map("profiles", profiles));
    }

    private Reply filteredUsernames(Req r) {
        String pref = r.param("preference");
        boolean all = pref.isEmpty() || Set.of("everyone", "both", "any", "all").contains(pref.toLowerCase());
        List<String> names = new ArrayList<>();
        for (Dating d : dating.values()) if (all || pref.equalsIgnoreCase(d.gender)) names.add(d.name);
        return Reply.json(map("usernames", names));
    }

    private Reply datingExists(Req r) {
        String name = r.any("name", "username");
        if (name.isEmpty()) return Reply.json(map("status", "error", "message", "Missing name"));
        boolean exists = dating.containsKey(name);
        return Reply.json(map("status", "success", "exists", exists, "status_dating_toggle", exists ? 1 : 0));
    }

    private Reply deleteDating(Req r) {
        String name = r.any("username", "name");
        if (name.isEmpty()) return Reply.json(map("status", "error", "message", "Missing username"));
        Dating d = dating.remove(name);
        if (d != null) d.images.forEach(files::remove);
        return Reply.json(map("status", "success", "deleted", d != null,
                "message", d != null ? "Profile deleted" : "No profile to delete"));
    }

    // ---- images ----
    private static String fileName(String name) {
        String f = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return f.isEmpty() || f.equals("..") || f.equals(".") ? null : f;
    }

    private Reply uploadImage(Req r) {
        Part p = or(r.files.get("file"), r.files.values().stream().findFirst().orElse(null));
        if (p == null || p.data().length == 0) return Reply.json(map("success", false, "message", "No file uploaded"));
        String f = or(fileName(p.fileName()), "upload_" + (nextId++) + ".jpg");
        files.put(f, p.data());
        return Reply.json(map("success", true, "image_path", f));
    }

    /** A stored file; with byUser, else the named user's profile image. */
    synchronized Reply image(String name, boolean byUser) {
        String f = fileName(name);
        byte[] data = f == null ? null : files.get(f);
        if (data == null && byUser && f != null) {
            User u = byName(f);
            if (u != null) data = files.get(u.imagePath);
        }
        if (data == null) return Reply.notFound("No image");
        boolean png = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        return new Reply(200, png ? "image/png" : "image/jpeg", data);
    }

    // ---- TeeRepository ----
    private Reply teeSignup(Req r) {
        String username = r.param("username"), image = r.param("image");
        String path = "";
        byte[] data = null;
        if (!image.isEmpty()) {
            try {
                data = Base64.getDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                return Reply.json(map("success", false, "has_nsfw", false, "error", "Invalid image"));
            }
            path = username.replaceAll("[^A-Za-z0-9._-]", "_") + "_" + UUID.randomUUID() + ".png";
        }
        String error = createUser(r.param("email"), username, r.params.getOrDefault("password", ""), path);
        if (error != null) return Reply.json(map("success", false, "has_nsfw", false, "error", error));
        if (data != null) files.put(path, data);
        return Reply.json(map("success", true, "has_nsfw", false));
    }

    private Reply teeFetchUser(Req r) {
        User u = byName(r.param("username"));
        if (u == null) return Reply.json(map("success", false, "error", "User not found"));
        Dating d = dating.get(u.username);
        Geo g = geo.get(u.email.toLowerCase());
        Map<String, Object> m = map("success", true, "username", u.username,
                "status", u.status.isEmpty() ? null : u.status,
                "profile_image_path", mediaUrl(r, "/img/", u.imagePath), "is_user", true, "is_busi", false);
        if (d != null) {
            m.put("age", d.age);
            m.put("bio", d.bio);
            m.put("sexuality", d.preference);
        }
        if (g != null && !g.lat.isEmpty()) m.put("location", g.lat + "," + g.lng);
        return Reply.json(m);
    }

    /** v: accepted either way; r: a pending request from from_user; x: a pending one to from_user. */
    private Reply teeUserAction(Req r) {
        String me = r.param("from_user"), other = r.param("receiving_user");
        Notification out = findNotification(me, other), in = findNotification(other, me);
        String action = (out != null && out.accepted.equals("1")) || (in != null && in.accepted.equals("1")) ? "v"
                : out != null ? "r" : in != null ? "x" : "N/A";
        return Reply.json(map("action", action));
    }

    /** 0: they can chat (accepted); 2: username sent from_user a pending request; 1: anything else. */
    private Reply teeUserProfile(Req r) {
        String other = r.param("username"), me = r.param("from_user");
        if (byName(other) == null) return Reply.json(map("message", 1, "error", "User not found"));
        Notification out = findNotification(me, other), in = findNotification(other, me);
        int message = (out != null && out.accepted.equals("1")) || (in != null && in.accepted.equals("1")) ? 0
                : in != null ? 2 : 1;
        return Reply.json(map("message", message));
    }
}
