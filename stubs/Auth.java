/*
 * Sign-in stand-in (plain, not rebuilt): the Supabase-style /auth/v1 calls the app makes, kept in
 * memory. Sign-up (confirmed at once), password sign-in, refresh (the old refresh token is spent),
 * user, settings (Google is the one external provider) and the OAuth authorize step, which answers
 * the app's kaopatentepro://auth/callback with a code that the pkce token exchange accepts for the
 * stored code challenge (S256). Every call needs the publishable key of native-config.json as apikey.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Auth {
    static final long LIFETIME_SECONDS = 3600;
    static String key;

    record User(String id, String email, String password, String provider, Instant createdAt) {}
    private record Token(String userId, long expiresAt) {}
    private record Grant(String userId, String challenge, long expiresAt) {}

    /**
     * Accounts, tokens and codes live only in these static maps, so nothing outlasts the process,
     * unlike a real Supabase Auth server, which keeps its users in a database.
     */
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, Token> access = new HashMap<>();
    private static final Map<String, String> refresh = new HashMap<>();
    private static final Map<String, Grant> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private Auth() {}

    static synchronized Stubs.Reply handle(Stubs.Call call) {
        if (call.route().equals("GET /auth/v1/authorize")) return authorize(call);
        if (key == null || !key.equals(call.apikey())) return new Stubs.Reply(401, Stubs.json("message", "Invalid API key"), null);
        switch (call.route()) {
            case "GET /auth/v1/settings":
                return Stubs.Reply.ok(Stubs.json("external", Stubs.json("email", true, "google", true, "apple", false), "disable_signup", false, "mailer_autoconfirm", true));
            case "POST /auth/v1/signup":
                return signUp(call.text("email"), call.text("password"));
            case "POST /auth/v1/token":
                return token(call);
            case "GET /auth/v1/user": {
                String id = user(call.token());
                return id == null ? failure(401, "bad_jwt", "invalid JWT") : Stubs.Reply.ok(userJson(find(id)));
            }
            default:
                return failure(404, "not_found", "no such route");
        }
    }

    /** The user id an access token belongs to, or null when unknown or expired. */
    static synchronized String user(String token) {
        Token found = token == null ? null : access.get(token);
        return found == null || found.expiresAt <= System.currentTimeMillis() ? null : found.userId;
    }

    static synchronized User find(String id) {
        return users.values().stream().filter(user -> user.id.equals(id)).findFirst().orElse(null);
    }

    static synchronized List<String> ids() {
        return users.values().stream().map(User::id).toList();
    }

    /** Drops the account and every token it holds. */
    static synchronized void delete(String id) {
        users.values().removeIf(user -> user.id.equals(id));
        access.values().removeIf(token -> token.userId.equals(id));
        refresh.values().removeIf(id::equals);
    }

    private static Stubs.Reply signUp(String email, String password) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) return failure(400, "validation_failed", "Unable to validate email address: invalid format");
        if (password == null || password.length() < 6) return failure(422, "weak_password", "Password should be at least 6 characters.");
        String address = email.toLowerCase();
        if (users.containsKey(address)) return failure(422, "user_already_exists", "User already registered");
        User user = new User(UUID.randomUUID().toString(), address, password, "email", Instant.now());
        users.put(address, user);
        return Stubs.Reply.ok(session(user));
    }

    private static Stubs.Reply token(Stubs.Call call) {
        switch (call.query().getOrDefault("grant_type", "")) {
            case "password": {
                User user = users.get(String.valueOf(call.text("email")).toLowerCase());
                if (user == null || user.password == null || !user.password.equals(call.text("password"))) return failure(400, "invalid_credentials", "Invalid login credentials");
                return Stubs.Reply.ok(session(user));
            }
            case "refresh_token": {
                // A refresh token is spent by its first use.
                String id = refresh.remove(String.valueOf(call.text("refresh_token")));
                return id == null || find(id) == null ? failure(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found") : Stubs.Reply.ok(session(find(id)));
            }
            case "pkce": {
                Grant grant = codes.remove(String.valueOf(call.text("auth_code")));
                String verifier = call.text("code_verifier");
                if (grant == null || grant.expiresAt <= System.currentTimeMillis() || verifier == null || !grant.challenge.equals(challenge(verifier))) {
                    return failure(400, "bad_code_verifier", "code challenge does not match previously saved code verifier");
                }
                return Stubs.Reply.ok(session(find(grant.userId)));
            }
            default:
                return failure(400, "unsupported_grant_type", "unsupported grant_type");
        }
    }

    /**
     * The browser step of Google sign-in: no Google here, so the account is the one named by
     * login_hint (or google.user@localhost), made on first use, and the browser goes straight back to
     * redirect_to with a code bound to code_challenge. An empty code_challenge_method is taken as S256.
     */
    private static Stubs.Reply authorize(Stubs.Call call) {
        Map<String, String> query = call.query();
        String redirect = query.getOrDefault("redirect_to", "");
        String challenge = query.getOrDefault("code_challenge", "");
        String method = query.getOrDefault("code_challenge_method", "");
        if (!"google".equals(query.get("provider"))) return failure(400, "validation_failed", "Unsupported provider: provider is not enabled");
        if (!redirect.startsWith("kaopatentepro://auth/callback") || challenge.isEmpty() || !(method.isEmpty() || method.equalsIgnoreCase("s256"))) {
            return failure(400, "validation_failed", "invalid redirect_to or code challenge");
        }
        String email = query.getOrDefault("login_hint", "google.user@localhost").toLowerCase();
        User user = users.computeIfAbsent(email, address -> new User(UUID.randomUUID().toString(), address, null, "google", Instant.now()));
        String code = UUID.randomUUID().toString();
        codes.put(code, new Grant(user.id, challenge, System.currentTimeMillis() + 300_000));
        return new Stubs.Reply(302, null, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
    }

    private static Map<String, Object> session(User user) {
        // Both tokens are 32 random bytes in URL-safe Base64 with no claims inside, unlike
        // Supabase Auth, whose access token is a signed JWT a client can decode for the user id
        // and expiry; here only the access map ties a token to its user and expiry, and user()
        // checks nothing but that map.
        String accessToken = secret(), refreshToken = secret();
        long expiresAt = System.currentTimeMillis() + LIFETIME_SECONDS * 1000;
        access.put(accessToken, new Token(user.id, expiresAt));
        refresh.put(refreshToken, user.id);
        return Stubs.json("access_token", accessToken, "token_type", "bearer", "expires_in", LIFETIME_SECONDS,
            "expires_at", expiresAt / 1000, "refresh_token", refreshToken, "user", userJson(user));
    }

    private static Map<String, Object> userJson(User user) {
        return Stubs.json("id", user.id, "aud", "authenticated", "role", "authenticated", "email", user.email,
            "app_metadata", Stubs.json("provider", user.provider), "created_at", user.createdAt.toString());
    }

    private static String challenge(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private static String secret() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Stubs.Reply failure(int status, String code, String message) {
        return new Stubs.Reply(status, Stubs.json("code", status, "error_code", code, "msg", message), null);
    }
}
