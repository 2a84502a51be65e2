package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game's server, which can't be had here: a plain HTTP server on 127.0.0.1 at
 * the port that src/main/assets names, answering the SDK's own endpoints from the request, in the
 * JSON shapes the SDK reads. It keeps accounts, codes, sessions and orders in memory. Requests
 * come unencrypted (GS_REQUEST_ENCRYPT off) and signatures are not checked. Each request is
 * printed to System.out.
 */
public final class GameServer {

    /** The port of every host in src/main/assets (sdk_config.properties, sdk_params.json). */
    public static final int PORT = 17480;

    private static HttpServer server;

    /** Device fingerprint ids issued, by the client id (c_oneid) they were issued to. */
    private static final Map<String, String> SONEIDS = new ConcurrentHashMap<>();
    /** Game-server logins: the account of each login ticket the account server issued. */
    static final Map<String, Account> TICKETS = new ConcurrentHashMap<>();
    /** How long an order can be paid after it is created. */
    public static volatile long orderLifetimeSeconds = 900;
    /** Orders created, by order id. */
    static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    /** Accounts by their login name (an account name or a phone number). */
    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** SMS codes sent, by the session key handed back with them. */
    private static final Map<String, String[]> SMS = new ConcurrentHashMap<>();
    /** Auto-login keys, by key. */
    private static final Map<String, Account> SESSIONS = new ConcurrentHashMap<>();

    /**
     * The game's areas and servers, for the area-server plugin: each server's area, whether it is
     * recommended, and the one new players start on (default).
     */
    private static final JSONObject SERVER_LIST = JSON.parseObject("{\"areas\":["
            + "{\"groupId\":1,\"groupName\":\"一区\"},{\"groupId\":2,\"groupName\":\"二区\"}],\"servers\":["
            + "{\"serverId\":11,\"serverName\":\"S11\",\"groupId\":1,\"recommend\":false,\"default\":false},"
            + "{\"serverId\":12,\"serverName\":\"S12\",\"groupId\":1,\"recommend\":true,\"default\":false},"
            + "{\"serverId\":21,\"serverName\":\"S21\",\"groupId\":2,\"recommend\":true,\"default\":true}]}");

    /** Wrong passwords given in a row, by account name; at RISKY_WRONG_PASSWORDS logins are flagged. */
    private static final Map<String, Integer> WRONG_PASSWORDS = new ConcurrentHashMap<>();
    public static final int RISKY_WRONG_PASSWORDS = 3;
    /** Risk checks a flagged login must pass, by the device (X-Device-Id) it came from. */
    private static final Map<String, Risk> RISKS = new ConcurrentHashMap<>();

    /**
     * The login types each app has switched on, in the order its login page lists them (password,
     * SMS code, one-click, WeChat, QQ, DouYin); by app id (X-App-Id, the common app id).
     */
    private static final Map<String, String> LOGIN_TYPES = Map.of("1010001", "[103,102,101,313,312,50018]");
    /** Accounts of third-party users, by their service and their id there (openid, phone). */
    private static final Map<String, Account> THIRD_PARTY = new ConcurrentHashMap<>();

    /** The app key that sdk_config.properties gives the game; it keys the SDK's field cipher. */
    private static final String APP_KEY = "local-app-key";

    /** One player account. */
    static final class Account {
        final String userId = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        final String name;
        String password;
        String phone;
        String realName;
        int age = 20;
        /** Seconds played on the day of playDay, reported by the anti-addiction heartbeat. */
        long playedToday;
        LocalDate playDay = LocalDate.now();
        /** Fen paid in the month of payMonth. */
        long paidThisMonth;
        YearMonth payMonth = YearMonth.now();

        long playedToday() {
            if (!LocalDate.now().equals(playDay)) {
                playDay = LocalDate.now();
                playedToday = 0;
            }
            return playedToday;
        }

        long paidThisMonth() {
            if (!YearMonth.now().equals(payMonth)) {
                payMonth = YearMonth.now();
                paidThisMonth = 0;
            }
            return paidThisMonth;
        }

        Account(String name) {
            this.name = name;
        }
    }

    /** A flagged login: its token, the account, the code sent for it and whether it was passed. */
    static final class Risk {
        final String token = UUID.randomUUID().toString();
        final Account account;
        String code;
        boolean passed;

        Risk(Account account) {
            this.account = account;
        }
    }

    private GameServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        log("listening on 127.0.0.1:" + PORT);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        log(exchange.getRequestMethod() + " " + path + " " + body);
        if (path.startsWith("/pay/scan/")) {
            scan(exchange, path.substring("/pay/scan/".length()));
            return;
        }
        if (path.startsWith("/agreement/")) {
            page(exchange, "<html><body><h1>" + path.substring("/agreement/".length()) + " agreement</h1></body></html>");
            return;
        }
        JSONObject request = body.startsWith("{") ? JSON.parseObject(body) : new JSONObject();
        JSONObject answer;
        switch (path) {
            case "/dvfp/oneid":
                answer = oneId(request);
                break;
            case "/ip/geo":
                answer = geo(exchange);
                break;
            case "/v1/ad/get_data":
                answer = adStrategy(request);
                break;
            case "/onesdk/login":
                answer = gameLogin(request);
                break;
            case "/onesdk/group/login":
                answer = groupLogin(request);
                break;
            case "/v2/login":
                answer = legacyLogin(request);
                break;
            case "/v2/createOrder":
                answer = createOrder(request);
                break;
            case "/authen/v2/loginConfig":
                answer = ok(JSON.parseObject("{\"login\":" + LOGIN_TYPES.getOrDefault(
                        String.valueOf(exchange.getRequestHeaders().getFirst("X-App-Id")), "[103,102]")
                        + ",\"register\":[103],\"privacy\":["
                        + "{\"label\":\"用户协议\",\"url\":\"http://127.0.0.1:" + PORT + "/agreement/user\"},"
                        + "{\"label\":\"隐私政策\",\"url\":\"http://127.0.0.1:" + PORT + "/agreement/privacy\"}]}"));
                break;
            case "/authen/v2/register":
                answer = register(request.getString("inputUserId"), decrypt(request.getString("password")));
                break;
            case "/authen/v2/staticLogin":
                answer = passwordLogin(request, device(exchange));
                break;
            case "/authen/v2/captcha":
                answer = captcha(request, device(exchange));
                break;
            case "/authen/v2/captchaSend":
                answer = captchaSend(request, device(exchange));
                break;
            case "/authen/v2/captchaCheck":
                answer = captchaCheck(request, device(exchange));
                break;
            case "/authen/v2/sendCode4login":
            case "/authen/v2/sendCode4reg":
            case "/authen/v2/sendCode4bind":
                answer = sendCode(decrypt(request.getString("inputUserId")));
                break;
            case "/authen/v2/loginByPhoneCode":
                answer = phoneLogin(request, null);
                break;
            case "/authen/v2/regByPhoneCode":
                answer = phoneLogin(request, decrypt(request.getString("password")));
                break;
            case "/authen/v2/autoLogin":
                answer = SESSIONS.containsKey(String.valueOf(request.getString("autoLoginSessionKey")))
                        ? login(SESSIONS.get(request.getString("autoLoginSessionKey")))
                        : error(1, "登录已过期，请重新登录");
                break;
            case "/authen/v2/realName":
                answer = realName(request);
                break;
            case "/authen/v2/bindPhone":
                answer = bindPhone(request);
                break;
            case "/anti/v2/heartbeat":
                answer = heartbeat(request);
                break;
            case "/authen/v2/appAuth":
                answer = appAuth(request);
                break;
            case "/authen/v2/pwdFreeLogin":
                answer = oneClickLogin(request);
                break;
            case "/authen/v2/globalAccessToken":
                answer = globalAccessToken(request);
                break;
            case "/pay/v2/payTypes":
                answer = ok(JSON.parseObject("{\"payTypes\":[{\"payType\":\"1016\",\"name\":\"微信支付\"},"
                        + "{\"payType\":\"1015\",\"name\":\"支付宝\"}]}"));
                break;
            case "/pay/v2/pay":
                answer = pay(request);
                break;
            case "/pay/v2/status":
                answer = payStatus(request);
                break;
            case "/openserver/servers":
                answer = ok(SERVER_LIST);
                break;
            default:
                if (path.startsWith("/android/")) {
                    answer = events(body, request);
                } else {
                    reply(exchange, 404, error(404, "no such endpoint: " + path));
                    return;
                }
        }
        reply(exchange, 200, answer);
    }

    /** The attribution-control strategy ("1" or "2") this server holds, by app id. */
    private static final Map<String, String> AD_STRATEGIES = new ConcurrentHashMap<>();

    /** Holds the attribution-control strategy of an app; null holds none. */
    public static void holdAdStrategy(String appId, String strategy) {
        if (strategy == null) {
            AD_STRATEGIES.remove(appId);
        } else {
            AD_STRATEGIES.put(appId, strategy);
        }
    }

    /**
     * The strategy held for the request's app, and the same for each media id in media_names
     * ("10001_10003"); an app it holds none for is refused.
     */
    private static JSONObject adStrategy(JSONObject request) {
        String strategy = AD_STRATEGIES.get(String.valueOf(request.getString("app_id")));
        if (strategy == null) {
            return error(1, "no strategy for app " + request.getString("app_id"));
        }
        JSONArray strategies = new JSONArray();
        String mediaNames = request.getString("media_names");
        for (String media : mediaNames == null || mediaNames.isEmpty() ? new String[0] : mediaNames.split("_")) {
            JSONObject item = new JSONObject(true);
            item.put("media_id", media);
            item.put("strategy_type", strategy);
            strategies.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("fetch_strategy", strategy);
        data.put("debug", false);
        data.put("strategy_data", strategies);
        return ok(data);
    }

    /** The same client id always gets the same server id; one without a client id is refused. */
    private static JSONObject oneId(JSONObject request) {
        String clientId = request.getString("c_oneid");
        if (clientId == null || clientId.isEmpty()) {
            return error(400, "c_oneid missing");
        }
        JSONObject data = new JSONObject();
        data.put("s_oneid", SONEIDS.computeIfAbsent(clientId, id -> UUID.randomUUID().toString().replace("-", "")));
        return ok(data);
    }

    /** The client's address as this server sees it. */
    private static JSONObject geo(HttpExchange exchange) {
        JSONObject data = new JSONObject();
        data.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        data.put("country", "local");
        return ok(data);
    }

    /** The account behind the channel login that the request's extension carries, or null. */
    private static Account channelAccount(JSONObject request) {
        try {
            JSONObject channel = JSON.parseObject(request.getString("extension"));
            return channel == null ? null : TICKETS.get(String.valueOf(channel.getString("ticket")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The game's login: the channel's ticket must be one the account server issued. */
    private static JSONObject gameLogin(JSONObject request) {
        Account account = channelAccount(request);
        if (account == null) {
            return error(1002, "login ticket not valid");
        }
        JSONObject answer = ok(userData(account));
        answer.put("dataType", 0);
        return answer;
    }

    /** Group login: the one game account of the channel login, which the SDK selects itself. */
    private static JSONObject groupLogin(JSONObject request) {
        Account account = channelAccount(request);
        if (account == null) {
            return error(1002, "login ticket not valid");
        }
        JSONArray accounts = new JSONArray();
        accounts.add(userData(account));
        return ok(accounts);
    }

    /** The legacy login answer: the game account inside "gsData". */
    private static JSONObject legacyLogin(JSONObject request) {
        Account account = channelAccount(request);
        if (account == null) {
            return error(1002, "login ticket not valid");
        }
        JSONObject data = new JSONObject();
        data.put("dataType", 0);
        data.put("userType", 0);
        data.put("channelId", request.getIntValue("channelId"));
        data.put("gsData", userData(account));
        return ok(data);
    }

    /** A minor may play this long a day. */
    static final long MINOR_DAILY_SECONDS = 3600;

    private static JSONObject userData(Account account) {
        JSONObject user = new JSONObject(true);
        user.put("userId", account.userId);
        user.put("userName", account.name);
        user.put("userNick", account.name);
        user.put("sign", "");
        // The anti-addiction state: a minor who has used up today's play time may not play.
        JSONObject anti = new JSONObject(true);
        anti.put("pass", account.age >= 18 || account.playedToday() < MINOR_DAILY_SECONDS);
        anti.put("adult", account.age >= 18);
        anti.put("strategy_limit", 1);
        JSONObject extension = new JSONObject();
        extension.put("antiAddiction", anti);
        user.put("extension", extension.toJSONString());
        user.put("userAge", account.age);
        return user;
    }

    /**
     * A minor's play time: the reported seconds are added to today's; status 1 when half of the
     * daily time is used (a notice), 2 when all of it is (the game goes offline).
     */
    private static JSONObject heartbeat(JSONObject request) {
        Account account = find(request.getString("userId"));
        if (account == null) {
            return error(1, "账号不存在");
        }
        account.playedToday = account.playedToday() + Math.max(0, request.getLongValue("duration"));
        JSONObject data = new JSONObject(true);
        data.put("userId", account.userId);
        data.put("status", account.age >= 18 ? 0
                : account.playedToday >= MINOR_DAILY_SECONDS ? 2 : account.playedToday >= MINOR_DAILY_SECONDS / 2 ? 1 : 0);
        return ok(data);
    }

    /**
     * The pay limit of a minor's age tier, as the code the SDK reads (4000 + its pay type), or 0
     * when the order may go on: under 8 nothing; 8 to 15 at most 50 yuan an order and 200 a
     * month; 16 and 17 at most 100 and 400.
     */
    private static int payLimit(Account account, long price) {
        if (account.age >= 18) {
            return 0;
        }
        if (account.age < 8) {
            return 4001;
        }
        int code = account.age < 12 ? 4004 : account.age < 16 ? 4002 : 4003;
        long single = account.age < 16 ? 5000 : 10000;
        long monthly = account.age < 16 ? 20000 : 40000;
        return price > single || account.paidThisMonth() + price > monthly ? code : 0;
    }

    /** An order's price in fen (the SDK sends yuan when the currency unit is "0"). */
    private static long fen(JSONObject order) {
        BigDecimal price = new BigDecimal(order.getString("productPrice"));
        return ("0".equals(order.getString("currencyUnit")) ? price.movePointRight(2) : price).longValue();
    }

    /** The SDK's event and upload endpoint: one event object or a batch of them. */
    private static JSONObject events(String body, JSONObject event) {
        JSONObject answer;
        if (body.startsWith("[") || (event.getString("event_id") != null && event.containsKey("extra_data"))) {
            answer = ok(null);
            answer.put("result", 0);
        } else {
            answer = error(1, "event_id or extra_data missing");
            answer.put("result", 1);
        }
        return answer;
    }

    /** An order for a logged-in player; it stays unpaid until the player pays it. */
    private static JSONObject createOrder(JSONObject request) {
        Account player = null;
        for (Account account : TICKETS.values()) {
            player = account.userId.equals(request.getString("userId")) ? account : player;
        }
        if (player == null) {
            return error(1003, "player not logged in");
        }
        int limit = payLimit(player, fen(request));
        if (limit != 0) {
            return error(limit, "未成年人充值受限");
        }
        JSONObject order = new JSONObject(true);
        order.put("orderID", "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        order.put("extension", request.getString("extension"));
        order.put("notifyUrl", request.getString("notifyUrl"));
        JSONObject stored = new JSONObject(request);
        stored.put("orderID", order.getString("orderID"));
        stored.put("status", "unpaid");
        stored.put("createdAt", System.currentTimeMillis());
        ORDERS.put(order.getString("orderID"), stored);
        return ok(order);
    }

    /** Reverses the SDK's field cipher: Base64 of AES/ECB/PKCS5 keyed with MD5(app key). */
    private static String decrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                    MessageDigest.getInstance("MD5").digest(APP_KEY.getBytes(StandardCharsets.UTF_8)), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject register(String name, String password) {
        if (name == null || name.trim().isEmpty() || password == null) {
            return error(1, "账号或密码不能为空");
        }
        Account account = new Account(name.trim());
        account.password = password;
        if (ACCOUNTS.putIfAbsent(account.name, account) != null) {
            return error(1, "账号已存在");
        }
        return login(account);
    }

    private static JSONObject passwordLogin(JSONObject request, String device) {
        Account account = ACCOUNTS.get(String.valueOf(request.getString("inputUserId")).trim());
        if (account == null) {
            return error(1, "账号不存在");
        }
        Risk risk = RISKS.get(device);
        boolean verified = risk != null && risk.passed && risk.account == account
                && risk.token.equals(request.getString("riskToken"));
        if (!verified && WRONG_PASSWORDS.getOrDefault(account.name, 0) >= RISKY_WRONG_PASSWORDS) {
            return flag(account, device);
        }
        if (account.password == null || !account.password.equals(decrypt(request.getString("password")))) {
            WRONG_PASSWORDS.merge(account.name, 1, Integer::sum);
            return error(1, "密码错误");
        }
        if (verified) {
            RISKS.remove(device);
        }
        WRONG_PASSWORDS.remove(account.name);
        return login(account);
    }

    /**
     * A third-party sign-in: the user's id read off what the service handed the app (WeChat and
     * DouYin a code "<openid>.<random>", QQ the openid with its token); the same user always gets
     * the same account, a new one gets a new account.
     */
    private static JSONObject appAuth(JSONObject request) {
        String company = String.valueOf(request.getString("companyId"));
        String code = request.getString("code");
        String user;
        String service;
        if (company.equals("313") || company.equals("310003") || company.equals("50018")) {
            service = company.equals("50018") ? "douyin" : "wechat";
            user = code == null || code.indexOf('.') <= 0 ? null : code.substring(0, code.indexOf('.'));
        } else if (company.equals("312")) {
            service = "qq";
            user = request.getString("token") == null || request.getString("token").isEmpty() ? null : request.getString("uid");
        } else {
            return error(1, "不支持的登录方式");
        }
        if (user == null || user.isEmpty()) {
            return error(1, "授权失败");
        }
        return login(thirdPartyAccount(service, user));
    }

    /**
     * One-click login: the operator's token names the SIM's number ("<Base64 number>.<random>");
     * the number logs in as it would by SMS code (a new number gets a new account).
     */
    private static JSONObject oneClickLogin(JSONObject request) {
        String token = String.valueOf(request.getString("token"));
        String phone;
        try {
            phone = new String(Base64.getDecoder().decode(token.substring(0, Math.max(0, token.indexOf('.')))), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            phone = "";
        }
        if (!phone.matches("1\\d{10}")) {
            return error(1, "一键登录失败");
        }
        return login(phoneAccount(phone));
    }

    /** The account the phone is bound to; a phone bound to none gets a new account of its own. */
    private static Account phoneAccount(String phone) {
        for (Account account : ACCOUNTS.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        Account account = ACCOUNTS.computeIfAbsent(phone, Account::new);
        account.phone = phone;
        return account;
    }

    private static Account thirdPartyAccount(String service, String user) {
        return THIRD_PARTY.computeIfAbsent(service + ":" + user, key -> {
            Account account = new Account(service + "_" + user.substring(0, Math.min(8, user.length())) + "_"
                    + UUID.randomUUID().toString().substring(0, 4));
            ACCOUNTS.put(account.name, account);
            return account;
        });
    }

    /** What WeChat's QR sign-in needs from the app's server: a nonce, the time and their signature. */
    private static JSONObject globalAccessToken(JSONObject request) {
        if (!"313".equals(request.getString("companyId"))) {
            return error(1, "不支持的登录方式");
        }
        JSONObject data = new JSONObject(true);
        data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest((data.getString("noncestr") + data.getString("timestamp")
                    + request.getString("appId")).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            data.put("signature", hex.toString());
        } catch (Exception e) {
            return error(1, e.getMessage());
        }
        return ok(data);
    }

    /** The device a request comes from, as the SDK's header names it. */
    private static String device(HttpExchange exchange) {
        return String.valueOf(exchange.getRequestHeaders().getFirst("X-Device-Id"));
    }

    /**
     * A login that must pass a check first: with a bound phone a code to it (10003), else the
     * slider (10001). The answer also turns on the safety plugin's touch and sensor sampling.
     */
    private static JSONObject flag(Account account, String device) {
        Risk risk = new Risk(account);
        RISKS.put(device, risk);
        JSONObject data = new JSONObject(true);
        data.put("riskToken", risk.token);
        if (account.phone != null) {
            data.put("maskPhone", account.phone.substring(0, 3) + "****" + account.phone.substring(7));
        }
        data.put("report", 1);
        data.put("timestamp", System.currentTimeMillis());
        data.put("duration", 3000);
        JSONObject answer = error(account.phone != null ? 10003 : 10001, "账号存在风险，请先验证");
        answer.put("data", data);
        return answer;
    }

    /**
     * The slider's check, as the captcha service would make it: the verification the slider
     * answered must be the one for its token.
     */
    private static JSONObject captcha(JSONObject request, String device) {
        Risk risk = RISKS.get(device);
        String token = request.getString("token");
        if (risk == null || token == null || !(token + ":passed").equals(request.getString("captcha"))) {
            return error(1, "验证失败");
        }
        risk.passed = true;
        return ok(new JSONObject());
    }

    /** Sends the flagged account's check code to its phone (send type "1"); printed like an SMS. */
    private static JSONObject captchaSend(JSONObject request, String device) {
        Risk risk = RISKS.get(device);
        if (risk == null) {
            return error(1, "无需验证");
        }
        if (!"1".equals(request.getString("sendType")) || risk.account.phone == null) {
            return error(1, "该验证方式不可用");
        }
        risk.code = textCode(risk.account.phone);
        return ok(new JSONObject());
    }

    private static JSONObject captchaCheck(JSONObject request, String device) {
        Risk risk = RISKS.get(device);
        if (risk == null || risk.code == null || !risk.code.equals(request.getString("checkCode"))) {
            return error(1, "验证码错误");
        }
        risk.passed = true;
        return ok(new JSONObject());
    }

    /** Sends a 6-digit code to the phone: this stand-in prints it where an SMS would arrive. */
    private static JSONObject sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return error(1, "手机号格式不正确");
        }
        String code = textCode(phone);
        String key = UUID.randomUUID().toString();
        SMS.put(key, new String[]{phone, code});
        JSONObject data = new JSONObject();
        data.put("checkCodeSessionKey", key);
        return ok(data);
    }

    /** A new 6-digit code, texted to the phone: this stand-in prints it where an SMS would arrive. */
    private static String textCode(String phone) {
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        log("SMS to " + phone + ": code " + code);
        return code;
    }

    /** The phone of a code session when the code matches it; each code is good once. */
    private static String checkCode(JSONObject request) {
        String[] sent = SMS.get(String.valueOf(request.getString("checkCodeSessionKey")));
        String phone = decrypt(request.getString("inputUserId"));
        if (sent == null || !sent[0].equals(phone) || !sent[1].equals(request.getString("checkCode"))) {
            return null;
        }
        SMS.remove(request.getString("checkCodeSessionKey"));
        return phone;
    }

    /** Logs in by SMS code; a new phone gets a new account (with the password when registering). */
    private static JSONObject phoneLogin(JSONObject request, String password) {
        String phone = checkCode(request);
        if (phone == null) {
            return error(1, "验证码错误");
        }
        Account account = phoneAccount(phone);
        if (password != null) {
            account.password = password;
        }
        return login(account);
    }

    /** Real-name check: a Chinese ID number of 18 characters gives the player's age. */
    private static JSONObject realName(JSONObject request) {
        Account account = find(request.getString("account"));
        String name = decrypt(request.getString("realName"));
        String id = decrypt(request.getString("idCardNo"));
        if (account == null) {
            return error(1, "账号不存在");
        }
        if (name == null || name.isEmpty() || id == null || !id.matches("\\d{17}[\\dXx]")) {
            return error(1, "身份信息不正确");
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            account.age = Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return error(1, "身份信息不正确");
        }
        account.realName = name;
        return login(account);
    }

    /** An account by its user id or its login name. */
    private static Account find(String idOrName) {
        for (Account account : ACCOUNTS.values()) {
            if (account.userId.equals(idOrName) || account.name.equals(idOrName)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject bindPhone(JSONObject request) {
        Account account = find(request.getString("accountId"));
        String phone = checkCode(request);
        if (account == null || phone == null) {
            return error(1, account == null ? "账号不存在" : "验证码错误");
        }
        account.phone = phone;
        return ok(new JSONObject());
    }

    /**
     * The account server's login answer: a ticket the game's login checks, an auto-login key,
     * and status 0 while the player has not passed the real-name check.
     */
    private static JSONObject login(Account account) {
        JSONObject data = new JSONObject(true);
        data.put("userId", account.userId);
        data.put("userName", account.name);
        String ticket = UUID.randomUUID().toString();
        TICKETS.put(ticket, account);
        data.put("ticket", ticket);
        data.put("token", UUID.randomUUID().toString());
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, account);
        data.put("autoLoginSessionKey", session);
        data.put("userAge", account.age);
        data.put("realNameStatus", account.realName == null ? "0" : "1");
        data.put("status", account.realName == null ? 0 : 1);
        return ok(data);
    }

    /** Starts paying an order: the answer is the link the player's wallet app opens (the QR). */
    private static JSONObject pay(JSONObject request) {
        JSONObject order = ORDERS.get(String.valueOf(request.getString("orderId")));
        if (order == null) {
            return error(1, "订单不存在");
        }
        order.put("payType", request.getString("payType"));
        JSONObject data = payState(order);
        data.put("appLink", "http://127.0.0.1:" + PORT + "/pay/scan/" + order.getString("orderID"));
        return ok(data);
    }

    private static JSONObject payStatus(JSONObject request) {
        JSONObject order = ORDERS.get(String.valueOf(request.getString("orderId")));
        return order == null ? error(1, "订单不存在") : ok(payState(order));
    }

    private static JSONObject payState(JSONObject order) {
        JSONObject data = new JSONObject(true);
        data.put("orderId", order.getString("orderID"));
        data.put("payType", order.getString("payType"));
        data.put("price", order.getString("productPrice"));
        long left = orderLifetimeSeconds - (System.currentTimeMillis() - order.getLongValue("createdAt")) / 1000;
        if (left <= 0 && "unpaid".equals(order.getString("status"))) {
            order.put("status", "expired");
        }
        data.put("status", order.getString("status"));
        data.put("expireIn", Math.max(0, left));
        return data;
    }

    /** The player's wallet app opening the QR link: it pays the order while it has not expired. */
    private static void scan(HttpExchange exchange, String orderId) throws IOException {
        JSONObject order = ORDERS.get(orderId);
        if (order != null) {
            payState(order);
        }
        if (order != null && "unpaid".equals(order.getString("status"))) {
            order.put("status", "paid");
            Account player = find(order.getString("userId"));
            if (player != null) {
                player.paidThisMonth = player.paidThisMonth() + fen(order);
            }
        }
        page(exchange, "<html><body>" + (order == null ? "订单不存在"
                : "paid".equals(order.getString("status")) ? "支付成功" : "订单已失效") + "</body></html>");
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", 0);
        answer.put("msg", "ok");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", new JSONObject());
        return answer;
    }

    private static void reply(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The agreement pages that agreement.json links to. */
    private static void page(HttpExchange exchange, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }
}
