// Part of the stand-in for the app's backend server, which can't be had here.
package com.dorronex.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.dorronex.stub.server.Store.DAY;
import static com.dorronex.stub.server.Store.MINUTE;
import static com.dorronex.stub.server.Store.money;
import static com.dorronex.stub.server.Store.obj;

/**
 * The endpoints under /v1 (and the upload): the route table, the Authorization check, and the handlers
 * for accounts, the user, wallet and payments, coupons, cars, journeys, comments, feedback and sharing.
 * Park and order endpoints hand on to Orders.
 */
final class Api {
    /** A refusal: answered as {code, msg} with the given JSON code. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    static Refusal refuse(String msg) {
        return new Refusal(400, msg);
    }

    interface Handler {
        Object handle(Call c);
    }

    /** One request: the path's groups, JSON body, query, and the logged-in caller (null for a guest). */
    static final class Call {
        Matcher path;
        JsonObject body;
        Map<String, String> query;
        byte[] raw;
        String contentType;
        Store.User user;
        int code = 200;

        long id(int group) {
            return Long.parseLong(path.group(group));
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        String need(String key) {
            String value = str(key);
            if (value == null || value.trim().isEmpty()) throw refuse("缺少参数 " + key);
            return value;
        }

        double num(String key) {
            return Double.parseDouble(need(key));
        }

        /** A user id sent in the body or query must be the caller's. */
        void own(String userId) {
            if (userId == null || !userId.trim().matches("\\d+(\\.0)?") || (long) Double.parseDouble(userId) != user.id) {
                throw new Refusal(403, "无权操作该用户");
            }
        }
    }

    private static final int GUEST = 0, USER = 1, USER_IN_PATH = 2;

    private static final class Route {
        final String method;
        final Pattern pattern;
        final int auth;
        final Handler handler;

        Route(String method, String pattern, int auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.auth = auth;
            this.handler = handler;
        }
    }

    final Orders orders;
    private final Store store;
    private final String baseUrl;
    private final List<Route> routes = new ArrayList<>();
    private String alipayKey;

    Api(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
        this.orders = new Orders(store);
        // accounts
        route("POST", "/login/verifyCodes", GUEST, this::sendSmsCode);
        route("POST", "/login", GUEST, this::login);
        route("POST", "/weChat/login", GUEST, this::wechatLogin);
        // the user
        route("GET", "/user/(\\d+)", USER_IN_PATH, c -> user(c.user));
        route("GET", "/user/(\\d+)/status", USER_IN_PATH, c -> obj("status", orders.status(c.user)));
        route("POST", "/user/(\\d+)/logout", USER_IN_PATH, c -> { c.user.token = null; return obj(); });
        route("GET", "/user/initUserInfo", USER, this::profile);
        route("POST", "/user/updateUserAll", USER, this::updateProfile);
        route("POST", "/common/fileUpload", USER, this::upload);
        route("POST", "/user/verify/(\\d+)", USER_IN_PATH, this::verify);
        route("POST", "/user/feedback", USER, this::feedback);
        route("POST", "/user/share", USER, this::share);
        route("POST", "/routes/(\\d+)", USER_IN_PATH, this::journeys);
        // wallet, deposit, payments
        route("GET", "/user/(\\d+)/wallet", USER_IN_PATH, c -> obj("balance", money(c.user.balance),
                "depositStatus", c.user.deposit > 0 ? 1 : 0, "depositAmount", c.user.deposit > 0 ? c.user.deposit : Store.DEPOSIT));
        route("POST", "/pay/returnDeposit/(\\d+)", USER_IN_PATH, this::returnDeposit);
        route("POST", "/pay/recharges", USER, this::recharge);
        route("GET", "/pay/doErrorBackBus/(\\d+)", USER_IN_PATH, this::closeStaleRecharges);
        route("POST", "/pay/doBalancePay", USER, this::balancePay);
        route("GET", "/setting/alipay", USER, this::alipaySetting);
        route("POST", "/setting/weixinpay", USER, this::weixinSetting);
        // coupons and cars
        route("POST", "/coupons/(\\d+)", USER_IN_PATH, this::coupons);
        route("POST", "/coupons/redemptionCode", USER, this::redeem);
        route("POST", "/user/selectCoupon", USER, c -> { orders.selectCoupon(c.user, c.need("parkEventId"), c.need("couponId")); return obj(); });
        route("GET", "/car/(\\d+)/query", USER_IN_PATH, this::cars);
        route("POST", "/car/(\\d+)/add", USER_IN_PATH, this::addCar);
        route("GET", "/car/(\\d+)/del/(\\d+)", USER_IN_PATH, this::deleteCar);
        route("GET", "/car/(\\d+)/setDeaufltCar/(\\d+)", USER_IN_PATH, c -> {
            Store.Car car = car(c.user, c.id(2));
            for (Store.Car other : c.user.cars) other.isDefault = other == car;
            return obj();
        });
        // parks and comments
        route("POST", "/neighbourhoods/query", GUEST, c -> orders.query(c.num("centerLat"), c.num("centerLong"),
                c.num("latitudeDiameter"), c.num("longitudeDiameter"), c.num("mapLevel"), (int) c.num("searchTag")));
        route("POST", "/parkingArea/recommend", GUEST, c -> orders.recommend(c.need("parkTag"), c.num("centerLat"), c.num("centerLong")));
        route("GET", "/parkingArea/(\\d+)", GUEST, c -> orders.otherPark(c.id(1)));
        route("GET", "/neighbourhood/(\\d+)/parkPlaces", GUEST, c -> orders.ownPark(c.id(1)));
        route("POST", "/neighbourhood/comments", GUEST, this::comments);
        route("POST", "/neighbourhood/addComment", USER, this::addComment);
        // orders
        route("POST", "/user/(\\d+)/parkPlace/(\\d+)/book", USER_IN_PATH, c -> orders.book(c.user, c.id(2)));
        route("POST", "/user/(\\d+)/parkPlace/cancel", USER_IN_PATH, c -> orders.cancel(c.user));
        route("POST", "/user/(\\d+)/parkPlace/leave", USER_IN_PATH, c -> orders.leave(c.user));
        route("GET", "/parkEvent/(\\d+)", USER_IN_PATH, c -> orders.event(c.user));
        route("GET", "/parkEvent/(\\d+)/queryOrder2Pay", USER_IN_PATH, c -> orders.abnormal(c.user));
        route("GET", "/confirm2Leave/(\\d+)", USER_IN_PATH, c -> orders.confirmLeave(c.user));
        route("POST", "/parkEvent/enterQR", USER, c -> orders.enter(c.user, c.need("parkEventId"), c.need("nid"), c.need("sid")));
        route("POST", "/parkEvent/leaveQR", USER, c -> orders.exit(c.user, c.need("parkEventId"), c.need("nid"), c.need("sid")));
    }

    private void route(String method, String pattern, int auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    /** Answers one request as {code, msg, data}. */
    Object[] call(String method, String path, Map<String, String> query, byte[] raw, String contentType, String authorization) {
        try {
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!route.method.equals(method) || !m.matches()) continue;
                Call c = new Call();
                c.path = m;
                c.query = query;
                c.raw = raw;
                c.contentType = contentType;
                c.user = caller(authorization);
                if (route.auth != GUEST && c.user == null) throw new Refusal(403, "授权过期，请重新登录");
                if (route.auth == USER_IN_PATH && c.id(1) != c.user.id) throw new Refusal(403, "无权访问该用户");
                c.body = contentType != null && contentType.startsWith("multipart/") ? new JsonObject() : BackendServer.parseJson(raw);
                Object data = route.handler.handle(c);
                return new Object[]{c.code, "success", data};
            }
            return new Object[]{404, "接口不存在", null};
        } catch (Refusal e) {
            return new Object[]{e.code, e.getMessage(), null};
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            return new Object[]{400, "请求参数错误", null};
        }
    }

    /**
     * The user the Authorization header names when its token is that user's live token; null for a
     * guest ("system|...") or a token that has ended. A header the app could not have made is refused.
     */
    private Store.User caller(String header) {
        int bar = header == null ? -1 : header.lastIndexOf('|');
        String prefix = bar < 0 ? "" : header.substring(0, bar + 1);
        String plain = bar < 0 ? null : BackendServer.decrypt(header.substring(bar + 1));
        if (plain == null || !plain.startsWith(prefix)) throw new Refusal(401, "非法请求");
        if (prefix.equals("system|")) {
            if (!plain.equals("system|systemtoken")) throw new Refusal(401, "非法请求");
            return null;
        }
        Matcher m = Pattern.compile("custom\\|user\\|(\\d{1,9})\\|").matcher(prefix);
        if (!m.matches()) throw new Refusal(401, "非法请求");
        Store.User user = store.users.get(Integer.parseInt(m.group(1)));
        String token = plain.substring(prefix.length());
        return user != null && token.equals(user.token) ? user : null;
    }

    // ---- accounts

    private static String phone(Call c) {
        String phone = c.need("phoneNumber").trim();
        if (!phone.matches("1\\d{10}")) throw refuse("手机号码格式不正确");
        return phone;
    }

    /** Stands for the SMS gateway: makes a 4-digit code, valid 5 minutes, once, and logs it. */
    private Object sendSmsCode(Call c) {
        String phone = phone(c);
        String code = String.format("%04d", Store.RANDOM.nextInt(10000));
        store.smsCodes.put(phone, new String[]{code, String.valueOf(store.now()), ""});
        BackendServer.log("SMS to " + phone + ": code " + code);
        return obj();
    }

    private Object login(Call c) {
        String phone = phone(c);
        String[] sent = store.smsCodes.get(phone);
        if (sent == null || !sent[0].equals(c.str("code")) || !sent[2].isEmpty() || store.now() - Long.parseLong(sent[1]) > 5 * MINUTE) {
            throw refuse("验证码错误或已过期");
        }
        sent[2] = "used";
        Store.User user = store.userByPhone(phone);
        String openId = c.str("openId");
        if (openId != null) {
            if (!store.wechatOpenIds.contains(openId)) throw refuse("微信授权已失效，请重新授权");
            Store.User bound = store.userByOpenId(openId);
            if (bound != null && bound != user) throw refuse("该微信已绑定其他手机号");
            if (user != null && user.openId != null && !user.openId.equals(openId)) throw refuse("该手机号已绑定其他微信");
        }
        if (user == null) user = store.newUser(phone);
        if (openId != null) {
            user.openId = openId;
            user.weiXin = "微信用户";
        }
        return token(user);
    }

    Map<String, Object> token(Store.User user) {
        user.token = Store.randomString("0123456789abcdef", 32);
        return obj("token", user.token, "accessId", user.id, "type", "user");
    }

    /** The WeChat service's exchange of an auth code for an openId; 200 with a token when bound, 201 with the openId when not. */
    private Object wechatLogin(Call c) {
        String openId = store.wechatCodes.remove(c.need("code"));
        if (openId == null) throw refuse("微信授权失败");
        store.wechatOpenIds.add(openId);
        Store.User user = store.userByOpenId(openId);
        if (user == null) {
            c.code = 201;
            return obj("openId", openId, "token", "", "accessId", 0, "type", "");
        }
        Map<String, Object> data = token(user);
        data.put("openId", openId);
        return data;
    }

    // ---- the user

    private Object user(Store.User u) {
        Store.Car car = u.defaultCar();
        int coupons = 0;
        for (Store.Coupon k : u.couponList) if (k.status(store.now()) == 1) coupons++;
        return obj("id", u.id, "name", u.name, "carNumber", car == null ? null : car.carNumber, "phoneNumber", u.phoneNumber,
                "weiXin", u.weiXin, "imageHref", u.imageHref, "numberOfCoupons", coupons, "invitationCode", u.invitationCode,
                "incomeBalance", u.incomeBalance, "balance", money(u.balance), "userVerifyStatus", u.verifyStatus,
                "cancelParkNum", u.cancelParkNum, "commentBanned", u.commentBanned);
    }

    private Object profile(Call c) {
        c.own(c.query.get("userId"));
        Store.User u = c.user;
        return obj("name", u.name, "sex", u.sex, "ageCode", u.ageCode, "industryCode", u.industryCode, "company", u.company,
                "imageHref", u.imageHref, "ageList", store.ageList, "industryList", store.industryList);
    }

    private static boolean hasCode(List<Map<String, String>> list, String code) {
        for (Map<String, String> item : list) if (item.get("code").equals(code)) return true;
        return false;
    }

    /** Changes only the fields sent, after checking all of them. */
    private Object updateProfile(Call c) {
        c.own(c.need("id"));
        String name = c.str("name"), company = c.str("company"), image = c.str("imageHref");
        String age = c.str("ageCode"), industry = c.str("industryCode"), sex = c.str("sex");
        if (name != null && (name.trim().isEmpty() || name.trim().length() > 16)) throw refuse("昵称应为1-16个字");
        if (company != null && company.length() > 50) throw refuse("公司名称过长");
        if (image != null && !image.equals(Store.DEFAULT_AVATAR) && !store.uploads.containsKey(image)) throw refuse("头像文件不存在");
        if (sex != null && !sex.matches("[12](\\.0)?")) throw refuse("性别参数错误");
        if (age != null && !hasCode(store.ageList, age)) throw refuse("年龄段参数错误");
        if (industry != null && !hasCode(store.industryList, industry)) throw refuse("行业参数错误");
        Store.User u = c.user;
        if (name != null) u.name = name.trim();
        if (company != null) u.company = company;
        if (image != null) u.imageHref = image;
        if (sex != null) u.sex = (int) Double.parseDouble(sex);
        if (age != null) u.ageCode = age;
        if (industry != null) u.industryCode = industry;
        return obj();
    }

    /** Stores the multipart part "file" and serves it back at the returned path. */
    private Object upload(Call c) {
        String type = c.contentType == null ? "" : c.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) throw refuse("请以multipart/form-data上传");
        byte[] delimiter = ("\r\n--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] raw = new byte[c.raw.length + 2];
        raw[0] = '\r';
        raw[1] = '\n';
        System.arraycopy(c.raw, 0, raw, 2, c.raw.length);
        Matcher name = null;
        byte[] file = null;
        for (int start = indexOf(raw, delimiter, 0); start >= 0 && file == null; ) {
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start + delimiter.length);
            int next = headerEnd < 0 ? -1 : indexOf(raw, delimiter, headerEnd);
            if (next < 0) break;
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            name = Pattern.compile("name=\"file\"\\s*;\\s*filename=\"[^\"]*\\.(\\w+)\"").matcher(headers);
            if (name.find()) file = Arrays.copyOfRange(raw, headerEnd + 4, next);
            start = next;
        }
        if (file == null || file.length == 0) throw refuse("未收到文件");
        String ext = name.group(1).toLowerCase();
        String formats = c.query.containsKey("format") ? c.query.get("format") : "jpg,png,jpeg";
        if (!Arrays.asList(formats.split(",")).contains(ext)) throw refuse("不支持的文件格式");
        double maxMb = c.query.containsKey("maxSize") ? Double.parseDouble(c.query.get("maxSize")) : 10;
        if (file.length > maxMb * 1024 * 1024) throw refuse("文件不能超过" + c.query.get("maxSize") + "M");
        String dir = c.query.containsKey("dirName") ? c.query.get("dirName").replaceAll("[^A-Za-z0-9]", "") : "common";
        String path = "/upload/" + dir + "/" + c.user.id + "-" + store.nextId() + "." + ext;
        store.uploads.put(path, file);
        return obj("path", path);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Identity check: a name and an 18-digit ID number with a valid birth date and check digit, not used by another account. */
    private Object verify(Call c) {
        Store.User u = c.user;
        if (u.verifyStatus == 1) throw refuse("已完成实名认证");
        String name = c.need("realName").trim(), card = c.need("idCard").trim().toUpperCase();
        if (name.length() < 2 || name.length() > 20) throw refuse("请填写真实姓名");
        if (!validIdCard(card)) {
            u.verifyStatus = 4;
            throw refuse("身份证号码不正确");
        }
        for (Store.User other : store.users.values()) {
            if (other != u && other.verifyStatus == 1 && card.equals(other.idCard)) throw refuse("该身份证已被其他账号使用");
        }
        u.realName = name;
        u.idCard = card;
        u.verifyStatus = 1;
        return obj();
    }

    static boolean validIdCard(String card) {
        if (!card.matches("\\d{17}[\\dX]")) return false;
        try {
            LocalDate birth = LocalDate.parse(card.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (birth.getYear() < 1900 || birth.isAfter(LocalDate.now())) return false;
        } catch (RuntimeException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (card.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == card.charAt(17);
    }

    private Object feedback(Call c) {
        String text = c.str("feedbackDesc"), contact = c.str("contactInfo");
        if (text == null || text.trim().isEmpty()) throw refuse("请填写反馈内容");
        if (contact == null || contact.trim().isEmpty()) throw refuse("请填写联系方式");
        if (text.length() > 500 || contact.length() > 50) throw refuse("内容过长");
        store.feedback.add(new String[]{String.valueOf(c.user.id), text, contact});
        BackendServer.log("feedback from " + c.user.id + ": " + text);
        return obj("count", store.feedback.size());
    }

    /** The invite page of this user, to be shared to WeChat. */
    private Object share(Call c) {
        if ((int) c.num("type") != 1) throw refuse("不支持的分享类型");
        Store.User u = c.user;
        return obj("id", u.id, "title", "邀请好友一起停车", "description", "填写我的邀请码 " + u.invitationCode + "，领取停车优惠券",
                "url", "/share/index.html?phone=" + u.phoneNumber + "&code=" + u.invitationCode, "imageUrl", "/images/share.png");
    }

    private Object journeys(Call c) {
        List<Store.Journey> all = new ArrayList<>(c.user.journeyList);
        all.sort(Comparator.comparingLong((Store.Journey j) -> j.parkTime).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Journey j : all) {
            list.add(obj("id", j.id, "neighbourhoodName", j.park.name, "carNumber", j.carNumber, "payAmount", j.payAmount,
                    "parkTime", j.parkTime, "hasEvaluation", j.hasEvaluation, "status", 4, "neighbourhoodId", j.park.id));
        }
        return Store.page(list, (int) c.num("pageNo"), (int) c.num("pageSize"));
    }

    // ---- wallet, deposit, payments

    private Object returnDeposit(Call c) {
        Store.User u = c.user;
        if (u.deposit <= 0) throw refuse("未缴纳押金");
        if (orders.current(u) != null) throw refuse("存在进行中订单，暂不能退押金");
        int amount = u.deposit;
        u.deposit = 0;
        return obj("refund", amount);
    }

    /** A recharge for the deposit ("2"), the wallet ("1") or an order ("0"); it stays unpaid until the billing notice. */
    private Object recharge(Call c) {
        c.own(c.need("userId"));
        Store.User u = c.user;
        double amount = c.num("number");
        String kind = c.need("isDirect"), bank = c.need("bankType");
        if (!bank.equals("alipay") && !bank.equals("weixinpay")) throw refuse("不支持的支付方式");
        if (amount <= 0 || amount > 10000) throw refuse("金额不正确");
        if (kind.equals("2")) {
            if (u.deposit > 0) throw refuse("押金已缴纳");
            if (amount != Store.DEPOSIT) throw refuse("押金金额应为" + Store.DEPOSIT + "元");
        } else if (kind.equals("0")) {
            if (Math.abs(orders.due(orders.payable(u)) - amount) > 0.005) throw refuse("支付金额与订单不符");
        } else if (!kind.equals("1")) {
            throw refuse("充值类型错误");
        }
        Store.Recharge r = new Store.Recharge();
        r.id = store.nextId();
        r.user = u;
        r.amount = money(amount);
        r.isDirect = kind;
        r.bankType = bank;
        r.createdAt = store.now();
        store.recharges.put(r.id, r);
        return obj("rechargeId", r.id);
    }

    /** Closes this user's recharges left unpaid past the 30-minute payment timeout; tells how many are still open. */
    private Object closeStaleRecharges(Call c) {
        int open = 0, closed = 0;
        for (Store.Recharge r : store.recharges.values()) {
            if (r.user != c.user || r.paid || r.closed) continue;
            if (store.now() - r.createdAt > 30 * MINUTE) {
                r.closed = true;
                closed++;
            } else {
                open++;
            }
        }
        return obj("unpaid", open, "closed", closed);
    }

    private Object balancePay(Call c) {
        c.own(c.need("userId"));
        Store.User u = c.user;
        Store.Event e = orders.payable(u);
        if (!e.id.equals(c.need("parkEventId"))) throw refuse("订单不存在");
        double due = orders.due(e);
        if (Math.abs(c.num("number") - due) > 0.005) throw refuse("支付金额与订单不符");
        if (u.balance + 0.005 < due) throw refuse("余额不足");
        u.balance = money(u.balance - due);
        orders.settle(e, due);
        return obj("status", orders.status(u));
    }

    /** Alipay's merchant settings; the private key (made for this run) is AES-encrypted as the app expects. */
    private Object alipaySetting(Call c) {
        if (alipayKey == null) {
            try {
                // The RSA key is generated on the first request and kept for the run; unlike a
                // real Alipay merchant key, its public half is never registered with Alipay, so
                // Alipay could not verify orders signed with it.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                alipayKey = BackendServer.encrypt(Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        JsonObject a = store.settings.getAsJsonObject("alipay");
        return obj("appScheme", a.get("appScheme").getAsString(), "notifyURL", baseUrl + "/v1/pay/notify",
                "partner", a.get("partner").getAsString(), "privateKey", alipayKey, "seller", a.get("seller").getAsString(),
                "defaultTimeout", a.get("defaultTimeout").getAsString());
    }

    /** A WeChat Pay prepay order for an unpaid WeChat recharge, signed (MD5) with the merchant key. */
    private Object weixinSetting(Call c) {
        Store.Recharge r = store.recharges.get((int) c.num("outTradeNo"));
        if (r == null || r.user != c.user || r.paid || r.closed || !r.bankType.equals("weixinpay")) throw refuse("充值订单不存在");
        if (Math.round(c.num("totalFee")) != Math.round(r.amount * 100)) throw refuse("金额与充值订单不符");
        JsonObject w = store.settings.getAsJsonObject("weixinpay");
        String appId = w.get("appId").getAsString(), partnerId = w.get("partnerId").getAsString();
        // The prepay id is made up here as "wx" plus 28 random digits; with WeChat Pay the prepay
        // id comes back from its unified-order request, so a payment started from this answer
        // names no order that WeChat knows.
        String nonce = Store.randomString("0123456789abcdef", 32), prepay = "wx" + Store.randomString("0123456789", 28);
        String timestamp = String.valueOf(store.now() / 1000);
        String sign = md5("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerId
                + "&prepayid=" + prepay + "&timestamp=" + timestamp + "&key=" + w.get("apiKey").getAsString());
        return obj("appId", appId, "nonceStr", nonce, "partnerId", partnerId, "prePayId", prepay, "sign", sign, "timestampStr", timestamp);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- coupons and cars

    /** Status 1: usable coupons, soonest to expire first; status 2: used and expired ones, newest first. 10 a page. */
    private Object coupons(Call c) {
        int status = (int) c.num("status");
        if (status != 1 && status != 2) throw refuse("状态参数错误");
        long now = store.now();
        List<Store.Coupon> all = new ArrayList<>();
        for (Store.Coupon k : c.user.couponList) if ((k.status(now) == 1) == (status == 1)) all.add(k);
        Comparator<Store.Coupon> byEnd = Comparator.comparingLong(k -> k.end);
        all.sort(status == 1 ? byEnd : byEnd.reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Coupon k : all) {
            list.add(obj("id", k.id, "couponName", k.name, "couponAmount", k.amount, "couponLimitationFactor", k.limit,
                    "couponStartTime", k.start, "couponEndTime", k.end, "couponStatus", k.status(now),
                    "about2Expire", k.status(now) == 1 && k.end - now < 3 * DAY ? 1 : 0));
        }
        return Store.page(list, (int) c.num("pageNo"), 10);
    }

    /** A redemption code from the data file gives its coupons, once per user. */
    private Object redeem(Call c) {
        c.own(c.need("userId"));
        String code = c.need("code").trim().toUpperCase();
        Store.CouponSeed coupon = store.redemptionCodes.get(code);
        if (coupon == null) throw refuse("兑换码无效");
        if (!c.user.redeemed.add(code)) throw refuse("该兑换码已兑换过");
        store.addCoupons(c.user, coupon, store.now());
        return obj("couponName", coupon.name);
    }

    private Object cars(Call c) {
        List<Object> list = new ArrayList<>();
        for (Store.Car car : c.user.cars) {
            list.add(obj("id", car.id, "carNumber", car.carNumber, "default", car.isDefault, "status", 1, "verifyDefeatReason", ""));
        }
        return obj("list", list, "status", c.user.cars.size() < 3 ? 1 : 0);
    }

    private Store.Car car(Store.User user, long carId) {
        for (Store.Car car : user.cars) if (car.id == carId) return car;
        throw refuse("车辆不存在");
    }

    /** A plate (province, letter, 5 or 6 more), once across all accounts, up to 3 a user; the first becomes the default. */
    private Object addCar(Call c) {
        String plate = c.need("carNumber").trim().toUpperCase();
        if (!plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) throw refuse("车牌号格式不正确");
        for (Store.User u : store.users.values()) {
            for (Store.Car car : u.cars) {
                if (car.carNumber.equals(plate)) throw refuse(u == c.user ? "该车牌已添加" : "该车牌已被其他账号绑定");
            }
        }
        if (c.user.cars.size() >= 3) throw refuse("最多添加3辆车");
        Store.Car car = new Store.Car();
        car.id = store.nextId();
        car.carNumber = plate;
        car.isDefault = c.user.cars.isEmpty();
        c.user.cars.add(car);
        return obj("id", car.id);
    }

    private Object deleteCar(Call c) {
        Store.Car car = car(c.user, c.id(2));
        Store.Event e = orders.current(c.user);
        if (e != null && e.carNumber.equals(car.carNumber)) throw refuse("该车辆有进行中的订单");
        c.user.cars.remove(car);
        if (car.isDefault && !c.user.cars.isEmpty()) c.user.cars.get(0).isDefault = true;
        return obj();
    }

    // ---- comments

    private Object comments(Call c) {
        long parkId = (long) c.num("neighbourhoodId");
        if (!store.parks.containsKey(parkId)) throw refuse("停车场不存在");
        List<Store.Comment> all = new ArrayList<>();
        for (Store.Comment k : store.comments) if (k.parkId == parkId) all.add(k);
        all.sort(Comparator.comparingLong((Store.Comment k) -> k.createTime).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Comment k : all) {
            list.add(obj("id", k.id, "userImageHref", k.userImageHref, "name", k.name, "createTime", k.createTime,
                    "content", k.content == null ? "" : k.content));
        }
        return Store.page(list, (int) c.num("pageNo"), (int) c.num("pageSize"));
    }

    /** Three ratings of 1 to 5 and an optional text; marks the user's journeys at that park as rated. */
    private Object addComment(Call c) {
        c.own(c.need("userId"));
        Store.User u = c.user;
        long parkId = (long) c.num("neighbourhoodId");
        if (!store.parks.containsKey(parkId)) throw refuse("停车场不存在");
        if (u.commentBanned) throw refuse("您已被禁止评论");
        float[] ratings = {(float) c.num("parkDifficulty"), (float) c.num("parkLook"), (float) c.num("parkEnvironment")};
        for (float rating : ratings) if (rating < 1 || rating > 5) throw refuse("请对所有项进行评分");
        String content = c.str("content");
        if (content != null && content.length() > 200) throw refuse("评价不能超过200字");
        Store.Comment k = new Store.Comment();
        k.id = store.nextId();
        k.parkId = parkId;
        k.userId = u.id;
        k.name = !u.name.isEmpty() ? u.name : u.phoneNumber.substring(0, 3) + "****" + u.phoneNumber.substring(7);
        k.userImageHref = u.imageHref;
        k.content = content;
        k.createTime = store.now();
        k.parkDifficulty = ratings[0];
        k.parkLook = ratings[1];
        k.parkEnvironment = ratings[2];
        store.comments.add(k);
        for (Store.Journey j : u.journeyList) if (j.park.id == parkId) j.hasEvaluation = 2;
        return obj("id", k.id);
    }
}
