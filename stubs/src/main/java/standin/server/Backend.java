// Stand-in for the game's backend, used by the example and the tests (see StandinServer): the in-memory state
// (accounts, sessions, e-mail tickets, captchas, orders) and the answer to every path the SDK calls. Answers are
// {"code":int,"message":String,"data":...} with code 0 for success, computed from the request.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Backend {
    /** A request: its raw path, query and form fields, other body text, uploaded files, and the hashes it used up. */
    record Req(String path, Map<String, String> p, String body, Map<String, byte[]> files, Set<String> taken) {
        String need(String key) throws Fail {
            String value = p.get(key);
            if (value == null || value.isEmpty()) {
                throw new Fail(10001, "missing " + key);
            }
            return value;
        }

        String opt(String key) {
            return p.getOrDefault(key, "");
        }
    }

    record Reply(int status, String type, byte[] bytes) {
    }

    /** A handler's answer: a Reply as it is; anything else is the data of a code 0 envelope. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A failure answer: code, message and optional data. */
    static final class Fail extends Exception {
        final int code;
        final JsonElement data;

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    static final class Account {
        String uid, mid, email, pwd;
        boolean guest, revoked;
        final long regTime = System.currentTimeMillis();
        final Map<String, String> sns = new TreeMap<>(); // channel_type -> channel user id
        final Set<String> roles = new TreeSet<>(); // cp_server_id/role_id
    }

    /** A pending e-mail: type 0 register, 1 forgotten password, 2 guest upgrade. */
    record Mail(String type, String email, String pwd, String uid) {
    }

    static final class Order {
        String no, uid, productId, outTradeNo, money, currency, roleId, serverId, token, googleOrderId;
        long payTime;

        JsonObject json() {
            return Backend.json("order_no", no, "out_trade_no", outTradeNo, "product_id", productId, "google_order_id",
                    googleOrderId, "pay_money", money, "pay_currency", currency, "role_id", roleId, "cp_server_id",
                    serverId, "pay_time", payTime);
        }
    }

    /** Service prefixes of the 0914 platform's single api host. */
    private static final List<String> PREFIXES = List.of("/passport", "/pay", "/support", "/infoc", "/cs", "/heartbeat");
    private static final int HASH_LENGTH = 32;
    private static final long DAY = 24 * 3600 * 1000L;
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111",
            "111101111001111"};

    private final StandinServer server;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsa;
    private final int closedPort;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> hashes = new HashSet<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Mail> mails = new HashMap<>();
    private final Set<String> confirmed = new HashSet<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> appleCodes = new HashMap<>(); // one-time code -> Apple user id
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> activated = new HashSet<>();
    private final Set<String> tickets = new HashSet<>();
    private int accountSeq, orderSeq;

    Backend(StandinServer server) throws GeneralSecurityException, IOException {
        this.server = server;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        rsa = generator.generateKeyPair();
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort(); // closed once this block ends
        }
        Map<String, Handler> m = routes;
        // start
        m.put("/gapi/client/config", r -> config());
        m.put("/gapi/client/activate", r -> json("first_activate", activated.add(r.opt("udid"))));
        m.put("/", r -> null); // collection: the event is in the query
        m.put("/app/verify.channel", r -> new Reply(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8)));
        m.put("/gapi/client/query.agreement", r -> json("url", server.url() + "/p", "type", "3", "agreement_version",
                server.agreementVersion));
        m.put("/gapi/client/aihelp.config", r -> json("app_id", "standin_" + r.need("game_id"), "app_key",
                md5("aihelp:" + r.need("game_id")), "domain", server.host()));
        m.put("/gapi/client/sync_agreement_status", r -> {
            object(r.need("agreement_data")); // throws unless it is a JSON object
            return null;
        });
        // account
        m.put("/gapi/client/rsa", r -> rsaKey());
        m.put("/gapi/client/rsa_public", r -> rsaKey());
        m.put("/gapi/client/login", this::login);
        m.put("/gapi/client/tourist.login", r -> {
            Account a = newAccount();
            a.guest = true;
            return signIn(a, session(a));
        });
        m.put("/gapi/client/cache.login", r -> {
            Account a = sessions.get(r.need("access_key"));
            if (a == null) {
                throw new Fail(-101, "session expired, please log in again");
            }
            return signIn(a, r.need("access_key"));
        });
        m.put("/gapi/client/sns.login", r -> {
            String channel = r.need("channel_type"), id = snsId(r);
            Account a = find(x -> id.equals(x.sns.get(channel)));
            if (a == null) {
                a = newAccount();
                a.sns.put(channel, id);
            }
            return signIn(a, session(a));
        });
        m.put("/gapi/client/tour.bind.sns", this::bindSns);
        // Apple's authorize page: signing in (as the Apple user "user", else a new one) goes to redirect_uri#code=...
        m.put("/auth/authorize", r -> {
            // Apple's authorize endpoint requires client_id and response_type, accepts only a
            // registered redirect_uri, signs the user in on its own page and sends state back with
            // the code. This page reads only redirect_uri and user, checks redirect_uri only for
            // being present, and puts nothing but the code in the fragment.
            String code = hex(16), to = r.need("redirect_uri") + "#code=" + code;
            appleCodes.put(code, r.opt("user").isEmpty() ? "apple_" + hex(8) : r.opt("user"));
            return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body><a id=\"sign-in\" href=\""
                    + escape(to) + "\">Sign in with Apple</a></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        m.put("/gapi/client/tour.bind.account", this::bindAccount);
        for (String platform : List.of("gb", "gk", "blank")) {
            m.put("/gapi/client/" + platform + "/mail.send", this::mailSend);
        }
        m.put("/gapi/client/mail.check", this::mailCheck);
        m.put("/gapi/client/img/captcha", r -> {
            String token = hex(16), text = String.format("%04d", random.nextInt(10000));
            captchas.put(token, text);
            return json("img_url", server.url() + "/captcha/" + token + ".png", "img_token", token);
        });
        m.put("/captcha/*", r -> {
            String text = captchas.get(r.path().substring(r.path().lastIndexOf('/') + 1).replace(".png", ""));
            return text == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "image/png", png(text));
        });
        m.put("/gapi/client/reset.email", this::resetEmail);
        m.put("/gapi/client/change.password", this::changePassword);
        m.put("/gapi/client/restore.account", r -> {
            Account a = sessions.get(r.need("access_key"));
            if (a == null || !a.uid.equals(r.need("uid"))) {
                throw new Fail(-101, "session expired, please log in again");
            }
            a.revoked = false;
            return user(a, r.need("access_key"));
        });
        m.put("/gapi/client/revoke.account", r -> {
            Account a = account(r);
            if (!a.uid.equals(r.need("cp_uid"))) {
                throw new Fail(10004, "cp_uid is not the uid of this session");
            }
            a.revoked = true;
            return null;
        });
        m.put("/gapi/client/logout", r -> {
            account(r);
            sessions.remove(r.opt("access_key"));
            return null;
        });
        m.put("/gapi/client/notify.zone", r -> {
            account(r).roles.add(r.need("cp_server_id") + "/" + r.need("role_id"));
            return null;
        });
        m.put("/gapi/client/create.role", r -> {
            Account a = accounts.get(r.need("uid"));
            if (a == null) {
                throw new Fail(10004, "no such user");
            }
            a.roles.add(r.need("cp_server_id") + "/" + r.need("role_id"));
            return null;
        });
        m.put("/gapi/client/query.user.detail", r -> detail(account(r), r.opt("access_key")));
        // pay
        m.put("/gapi/client/add.order", r -> {
            Account a = account(r);
            r.need("out_trade_no");
            Order o = newOrder(r, a.uid, r.need("product_id"));
            return json("order_no", o.no, "product_id", o.productId, "currency", o.currency, "price", o.money,
                    "obfuscated_account_id", md5(a.uid), "obfuscated_profile_id", o.no);
        });
        m.put("/gapi/client/google.pay.verify", this::payVerify);
        m.put("/gapi/client/google.ooap.verify", this::outOfAppVerify);
        m.put("/gapi/client/google.pay.check", this::payCheck);
        m.put("/gapi/client/query.history.order", this::history);
        // reporting
        m.put("/log/collector/admin/config", r -> json("log_enable", "true", "log_level", "1", "batch_count", "20"));
        m.put("/log/collector/api/report", r -> {
            if (!md5(r.body() + r.need("app_id")).equals(r.need("sign"))) { // the SDK's SingUtils sign
                throw new Fail(10005, "bad sign");
            }
            JsonObject logs = object(r.body());
            if (!(logs.get("logs") instanceof JsonArray list)) {
                throw new Fail(10001, "no logs");
            }
            return json("count", list.size());
        });
        m.put("/app/time/conf", r -> new Reply(200, "application/json; charset=utf-8", utf8(json("code", 0,
                "message", "ok", "recEnable", true, "recRate", 60, "config_android_http_list", server.url(),
                "config_android_https_list", server.url(), "android_https_switch", 1))));
        m.put("/app/global/time/heartbeat", r -> null);
        // probe, web pages, upload
        m.put("/netcheck/config/safe", r -> probeConfig());
        for (String page : List.of("/userAgreement.html", "/useragreement.html")) {
            m.put(page, r -> page(switch (r.opt("type")) {
                case "4" -> "Privacy Policy";
                case "5" -> "Third-party Privacy Notice";
                default -> "User Agreement";
            }, r));
        }
        // the human check: it hands out a ticket through the SDK's JS bridge
        m.put("/recaptcha.html", r -> {
            String ticket = hex(16);
            tickets.add(ticket);
            return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body><p>Checked.</p><script>"
                    + "gsJsBridge.recaptchaSuccess('" + ticket + "');</script></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        m.put("/privacy.html", r -> page("Privacy Policy", r));
        m.put("/p", r -> page("User Agreement Update", r));
        m.put("/notice.html", r -> page("Notice", r));
        m.put("/questionnaire", r -> page("Questionnaire", r));
        m.put("/questionnaire.html", r -> page("Questionnaire", r));
        m.put("/customer_service.html", r -> page("Customer Service", r));
        m.put("/official_pay.html", r -> page("Official Store", r));
        m.put("/api/common/file/upload", this::upload);
        m.put("/upload/*", r -> {
            byte[] file = uploads.get(r.path().substring(r.path().lastIndexOf('/') + 1));
            return new Reply(file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
        });
    }

    /** The handler key of a path: without a 0914 service prefix and a trailing '/'. */
    static String route(String path) {
        for (String prefix : PREFIXES) {
            if (path.equals(prefix) || path.startsWith(prefix + "/")) {
                path = path.substring(prefix.length());
                break;
            }
        }
        for (String tree : List.of("/captcha/", "/upload/")) {
            if (path.startsWith(tree)) {
                return tree + "*";
            }
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.isEmpty() ? "/" : path;
    }

    synchronized Reply serve(Req r) {
        try {
            Handler handler = routes.get(route(r.path()));
            if (handler == null) {
                return envelope(404, 404, "no such path: " + r.path(), null);
            }
            if (route(r.path()).equals(server.humanCheck)) {
                if (!tickets.remove(r.opt("ticket"))) {
                    throw new Fail(200007, "please pass the human check", json("redirect_url", Base64.getEncoder()
                            .encodeToString((server.url() + "/recaptcha.html").getBytes(StandardCharsets.UTF_8)), "webview_layout", 0));
                }
                server.humanCheck = null;
            }
            Object out = handler.handle(r);
            return out instanceof Reply reply ? reply : envelope(200, 0, "ok", tree(out));
        } catch (Fail f) {
            return envelope(200, f.code, f.getMessage(), f.data);
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) { // bad numbers or JSON
            return envelope(200, 10001, "bad request: " + e.getMessage(), null);
        } catch (Exception e) {
            return envelope(500, 500, e.toString(), null);
        }
    }

    synchronized String captchaText(String token) {
        return captchas.get(token);
    }

    // ---- start

    private JsonObject config() {
        String self = server.url();
        JsonArray terms = new JsonArray();
        String[][] items = {{"3", "User Agreement", "1"}, {"4", "Privacy Policy", "1"},
                {"5", "Third-party Privacy Notice", "0"}, {"6", "night-time notifications", "0"}};
        for (String[] item : items) {
            terms.add(json("agreement_type", Integer.parseInt(item[0]), "show_content",
                    "I agree to the <span style=\"color: #2F7CF6\">" + item[1] + "</span>", "agreement_detail_url",
                    item[0].equals("6") ? "" : self + "/userAgreement.html?type=" + item[0], "must_select",
                    Integer.parseInt(item[2]), "night_agreement_tips", "Night-time notifications agreed on %s"));
        }
        return json("config_https", "1", "https_list", self, "http_list", self,
                "config_login_android_https", "1", "config_login_https", self, "config_login_http", self,
                "config_pay_android_https_switch", "1", "config_pay_https_url", self, "config_pay_http_url", self,
                "config_gameinfoc_android_https_switch", "1", "config_gameinfoc_https_url", self,
                "config_gameinfoc_http_url", self, "config_common_api_url", self,
                "config_user_agreement_url", self + "/userAgreement.html", "config_user_privacy_url",
                self + "/privacy.html", "config_customer_service_center_url", self + "/customer_service.html",
                "config_pay_report", "1", "config_login_switch", "1", "config_tourist_login_switch", "1",
                "config_cache_login_switch", "1", "config_enable_google_login", "1", "config_enable_apple_login", "1",
                "config_tourist_save_switch", "0", "config_account_revoke_switch", "1",
                "config_email_list", List.of("@gmail.com", "@outlook.com", "@yahoo.com", "@hotmail.com"),
                "crule", "", "crule_ver", 0,
                // the terms screen (PreLoginContractsActivity) reads the same path on the contracts host
                "show_agreement_state", server.showTerms ? 0 : 1, "show_item_state", 1, "show_update", 1,
                "item_version", "1", "agreement_config_list", terms);
    }

    private String probeConfig() throws Exception {
        String key = server.probeKey;
        if (key == null) {
            throw new Fail(10010, "no probe key is set on the stand-in server");
        }
        String plain = json("configs", List.of(json("protocol", 1, "host", server.host(), "port", server.port()),
                json("protocol", 2, "host", server.host(), "port", closedPort)),
                "checkInfo", json("switchStatus", 1)).toString();
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(16 + body.length).put(iv).put(body).array());
    }

    // ---- account

    private JsonObject rsaKey() {
        String hash = hex(HASH_LENGTH / 2);
        hashes.add(hash);
        return json("rsa_key", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()), "hash", hash);
    }

    /** Decrypts what Rsa.encryptPwd sent (Base64 of RSA/PKCS1 of hash + password); the hash is used up. */
    private String password(Req r, String field) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        String text;
        try {
            text = new String(cipher.doFinal(Base64.getDecoder().decode(r.need(field))), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Fail(10007, field + " cannot be decrypted");
        }
        String hash = text.substring(0, Math.min(HASH_LENGTH, text.length()));
        // a hash is used up by the request that brings it; its other fields may carry the same one
        if (!r.taken().contains(hash) && !hashes.remove(hash)) {
            throw new Fail(10007, field + " was not encrypted with a current key and hash");
        }
        r.taken().add(hash);
        if (text.length() == HASH_LENGTH) {
            throw new Fail(10001, "missing " + field);
        }
        return text.substring(HASH_LENGTH);
    }

    private Object login(Req r) throws Exception {
        String id = email(r.need("user_id"));
        Account a = find(x -> id.equals(x.email));
        String pwd = password(r, "pwd");
        if (a == null || !pwd.equals(a.pwd)) {
            throw new Fail(10002, "wrong account or password");
        }
        return signIn(a, session(a));
    }

    private Object bindSns(Req r) throws Exception {
        Account a = account(r);
        String channel = r.need("channel_type"), id = snsId(r);
        Account owner = find(x -> id.equals(x.sns.get(channel)));
        if ((owner != null && owner != a) || a.sns.containsKey(channel)) {
            throw new Fail(800027, "this account is already bound");
        }
        a.sns.put(channel, id);
        return user(a, r.need("access_key"));
    }

    /** Binds the session's guest to an existing account: the guest's roles move there and the guest is gone. */
    private Object bindAccount(Req r) throws Exception {
        Account guest = account(r);
        String id = email(r.need("user_id"));
        Account a = find(x -> id.equals(x.email));
        String pwd = password(r, "pwd");
        if (a == null || !pwd.equals(a.pwd)) {
            throw new Fail(10002, "wrong account or password");
        }
        if (!isGuest(guest) || a == guest) {
            throw new Fail(10009, "only a guest account can be bound");
        }
        if (!guest.roles.isEmpty() && !a.roles.isEmpty()) {
            throw new Fail(800027, "both accounts have roles in this game");
        }
        a.roles.addAll(guest.roles);
        accounts.remove(guest.uid);
        sessions.values().removeIf(x -> x == guest);
        return signIn(a, session(a));
    }

    private Object mailSend(Req r) throws Exception {
        String type = r.need("email_type"), email = email(r.need("email"));
        if (!email.contains("@")) {
            throw new Fail(10001, "not an e-mail address");
        }
        Mail mail = switch (type) {
            case "0" -> new Mail(type, free(email), password(r, "pwd"), null);
            case "2" -> {
                Account a = account(r);
                if (!isGuest(a)) {
                    throw new Fail(10009, "only a guest account can be upgraded");
                }
                yield new Mail(type, free(email), password(r, "pwd"), a.uid);
            }
            case "1" -> {
                if (find(x -> email.equals(x.email)) == null) {
                    throw new Fail(10004, "this e-mail is not registered");
                }
                if (!r.need("captcha").trim().equals(captchas.get(r.need("img_token")))) {
                    throw new Fail(10005, "wrong captcha");
                }
                yield new Mail(type, email, null, null);
            }
            default -> throw new Fail(10001, "unknown email_type " + type);
        };
        String ticket = hex(16);
        mails.put(ticket, mail);
        return json("email_ticket", ticket);
    }

    /** Completes a pending e-mail: registers (0), upgrades the guest (2) or confirms the ticket for reset.email (1). */
    private Object mailCheck(Req r) throws Exception {
        Mail mail = mails.get(r.need("email_ticket"));
        if (mail == null || !mail.email().equals(email(r.need("email"))) || !mail.type().equals(r.need("email_type"))) {
            throw new Fail(10006, "e-mail ticket not valid");
        }
        if (mail.type().equals("1")) {
            confirmed.add(r.need("email_ticket"));
            return null;
        }
        free(mail.email());
        Account a = mail.type().equals("0") ? newAccount() : accounts.get(mail.uid());
        if (a == null) {
            throw new Fail(10006, "e-mail ticket not valid");
        }
        a.email = mail.email();
        a.pwd = mail.pwd();
        mails.remove(r.need("email_ticket"));
        return signIn(a, session(a));
    }

    private Object resetEmail(Req r) throws Exception {
        Mail mail = mails.get(r.need("email_ticket"));
        if (mail == null || !confirmed.contains(r.need("email_ticket"))) {
            throw new Fail(10006, "e-mail ticket not valid");
        }
        String pwd = password(r, "pwd");
        if (!pwd.equals(password(r, "re_pwd"))) {
            throw new Fail(10008, "the passwords differ");
        }
        find(x -> mail.email().equals(x.email)).pwd = pwd;
        mails.remove(r.need("email_ticket"));
        confirmed.remove(r.need("email_ticket"));
        return null;
    }

    private Object changePassword(Req r) throws Exception {
        Account a = account(r);
        String old = password(r, "old_pwd"), pwd = password(r, "new_pwd");
        if (!old.equals(a.pwd)) {
            throw new Fail(10002, "wrong password");
        }
        if (!pwd.equals(password(r, "re_pwd"))) {
            throw new Fail(10008, "the passwords differ");
        }
        a.pwd = pwd;
        return null;
    }

    private JsonObject detail(Account a, String key) {
        List<JsonObject> links = new ArrayList<>();
        a.sns.forEach((channel, id) -> links.add(json("channel_type", channel, "channel_user_id", id)));
        return json("access_key", key, "email", a.email == null ? "" : a.email, "is_tourist", isGuest(a), "face", "",
                "s_face", "", "reg_time", String.format("%tF %<tT", a.regTime), "tel", "",
                "third_account_list", links, "u_name", name(a));
    }

    private String snsId(Req r) throws Fail {
        return switch (r.need("channel_type")) {
            case "1" -> {
                r.need("google_code");
                yield r.need("third_access_token");
            }
            case "4" -> {
                String id = appleCodes.remove(r.need("apple_auth_code"));
                if (id == null) {
                    throw new Fail(10011, "apple_auth_code is not valid");
                }
                yield id;
            }
            default -> throw new Fail(10001, "unsupported channel_type");
        };
    }

    private Account newAccount() {
        Account a = new Account();
        accountSeq++;
        a.uid = String.valueOf(10000000 + accountSeq);
        a.mid = String.valueOf(20000000 + accountSeq);
        accounts.put(a.uid, a);
        return a;
    }

    private String session(Account a) {
        String key = hex(16);
        sessions.put(key, a);
        return key;
    }

    /** The account of the request's access_key. */
    private Account account(Req r) throws Fail {
        Account a = sessions.get(r.opt("access_key"));
        if (a == null || a.revoked) {
            throw new Fail(-101, "session expired, please log in again");
        }
        return a;
    }

    private JsonObject signIn(Account a, String key) throws Fail {
        if (a.revoked) {
            throw new Fail(800011, "this account is waiting for deletion", json("uid", a.uid, "access_key", key));
        }
        return user(a, key);
    }

    private JsonObject user(Account a, String key) {
        int type = a.email != null ? 0 : a.sns.containsKey("1") ? 1 : a.sns.containsKey("4") ? 5 : isGuest(a) ? 3 : 7;
        return json("uid", a.uid, "mid", a.mid, "access_key", key, "expires", System.currentTimeMillis() + 30 * DAY,
                "refresh_token", hex(16), "face", "", "s_face", "", "u_name", name(a), "login_type", type);
    }

    private static boolean isGuest(Account a) {
        return a.guest && a.email == null && a.sns.isEmpty();
    }

    private static String name(Account a) {
        return a.email != null ? a.email : (isGuest(a) ? "guest_" : "user_") + a.uid;
    }

    private static String email(String text) {
        return text.trim().toLowerCase(Locale.ROOT);
    }

    private String free(String email) throws Fail {
        if (find(x -> email.equals(x.email)) != null) {
            throw new Fail(10003, "this e-mail is already registered");
        }
        return email;
    }

    private Account find(Predicate<Account> test) {
        return accounts.values().stream().filter(test).findFirst().orElse(null);
    }

    // ---- pay

    private Order newOrder(Req r, String uid, String productId) {
        Order o = new Order();
        o.no = String.format("%tY%<tm%<td%<tH%<tM%<tS%04d", System.currentTimeMillis(), ++orderSeq);
        o.uid = uid;
        o.productId = productId;
        o.outTradeNo = r.opt("out_trade_no");
        o.money = r.opt("pay_money");
        o.currency = r.opt("pay_currency");
        o.roleId = r.opt("role_id");
        o.serverId = r.opt("cp_server_id");
        orders.put(o.no, o);
        return o;
    }

    private void pay(Order o, JsonObject purchase) {
        o.token = token(purchase);
        o.googleOrderId = text(purchase, "orderId");
        o.payTime = System.currentTimeMillis();
    }

    /** check_result: 0 paid, 1 bad signature, 2 no such order, 3 pending, 4 purchase already used for another order. */
    private Object payVerify(Req r) throws Fail {
        String data = r.need("google_data");
        JsonObject purchase = signedByPlay(data, r.need("google_sign")) ? object(data) : null;
        Order o = purchase == null ? null : orders.get(text(purchase, "obfuscatedProfileId"));
        Order paid = purchase == null ? null : paidWith(token(purchase));
        int result = purchase == null ? 1 : o == null || !o.productId.equals(product(purchase)) ? 2
                : text(purchase, "purchaseState").equals("4") ? 3 : paid != null && paid != o ? 4 : 0;
        if (result == 0) {
            pay(o, purchase);
        }
        return json("check_result", result, "order_no", o == null ? "" : o.no);
    }

    /** A purchase made outside the game: 0 a new paid order, 1 bad signature, 100 already delivered. */
    private Object outOfAppVerify(Req r) throws Fail {
        Account a = r.opt("access_key").isEmpty() ? null : account(r);
        String data = r.need("google_data");
        if (!signedByPlay(data, r.need("google_sign"))) {
            return json("check_result", 1, "order_no", "");
        }
        JsonObject purchase = object(data);
        Order o = paidWith(token(purchase));
        if (o != null) {
            return json("check_result", 100, "order_no", o.no);
        }
        o = newOrder(r, a == null ? "" : a.uid, product(purchase));
        pay(o, purchase);
        return json("check_result", 0, "order_no", o.no);
    }

    /** Sorts purchases by MD5 of their token: used (delivered), unused (signed, not delivered), invalid (bad signature). */
    private Object payCheck(Req r) throws Fail {
        JsonArray used = new JsonArray(), unused = new JsonArray(), invalid = new JsonArray();
        for (JsonElement item : JsonParser.parseString(r.need("google_data")).getAsJsonArray()) {
            String data = text(item.getAsJsonObject(), "googleData");
            String token = token(object(data));
            (!signedByPlay(data, text(item.getAsJsonObject(), "googleSign")) ? invalid
                    : paidWith(token) != null ? used : unused).add(md5(token));
        }
        return json("used", used, "unused", unused, "invalid", invalid);
    }

    /** The session's paid orders, newest first, paged; history_paid_orders is signed (SHA256withRSA) as sent. */
    private Object history(Req r) throws Exception {
        Account a = account(r);
        Map<String, String> p = r.p();
        long from = p.containsKey("start_time") ? Long.parseLong(p.get("start_time")) : p.containsKey("query_period")
                ? ZonedDateTime.now().minusMonths(Long.parseLong(p.get("query_period"))).toInstant().toEpochMilli() : 0;
        long to = p.containsKey("end_time") ? Long.parseLong(p.get("end_time")) : Long.MAX_VALUE;
        int size = p.containsKey("max_results") ? Integer.parseInt(p.get("max_results")) : 20;
        int offset = p.containsKey("next_page_token") ? Integer.parseInt(p.get("next_page_token")) : 0;
        List<Order> list = orders.values().stream()
                .filter(o -> o.uid.equals(a.uid) && o.token != null && o.payTime >= from && o.payTime <= to)
                .sorted(Comparator.comparingLong((Order o) -> o.payTime).reversed()).toList();
        JsonArray page = new JsonArray();
        list.subList(Math.min(offset, list.size()), Math.min(offset + size, list.size())).forEach(o -> page.add(o.json()));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(rsa.getPrivate());
        signature.update(page.toString().getBytes(StandardCharsets.UTF_8));
        if (server.alterSignedPages) {
            page.add(json("order_no", "forged"));
        }
        return json("history_paid_orders", page, "next_page_token",
                offset + size < list.size() ? String.valueOf(offset + size) : "",
                "data_sign", Base64.getEncoder().encodeToString(signature.sign()));
    }

    private Order paidWith(String token) {
        return orders.values().stream().filter(o -> token.equals(o.token)).findFirst().orElse(null);
    }

    /** Checks a purchase's SHA1withRSA signature with the Play licence key set on the server. */
    private boolean signedByPlay(String data, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(server.playKey))));
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) { // no key set, or a key or signature that is not Base64 RSA
            return false;
        }
    }

    private static String token(JsonObject purchase) {
        return purchase.has("purchaseToken") ? text(purchase, "purchaseToken") : text(purchase, "token");
    }

    private static String product(JsonObject purchase) {
        JsonElement ids = purchase.get("productIds");
        return ids instanceof JsonArray list && list.size() > 0 ? list.get(0).getAsString() : text(purchase, "productId");
    }

    // ---- upload and pages

    private Object upload(Req r) throws Fail {
        byte[] file = r.files().get("file");
        if (file == null) {
            throw new Fail(10001, "missing file");
        }
        r.need("game_id");
        account(r);
        if (!r.opt("size").equals(String.valueOf(file.length))) {
            throw new Fail(10001, "size is not the file's length");
        }
        String id = hex(8);
        uploads.put(id, file);
        return json("url", server.url() + "/upload/" + id, "size", file.length);
    }

    private static Reply page(String title, Req r) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>Stand-in page of the game's backend.</p><ul>");
        r.p().forEach((k, v) -> html.append("<li>").append(escape(k)).append(": ").append(escape(v)).append("</li>"));
        return new Reply(200, "text/html; charset=utf-8",
                html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A grey-scale PNG of the digits, drawn with a 3x5 font at 4 pixels a dot. */
    static byte[] png(String digits) throws IOException {
        int scale = 4, w = 8 + digits.length() * 4 * scale - scale, h = 8 + 5 * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                int col = (x - 4) / scale, row = (y - 4) / scale, digit = col / 4;
                boolean ink = x >= 4 && y >= 4 && row < 5 && digit < digits.length() && col % 4 < 3
                        && DIGITS[digits.charAt(digit) - '0'].charAt(row * 3 + col % 4) == '1';
                raw.write(ink ? 40 : 255);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            out.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 0, 0, 0, 0}).array());
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typed = ByteBuffer.allocate(4 + data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data).array();
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.writeInt(data.length);
        out.write(typed);
        out.writeInt((int) crc.getValue());
    }

    // ---- JSON and text

    private static Reply envelope(int status, int code, String message, JsonElement data) {
        return new Reply(status, "application/json; charset=utf-8", utf8(json("code", code, "message", message, "data", data)));
    }

    private static byte[] utf8(JsonObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8); // compact, nulls kept, not HTML-escaped
    }

    /** A JSON object of key, value pairs; values: String, Number, Boolean, JsonElement, Collection or null. */
    static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], tree(pairs[i + 1]));
        }
        return o;
    }

    private static JsonElement tree(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement e) {
            return e;
        } else if (v instanceof Number n) {
            return new JsonPrimitive(n);
        } else if (v instanceof Boolean b) {
            return new JsonPrimitive(b);
        } else if (v instanceof Collection<?> c) {
            JsonArray a = new JsonArray();
            c.forEach(x -> a.add(tree(x)));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    private static JsonObject object(String text) {
        return JsonParser.parseString(String.valueOf(text)).getAsJsonObject();
    }

    private static String text(JsonObject o, String key) {
        return o.get(key) instanceof JsonPrimitive p ? p.getAsString() : "";
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
