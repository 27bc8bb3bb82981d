package com.dorronex.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in backend's state, all in memory: users with their cars, coupons and journeys, parks and
 * places, park events, comments, recharges. Parks come from parks.json, seed users, redemption codes,
 * comments and the pay settings from seed.json (both on the test class path).
 */
final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    static final String DEFAULT_AVATAR = "/images/user/default.jpg";
    static final int DEPOSIT = 99;
    static final SecureRandom RANDOM = new SecureRandom();

    long clockOffset;
    int seq = 10000, userSeq = 1000;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Long, Park> parks = new LinkedHashMap<>();
    final Map<Integer, Area> areas = new LinkedHashMap<>();
    final Map<String, CouponSeed> redemptionCodes = new HashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<Integer, Recharge> recharges = new LinkedHashMap<>();
    final List<String[]> feedback = new ArrayList<>();
    final Map<String, String[]> smsCodes = new HashMap<>();      // phone -> {code, sentAt, "used" once used}
    final Map<String, String> wechatCodes = new HashMap<>();     // auth code -> openId
    final Set<String> wechatOpenIds = new HashSet<>();           // openIds WeChat has vouched for
    final Map<String, byte[]> uploads = new HashMap<>();
    String city;
    JsonObject settings;
    List<Map<String, String>> ageList, industryList;

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    int nextId() {
        return ++seq;
    }

    static final class User {
        int id;
        String phoneNumber, name = "", company = "", imageHref = DEFAULT_AVATAR, weiXin = "", openId;
        String invitationCode, ageCode = "", industryCode = "", realName, idCard;
        int sex, verifyStatus = 2, cancelParkNum = 3, deposit;
        double balance, incomeBalance;
        boolean commentBanned;
        List<Car> cars = new ArrayList<>();
        List<CouponSeed> coupons = new ArrayList<>();
        List<JourneySeed> journeys = new ArrayList<>();
        transient String token;
        transient Event event;
        transient List<Coupon> couponList = new ArrayList<>();
        transient List<Journey> journeyList = new ArrayList<>();
        transient Set<String> redeemed = new HashSet<>();

        Car defaultCar() {
            for (Car car : cars) if (car.isDefault) return car;
            return null;
        }
    }

    static final class Car {
        transient long id;
        String carNumber;
        @SerializedName("default") boolean isDefault;
    }

    /** A coupon as the data file writes it (a template; count copies, valid from startDaysAgo for validDays). */
    static final class CouponSeed {
        String name;
        double amount, limit;
        int startDaysAgo, validDays = 30, count = 1, status = 1;
    }

    static final class Coupon {
        String id, name;
        double amount, limit;
        long start, end;
        boolean used;

        /** 1 usable, 2 used, 3 expired. */
        int status(long now) {
            return used ? 2 : now > end ? 3 : 1;
        }
    }

    static final class JourneySeed {
        long park;
        String carNumber;
        double payAmount;
        int daysAgo, hasEvaluation = 1;
    }

    static final class Journey {
        int id, hasEvaluation = 1;
        Park park;
        String carNumber;
        double payAmount;
        long parkTime;
    }

    static final class Area {
        int id;
        String name;
    }

    static final class Park {
        long id;
        int area, parkingPointProperty = 2, chargeType = 1, parkPlaceNum;
        boolean own;
        String name, address, image, routeImage = "", serviceType = "";
        double latitude, longitude, entranceLatitude, entranceLongitude;
        List<String> purposes = new ArrayList<>();
        int[] tags = {};
        // own parks
        double bookPrice, overtimePrice;
        int dayMax, nightMax;
        float dayHour, nightHour;
        String gateIn, gateOut;
        List<Place> places = new ArrayList<>();
        // other parks
        double price;
        float limitHight;
        String parkPlaceDetail = "", businessTime = "00:00-24:00", payMethod = "", extraFacility = "";
        JsonObject chargeInfo = new JsonObject();
    }

    static final class Place {
        long id;
        String name, placeType = "", strategy = "1", open = "00:00", close = "24:00";
        double price;
        Double discountPrice;
        transient Park park;
        transient Event heldBy;

        double rate() {
            return discountPrice != null ? discountPrice : price;
        }
    }

    /** A booking and the stay that follows it; status is the user status it shows (21..32). */
    static final class Event {
        String id, status, carNumber;
        User user;
        Place place;
        long bookAt, bookDuration, bookCharged, enterAt, leaveAt, overtime;
        double bookFee, parkFee, overtimeFee, paid;
        Coupon coupon;
    }

    static final class Comment {
        int id, userId;
        long parkId, createTime;
        String name, userImageHref, content;
        float parkDifficulty, parkLook, parkEnvironment;
    }

    static final class CommentSeed {
        long park;
        String name, content;
        int daysAgo;
    }

    static final class Recharge {
        int id;
        User user;
        double amount;
        String isDirect, bankType;
        long createdAt;
        boolean paid, closed;
    }

    private static final class Seed {
        List<User> users;
        Map<String, CouponSeed> redemptionCodes;
        List<CommentSeed> comments;
        List<Map<String, String>> ageList, industryList;
        JsonObject settings;
    }

    private static final class ParkData {
        String city;
        List<Area> areas;
        List<Park> parks;
    }

    static <T> T load(String resource, Class<T> type) {
        InputStream in = Store.class.getResourceAsStream(resource);
        if (in == null) throw new IllegalStateException("missing " + resource + " on the class path");
        return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
    }

    Store() {
        long t0 = now();
        ParkData parkData = load("/parks.json", ParkData.class);
        city = parkData.city;
        for (Area area : parkData.areas) areas.put(area.id, area);
        for (Park park : parkData.parks) {
            parks.put(park.id, park);
            for (Place place : park.places) place.park = park;
        }
        Seed seed = load("/seed.json", Seed.class);
        ageList = seed.ageList;
        industryList = seed.industryList;
        settings = seed.settings;
        redemptionCodes.putAll(seed.redemptionCodes);
        for (User user : seed.users) {
            users.put(user.id, user);
            userSeq = Math.max(userSeq, user.id);
            for (Car car : user.cars) car.id = nextId();
            for (CouponSeed c : user.coupons) addCoupons(user, c, t0);
            for (JourneySeed j : user.journeys) {
                Journey journey = new Journey();
                journey.id = nextId();
                journey.park = parks.get(j.park);
                journey.carNumber = j.carNumber;
                journey.payAmount = j.payAmount;
                journey.parkTime = t0 - j.daysAgo * DAY;
                journey.hasEvaluation = j.hasEvaluation;
                user.journeyList.add(journey);
            }
            if (user.openId != null) wechatOpenIds.add(user.openId);
        }
        for (CommentSeed c : seed.comments) {
            Comment comment = new Comment();
            comment.id = nextId();
            comment.parkId = c.park;
            comment.name = c.name;
            comment.content = c.content;
            comment.userImageHref = DEFAULT_AVATAR;
            comment.createTime = t0 - c.daysAgo * DAY;
            comment.parkDifficulty = comment.parkLook = comment.parkEnvironment = 5;
            comments.add(comment);
        }
    }

    void addCoupons(User user, CouponSeed c, long t0) {
        for (int i = 0; i < c.count; i++) {
            Coupon coupon = new Coupon();
            coupon.id = "C" + nextId();
            coupon.name = c.name;
            coupon.amount = c.amount;
            coupon.limit = c.limit;
            coupon.start = t0 - c.startDaysAgo * DAY;
            coupon.end = coupon.start + c.validDays * DAY;
            coupon.used = c.status == 2;
            user.couponList.add(coupon);
        }
    }

    User userByPhone(String phone) {
        for (User user : users.values()) if (phone.equals(user.phoneNumber)) return user;
        return null;
    }

    User userByOpenId(String openId) {
        for (User user : users.values()) if (openId.equals(user.openId)) return user;
        return null;
    }

    User newUser(String phone) {
        User user = new User();
        user.id = ++userSeq;
        user.phoneNumber = phone;
        do {
            user.invitationCode = randomString("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (userByInvite(user.invitationCode) != null);
        users.put(user.id, user);
        return user;
    }

    private User userByInvite(String code) {
        for (User user : users.values()) if (code.equals(user.invitationCode)) return user;
        return null;
    }

    int commentCount(long parkId) {
        int n = 0;
        for (Comment c : comments) if (c.parkId == parkId) n++;
        return n;
    }

    static String randomString(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }

    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Builds a JSON object as an ordered map: obj("a", 1, "b", "x"). Null values are left out. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** One page of a list, the way the app pages: pageNo from 1, totalPage at least 1. */
    static Map<String, Object> page(List<?> all, int pageNo, int pageSize) {
        int size = pageSize > 0 ? pageSize : 10;
        int totalPage = Math.max(1, (all.size() + size - 1) / size);
        int no = Math.max(1, pageNo);
        int from = Math.min(all.size(), (no - 1) * size);
        Map<String, Object> map = obj("pageNo", no, "pageSize", size, "totalPage", totalPage, "totalRow", all.size());
        map.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        return map;
    }
}
