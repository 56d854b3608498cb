/*
 * A stand-in for the issuer's server, for trying and testing the app. It serves the app's OTP
 * back-end (util.otp2 over util.network.HttpRequest2) for the old generation, keeps users, codes,
 * keys, counters and sessions in memory only, and prints what a real server would send by SMS or
 * e-mail to stdout.
 *
 * Start (JDK 17 only, from the repository's root):
 *     java stubs/issuer-server/IssuerServer.java [port] [settings-dir]
 * It listens on 127.0.0.1 at the port of urlHostName in the settings (18080) unless a port is given.
 * It reads the plain settings files (default src/main/settings): field names (parameterName*),
 * procedure names (procedureName*), paths (url*), issuer and protocolVersion come from there.
 *
 * Wire format
 * - Request: a form POST of Name=value pairs (values are not URL-encoded, except DeviceToken) to one
 *   of the url* paths. Paths are shared by several procedures, so the server routes on the
 *   Procedure field; a procedure sent to another path than its own is refused.
 * - Answer: text "name=value,...", HTTP 200. Success starts with the element "0"; two answers are
 *   shaped by the client instead: REGISTRATE answers "mkey=null" (the old generation) and GET_MKEY
 *   answers the bare mkey. An error is "N=message" with N a code of util.otp2.OtpModel.ErrorCode;
 *   HttpRequest2 gives it to onError(message, N).
 *
 * Keys (mirrors util.keywrap.OtpCrypto and util.crypto.{DesCipher, DesUtils, KeyDerivation, PinBlock})
 * - Each user has a 16-byte key K, made at PERSONALIZE. The app keeps K only wrapped under a secret
 *   s (the activation code, later PIN + device id): mkey = D(KD(s), K), where KD(s) = the first 16
 *   bytes of SHA-256(s) and D/E is two-key triple DES in ECB mode. The app unwraps K = E(KD(s), mkey)
 *   for every MOTP, and re-wraps it under a new secret for activation and PIN change.
 * - MOTP = gidVersion + 8 digits: session key SK = E(K, ATC||F0||00||UN) || E(K, ATC||0F||00||UN)
 *   (ATC 2 bytes, UN = challenge "00000000" as 4 BCD bytes), then E(SK, ATC||UN||00 00)
 *   decimalised (the digit nibbles in order, then the nibbles A-F minus 10).
 * - The server never sees a PIN. What it can verify, and does, is the MOTP: it matches only if the
 *   app unwrapped the right K, i.e. was given the right activation code or PIN. The new secret of a
 *   rotation (new PIN) cannot be verified and is not.
 * - The ATC must be above the last ATC the server accepted (a lower or equal one is a replay) and at
 *   most 0xFFFF. Only a verified MOTP moves the server's counter, so a forged request can't push it.
 * - encOTP = D(SK, PIN block of the OTP) (ISO 9564 format 2: 2, length, digits, F padding); the app
 *   reads the OTP as PinBlock(E(SK, encOTP)).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class IssuerServer {
    // The codes of util.otp2.OtpModel.ErrorCode that this server answers.
    static final int VERIFICATION_FAILED = 10, UNKNOWN_USER = 18, USER_LOCKED = 19, GENERATOR_WRAPPED = 32,
            NO_OUTSTANDING_SMS = 33, NO_OUTSTANDING_DA = 34, TIME_LIMIT_EXCEEDED = 35, SYSTEM_ERROR = 44,
            ILLEGAL_METHOD_USE = 51, UNKNOWN_ISSUER = 60, PARAMETER_ERROR = 70, FORMAT_ERROR = 80,
            UNHANDLED_VERSION = 81;
    // The values of util.otp2.OtpModel.IncidentType.
    static final Set<String> INCIDENT_TYPES = Set.of("jailbreak", "rooting", "repackaging", "debugger",
            "emulator", "screenshot", "noAcessToCameraRoll", "libraryInjection", "keyboard", "screenreader",
            "nativeCodeHooks", "codeHookingFramworks");
    static final long CODE_MILLIS = 15 * 60_000, OTP_MILLIS = 5 * 60_000;
    static final int MAX_FAILURES = 5, MAX_ATC = 0xFFFF, OTP_DIGITS = 8;

    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class User {
        final String nationalId;
        final String phone;
        String code;               // the SMS code; after PERSONALIZE the app sends it as UserId (its session id)
        long codeTime;
        boolean personalized, activated;
        int keyGeneration;         // counts personalizations; gives gidVersion
        byte[] key;                // K
        String mkey, gidVersion;   // as answered at PERSONALIZE
        int lastAtc, failures;
        String otp;                // the last OTP issued (OTP_REQUEST), until used or expired
        long otpTime;
        String have2Uuid, have2Otp; // a pending login to confirm, and the OTP issued for it (OTP_REQUEST_HAVE2)
        long have2OtpTime;
        String deviceToken, pushService;

        User(String nationalId, String phone) {
            this.nationalId = nationalId;
            this.phone = phone;
        }

        String status() {
            return failures >= MAX_FAILURES ? "locked" : activated ? "active" : personalized ? "personalized" : "pending";
        }
    }

    interface Procedure {
        String run(Map<String, String> form) throws Failure;
    }

    record Route(String urlKey, Procedure procedure) {
    }

    final Properties settings = new Properties();
    final Map<String, Route> routes = new HashMap<>();       // procedure name -> route
    final Map<String, User> byNationalId = new HashMap<>();
    final Map<String, User> bySession = new HashMap<>();     // SMS code / session id -> user
    final SecureRandom random = new SecureRandom();

    IssuerServer(Path settingsDir) throws IOException {
        for (String file : new String[]{"shared.properties", "mobileotpsdk.properties", "issuer.properties"}) {
            try (InputStream in = Files.newInputStream(settingsDir.resolve(file))) {
                settings.load(in); // later files override earlier ones, as in OtpSdk.initialize
            }
        }
        route("SelfActivation", "urlSelfActivation", this::selfActivate);
        route("Registrate", "urlPersonalize", this::registrate);
        route("Personalization", "urlPersonalize", this::personalize);
        route("Activation", "urlActivation", this::activate);
        route("OtpRequest", "urlRequestOtp", form -> requestOtp(form, false));
        route("OtpRequestHave2", "urlRequestOtp", form -> requestOtp(form, true));
        route("GetMkey", "urlMkey", this::getMkey);
        route("GetCurrentHave2Request", "urlHave2", this::currentHave2);
        route("ValidateHave2Otp", "urlHave2", this::validateHave2);
        route("RegisterDeviceToken", "urlHave2", this::registerDeviceToken);
        route("VerifyOtp", "urlVerifyOtp", this::verifyOtp);
        route("UserStatus", "urlVerifyOtp", this::userStatus);
        route("DeleteAccount", "urlDeleteAccount", this::deleteAccount);
        route("LogSecurityIncident", "urlSecurityIncident", this::securityIncident);
    }

    void route(String procedure, String urlKey, Procedure handler) {
        routes.put(setting("procedureName" + procedure), new Route(urlKey, handler));
    }

    String setting(String key) {
        String value = settings.getProperty(key);
        if (value == null) {
            throw new IllegalStateException("Setting missing: " + key);
        }
        return value.trim();
    }

    /** The value of the field whose wire name is setting parameterName + name, trimmed; "" when absent. */
    String field(Map<String, String> form, String name) {
        String value = form.get(setting("parameterName" + name));
        return value == null ? "" : value.trim();
    }

    // ---- HTTP ----

    public static void main(String[] args) throws IOException {
        Path settingsDir = Path.of(args.length > 1 ? args[1] : "src/main/settings");
        IssuerServer server = new IssuerServer(settingsDir);
        String host = server.setting("urlHostName");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String path : server.routes.values().stream().map(r -> server.setting(r.urlKey())).distinct().toList()) {
            http.createContext("/" + path, server::handle);
        }
        http.createContext("/test/login", server::testLogin);
        http.start(); // one dispatcher thread: requests are handled one at a time
        System.out.println("Issuer stand-in on http://127.0.0.1:" + port + "/ (issuer " + server.setting("issuer")
                + ", settings " + settingsDir + ")");
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "POST only");
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String procedure = field(form, "Procedure");
        String answer;
        try {
            Route route = routes.get(procedure);
            if (route == null) {
                throw new Failure(PARAMETER_ERROR, "Unknown procedure " + procedure);
            }
            if (!exchange.getRequestURI().getPath().equals("/" + setting(route.urlKey()))) {
                throw new Failure(ILLEGAL_METHOD_USE, procedure + " is not served on this path");
            }
            if (!field(form, "Issuer").equals(setting("issuer"))) {
                throw new Failure(UNKNOWN_ISSUER, "Unknown issuer");
            }
            String version = field(form, "ProtocolVersion"); // DELETE_ACCOUNT sends none
            if (!version.isEmpty() && !version.equals(setting("protocolVersion"))) {
                throw new Failure(UNHANDLED_VERSION, "Unhandled protocol version " + version);
            }
            answer = route.procedure().run(form);
        } catch (Failure e) {
            answer = e.code + "=" + e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = SYSTEM_ERROR + "=System error";
        }
        System.out.println(procedure + " " + field(form, "UserId") + " -> " + answer);
        reply(exchange, 200, answer);
    }

    /** Splits the form as HttpRequest2.formBody writes it: only the device token is URL-encoded. */
    Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        String encoded = setting("parameterNameDeviceToken");
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String name = pair.substring(0, eq), value = pair.substring(eq + 1);
                form.put(name, name.equals(encoded) ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
            }
        }
        return form;
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Not part of the app's protocol: stands for the issuer's web site, where the user logs in and is
     * asked to confirm in the app (HAVE2). GET /test/login?nationalId=N makes a pending login request.
     */
    synchronized void testLogin(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String nationalId = query != null && query.startsWith("nationalId=") ? query.substring(11) : "";
        User user = byNationalId.get(nationalId);
        if (user == null || !user.activated) {
            reply(exchange, 404, UNKNOWN_USER + "=No active user with national id " + nationalId);
            return;
        }
        user.have2Uuid = UUID.randomUUID().toString();
        user.have2Otp = null;
        System.out.println("Login request " + user.have2Uuid + " for " + nationalId
                + (user.deviceToken != null ? "; push (" + user.pushService + ") to " + user.deviceToken : ""));
        reply(exchange, 200, "0,requestUuid=" + user.have2Uuid);
    }

    // ---- Procedures ----

    /** SMS code request: creates the user (or finds it by national id and phone) and sends a new code. */
    String selfActivate(Map<String, String> form) throws Failure {
        String nationalId = field(form, "UserId"), phone = field(form, "PhoneNumber");
        if (nationalId.isEmpty() || phone.isEmpty()) {
            throw new Failure(PARAMETER_ERROR, "National id and phone number are needed");
        }
        User user = byNationalId.computeIfAbsent(nationalId, id -> new User(id, phone));
        if (!user.phone.equals(phone)) {
            throw new Failure(UNKNOWN_USER, "No user with this national id and phone number");
        }
        // A new code starts the enrolment again (e.g. on a new device): the old session ends.
        if (user.code != null) {
            bySession.remove(user.code);
        }
        do {
            user.code = digits(8);
        } while (bySession.containsKey(user.code));
        bySession.put(user.code, user);
        user.codeTime = System.currentTimeMillis();
        user.personalized = user.activated = false;
        user.key = null;
        user.failures = 0;
        System.out.println("SMS to " + phone + ": Your activation code is " + user.code);
        return "0";
    }

    /** First step of registration: "mkey=null" makes the app take the old generation (PERSONALIZE). */
    String registrate(Map<String, String> form) throws Failure {
        pendingUser(form);
        return "mkey=null";
    }

    /** Checks the SMS code, makes the user's key and issues it wrapped under an activation code sent by e-mail. */
    String personalize(Map<String, String> form) throws Failure {
        User user = pendingUser(form);
        String activationCode = digits(4); // the app's activation code field takes 4 digits
        user.key = randomBytes(16);
        user.mkey = HexFormat.of().withUpperCase().formatHex(des(Cipher.DECRYPT_MODE, keyFromSecret(activationCode), user.key));
        user.gidVersion = String.format("%02d", ++user.keyGeneration);
        user.personalized = true;
        user.lastAtc = 0;
        user.otp = user.have2Uuid = user.have2Otp = null;
        System.out.println("E-mail to user " + user.nationalId + ": Your activation code is " + activationCode);
        return "0,mkey=" + user.mkey + ",gidVersion=" + user.gidVersion;
    }

    /** The user of an SMS code sent and not yet used for PERSONALIZE. */
    User pendingUser(Map<String, String> form) throws Failure {
        String code = field(form, "UserId");
        if (code.isEmpty()) {
            throw new Failure(PARAMETER_ERROR, "Code missing");
        }
        User user = bySession.get(code);
        if (user == null || user.personalized) {
            throw new Failure(NO_OUTSTANDING_SMS, "Wrong code");
        }
        if (System.currentTimeMillis() - user.codeTime > CODE_MILLIS) {
            throw new Failure(TIME_LIMIT_EXCEEDED, "The code has expired");
        }
        return user;
    }

    /**
     * ACTIVATION serves two calls: activation (Activate=true; the MOTP is made with the key unwrapped
     * by the e-mailed activation code) and PIN change (no Activate field; the key unwrapped by the old
     * PIN). Either way the app has already re-wrapped its key under the new secret.
     */
    String activate(Map<String, String> form) throws Failure {
        User user = personalizedUser(form);
        boolean activation = field(form, "Activate").equalsIgnoreCase("true");
        if (!activation && !user.activated) {
            throw new Failure(ILLEGAL_METHOD_USE, "Not activated");
        }
        verifyMotp(user, form);
        if (activation && !user.activated) {
            user.activated = true;
            System.out.println("User " + user.nationalId + " activated");
        }
        return "0";
    }

    /** Checks the MOTP and answers a new OTP, encrypted under the session key (HTTPS) or by SMS. */
    String requestOtp(Map<String, String> form, boolean have2) throws Failure {
        User user = activeUser(form);
        String mode = field(form, "OtpMode");
        if (!mode.equals("https") && !mode.equals("sms")) {
            throw new Failure(PARAMETER_ERROR, "Unknown OTP mode " + mode);
        }
        if (have2 && user.have2Uuid == null) {
            throw new Failure(NO_OUTSTANDING_DA, "No login request to confirm");
        }
        int atc = verifyMotp(user, form);
        String otp = digits(OTP_DIGITS);
        if (have2) {
            user.have2Otp = otp;
            user.have2OtpTime = System.currentTimeMillis();
        } else {
            user.otp = otp;
            user.otpTime = System.currentTimeMillis();
        }
        if (mode.equals("sms")) {
            System.out.println("SMS to " + user.phone + ": Your one-time password is " + otp);
            return "0";
        }
        byte[] encOtp = des(Cipher.DECRYPT_MODE, sessionKey(user.key, atc), pinBlock(otp));
        return "0,encOTP=" + HexFormat.of().withUpperCase().formatHex(encOtp); // must come last
    }

    /** The mkey as issued at PERSONALIZE, bare (MkeyRequest keeps the whole answer). */
    String getMkey(Map<String, String> form) throws Failure {
        User user = personalizedUser(form);
        if (!field(form, "GidVersion").equals(user.gidVersion)) {
            throw new Failure(VERIFICATION_FAILED, "Wrong key generation");
        }
        return user.mkey;
    }

    String currentHave2(Map<String, String> form) throws Failure {
        User user = activeUser(form);
        if (user.have2Uuid == null) {
            throw new Failure(NO_OUTSTANDING_DA, "No login request to confirm");
        }
        return "0,requestUuid=" + user.have2Uuid;
    }

    /**
     * Confirms the pending login with the OTP issued for it. Both values come encrypted as
     * util.crypto.CryptoEngine.encrypt does: hex(IV || AES-256-CBC), key PBKDF2-HMAC-SHA256(password,
     * salt, 10000, 32 bytes). In the old generation the password is the mkey as issued (the app keeps it
     * encrypted under the PIN) and the salt the session id.
     */
    String validateHave2(Map<String, String> form) throws Failure {
        User user = activeUser(form);
        if (user.have2Uuid == null) {
            throw new Failure(NO_OUTSTANDING_DA, "No login request to confirm");
        }
        String otp = decryptText(field(form, "OtpValue"), user.mkey, user.code);
        String uuid = decryptText(field(form, "RequestUuid"), user.mkey, user.code);
        if (!uuid.equals(user.have2Uuid) || user.have2Otp == null || !equal(otp, user.have2Otp)) {
            throw new Failure(VERIFICATION_FAILED, "Wrong login request or OTP");
        }
        if (System.currentTimeMillis() - user.have2OtpTime > OTP_MILLIS) {
            throw new Failure(TIME_LIMIT_EXCEEDED, "The OTP has expired");
        }
        System.out.println("Login request " + uuid + " confirmed by " + user.nationalId);
        user.have2Uuid = user.have2Otp = null;
        return "0";
    }

    String registerDeviceToken(Map<String, String> form) throws Failure {
        User user = personalizedUser(form);
        String token = field(form, "DeviceToken");
        if (token.isEmpty()) {
            throw new Failure(PARAMETER_ERROR, "Device token missing");
        }
        user.deviceToken = token;
        user.pushService = field(form, "CloudNotificationService");
        return "0";
    }

    /**
     * VERIFY_OTP (and the new generation's PIN change, which sends it with Activate=False). The OTP of
     * the new generation is made on the device by a token this server never provisions (REGISTRATE
     * always answers null), so the rule here: an OTP verifies if it is the user's outstanding OTP from
     * OTP_REQUEST, unused and not expired; it is used up. Activate=true then activates the user.
     */
    String verifyOtp(Map<String, String> form) throws Failure {
        User user = personalizedUser(form);
        String otp = field(form, "OtpValue");
        if (otp.isEmpty()) {
            throw new Failure(PARAMETER_ERROR, "OTP missing");
        }
        if (user.otp == null || !equal(otp, user.otp)) {
            throw new Failure(VERIFICATION_FAILED, "Wrong OTP");
        }
        user.otp = null;
        if (System.currentTimeMillis() - user.otpTime > OTP_MILLIS) {
            throw new Failure(TIME_LIMIT_EXCEEDED, "The OTP has expired");
        }
        if (field(form, "Activate").equalsIgnoreCase("true")) {
            user.activated = true;
        }
        return "0";
    }

    String userStatus(Map<String, String> form) throws Failure {
        User user = bySession.get(field(form, "UserId"));
        if (user == null) {
            throw new Failure(UNKNOWN_USER, "Unknown user");
        }
        return "0,status=" + user.status() + ",generation=old";
    }

    String deleteAccount(Map<String, String> form) throws Failure {
        User user = bySession.get(field(form, "UserId"));
        if (user == null) {
            throw new Failure(UNKNOWN_USER, "Unknown user");
        }
        bySession.remove(user.code);
        byNationalId.remove(user.nationalId);
        System.out.println("User " + user.nationalId + " deleted");
        return "0";
    }

    /** Logs the incident; a device without a session (no UserId yet) may report too. */
    String securityIncident(Map<String, String> form) throws Failure {
        String type = field(form, "SecurityIncidentType"), userId = field(form, "UserId");
        if (!INCIDENT_TYPES.contains(type)) {
            throw new Failure(PARAMETER_ERROR, "Unknown incident type " + type);
        }
        if (!userId.isEmpty() && !bySession.containsKey(userId)) {
            throw new Failure(UNKNOWN_USER, "Unknown user");
        }
        System.out.println("Security incident " + type + " from " + (userId.isEmpty() ? "a device without session" : userId)
                + " (device " + field(form, "DeviceId") + ")");
        return "0";
    }

    // ---- Checks ----

    User personalizedUser(Map<String, String> form) throws Failure {
        String session = field(form, "UserId");
        if (session.isEmpty()) {
            throw new Failure(PARAMETER_ERROR, "User id missing");
        }
        User user = bySession.get(session);
        if (user == null || !user.personalized) {
            throw new Failure(UNKNOWN_USER, "Unknown user");
        }
        if (user.failures >= MAX_FAILURES) {
            throw new Failure(USER_LOCKED, "User locked");
        }
        return user;
    }

    User activeUser(Map<String, String> form) throws Failure {
        User user = personalizedUser(form);
        if (!user.activated) {
            throw new Failure(ILLEGAL_METHOD_USE, "Not activated");
        }
        return user;
    }

    /** Checks Atc and Motp against the user's key and counter; returns the ATC. */
    int verifyMotp(User user, Map<String, String> form) throws Failure {
        String atcText = field(form, "Atc"), motp = field(form, "Motp");
        if (!atcText.matches("\\d{1,9}") || !motp.matches("\\d+")) {
            throw new Failure(FORMAT_ERROR, "Atc and Motp must be digits");
        }
        int atc = Integer.parseInt(atcText);
        if (atc > MAX_ATC) {
            throw new Failure(GENERATOR_WRAPPED, "ATC has wrapped");
        }
        if (atc <= user.lastAtc) {
            throw new Failure(VERIFICATION_FAILED, "ATC already used");
        }
        if (!equal(motp, user.gidVersion + otpDigits(sessionKey(user.key, atc), atc))) {
            user.failures++;
            throw new Failure(user.failures >= MAX_FAILURES ? USER_LOCKED : VERIFICATION_FAILED,
                    user.failures >= MAX_FAILURES ? "User locked" : "Verification failed");
        }
        user.failures = 0;
        user.lastAtc = atc;
        return atc;
    }

    // ---- Crypto (mirrors the app's, see the top of the file) ----

    /** KD(secret): the first 16 bytes of SHA-256 (KeyDerivation.deriveDefaultKey). */
    static byte[] keyFromSecret(String secret) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(digest, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Two-key triple DES (K1 K2 K1), ECB, no padding (DesCipher). */
    static byte[] des(int mode, byte[] key16, byte[] data) {
        try {
            byte[] key24 = Arrays.copyOf(key16, 24);
            System.arraycopy(key16, 0, key24, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key24, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** SK for this ATC and the challenge "00000000" (DesUtils.encryptDiversified). */
    static byte[] sessionKey(byte[] key, int atc) {
        byte[] left = {(byte) (atc >> 8), (byte) atc, (byte) 0xF0, 0, 0, 0, 0, 0}; // UN of "00000000" is 4 zero bytes
        byte[] right = left.clone();
        right[2] = 0x0F;
        byte[] sessionKey = Arrays.copyOf(des(Cipher.ENCRYPT_MODE, key, left), 16);
        System.arraycopy(des(Cipher.ENCRYPT_MODE, key, right), 0, sessionKey, 8, 8);
        return sessionKey;
    }

    /** The 8 OTP digits of the MOTP (DesUtils.extractDigits with the challenge "00000000"). */
    static String otpDigits(byte[] sessionKey, int atc) {
        byte[] cryptogram = des(Cipher.ENCRYPT_MODE, sessionKey, new byte[]{(byte) (atc >> 8), (byte) atc, 0, 0, 0, 0, 0, 0});
        StringBuilder digits = new StringBuilder();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 16 && digits.length() < OTP_DIGITS; i++) {
                int nibble = i % 2 == 0 ? (cryptogram[i / 2] & 0xff) >> 4 : cryptogram[i / 2] & 0x0f;
                if (pass == 0 ? nibble <= 9 : nibble > 9) {
                    digits.append((char) ('0' + nibble % 10));
                }
            }
        }
        return digits.toString();
    }

    /** ISO 9564 format 2 PIN block of the digits (read by PinBlock.getPin). */
    static byte[] pinBlock(String digits) {
        byte[] block = new byte[8];
        Arrays.fill(block, (byte) 0xFF);
        block[0] = (byte) (0x20 | digits.length());
        for (int i = 0; i < digits.length(); i++) {
            int index = i + 2, value = digits.charAt(i) - '0';
            block[index / 2] = (byte) (index % 2 == 0 ? (block[index / 2] & 0x0F) | value << 4 : (block[index / 2] & 0xF0) | value);
        }
        return block;
    }

    /** The inverse of CryptoEngine.encrypt(text, password, salt). */
    static String decryptText(String hex, String password, String salt) throws Failure {
        try {
            byte[] data = HexFormat.of().parseHex(hex);
            if (data.length <= 16) {
                throw new Failure(FORMAT_ERROR, "Encrypted value too short");
            }
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256))
                    .getEncoded();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Failure(FORMAT_ERROR, "Encrypted value is not hex");
        } catch (GeneralSecurityException e) {
            throw new Failure(VERIFICATION_FAILED, "Encrypted value does not decrypt");
        }
    }

    static boolean equal(String a, String b) {
        return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }

    String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }
}
