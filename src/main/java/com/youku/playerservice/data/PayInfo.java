/*
 * Carries payment details for a video, including order, product, price, currency, expiry, paid
 * flag, feature list, status and trial info, and moves them across Android Parcels. writeToParcel
 * and the Parcel constructor must handle the same seven values in the same order. status and trial
 * are not among them, so after a round trip they hold 0 and null.
 */
package com.youku.playerservice.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PayInfo implements Parcelable {

    public ArrayList<String> features;

    /**
     * 该视频订单号
     */
    public String orderId;

    /**
     * 是否付过费
     */
    public boolean paid;

    /**
     * 视频的币种
     */
    public String currency;

    /**
     * 商品id
     */
    public String productId;

    /**
     * 商品的价格
     */
    public String price;

    /**
     * 有效期时间
     */
    public String expireTime;

    public int status;

    /**
     * 试看信息
     */
    public Trial trial;

    /**
     * Leaves every field at its Java default: null, false or 0.
     */
    public PayInfo() {
    }

    /**
     * Plain holder for trial viewing details; nothing here fills it or writes it to a parcel.
     */
    public static class Trial {

        public String message;

        public int duration;

        public int startTime;

        public String name;
    }

    /**
     * Reads in the exact order writeToParcel writes, so adding a field means adding it at the same
     * place in both methods.
     */
    public PayInfo(Parcel in) {
        orderId = in.readString();
        productId = in.readString();
        features = in.readArrayList(String.class.getClassLoader());
        // paid travels as an int: 1 becomes true and any other value false.
        paid = in.readInt() == 1;
        currency = in.readString();
        price = in.readString();
        expireTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; the parcel layout is always the same.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(productId);
        dest.writeList(features);
        dest.writeInt(paid ? 1 : 0);
        dest.writeString(currency);
        dest.writeString(price);
        dest.writeString(expireTime);
    }

    public static final Parcelable.Creator<PayInfo> CREATOR = new Parcelable.Creator<PayInfo>() {

        @Override
        public PayInfo createFromParcel(Parcel source) {
            return new PayInfo(source);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }

    };
}
