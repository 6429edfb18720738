/*
 * Parcelable holder for six display values: duration and start as ints, position as float posX and
 * posY, and size as int width and height.
 */
package com.youku.upsplayer.module;

import android.os.Parcel;
import android.os.Parcelable;

public class DisplayDTOS implements Parcelable {
  public static final Creator<DisplayDTOS> CREATOR = new Creator<DisplayDTOS>() {
    // The CREATOR overrides delegate to these helpers.
    DisplayDTOS fromParcel(Parcel source){return new DisplayDTOS(source);}
    DisplayDTOS[] newArrayOf(int size){return new DisplayDTOS[size];}
    @Override
    public DisplayDTOS createFromParcel(Parcel source) {
      return fromParcel(source);
    }

    @Override
    public DisplayDTOS[] newArray(int size) {
      return newArrayOf(size);
    }
  };

  /**
   * Leaves every field at zero.
   */
  public DisplayDTOS() {
    super();
  }

  /**
   * The read order must exactly match writeToParcel (int, int, float, float, int, int). Reordering
   * either side shifts every later field.
   */
  public DisplayDTOS(Parcel src) {
    this.duration = src.readInt();
    this.start = src.readInt();
    this.posX = src.readFloat();
    this.posY = src.readFloat();
    this.width = src.readInt();
    this.height = src.readInt();
  }

  public int duration;

  public int start;

  public float posX;

  public float posY;

  public int width;

  public int height;

  @Override
  public int describeContents() {
    // Zero means the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.duration);
    dest.writeInt(this.start);
    dest.writeFloat(this.posX);
    dest.writeFloat(this.posY);
    dest.writeInt(this.width);
    dest.writeInt(this.height);
  }
}
