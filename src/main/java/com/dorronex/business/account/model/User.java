/*
 * Holds one user's account values, filled from JSON through Gson's @SerializedName keys, which
 * differ from several field names. One process-wide instance is kept in the static field instance
 * and is reached through the nested Companion or the static getInstance/setInstance wrappers.
 * getInstance throws until setInstance has stored a user, so a user must be set before any caller
 * reads it. String setters reject null, and each string field starts as an empty string.
 */
package com.dorronex.business.account.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class User {

    /**
     * The JSON key "name" fills this field, and it stays an empty string when that key is absent.
     */
    @SerializedName("name")
    private String nickname = "";
    /**
     * carNumber and phoneNumber have no setters, so in this code they only change when filled from
     * JSON.
     */
    private final String carNumber;
    private final String phoneNumber;
    @SerializedName("weiXin")
    private String wechatName = "";
    @SerializedName("imageHref")
    private String avatar;
    @SerializedName("numberOfCoupons")
    private int couponNumber;
    @SerializedName("invitationCode")
    private String inviteCode;
    @SerializedName("incomeBalance")
    private double earnings;
    private double balance;
    @SerializedName("userVerifyStatus")
    private int identifyStatus;
    private int id;
    @SerializedName("cancelParkNum")
    private int remainingFreeCancelTime;
    /**
     * The JSON value of "commentBanned" is stored here unchanged, and isCanComment() returns it
     * exactly as received.
     */
    @SerializedName("commentBanned")
    private boolean isCanComment;

    public final String getNickname() {
        return this.nickname;
    }

    public final boolean isCanComment() {
        return this.isCanComment;
    }

    /**
     * Gives the final and nullable-looking string fields an empty string, so their getters return
     * "" rather than null before any data is loaded.
     */
    public User() {
        carNumber = "";
        phoneNumber = "";
        avatar = "";
        inviteCode = "";
    }

    public final void setNickname(String nickname) {
        // The Kotlin runtime check throws if nickname is null, so this field never holds null
        // through its setter; the other string setters check the same way.
        Intrinsics.checkParameterIsNotNull(nickname, "<set-?>");
        this.nickname = nickname;
    }

    public final String getWechatName() {
        return this.wechatName;
    }

    public final void setWechatName(String wechatName) {
        Intrinsics.checkParameterIsNotNull(wechatName, "<set-?>");
        this.wechatName = wechatName;
    }
    public final String getAvatar() {
        return avatar;
    }
    public final void setAvatar(String avatar) {
        Intrinsics.checkParameterIsNotNull(avatar, "<set-?>");
        this.avatar = avatar;
    }

    public final int getCouponNumber() {
        return this.couponNumber;
    }
    public final void setCouponNumber(int couponNumber) {
        this.couponNumber = couponNumber;
    }

    public final String getInviteCode() {
        return this.inviteCode;
    }
    public final void setInviteCode(String inviteCode) {
        Intrinsics.checkParameterIsNotNull(inviteCode, "<set-?>");
        this.inviteCode = inviteCode;
    }

    public final double getBalance() {
        return this.balance;
    }
    public final void setBalance(double balance) {
        this.balance = balance;
    }

    public final double getEarnings() {
        return this.earnings;
    }
    public final void setEarnings(double earnings) {
        this.earnings = earnings;
    }

    public final int getIdentifyStatus() {
        return this.identifyStatus;
    }
    public final void setIdentifyStatus(int identifyStatus) {
        this.identifyStatus = identifyStatus;
    }

    public final int getId() {
        return this.id;
    }

    public final int getRemainingFreeCancelTime() {
        return this.remainingFreeCancelTime;
    }
    public final void setRemainingFreeCancelTime(int remainingFreeCancelTime) {
        this.remainingFreeCancelTime = remainingFreeCancelTime;
    }

    public final void setCanComment(boolean isCanComment) {
        this.isCanComment = isCanComment;
    }

    public final String getCarNumber() {
        return this.carNumber;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * Holds the accessors for the shared static instance, and the static wrappers at the bottom of
     * User forward to it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final User getInstance() {
            // Throws UninitializedPropertyAccessException while no user has been stored, instead
            // of returning null.
            if (User.instance == null) {
                Intrinsics.throwUninitializedPropertyAccessException("instance");
            }
            return User.instance;
        }
        public final void setInstance(User user) {
            // A null user is rejected, so once set the shared instance can be replaced but never
            // cleared through this method.
            Intrinsics.checkParameterIsNotNull(user, "<set-?>");
            User.instance = user;
        }
    }

    static {
        // Creates the Companion when the class is initialised, so the static wrappers below can
        // use it on any call.
        Companion = new Companion(null);
    }

    /**
     * Null until setInstance runs. Reading it directly skips the uninitialised check that
     * getInstance performs.
     */
    public static User instance;
    public static final User.Companion Companion;

    public static User getInstance() {
        return Companion.getInstance();
    }

    public static void setInstance(User user) {
        Companion.setInstance(user);
    }
}
