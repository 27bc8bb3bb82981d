// Part of the stand-in for the app's backend server, which can't be had here.
package com.dorronex.stub.server;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dorronex.stub.server.Store.HOUR;
import static com.dorronex.stub.server.Store.MINUTE;
import static com.dorronex.stub.server.Store.money;
import static com.dorronex.stub.server.Store.obj;

/**
 * Parks and park events. A booking holds an own park's place for 30 minutes (status 21); scanning the
 * entrance gate starts the stay (22); leaving fixes the fee (23); paying it (24) and the guard's
 * confirmation (25) let the car scan out at the exit gate within 15 minutes of leaving, which ends the
 * event (back to 00/01 with a journey). A cancel or an expired booking that owes a booking fee becomes
 * 31, a late exit owes an overtime fee as 32; paying them ends the event.
 * Fees: the booking price per started hour after the first 15 minutes (a cancel uses one of the user's
 * free cancels to get those 15 minutes free, without one the whole booking is charged); the place's
 * hourly price per started hour of the stay, at least one hour, capped at the park's day maximum per
 * started day; the overtime price per started hour past the leave window.
 */
final class Orders {
    static final long BOOK_HOLD = 30 * MINUTE, FREE_BOOK = 15 * MINUTE, LEAVE_WINDOW = 15 * MINUTE;
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final String[] PURPOSES = {"eat", "movie", "relax", "business", "longtime"};

    private final Store store;

    Orders(Store store) {
        this.store = store;
    }

    // ---- user status and the current event

    /** The user's current event after applying the clock (an expired booking ends as a cancel). */
    Store.Event current(Store.User user) {
        Store.Event e = user.event;
        if (e != null && e.status.equals("21") && store.now() - e.bookAt > BOOK_HOLD) endBooking(e, e.bookAt + BOOK_HOLD, true);
        return user.event;
    }

    /** The status gates in the order the app walks them: deposit, identity, car; then ready. */
    String status(Store.User user) {
        Store.Event e = current(user);
        if (e != null) return e.status;
        if (user.deposit <= 0) return "11";
        if (user.verifyStatus != 1) return "14";
        if (user.cars.isEmpty()) return "12";
        return user.journeyList.isEmpty() ? "00" : "01";
    }

    private Store.Event expect(Store.User user, String... statuses) {
        Store.Event e = current(user);
        if (e == null) throw Api.refuse("没有进行中的订单");
        for (String s : statuses) if (s.equals(e.status)) return e;
        throw Api.refuse("订单状态不允许此操作（" + e.status + "）");
    }

    Store.Event payable(Store.User user) {
        return expect(user, "23", "31", "32");
    }

    /** What the event owes now: the stay at 23 (less the coupon), the booking fee at 31, the overtime fee at 32. */
    double due(Store.Event e) {
        switch (e.status) {
            case "23":
                return money(Math.max(0, e.bookFee + e.parkFee - (e.coupon != null ? e.coupon.amount : 0)));
            case "31":
                return e.bookFee;
            case "32":
                return e.overtimeFee;
            default:
                return 0;
        }
    }

    /** Records a payment of what the event owes and moves it on: 23 to 24, 31 and 32 end it. */
    void settle(Store.Event e, double amount) {
        e.paid = money(e.paid + amount);
        if (e.status.equals("23")) {
            if (e.coupon != null) e.coupon.used = true;
            e.status = "24";
        } else {
            close(e);
        }
    }

    private void close(Store.Event e) {
        if (e.place.heldBy == e) e.place.heldBy = null;
        e.user.event = null;
        if (e.enterAt > 0) {
            Store.Journey j = new Store.Journey();
            j.id = store.nextId();
            j.park = e.place.park;
            j.carNumber = e.carNumber;
            j.payAmount = e.paid;
            j.parkTime = e.enterAt;
            e.user.journeyList.add(j);
        }
    }

    // ---- order steps

    Object book(Store.User user, long placeId) {
        String status = status(user);
        switch (status) {
            case "00":
            case "01":
                break;
            case "11":
                throw Api.refuse("请先缴纳押金");
            case "14":
                throw Api.refuse("请先完成实名认证");
            case "12":
                throw Api.refuse("请先添加车辆");
            default:
                throw Api.refuse("存在进行中订单");
        }
        Store.Place place = place(placeId);
        if (place.heldBy != null || !isOpen(place)) throw Api.refuse("该车位暂不可预订");
        Store.Event e = new Store.Event();
        e.id = "E" + store.nextId();
        e.user = user;
        e.place = place;
        e.carNumber = user.defaultCar().carNumber;
        e.bookAt = store.now();
        e.status = "21";
        place.heldBy = e;
        user.event = e;
        return obj("parkEventId", e.id);
    }

    Object cancel(Store.User user) {
        Store.Event e = expect(user, "21");
        endBooking(e, store.now(), true);
        return obj("status", status(user));
    }

    /** Ends the booking part. A cancel frees the place and owes the booking fee (31) or nothing (ended). */
    private void endBooking(Store.Event e, long at, boolean cancel) {
        e.bookDuration = at - e.bookAt;
        long free = FREE_BOOK;
        if (cancel) {
            free = e.user.cancelParkNum > 0 ? FREE_BOOK : 0;
            if (free > 0) e.user.cancelParkNum--;
        }
        e.bookCharged = Math.max(0, e.bookDuration - free);
        e.bookFee = charge(e.bookCharged, e.place.park.bookPrice);
        if (!cancel) return;
        e.place.heldBy = null;
        if (e.bookFee > 0) e.status = "31";
        else close(e);
    }

    Object enter(Store.User user, String eventId, String nid, String sid) {
        Store.Event e = scanned(user, eventId, nid, "21");
        if (!sid.equals(e.place.park.gateIn)) throw Api.refuse("请扫描入口二维码");
        endBooking(e, store.now(), false);
        e.enterAt = store.now();
        e.status = "22";
        return obj("status", e.status);
    }

    Object leave(Store.User user) {
        Store.Event e = expect(user, "22");
        e.leaveAt = store.now();
        e.parkFee = parkFee(e.place, e.leaveAt - e.enterAt);
        e.status = "23";
        // the best coupon the order qualifies for is taken; the user may pick another one
        for (Store.Coupon k : e.user.couponList) {
            if (k.status(e.leaveAt) == 1 && k.limit <= e.bookFee + e.parkFee && (e.coupon == null || k.amount > e.coupon.amount)) e.coupon = k;
        }
        return obj("cost", due(e));
    }

    void selectCoupon(Store.User user, String eventId, String couponId) {
        Store.Event e = expect(user, "23");
        if (!e.id.equals(eventId)) throw Api.refuse("订单不存在");
        for (Store.Coupon k : user.couponList) {
            if (!k.id.equals(couponId)) continue;
            if (k.status(store.now()) != 1) throw Api.refuse("该优惠券不可用");
            if (e.bookFee + e.parkFee < k.limit) throw Api.refuse("订单金额未满" + k.limit + "元，不能使用该优惠券");
            e.coupon = k;
            return;
        }
        throw Api.refuse("优惠券不存在");
    }

    Object confirmLeave(Store.User user) {
        Store.Event e = expect(user, "24");
        e.status = "25";
        return obj("status", e.status);
    }

    Object exit(Store.User user, String eventId, String nid, String sid) {
        Store.Event e = scanned(user, eventId, nid, "25");
        if (!sid.equals(e.place.park.gateOut)) throw Api.refuse("请扫描出口二维码");
        long over = store.now() - e.leaveAt - LEAVE_WINDOW;
        if (over > 0) {
            e.overtime = over;
            e.overtimeFee = charge(over, e.place.park.overtimePrice);
            e.place.heldBy = null;
            e.status = "32";
        } else {
            close(e);
        }
        return obj("status", status(user));
    }

    private Store.Event scanned(Store.User user, String eventId, String nid, String status) {
        Store.Event e = expect(user, status);
        if (!e.id.equals(eventId)) throw Api.refuse("订单不存在");
        if (!nid.equals(String.valueOf(e.place.park.id))) throw Api.refuse("二维码与预订的停车场不符");
        return e;
    }

    // ---- what the app reads about an event

    Object event(Store.User user) {
        Store.Event e = current(user);
        if (e == null) throw new Api.Refusal(404, "没有进行中的订单");
        long now = store.now();
        Store.Place place = e.place;
        Store.Park park = place.park;
        boolean booked = e.status.equals("21"), parking = e.status.equals("22");
        long bookElapsed = booked ? now - e.bookAt : e.bookDuration;
        double bookFee = booked ? charge(Math.max(0, bookElapsed - FREE_BOOK), park.bookPrice) : e.bookFee;
        long parkTime = e.enterAt == 0 ? 0 : (parking ? now : e.leaveAt) - e.enterAt;
        double parkFee = parking ? parkFee(place, parkTime) : e.parkFee;
        long closeAt = place.strategy.equals("2") && e.enterAt > 0 ? closeAfter(place, e.enterAt) : 0;
        long leftToLeave = e.leaveAt == 0 ? 0 : LEAVE_WINDOW - (now - e.leaveAt);
        double realPay = booked ? bookFee : parking ? money(bookFee + parkFee) : e.status.equals("23") ? due(e) : e.paid;
        return obj("id", e.id, "neighbourhoodId", park.id, "neighbourhoodImage", park.image, "neighbourhoodName", park.name,
                "address", park.address, "parkPlaceName", place.name,
                "longitude", park.entranceLongitude, "latitude", park.entranceLatitude,
                "bookLeftTime", booked ? Math.max(0, BOOK_HOLD - bookElapsed) : 0, "bookCost", bookFee,
                "cancelParkNum", user.cancelParkNum, "processType", 1,
                "parkDurationTime", parkTime, "timeOut", closeAt > 0 ? Math.max(0, now - closeAt) : 0,
                "timeFromClose", closeAt > 0 ? Math.max(0, closeAt - now) : 0, "realPay", realPay,
                "placeStrategyType", Integer.parseInt(place.strategy), "routeImage", park.routeImage,
                "time4Leave", e.leaveAt == 0 ? 0 : leftToLeave > 0 ? leftToLeave : -1,
                "leaveTimeout", e.leaveAt > 0 && leftToLeave <= 0 ? now - e.leaveAt : 0,
                "couponAmount", e.coupon != null ? e.coupon.amount : 0.0,
                "bookDurationTime", bookElapsed, "bookPrice", bookFee, "price", parkFee,
                "carNumber", e.carNumber, "bookAt", e.bookAt);
    }

    Object abnormal(Store.User user) {
        Store.Event e = expect(user, "31", "32");
        return obj("id", e.id, "cost", due(e), "bookDurationTime", e.bookDuration, "bookCalculateTime", e.bookCharged,
                "bookPrice", e.bookFee, "overtimeDurationTim", e.overtime, "price", e.overtimeFee);
    }

    // ---- fees and hours

    static double charge(long millis, double pricePerHour) {
        return millis <= 0 ? 0 : money(pricePerHour * ((millis + HOUR - 1) / HOUR));
    }

    static double parkFee(Store.Place place, long millis) {
        long hours = Math.max(1, (millis + HOUR - 1) / HOUR);
        long days = Math.max(1, (millis + 24 * HOUR - 1) / (24 * HOUR));
        double fee = place.rate() * hours;
        return money(place.park.dayMax > 0 ? Math.min(fee, place.park.dayMax * days) : fee);
    }

    private static LocalTime time(String hhmm) {
        return hhmm.equals("24:00") ? LocalTime.MAX : LocalTime.parse(hhmm);
    }

    private LocalTime localTime(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZONE).toLocalTime();
    }

    private static boolean within(LocalTime t, String open, String close) {
        return !t.isBefore(time(open)) && t.isBefore(time(close));
    }

    boolean isOpen(Store.Place place) {
        return place.strategy.equals("1") || within(localTime(store.now()), place.open, place.close);
    }

    /** The first closing time of a timed place after the given moment. */
    private static long closeAfter(Store.Place place, long millis) {
        LocalDate day = Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
        long close = place.close.equals("24:00") ? day.plusDays(1).atStartOfDay(ZONE).toInstant().toEpochMilli()
                : day.atTime(time(place.close)).atZone(ZONE).toInstant().toEpochMilli();
        return close > millis ? close : close + 24 * HOUR;
    }

    // ---- parks

    private Store.Park park(long id, boolean own) {
        Store.Park park = store.parks.get(id);
        if (park == null || park.own != own) throw Api.refuse("停车场不存在");
        return park;
    }

    private Store.Place place(long id) {
        for (Store.Park park : store.parks.values()) {
            for (Store.Place place : park.places) if (place.id == id) return place;
        }
        throw Api.refuse("车位不存在");
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private int available(Store.Park park) {
        if (!park.own) return park.parkPlaceNum;
        int n = 0;
        for (Store.Place place : park.places) if (place.heldBy == null && isOpen(place)) n++;
        return n;
    }

    private double price(Store.Park park) {
        if (!park.own) return park.price;
        double min = Double.MAX_VALUE;
        for (Store.Place place : park.places) min = Math.min(min, place.rate());
        return min;
    }

    /**
     * Parks inside the map's span; zoom below 14 gives clusters by area (level 3), below 12 one for the city (level 1):
     * the levels the app reads, whose cluster tap zooms to 12 from level 1 and to 15 from level 3.
     */
    Object query(double lat, double lng, double latSpan, double lngSpan, double zoom, int searchTag) {
        if (latSpan <= 0 || lngSpan <= 0) latSpan = lngSpan = 0.05;
        int level = zoom >= 14 ? 0 : zoom >= 12 ? 3 : 1;
        List<Object> points = new ArrayList<>();
        Map<Integer, List<Store.Park>> byArea = new LinkedHashMap<>();
        double nearest = Double.MAX_VALUE;
        for (Store.Park park : store.parks.values()) {
            if (searchTag == 1 && park.chargeType != 1) continue;
            double d = distance(lat, lng, park.latitude, park.longitude);
            nearest = Math.min(nearest, d);
            if (Math.abs(park.latitude - lat) > latSpan / 2 || Math.abs(park.longitude - lng) > lngSpan / 2) continue;
            points.add(obj("id", park.id, "price", price(park), "neighbourhoodType", park.own ? 1 : 2,
                    "parkingPointProperty", park.parkingPointProperty, "chargeType", park.chargeType, "parkingPointType", park.serviceType,
                    "locationLatitude", park.latitude, "locationLongitude", park.longitude,
                    "latitude", park.entranceLatitude, "longitude", park.entranceLongitude,
                    "availParkPlace", available(park), "distance", (float) d));
            int key = level == 3 ? park.area : 9000;
            if (!byArea.containsKey(key)) byArea.put(key, new ArrayList<Store.Park>());
            byArea.get(key).add(park);
        }
        List<Object> clusters = new ArrayList<>();
        if (level > 0) {
            for (Map.Entry<Integer, List<Store.Park>> entry : byArea.entrySet()) {
                double sumLat = 0, sumLng = 0;
                int own = 0;
                for (Store.Park park : entry.getValue()) {
                    sumLat += park.latitude;
                    sumLng += park.longitude;
                    if (park.own) own = 1;
                }
                int n = entry.getValue().size();
                String name = level == 3 ? store.areas.get(entry.getKey()).name : store.city;
                clusters.add(obj("id", (long) entry.getKey(), "name", name, "parkingPointsNum", n,
                        "latitude", sumLat / n, "longitude", sumLng / n, "hasOwnPoint", own));
            }
        }
        return obj("parkingPointNum", points.size(), "distance", nearest == Double.MAX_VALUE ? 0 : (int) nearest,
                "level", level, "parkingPoints", level == 0 ? points : new ArrayList<>(), "area", clusters);
    }

    /** Parks within 3 km ranked for a purpose: 60 points for a park that suits it, up to 40 for nearness. */
    Object recommend(String tag, double lat, double lng) {
        boolean known = false;
        for (String p : PURPOSES) known |= p.equals(tag);
        if (!known) throw Api.refuse("未知的推荐类型");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Park park : store.parks.values()) {
            double d = distance(lat, lng, park.latitude, park.longitude);
            if (d > 3000) continue;
            int index = (park.purposes.contains(tag) ? 60 : 0) + (int) Math.round(40 * (1 - d / 3000));
            list.add(obj("id", park.id, "name", park.name, "address", park.address,
                    "locationLongitude", park.longitude, "locationLatitude", park.latitude, "distance", (float) d,
                    "price", price(park), "neighbourhoodType", park.own ? 1 : 2, "parkingPointProperty", park.parkingPointProperty,
                    "chargeType", park.chargeType, "commentNum", store.commentCount(park.id), "recommendIndex", index,
                    "parkingPointType", park.serviceType, "tags", park.tags));
        }
        list.sort(Comparator.comparing((Map<String, Object> m) -> (Integer) m.get("recommendIndex")).reversed());
        List<Map<String, Object>> top = list.subList(0, Math.min(10, list.size()));
        return obj("hasRecommendedParkingPoint", top.isEmpty() ? 0 : 1, "list", new ArrayList<>(top));
    }

    /** Another operator's park: information, prices and charge rules (chargeInfo from the data file over defaults). */
    Object otherPark(long id) {
        Store.Park park = park(id, false);
        JsonObject charge = Store.GSON.toJsonTree(obj("price", park.price, "freeTime", 0, "dayPrice", park.price, "nightPrice", park.price,
                "max", 0, "dayMax", 0, "nightMax", 0, "dayHour", "", "nightHour", "", "dayFirstTime", 0, "dayFirstPrice", 0,
                "dayTimeInterval", 0, "desc", "", "steps", new ArrayList<>())).getAsJsonObject();
        for (Map.Entry<String, com.google.gson.JsonElement> entry : park.chargeInfo.entrySet()) charge.add(entry.getKey(), entry.getValue());
        String[] hours = park.businessTime.split("-");
        return obj("id", park.id, "name", park.name, "image", park.image, "address", park.address, "price", park.price,
                "parkPlaceNum", park.parkPlaceNum, "commentNum", store.commentCount(id), "parkPlaceDetail", park.parkPlaceDetail,
                "businessStatus", within(localTime(store.now()), hours[0], hours[1]) ? 1 : 0, "businessTime", park.businessTime,
                "payMethod", park.payMethod, "chargeType", park.chargeType, "extraFacility", park.extraFacility,
                "limitHight", park.limitHight, "locationLatitude", park.latitude, "locationLongitude", park.longitude,
                "latitude", park.entranceLatitude, "longitude", park.entranceLongitude, "chargeInfo", charge);
    }

    /** An own park with its places: open ones (bookable now) and closed ones (held by an event, or outside their hours). */
    Object ownPark(long id) {
        Store.Park park = park(id, true);
        long now = store.now();
        List<Object> open = new ArrayList<>(), closed = new ArrayList<>();
        for (Store.Place place : park.places) {
            boolean isOpen = isOpen(place), free = place.heldBy == null && isOpen;
            long toClose = place.strategy.equals("2") && isOpen ? closeAfter(place, now) - now : 0;
            (free ? open : closed).add(obj("parkPlaceId", place.id, "parkPlaceName", place.name,
                    "closeTime", place.strategy.equals("2") ? place.close : "",
                    "discountPrice", plain(place.rate()), "price", plain(place.price),
                    "placeType", place.placeType, "placeStrategyType", place.strategy, "millsFromClose", (int) toClose,
                    "status", free ? 1 : isOpen ? 2 : 3));
        }
        Map<String, Object> info = obj("id", park.id, "name", park.name, "image", park.image, "address", park.address,
                "dayMax", park.dayMax, "nightMax", park.nightMax, "dayHour", park.dayHour, "nightHour", park.nightHour,
                "geoInfo", obj("longitude", park.entranceLongitude, "latitude", park.entranceLatitude), "redStar", 0,
                "beginHours", new float[0], "copywriting", new String[0], "commentNum", store.commentCount(id), "distance", "");
        return obj("neighbourhood", info, "openParkPlaces", open, "closeParkPlaces", closed);
    }

    private static String plain(double price) {
        return price == Math.rint(price) ? String.valueOf((long) price) : String.valueOf(price);
    }
}
