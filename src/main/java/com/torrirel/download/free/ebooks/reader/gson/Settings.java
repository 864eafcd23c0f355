/*
 * Holds settings that Gson maps from snake_case JSON keys: a whats-new text, three switches for
 * ads and audio books, an integer version and a force-update flag, each read through a getter.
 */
package com.torrirel.download.free.ebooks.reader.gson;

import com.google.gson.annotations.SerializedName;

public class Settings {

  @SerializedName("whats_new_android")
    public String whatsNew;
  @SerializedName("use_admob")
    public boolean useAdmob;
  @SerializedName("use_admob_native_ads")
    public boolean useAdmobNativeAds;
  @SerializedName("use_audio_books")
  public boolean useAudioBooks;
  @SerializedName("android_version")
    public int androidVersion;
  @SerializedName("force_update")
    public boolean forceUpdate;

  public int getAndroidVersion() {
    return androidVersion;
  }

  public String getWhatsNew() {
    return whatsNew;
  }

  public boolean isForceUpdate() {
    return forceUpdate;
  }

  public boolean isUseAdmob() {
    return useAdmob;
  }

  public boolean isUseAdmobNativeAds() {
    return useAdmobNativeAds;
  }

  public boolean isUseAudioBooks() {
    return useAudioBooks;
  }

  /**
   * Only the audio book switch can be changed after parsing; the new value lives in this object
   * alone.
   */
  public void setUseAudioBooks(boolean useAudioBooks) {
    this.useAudioBooks = useAudioBooks;
  }
}
