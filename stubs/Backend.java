/*
 * Backend replacement: the app's /api calls, kept in memory for the users of the sign-in stand-in
 * (Auth.java), whose access token every call but the catalogue and Play status carries. It does the
 * work itself: device registration, study teams (every action, dashboards with today's counts and
 * streaks from the synced answers, notifications, challenges on the bundled questions), referrals,
 * content feedback, the wrong-answer board computed from the synced answers, native sync (accepted
 * ids, events, cursor, hasMore), account deletion, and a plain AI-teacher stand-in that answers from
 * the bundled question it is asked about (no model). Membership is never granted: billing status
 * inactive; offline token, trial, redemption and QR checkout refused; the Play status disabled.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Serves each call through handle, which is static and synchronized, so all routes run one at a
 * time and share the static in-memory lists, sets and maps, which live for as long as the class
 * stays loaded. A route answered by Stubs.answerFor wins over everything else, even without a
 * user. The catalogue, Play status and update routes come next and need no token. Any other route
 * answers 401 when Auth.user finds no user for the token. The wrong-answer board, teacher, ask and
 * challenge routes read the static bank, so it must be assigned first, or they throw a
 * NullPointerException.
 */
final class Backend {
    static Bank bank;
    static final List<String> GOALS = List.of("PATENTE_C", "PATENTE_D", "CQC_MERCI", "CQC_PERSONE", "CAP_KB");
    private static final Set<String> KINDS = Set.of("answer", "baseline", "favorite", "note", "reason", "lesson", "mock", "reset", "chat", "tool");
    private static final Set<String> REASONS = Set.of("translationInaccurate", "keywordWrong", "explanationUnclear", "imageMismatch", "answerQuestion", "other");
    private static final String INVITE_ALPHABET = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";
    private static final SecureRandom random = new SecureRandom();

    private record Device(String id, String user, String installation) {}
    private record Event(long seq, String user, String id, String at, Map<String, Object> payload) {}

    private static final class Member {
        final String user;
        String name;
        String role = "member";
        boolean teamOn = true, remindersOn = true, challengesOn = true;
        Member(String user, String name) { this.user = user; this.name = name; }
    }

    private static final class Team {
        final String id = UUID.randomUUID().toString(), goal;
        final LocalDate created = today();
        String name, examDate, invite = invite();
        int target;
        boolean archived;
        final List<Member> members = new ArrayList<>();
        final List<Challenge> challenges = new ArrayList<>();
        final Map<LocalDate, String> reached = new HashMap<>();
        Team(String goal) { this.goal = goal; }
        Member owner() { return members.stream().filter(m -> m.role.equals("owner")).findFirst().orElse(null); }
    }

    private static final class Challenge {
        final String id = UUID.randomUUID().toString(), createdBy;
        final Instant expires = Instant.now().plus(1, ChronoUnit.DAYS);
        final List<Bank.Question> questions;
        final Map<String, Attempt> attempts = new LinkedHashMap<>();
        Challenge(String createdBy, List<Bank.Question> questions) { this.createdBy = createdBy; this.questions = questions; }
    }

    private static final class Attempt {
        final String id = UUID.randomUUID().toString(), clientId;
        boolean submitted;
        int score;
        final Map<String, Object> answers = new HashMap<>();
        Attempt(String clientId) { this.clientId = clientId; }
    }

    private record Notice(String id, String user, String type, String title, String body, String challengeId, String actor, String created, String[] read) {}

    private static final List<Device> devices = new ArrayList<>();
    private static final List<Event> events = new ArrayList<>();
    private static long sequence;
    private static final List<Team> teams = new ArrayList<>();
    private static final List<Notice> notices = new ArrayList<>();
    private static final Set<String> blocks = new HashSet<>();
    private static final Set<String> nudges = new HashSet<>();
    private static final Map<String, Map<String, Object>> feedback = new HashMap<>();

    private Backend() {}

    static synchronized Stubs.Reply handle(Stubs.Call call) {
        String user = Auth.user(call.token());
        Function<String, String> answer = Stubs.answerFor(call.route());
        if (answer != null) return Stubs.Reply.ok(Stubs.parse(answer.apply(user)));
        switch (call.route()) {
            case "GET /api/billing/stripe/catalog": return Stubs.Reply.ok(Stubs.json("enabled", false, "message", "付款暂未开放，已有会员不受影响。"));
            case "GET /api/billing/play/status": return Stubs.Reply.ok(Stubs.json("enabled", false));
            case "GET /api/app/update": return update(call.query().get("channel"));
            default: break;
        }
        if (user == null) return Stubs.Reply.error(401, "unauthorized");
        switch (call.route()) {
            case "GET /api/billing/status": return Stubs.Reply.ok(Stubs.json("userId", user, "active", false, "entitlement", null, "leaseSeconds", 0));
            case "POST /api/entitlements/offline-token": return Stubs.Reply.error(403, "no_active_entitlement");
            case "POST /api/trials/claim": return Stubs.Reply.error(403, "trial_unavailable");
            case "POST /api/redemption/redeem": return Stubs.Reply.error(404, "invalid_code");
            case "POST /api/billing/stripe/qr": return Stubs.Reply.error(403, "payments_disabled");
            case "GET /api/billing/stripe/qr", "DELETE /api/billing/stripe/qr", "GET /api/billing/stripe/session": return Stubs.Reply.error(404, "payment_not_found");
            case "POST /api/billing/store/verify": return Stubs.Reply.ok(Stubs.json("verified", false));
            case "POST /api/devices/register": return register(call, user);
            case "POST /api/study-team": return team(call, user);
            case "GET /api/referrals": return Stubs.Reply.ok(referrals(user));
            case "POST /api/referrals": return bind(call, user);
            case "POST /api/content/feedback": return feedback(call, user);
            case "GET /api/stats/wrong": return wrongBoard(call.query().get("goal"));
            case "GET /api/sync/native": return page(call, user);
            case "POST /api/sync/native": return upload(call, user);
            case "DELETE /api/account/delete": return delete(call, user);
            case "POST /api/ai/teacher": return teacher(call);
            case "POST /api/ai/ask": return ask(call);
            default: return Stubs.Reply.error(404, "not_found");
        }
    }

    // The beta release envelope. The stand-in holds no release key, so the envelope goes out
    // unsigned and the app must refuse it.
    private static Stubs.Reply update(String channel) {
        if (!"beta".equals(channel)) return Stubs.Reply.error(404, "no_release");
        long now = Instant.now().getEpochSecond();
        Map<String, Object> release = Stubs.json("packageName", "com.zalvetro.pro", "channel", "beta",
            "versionCode", 11, "versionName", "1.3.2", "minSupportedVersionCode", 1, "releaseNotesZh", "测试版更新",
            "issuedAt", now, "expiresAt", now + 7 * 86_400, "byteSize", 0, "sha256", "", "certificateSha256", "",
            "downloadUrl", "https://staging-downloads.example/downloads/beta/zalvetro-pro-11.apk");
        String body = Base64.getUrlEncoder().withoutPadding().encodeToString(Stubs.write(release).getBytes(StandardCharsets.UTF_8));
        return Stubs.Reply.ok(Stubs.json("keyId", "kp-pro-apk-2026-09", "payload", Stubs.json("encoding", "base64url", "body", body), "signature", ""));
    }

    // Devices: one id per user and installation.
    private static Stubs.Reply register(Stubs.Call call, String user) {
        String installation = call.text("installationId");
        if (!uuid(installation) || blank(call.text("platform")) || blank(call.text("deviceProof"))) return Stubs.Reply.error(400, "invalid_device");
        Device device = devices.stream().filter(d -> d.user.equals(user) && d.installation.equalsIgnoreCase(installation)).findFirst().orElse(null);
        if (device == null) devices.add(device = new Device(UUID.randomUUID().toString(), user, installation));
        return Stubs.Reply.ok(Stubs.json("deviceId", device.id));
    }

    private static boolean ownDevice(String user, String id) {
        return id != null && devices.stream().anyMatch(d -> d.user.equals(user) && d.id.equalsIgnoreCase(id));
    }

    // Native sync: the user's events in one ordered log; the cursor is the last sequence number read.
    private static Stubs.Reply upload(Stubs.Call call, String user) {
        if (!ownDevice(user, call.text("deviceId"))) return Stubs.Reply.error(400, "unknown_device");
        if (!(call.body().get("events") instanceof List<?> batch) || batch.size() > 100) return Stubs.Reply.error(400, "invalid_batch");
        List<Object> accepted = new ArrayList<>(), rejected = new ArrayList<>();
        for (Object item : batch) {
            Map<String, Object> envelope = item instanceof Map ? Stubs.object(item) : Map.of();
            String id = envelope.get("id") instanceof String text ? text : null;
            String reason = rejection(envelope);
            if (id == null) continue;
            if (reason != null) { rejected.add(Stubs.json("id", id, "reason", reason)); continue; }
            if (events.stream().noneMatch(e -> e.user.equals(user) && e.id.equalsIgnoreCase(id))) {
                events.add(new Event(++sequence, user, id, (String) envelope.get("at"), Stubs.object(envelope.get("payload"))));
            }
            accepted.add(id);
        }
        return Stubs.Reply.ok(Stubs.json("acceptedEventIds", accepted, "rejectedEvents", rejected));
    }

    private static String rejection(Map<String, Object> envelope) {
        if (!uuid((String) (envelope.get("id") instanceof String ? envelope.get("id") : null)) || !instant(envelope.get("at")) || !(envelope.get("payload") instanceof Map)) return "invalid_event";
        Map<String, Object> payload = Stubs.object(envelope.get("payload"));
        if (!KINDS.contains(payload.get("kind"))) return "unknown_kind";
        if (!GOALS.contains(payload.get("goal"))) return "unknown_goal";
        if (payload.get("kind").equals("answer") && (blank((String) (payload.get("questionId") instanceof String ? payload.get("questionId") : null)) || !(payload.get("correct") instanceof Boolean))) return "invalid_answer";
        return null;
    }

    private static Stubs.Reply page(Stubs.Call call, String user) {
        long after;
        try { after = Long.parseLong(call.query().getOrDefault("after", "0")); } catch (NumberFormatException bad) { return Stubs.Reply.error(400, "invalid_cursor"); }
        List<Event> mine = events.stream().filter(e -> e.user.equals(user) && e.seq > after).toList();
        List<Event> page = mine.subList(0, Math.min(100, mine.size()));
        Map<String, Object> reply = Stubs.json(
            "events", page.stream().map(e -> (Object) Stubs.json("id", e.id, "at", e.at, "payload", e.payload)).toList(),
            "cursor", String.valueOf(page.isEmpty() ? after : page.get(page.size() - 1).seq),
            "hasMore", mine.size() > page.size(),
            "goalResetVersion", 1, "studyToolVersion", 1, "chatVersion", 1, "guideVersion", 1, "practiceMetadataVersion", 1);
        if (call.query().containsKey("metadata")) {
            reply.put("resets", events.stream().filter(e -> e.user.equals(user) && "reset".equals(e.payload.get("kind")))
                .map(e -> (Object) Stubs.json("id", e.id, "at", e.at, "goal", e.payload.get("goal"))).toList());
        }
        return Stubs.Reply.ok(reply);
    }

    /** Each day's distinct answered question ids of one user for a goal, from the synced answers. */
    private static Map<LocalDate, Set<String>> answeredDays(String user, String goal) {
        Map<LocalDate, Set<String>> days = new HashMap<>();
        for (Event e : events) {
            if (e.user.equals(user) && "answer".equals(e.payload.get("kind")) && goal.equals(e.payload.get("goal"))) {
                days.computeIfAbsent(Instant.parse(e.at).atZone(ZoneOffset.UTC).toLocalDate(), d -> new HashSet<>()).add((String) e.payload.get("questionId"));
            }
        }
        return days;
    }

    // The wrong-answer board: every user's synced answers for the goal, by question, most wrong first.
    private static Stubs.Reply wrongBoard(String goal) {
        if (!GOALS.contains(goal)) return Stubs.Reply.error(400, "unknown_goal");
        Map<String, int[]> counts = new LinkedHashMap<>();
        Map<String, Set<String>> users = new HashMap<>();
        for (Event e : events) {
            if (!"answer".equals(e.payload.get("kind")) || !goal.equals(e.payload.get("goal"))) continue;
            String id = (String) e.payload.get("questionId");
            int[] count = counts.computeIfAbsent(id, key -> new int[2]);
            count[0]++;
            if (Boolean.FALSE.equals(e.payload.get("correct"))) count[1]++;
            users.computeIfAbsent(id, key -> new HashSet<>()).add(e.user);
        }
        List<Object> rows = counts.entrySet().stream()
            .filter(entry -> entry.getValue()[1] > 0 && bank.byId.containsKey(entry.getKey()))
            .sorted(Comparator.comparingInt((Map.Entry<String, int[]> entry) -> -entry.getValue()[1])
                .thenComparingDouble(entry -> -(double) entry.getValue()[1] / entry.getValue()[0]))
            .limit(50)
            .map(entry -> {
                Bank.Question question = bank.byId.get(entry.getKey());
                return (Object) Stubs.json("questionId", question.id(), "totalAttempts", entry.getValue()[0], "wrongAttempts", entry.getValue()[1],
                    "uniqueUsers", users.get(entry.getKey()).size(), "italianText", question.italian(), "correctKey", question.correctKey(), "options", question.options());
            }).toList();
        return Stubs.Reply.ok(Stubs.json("scope", "zalvetro-pro", "goal", goal, "rows", rows));
    }

    // Referrals. Binding a code needs a claimed trial first, and this backend grants none, so no code
    // is ever bound and no reward is ever earned.
    private static Map<String, Object> referrals(String user) {
        return Stubs.json("scope", "zalvetro-pro", "code", referralCode(user), "bound", false, "successfulInvites", 0, "earnedDays", 0, "pendingRewardDays", 0);
    }

    private static String referralCode(String user) {
        return "P" + sha256(user).substring(0, 9).toUpperCase();
    }

    private static Stubs.Reply bind(Stubs.Call call, String user) {
        String code = String.valueOf(call.text("code")).trim().toUpperCase();
        Auth.User me = Auth.find(user);
        String inviter = Auth.ids().stream().filter(id -> referralCode(id).equals(code)).findFirst().orElse(null);
        String status;
        if (!ownDevice(user, call.text("deviceId"))) status = "invalid_device";
        else if (inviter == null) status = "invalid_code";
        else if (inviter.equals(user)) status = "self_referral";
        else if (me.createdAt().isBefore(Instant.now().minus(48, ChronoUnit.HOURS))) status = "expired_window";
        else status = "trial_required";
        return Stubs.Reply.ok(Stubs.json("status", status));
    }

    private static Stubs.Reply feedback(Stubs.Call call, String user) {
        String id = call.text("feedbackId");
        String note = call.text("note") == null ? "" : call.text("note");
        if (!uuid(id) || !GOALS.contains(call.text("goal")) || blank(call.text("officialQuestionId")) || blank(call.text("italianText"))
            || !REASONS.contains(call.text("reason")) || note.length() > 2000) return Stubs.Reply.error(400, "invalid_feedback");
        Map<String, Object> record = new LinkedHashMap<>(call.body());
        record.put("userId", user);
        feedback.putIfAbsent(id.toLowerCase(), record);
        return Stubs.Reply.ok(Stubs.json("status", "sent", "feedbackId", id));
    }

    // The AI teacher stand-in: no model; it answers from the bundled question it is asked about.
    private static Stubs.Reply teacher(Stubs.Call call) {
        String goal = call.text("goal"), id = call.text("nativeQuestionId"), prompt = call.text("prompt");
        Bank.Question question = id == null ? null : bank.byId.get(id);
        if (!GOALS.contains(goal) || question == null || !bank.forGoal(goal).contains(question) || blank(prompt)) return Stubs.Reply.error(400, "unknown_question");
        if (!question.signature().equals(call.text("signature"))) return Stubs.Reply.error(422, "question_changed");
        StringBuilder answer = new StringBuilder(explain(question));
        Object selected = call.body().get("selectedAnswer");
        if (selected != null && !String.valueOf(selected).equalsIgnoreCase(question.correctKey())) {
            answer.append("\n你选择的是 ").append(label(question, String.valueOf(selected))).append("，与官方答案不同。");
        }
        answer.append("\n你的问题：").append(prompt.strip());
        return Stubs.Reply.ok(Stubs.json("questionId", id, "goal", goal, "answer", answer.toString()));
    }

    // A general question: the bundled question of the goal that shares the most words with it.
    private static Stubs.Reply ask(Stubs.Call call) {
        String goal = call.text("goal"), prompt = call.text("prompt");
        if (!GOALS.contains(goal) || blank(prompt)) return Stubs.Reply.error(400, "invalid_question");
        Set<String> words = words(prompt);
        Bank.Question best = null;
        long bestShared = 0;
        for (Bank.Question question : bank.forGoal(goal)) {
            long shared = words(question.italian()).stream().filter(words::contains).count();
            if (shared > bestShared) { best = question; bestShared = shared; }
        }
        String answer = best == null ? "题库里没有找到与这个问题相关的题目，请把意大利语原题一起发来。" : "最接近的题目：" + best.italian() + "\n" + explain(best);
        return Stubs.Reply.ok(Stubs.json("goal", goal, "answer", answer));
    }

    private static String explain(Bank.Question question) {
        StringBuilder text = new StringBuilder("官方答案：").append(label(question, question.correctKey())).append("。");
        if (question.chinese() != null) text.append("\n").append(question.chinese());
        if (question.rule() != null) text.append("\n").append(question.rule());
        return text.toString();
    }

    private static String label(Bank.Question question, String key) {
        if (question.options().isEmpty()) return Boolean.parseBoolean(key) ? "VERO" : "FALSO";
        return question.options().stream().filter(o -> key.equals(o.get("key"))).map(o -> key + "（" + o.get("italian") + "）").findFirst().orElse(key);
    }

    private static Set<String> words(String text) {
        return java.util.Arrays.stream(text.toLowerCase().split("[^\\p{L}\\p{N}]+")).filter(w -> w.length() > 3).collect(Collectors.toSet());
    }

    // Account deletion: the sign-in account and everything this backend keeps for it.
    private static Stubs.Reply delete(Stubs.Call call, String user) {
        if (!"删除".equals(call.text("confirmation"))) return Stubs.Reply.error(400, "confirmation_required");
        for (Team team : teams) {
            Member member = member(team, user);
            if (member == null) continue;
            team.members.remove(member);
            if (team.members.isEmpty()) team.archived = true;
            else if (member.role.equals("owner")) team.members.get(0).role = "owner";
        }
        devices.removeIf(d -> d.user.equals(user));
        events.removeIf(e -> e.user.equals(user));
        notices.removeIf(n -> n.user.equals(user));
        feedback.values().removeIf(record -> user.equals(record.get("userId")));
        blocks.removeIf(pair -> pair.contains(user));
        Auth.delete(user);
        return Stubs.Reply.ok(Stubs.json());
    }

    // Study teams: one team per user and goal.
    private static Stubs.Reply team(Stubs.Call call, String user) {
        String goal = call.text("goal"), action = String.valueOf(call.text("action"));
        if (!GOALS.contains(goal)) return Stubs.Reply.error(400, "未知的驾照类型");
        Team team = teams.stream().filter(t -> !t.archived && t.goal.equals(goal) && member(t, user) != null).findFirst().orElse(null);
        Member me = team == null ? null : member(team, user);
        Object result = null;
        if (action.equals("create") || action.equals("join")) {
            if (team != null) return Stubs.Reply.error(409, "你已经在这个驾照的小队里");
            String name = blank(call.text("display_name")) ? "学员" : call.text("display_name").strip();
            if (action.equals("create")) {
                team = new Team(goal);
                String error = settings(team, call.body(), true);
                if (error != null) return Stubs.Reply.error(400, error);
                teams.add(team);
                me = new Member(user, name);
                me.role = "owner";
                team.members.add(me);
            } else {
                String code = String.valueOf(call.text("code")).trim().toUpperCase();
                team = teams.stream().filter(t -> !t.archived && t.goal.equals(goal) && t.invite.equals(code)).findFirst().orElse(null);
                if (team == null) return Stubs.Reply.error(404, "邀请码无效或已失效");
                if (team.members.size() >= 20) return Stubs.Reply.error(409, "小队已满");
                me = new Member(user, name);
                team.members.add(me);
                notify(team, user, "member_joined", "新队友加入", name + " 加入了小队", null);
            }
        } else if (!action.equals("dashboard")) {
            if (team == null) return Stubs.Reply.error(404, "你还没有加入这个驾照的小队");
            boolean owner = me.role.equals("owner");
            Member other = call.text("user_id") == null ? null : member(team, call.text("user_id"));
            if (Set.of("archive", "remove_member", "transfer_owner", "update_settings", "rotate_invite").contains(action) && !owner) {
                return Stubs.Reply.error(403, "只有队长可以这样操作");
            }
            if (Set.of("remove_member", "transfer_owner", "set_reminder_block").contains(action) && (other == null || other == me)) {
                return Stubs.Reply.error(404, "找不到这位队友");
            }
            switch (action) {
                case "leave" -> {
                    if (owner && team.members.size() > 1) return Stubs.Reply.error(409, "队长请先转让队长或解散小队");
                    team.members.remove(me);
                    if (team.members.isEmpty()) team.archived = true;
                    else notify(team, user, "member_left", "队友离开", me.name + " 离开了小队", null);
                }
                case "archive" -> {
                    notify(team, user, "team_archived", "小队已解散", "队长解散了小队", null);
                    team.archived = true;
                }
                case "remove_member" -> {
                    team.members.remove(other);
                    notice(other.user, "removed", "你已被移出小队", team.name, null, me.name);
                }
                case "transfer_owner" -> {
                    me.role = "member";
                    other.role = "owner";
                    notify(team, user, "owner_changed", "队长已更换", other.name + " 成为队长", null);
                }
                case "update_settings" -> {
                    String error = settings(team, call.body(), false);
                    if (error != null) return Stubs.Reply.error(400, error);
                }
                case "rotate_invite" -> {
                    team.invite = invite();
                    result = Stubs.json("invite_code", team.invite);
                }
                case "nudge" -> {
                    Member recipient = member(team, String.valueOf(call.text("recipient_user_id")));
                    if (recipient == null || recipient == me) return Stubs.Reply.error(404, "找不到这位队友");
                    if (!canRemind(team, me, recipient)) return Stubs.Reply.error(409, "今天不能再提醒这位队友");
                    nudges.add(me.user + "|" + recipient.user + "|" + today());
                    String kind = blank(call.text("reminder_type")) ? "practice" : call.text("reminder_type").strip();
                    String body = kind.equals("practice") ? "今天的题还没做完，一起加油！" : kind.substring(0, Math.min(200, kind.length()));
                    notice(recipient.user, "reminder", me.name + " 提醒你练习", body, null, me.name);
                }
                case "update_notification_settings" -> {
                    if (!(call.body().get("team_enabled") instanceof Boolean t) || !(call.body().get("reminders_enabled") instanceof Boolean r)
                        || !(call.body().get("challenges_enabled") instanceof Boolean c)) return Stubs.Reply.error(400, "通知设置不完整");
                    me.teamOn = t;
                    me.remindersOn = r;
                    me.challengesOn = c;
                }
                case "set_reminder_block" -> {
                    if (!(call.body().get("blocked") instanceof Boolean blocked)) return Stubs.Reply.error(400, "设置不完整");
                    if (blocked) blocks.add(me.user + "|" + other.user); else blocks.remove(me.user + "|" + other.user);
                }
                case "mark_notification_read" -> {
                    Notice notice = notices.stream().filter(n -> n.user.equals(user) && n.id.equals(call.text("notification_id"))).findFirst().orElse(null);
                    if (notice == null) return Stubs.Reply.error(404, "找不到这条通知");
                    if (notice.read[0] == null) notice.read[0] = Instant.now().toString();
                }
                case "create_challenge", "start_challenge", "submit_challenge", "challenge_results" -> {
                    Object outcome = challenge(action, call, team, me);
                    if (outcome instanceof Stubs.Reply refusal) return refusal;
                    result = outcome;
                }
                default -> { return Stubs.Reply.error(400, "不支持的小队操作"); }
            }
        }
        if (result == null) {
            Team current = teams.stream().filter(t -> !t.archived && t.goal.equals(goal) && member(t, user) != null).findFirst().orElse(null);
            result = dashboard(current, user, goal);
        }
        return Stubs.Reply.ok(Stubs.json("ok", true, "goal", goal, "result", result));
    }

    /** Applies name, daily_target and exam_date (and clear_exam_date) from a request; the error text or null. */
    private static String settings(Team team, Map<String, Object> body, boolean creating) {
        List<Integer> targets = switch (team.goal) {
            case "CAP_KB" -> List.of(10, 20, 40);
            case "CQC_MERCI", "CQC_PERSONE" -> List.of(10, 70, 140);
            default -> List.of(10, 40, 80);
        };
        Object name = body.get("name"), target = body.get("daily_target"), exam = body.get("exam_date");
        if ((creating || name != null) && !(name instanceof String text && !text.isBlank() && text.strip().length() <= 20)) return "小队名称需要 1 到 20 个字";
        if ((creating || target != null) && !(target instanceof Long value && targets.contains(value.intValue()))) return "每日目标不在可选范围内";
        if (exam != null) {
            try { LocalDate.parse((String) exam); } catch (RuntimeException bad) { return "考试日期格式不正确"; }
        }
        if (name != null) team.name = ((String) name).strip();
        if (target != null) team.target = ((Long) target).intValue();
        if (exam != null) team.examDate = (String) exam;
        if (Boolean.TRUE.equals(body.get("clear_exam_date"))) team.examDate = null;
        return null;
    }

    private static Object challenge(String action, Stubs.Call call, Team team, Member me) {
        if (action.equals("create_challenge")) {
            if (team.challenges.stream().anyMatch(c -> c.expires.isAfter(Instant.now()))) return Stubs.Reply.error(409, "已有进行中的挑战");
            List<Bank.Question> pool = new ArrayList<>(bank.forGoal(team.goal));
            if (pool.isEmpty()) return Stubs.Reply.error(409, "这个驾照暂无可用题目");
            Collections.shuffle(pool, random);
            Challenge challenge = new Challenge(me.user, List.copyOf(pool.subList(0, Math.min(10, pool.size()))));
            team.challenges.add(challenge);
            notify(team, me.user, "challenge_created", "新的小队挑战", me.name + " 发起了挑战", challenge.id);
            return Stubs.json("id", challenge.id);
        }
        if (action.equals("submit_challenge")) {
            String attemptId = call.text("attempt_id");
            for (Challenge challenge : team.challenges) {
                Attempt attempt = challenge.attempts.get(me.user);
                if (attempt == null || !attempt.id.equals(attemptId)) continue;
                if (attempt.submitted) return Stubs.Reply.error(409, "这次挑战已经提交");
                if (challenge.expires.isBefore(Instant.now())) return Stubs.Reply.error(409, "挑战已结束");
                if (!ownDevice(me.user, call.text("device_id"))) return Stubs.Reply.error(400, "设备未登记");
                if (!(call.body().get("responses") instanceof List<?> responses)) return Stubs.Reply.error(400, "答案不完整");
                for (Object item : responses) {
                    Map<String, Object> response = Stubs.object(item);
                    if (challenge.questions.stream().noneMatch(q -> q.id().equals(response.get("question_id")))) return Stubs.Reply.error(400, "答案不属于这次挑战");
                    attempt.answers.put((String) response.get("question_id"), response.get("selected_answer"));
                }
                attempt.score = (int) challenge.questions.stream().filter(q -> right(q, attempt.answers.get(q.id()))).count();
                attempt.submitted = true;
                return Stubs.json("score", attempt.score, "review_unlocked", unlocked(team, challenge));
            }
            return Stubs.Reply.error(404, "找不到这次作答");
        }
        Challenge challenge = team.challenges.stream().filter(c -> c.id.equals(call.text("challenge_id"))).findFirst().orElse(null);
        if (challenge == null) return Stubs.Reply.error(404, "找不到这次挑战");
        if (action.equals("start_challenge")) {
            Attempt attempt = challenge.attempts.get(me.user);
            if (attempt != null && attempt.submitted) return Stubs.Reply.error(409, "你已完成这次挑战");
            if (challenge.expires.isBefore(Instant.now())) return Stubs.Reply.error(409, "挑战已结束");
            if (attempt == null) challenge.attempts.put(me.user, attempt = new Attempt(call.text("client_attempt_id")));
            List<Object> questions = new ArrayList<>();
            for (int i = 0; i < challenge.questions.size(); i++) {
                Bank.Question q = challenge.questions.get(i);
                questions.add(Stubs.json("question_id", q.id(), "position", i + 1, "signature", q.signature()));
            }
            String version = sha256(challenge.questions.stream().map(Bank.Question::signature).collect(Collectors.joining())).substring(0, 12);
            return Stubs.json("attempt_id", attempt.id, "status", "in_progress", "expires_at", challenge.expires.toString(), "question_bank_version", version, "questions", questions);
        }
        // challenge_results: the review opens once every member has submitted.
        Attempt mine = challenge.attempts.get(me.user);
        boolean unlocked = unlocked(team, challenge);
        List<Object> board = challenge.attempts.entrySet().stream().filter(e -> e.getValue().submitted)
            .sorted(Comparator.comparingInt(e -> -e.getValue().score))
            .map(e -> {
                Member member = member(team, e.getKey());
                return (Object) Stubs.json("user_id", e.getKey(), "display_name", member == null ? "学员" : member.name, "avatar_seed", e.getKey().substring(0, 8), "score", e.getValue().score);
            }).toList();
        List<Object> review = !unlocked ? List.of() : challenge.questions.stream().map(q -> (Object) Stubs.json(
            "question_id", q.id(), "correct_answer", q.options().isEmpty() ? (Object) Boolean.valueOf(q.correctKey()) : q.correctKey(),
            "team_wrong_count", challenge.attempts.values().stream().filter(a -> a.submitted && !right(q, a.answers.get(q.id()))).count(),
            "i_was_wrong", mine != null && mine.submitted && !right(q, mine.answers.get(q.id())))).toList();
        return Stubs.json("unlocked", unlocked, "my_score", mine != null && mine.submitted ? mine.score : null, "leaderboard", board, "review", review);
    }

    private static boolean right(Bank.Question question, Object selected) {
        return selected != null && String.valueOf(selected).equals(question.correctKey());
    }

    private static boolean unlocked(Team team, Challenge challenge) {
        return team.members.stream().allMatch(m -> challenge.attempts.containsKey(m.user) && challenge.attempts.get(m.user).submitted);
    }

    private static boolean canRemind(Team team, Member from, Member to) {
        int answered = answeredDays(to.user, team.goal).getOrDefault(today(), Set.of()).size();
        return from != to && to.remindersOn && answered < team.target && !blocks.contains(to.user + "|" + from.user)
            && !nudges.contains(from.user + "|" + to.user + "|" + today());
    }

    private static Map<String, Object> dashboard(Team team, String user, String goal) {
        List<Notice> mine = notices.stream().filter(n -> n.user.equals(user)).sorted(Comparator.comparing(Notice::created).reversed()).limit(30).toList();
        Member me = team == null ? null : member(team, user);
        Map<String, Object> result = Stubs.json("goal", goal, "has_team", team != null,
            "unread_notifications", mine.stream().filter(n -> n.read[0] == null).count(),
            "notifications", mine.stream().map(n -> (Object) Stubs.json("id", n.id, "notification_type", n.type, "title", n.title, "body", n.body,
                "challenge_id", n.challengeId, "actor_display_name", n.actor, "read_at", n.read[0], "created_at", n.created)).toList(),
            "my_preferences", Stubs.json("team_notifications_enabled", me == null || me.teamOn, "reminder_notifications_enabled", me == null || me.remindersOn,
                "challenge_notifications_enabled", me == null || me.challengesOn));
        if (team == null) return result;
        LocalDate today = today();
        Map<String, Map<LocalDate, Set<String>>> days = new HashMap<>();
        team.members.forEach(m -> days.put(m.user, answeredDays(m.user, goal)));
        List<Object> members = new ArrayList<>();
        int completed = 0;
        for (Member m : team.members) {
            int count = days.get(m.user).getOrDefault(today, Set.of()).size();
            if (count >= team.target) completed++;
            members.add(Stubs.json("user_id", m.user, "display_name", m.name, "avatar_seed", m.user.substring(0, 8), "role", m.role,
                "unique_question_count", count, "completed", count >= team.target, "can_remind", canRemind(team, me, m)));
        }
        if (completed == team.members.size()) team.reached.putIfAbsent(today, Instant.now().toString());
        // Streaks: days since the team began on which every member met the daily target.
        int run = 0, best = 0, current = 0;
        for (LocalDate day = team.created; !day.isAfter(today); day = day.plusDays(1)) {
            LocalDate date = day;
            boolean met = team.members.stream().allMatch(m -> days.get(m.user).getOrDefault(date, Set.of()).size() >= team.target);
            run = met ? run + 1 : 0;
            best = Math.max(best, run);
            if (!day.isBefore(today.minusDays(1))) current = met ? run : day.equals(today) ? current : 0;
        }
        result.put("team", Stubs.json("id", team.id, "name", team.name, "owner_user_id", team.owner().user, "daily_target", team.target, "exam_date", team.examDate,
            "current_streak", current, "best_streak", best, "member_count", team.members.size(), "goal", goal));
        result.put("today", Stubs.json("study_date", today.toString(), "member_count_snapshot", team.members.size(), "required_completed_members", team.members.size(),
            "daily_target_snapshot", team.target, "completed_members", completed, "goal_reached_at", team.reached.get(today)));
        result.put("members", members);
        result.put("recent_challenges", team.challenges.stream().skip(Math.max(0, team.challenges.size() - 5)).map(c -> {
            Attempt attempt = c.attempts.get(user);
            return (Object) Stubs.json("id", c.id, "created_by", c.createdBy, "status", c.expires.isAfter(Instant.now()) ? "active" : "expired", "expires_at", c.expires.toString(),
                "completed_count", c.attempts.values().stream().filter(a -> a.submitted).count(), "participant_count", team.members.size(),
                "my_status", attempt == null ? "not_started" : attempt.submitted ? "completed" : "in_progress");
        }).toList());
        result.put("invite_code", team.invite);
        return result;
    }

    /** A notice to every other member whose settings allow its kind. */
    private static void notify(Team team, String actor, String type, String title, String body, String challengeId) {
        Member from = member(team, actor);
        for (Member m : team.members) {
            boolean allowed = type.startsWith("challenge") ? m.challengesOn : m.teamOn;
            if (!m.user.equals(actor) && allowed) notice(m.user, type, title, body, challengeId, from == null ? null : from.name);
        }
    }

    private static void notice(String user, String type, String title, String body, String challengeId, String actor) {
        notices.add(new Notice(UUID.randomUUID().toString(), user, type, title, body, challengeId, actor, Instant.now().toString(), new String[1]));
    }

    private static Member member(Team team, String user) {
        return team.members.stream().filter(m -> m.user.equalsIgnoreCase(user)).findFirst().orElse(null);
    }

    private static String invite() {
        StringBuilder code = new StringBuilder();
        do {
            code.setLength(0);
            for (int i = 0; i < 8; i++) code.append(INVITE_ALPHABET.charAt(random.nextInt(INVITE_ALPHABET.length())));
        } while (teams.stream().anyMatch(t -> t.invite.contentEquals(code)));
        return code.toString();
    }

    private static LocalDate today() { return LocalDate.now(ZoneOffset.UTC); }

    private static boolean blank(String text) { return text == null || text.isBlank(); }

    private static boolean uuid(String text) {
        try { return text != null && UUID.fromString(text) != null && text.length() == 36; } catch (IllegalArgumentException bad) { return false; }
    }

    private static boolean instant(Object text) {
        try { return text instanceof String value && Instant.parse(value) != null; } catch (RuntimeException bad) { return false; }
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /** The bundled questions (content.v1.json and cap-kb.v1.json) with the signatures the app computes. */
    static final class Bank {
        record Question(String id, Set<String> tracks, String italian, String correctKey, List<Map<String, Object>> options, String signature, String chinese, String rule) {}

        final Map<String, Question> byId = new TreeMap<>();

        Bank(Path assets) throws Exception {
            for (Object row : (List<?>) Stubs.object(Stubs.parse(Files.readString(assets.resolve("content.v1.json")))).get("questions")) {
                Map<String, Object> q = Stubs.object(row);
                String id = (String) q.get("id"), italian = q.get("italian") instanceof String text ? text : "";
                String answer = String.valueOf(q.get("answer")), version = q.get("source_version") instanceof String text ? text : "unknown";
                Map<String, Object> explanation = q.get("explanation") instanceof Map ? Stubs.object(q.get("explanation")) : Map.of();
                Set<String> tracks = new HashSet<>();
                ((List<?>) q.getOrDefault("track_codes", List.of())).forEach(t -> tracks.add((String) t));
                byId.put(id, new Question(id, tracks, italian, answer, List.of(), sha256(String.join("\u001f", id, italian, version, answer)),
                    (String) q.get("translation_zh"), (String) explanation.get("rule")));
            }
            for (Object row : (List<?>) Stubs.object(Stubs.parse(Files.readString(assets.resolve("cap-kb.v1.json")))).get("questions")) {
                Map<String, Object> q = Stubs.object(row);
                List<String> fields = new ArrayList<>(List.of((String) q.get("id"), (String) q.get("italian"), (String) q.get("sourceVersion"), (String) q.get("correctOptionKey")));
                List<Map<String, Object>> options = new ArrayList<>();
                for (Object option : (List<?>) q.get("options")) {
                    Map<String, Object> o = Stubs.object(option);
                    options.add(Stubs.json("key", o.get("key"), "italian", o.get("italian")));
                    fields.add((String) o.get("key"));
                    fields.add((String) o.get("italian"));
                }
                byId.put(fields.get(0), new Question(fields.get(0), Set.of("CAP_KB"), fields.get(1), fields.get(3), options, sha256(String.join("\u001f", fields)), null, null));
            }
        }

        /** The goal's questions: CQC goals take the common part too. */
        List<Question> forGoal(String goal) {
            Set<String> tracks = goal.startsWith("CQC_") ? Set.of("CQC_COMMON", goal) : Set.of(goal);
            return byId.values().stream().filter(q -> q.tracks().stream().anyMatch(tracks::contains)).toList();
        }
    }
}
