/*
 * Builds the option lists for each recording setting as ItemInt name and value pairs, and maps a
 * stored value back to its label. Every call creates a fresh list; lists taking a Context resolve
 * their labels from string resources at call time, while the numeric lists derive their names from
 * the values. getQuality, getOri and getChannels rebuild the matching list and search it through
 * getName.
 */
package com.calrinia.os13.phone11.until;

import android.content.Context;
import android.media.CamcorderProfile;

import com.calrinia.os13.phone11.R;
import com.calrinia.os13.phone11.item.ItemInt;

import java.util.ArrayList;

/**
 * The options offered by ActivityVideoSetting, each list in the units RecorderManager uses, and the
 * labels shown for a stored value.
 */
public class VideoConfig {

    /**
     * Values are CamcorderProfile quality constants, the same kind Share.getRecord uses for its
     * QUALITY_HIGH default.
     */
    public static ArrayList<ItemInt> arrRes(Context context) {
        ArrayList<ItemInt> arr = new ArrayList<>();
        arr.add(new ItemInt(context.getString(R.string.quality_low), CamcorderProfile.QUALITY_LOW));
        arr.add(new ItemInt(context.getString(R.string.quality_high), CamcorderProfile.QUALITY_HIGH));
        arr.add(new ItemInt("480p", CamcorderProfile.QUALITY_480P));
        arr.add(new ItemInt("720p", CamcorderProfile.QUALITY_720P));
        arr.add(new ItemInt("1080p", CamcorderProfile.QUALITY_1080P));
        return arr;
    }

    /**
     * Values in bits per second, names in kbps.
     */
    public static ArrayList<ItemInt> arrBitrateVideo() {
        ArrayList<ItemInt> arr = new ArrayList<>();
        for (int bitrate : new int[]{1000000, 2000000, 4000000, 8000000, 12000000, 16000000}) {
            // Integer division only shapes the label, so 12000000 shows as 12000 kbps while the
            // stored value stays in bits per second.
            arr.add(new ItemInt(bitrate / 1000 + " kbps", bitrate));
        }
        return arr;
    }

    public static ArrayList<ItemInt> arrFrame() {
        ArrayList<ItemInt> arr = new ArrayList<>();
        for (int frame : new int[]{15, 24, 30, 60}) {
            arr.add(new ItemInt(String.valueOf(frame), frame));
        }
        return arr;
    }

    /**
     * Values are the orientation hint in degrees.
     */
    public static ArrayList<ItemInt> arrOri(Context context) {
        ArrayList<ItemInt> arr = new ArrayList<>();
        arr.add(new ItemInt(context.getString(R.string.ori_portrait), 0));
        arr.add(new ItemInt(context.getString(R.string.ori_landscape), 90));
        arr.add(new ItemInt(context.getString(R.string.ori_reverse_portrait), 180));
        arr.add(new ItemInt(context.getString(R.string.ori_reverse_landscape), 270));
        return arr;
    }

    public static ArrayList<ItemInt> arrChannels() {
        ArrayList<ItemInt> arr = new ArrayList<>();
        arr.add(new ItemInt("Mono", 1));
        arr.add(new ItemInt("Stereo", 2));
        return arr;
    }

    public static ArrayList<ItemInt> arrSample() {
        ArrayList<ItemInt> arr = new ArrayList<>();
        for (int sample : new int[]{8000, 16000, 22050, 44100, 48000}) {
            arr.add(new ItemInt(String.valueOf(sample), sample));
        }
        return arr;
    }

    /**
     * Values in bits per second, names in kbps.
     */
    public static ArrayList<ItemInt> arrBitrateAudio() {
        ArrayList<ItemInt> arr = new ArrayList<>();
        for (int bitrate : new int[]{64000, 96000, 128000, 192000, 256000, 320000}) {
            // 64000 / 1000 gives the label 64 kbps; every value in this array divides evenly, so
            // no rounding shows.
            arr.add(new ItemInt(bitrate / 1000 + " kbps", bitrate));
        }
        return arr;
    }

    public static String getQuality(Context context, int value) {
        // A stored quality outside this list is shown as its bare number instead of a label.
        return getName(arrRes(context), value);
    }

    public static String getOri(Context context, int value) {
        return getName(arrOri(context), value);
    }

    public static String getChannels(int value) {
        return getName(arrChannels(), value);
    }

    /**
     * The name of the option holding value, or the value itself when no option does.
     */
    private static String getName(ArrayList<ItemInt> arr, int value) {
        // Linear search in list order, returning the first match; every list here holds distinct
        // values. With no match, getChannels(6) returns the string 6.
        for (ItemInt item : arr) {
            if (item.getValue() == value) {
                return item.getName();
            }
        }
        return String.valueOf(value);
    }
}
