/*
 * Stand-in of the SDK's platform server: its in-memory state (users, sub-accounts, SMS codes,
 * real-name state, coin and voucher balances, coupons, orders). Callers hold the Store's lock.
 */
package platform;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final class User {
        final String username;
        String password;
        String phone;
        String realName;
        String idCard;
        boolean visitor;
        boolean online;
        long loginTime;
        int coins;
        int vouchers;
        String role;
        final List<Sub> subs = new ArrayList<>();
        /** Times (ms) of the messages sent to the user. */
        final List<Long> messages = new ArrayList<>();

        User(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /** A sub-account (小号) of a user; status "0" is on sale, "1" usable. */
    static final class Sub {
        String username;
        String nickname;
        String sign;
        String loginTime;
        String status = "1";
    }

    static final class Order {
        final String id;
        final String username;
        final String paytype;
        final double money;
        final long created = System.currentTimeMillis();
        boolean paid;

        Order(String id, String username, String paytype, double money) {
            this.id = id;
            this.username = username;
            this.paytype = paytype;
            this.money = money;
        }
    }

    static final class Coupon {
        final String id;
        final String username;
        final int money;
        final int minPay;
        boolean used;

        Coupon(String id, String username, int money, int minPay) {
            this.id = id;
            this.username = username;
            this.money = money;
            this.minPay = minPay;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> visitorsByImei = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Coupon> coupons = new LinkedHashMap<>();
    String lastOrderId;
    double discount = 1;
    boolean realNameRequired;
    boolean realNameForced;
    boolean identifyRequired;
    private int seq;

    void clear() {
        users.clear();
        visitorsByImei.clear();
        smsCodes.clear();
        orders.clear();
        coupons.clear();
        lastOrderId = null;
        discount = 1;
        realNameRequired = false;
        realNameForced = false;
        identifyRequired = false;
    }

    User user(String username) {
        return username == null ? null : users.get(username);
    }

    User existing(String username) {
        User user = user(username);
        if (user == null) {
            throw new IllegalArgumentException("no user " + username);
        }
        return user;
    }

    User addUser(String username, String password) {
        User user = new User(username, password);
        users.put(username, user);
        return user;
    }

    /** The user a phone is bound to, or null. */
    User byPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** The guest account of a device, made on its first guest login. */
    User visitor(String imei) {
        User user = user(visitorsByImei.get(imei));
        if (user == null) {
            String name;
            do {
                name = "yk" + digits(8);
            } while (users.containsKey(name));
            user = addUser(name, randomPassword());
            user.visitor = true;
            visitorsByImei.put(imei, name);
        }
        return user;
    }

    /** A free account name for one-key registration. */
    String freeName() {
        String name;
        do {
            name = "u" + digits(8);
        } while (users.containsKey(name));
        return name;
    }

    Sub addSub(User user, String nickname) {
        Sub sub = new Sub();
        sub.username = user.username + "_" + (user.subs.size() + 1);
        sub.nickname = nickname;
        sub.loginTime = String.valueOf(System.currentTimeMillis() / 1000);
        sub.sign = sign(sub.username, sub.loginTime);
        user.subs.add(sub);
        return sub;
    }

    String newSmsCode(String phone) {
        String code = digits(6);
        smsCodes.put(phone, code);
        return code;
    }

    /** Checks and, when right, uses up the SMS code of a phone. */
    boolean useSmsCode(String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    Order addOrder(String id, String username, String paytype, double money) {
        if (id == null || id.isEmpty() || orders.containsKey(id)) {
            id = "P" + System.currentTimeMillis() + (++seq);
        }
        Order order = new Order(id, username, paytype, money);
        orders.put(id, order);
        lastOrderId = id;
        return order;
    }

    Coupon addCoupon(User user, int money, int minPay) {
        Coupon coupon = new Coupon(String.valueOf(++seq), user.username, money, minPay);
        coupons.put(coupon.id, coupon);
        return coupon;
    }

    /** The user's unused coupons usable on a payment (any payment when amount is null). */
    List<Coupon> usableCoupons(String username, Double amount) {
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : coupons.values()) {
            if (c.username.equals(username) && !c.used && (amount == null || c.minPay <= amount)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Marks the coupons of a comma-separated id list as used. */
    void useCoupons(String username, String cid) {
        if (cid == null) {
            return;
        }
        for (String id : cid.split(",")) {
            Coupon c = coupons.get(id.trim());
            if (c != null && c.username.equals(username)) {
                c.used = true;
            }
        }
    }

    /** The login signature the game server would check. */
    static String sign(String username, String time) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((username + "&" + time + "&platform-stand-in").getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 18-character resident ID number with a valid check character. */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    static String money(double value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    private static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    private static String randomPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            s.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return s.toString();
    }
}
