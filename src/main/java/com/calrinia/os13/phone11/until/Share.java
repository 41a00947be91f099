/*
 * Reads and writes each app setting as a typed entry in one private SharedPreferences file, and
 * returns a fixed default for any entry never stored. Every getter opens the file through get, and
 * every setter makes one edit committed with apply, which updates memory at once and writes to
 * disk asynchronously. The pick list and the recording settings are stored as JSON strings.
 * putArrApp and getArrApp share the keys pkg, name and image, and putRecord and getRecord share
 * one key per ItemVideoConfig field, so a key renamed on one side is silently lost on the other.
 */
package com.calrinia.os13.phone11.until;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.CamcorderProfile;
import android.util.DisplayMetrics;

import com.calrinia.os13.phone11.item.ItemSave;
import com.calrinia.os13.phone11.item.ItemVideoConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * All settings of the app, kept in one SharedPreferences file. The defaults are what a first start
 * needs for a working handle and panel.
 */
public class Share {
    /**
     * Each constant is the stored key of one setting; renaming a string leaves values already
     * saved under the old key unread, and users fall back to the defaults.
     */
    private static final String NAME = "share";
    private static final String ENABLE = "enable";
    private static final String VIBRATION = "vibration";
    private static final String LOC = "loc";
    private static final String SIZE = "size";
    private static final String ALPHA = "alpha";
    private static final String COLOR = "color";
    private static final String VT = "vt";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String BACKGROUND = "background";
    private static final String ARR_APP = "arr_app";
    private static final String RECORD = "record";

    /**
     * MODE_PRIVATE keeps the file to this app, and the platform caches the instance per name, so
     * opening it on every access is cheap.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEnable(Context context) {
        return get(context).getBoolean(ENABLE, false);
    }

    public static void putEnable(Context context, boolean enable) {
        get(context).edit().putBoolean(ENABLE, enable).apply();
    }

    public static boolean isVibration(Context context) {
        return get(context).getBoolean(VIBRATION, true);
    }

    public static void putVibration(Context context, boolean vibration) {
        get(context).edit().putBoolean(VIBRATION, vibration).apply();
    }

    /**
     * 0 bottom, 1 left, 2 right.
     */
    public static int getLoc(Context context) {
        // putLoc stores any int as given, so only callers keep the value within the three
        // documented codes.
        return get(context).getInt(LOC, 0);
    }

    public static void putLoc(Context context, int loc) {
        get(context).edit().putInt(LOC, loc).apply();
    }

    /**
     * Percent, 0..100.
     */
    public static int getSize(Context context) {
        return get(context).getInt(SIZE, 50);
    }

    /**
     * Nothing here clamps the value; callers keep it inside the percent range the getter
     * documents.
     */
    public static void putSize(Context context, int size) {
        get(context).edit().putInt(SIZE, size).apply();
    }

    /**
     * Percent, 0..100.
     */
    public static int getAlpha(Context context) {
        return get(context).getInt(ALPHA, 80);
    }

    public static void putAlpha(Context context, int alpha) {
        get(context).edit().putInt(ALPHA, alpha).apply();
    }

    public static int getColor(Context context) {
        return get(context).getInt(COLOR, Color.GRAY);
    }

    public static void putColor(Context context, int color) {
        get(context).edit().putInt(COLOR, color).apply();
    }

    /**
     * The handle's offset along its edge.
     */
    public static int getVT(Context context) {
        return get(context).getInt(VT, 0);
    }

    public static void putVT(Context context, int vt) {
        get(context).edit().putInt(VT, vt).apply();
    }

    /**
     * Both values go into one edit, so getWH never sees a new width paired with an old height.
     */
    public static void putWH(Context context, int w, int h) {
        get(context).edit().putInt(WIDTH, w).putInt(HEIGHT, h).apply();
    }

    /**
     * {width, height}: the stored size, or the screen's size until one was stored.
     */
    public static int[] getWH(Context context) {
        SharedPreferences preferences = get(context);
        // Both fallbacks come from the current display metrics, so until putWH runs the result
        // follows the screen; a 1080 by 2340 screen yields {1080, 2340}.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{preferences.getInt(WIDTH, metrics.widthPixels),
                preferences.getInt(HEIGHT, metrics.heightPixels)};
    }

    /**
     * 0 transparent, 2 default image, 3 blurred wallpaper.
     */
    public static void setBackground(Context context, int background) {
        get(context).edit().putInt(BACKGROUND, background).apply();
    }

    public static int getBackground(Context context) {
        return get(context).getInt(BACKGROUND, 2);
    }

    /**
     * The picks in their saved order; an empty list when none was saved.
     */
    public static ArrayList<ItemSave> getArrApp(Context context) {
        ArrayList<ItemSave> arr = new ArrayList<>();
        // A key that was never written returns null and takes the early exit, which is how a first
        // start gets an empty list.
        String text = get(context).getString(ARR_APP, null);
        if (text == null) {
            return arr;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Built-ins have no package, so the key is absent for them.
                String pkg = object.isNull("pkg") ? null : object.getString("pkg");
                // name and image are required; a missing one throws JSONException, which the catch
                // below handles.
                arr.add(new ItemSave(pkg, object.getString("name"), object.getInt("image")));
            }
        } catch (JSONException e) {
            // Clearing drops entries already read before the bad one, so one malformed element
            // yields no picks rather than a partial list.
            arr.clear();
        }
        return arr;
    }

    public static void putArrApp(Context context, ArrayList<ItemSave> arr) {
        JSONArray array = new JSONArray();
        try {
            for (ItemSave save : arr) {
                JSONObject object = new JSONObject();
                // In org.json, putting a null value removes the key, so a pick without a package
                // is saved without pkg, and getArrApp's isNull check reads it back as null.
                object.put("pkg", save.getPkg());
                object.put("name", save.getName());
                object.put("image", save.getImage());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning before the edit leaves the previously saved list untouched when any entry
            // cannot be encoded.
            return;
        }
        get(context).edit().putString(ARR_APP, array.toString()).apply();
    }

    /**
     * The recording settings; missing values take their defaults.
     */
    public static ItemVideoConfig getRecord(Context context) {
        JSONObject object = new JSONObject();
        String text = get(context).getString(RECORD, null);
        if (text != null) {
            try {
                // A corrupt string is only logged; object stays empty and every field below takes
                // its default.
                object = new JSONObject(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ItemVideoConfig config = new ItemVideoConfig();
        // The defaults match options offered in VideoConfig: 8000000 is its 8000 kbps video entry,
        // with 30 fps, portrait 0, mono 1, 44100 Hz and 128000 for 128 kbps audio.
        config.setQuality(object.optInt("quality", CamcorderProfile.QUALITY_HIGH));
        config.setBitrateVideo(object.optInt("bitrateVideo", 8000000));
        config.setFrameRate(object.optInt("frameRate", 30));
        config.setOrientation(object.optInt("orientation", 0));
        config.setChannels(object.optInt("channels", 1));
        config.setSampleRate(object.optInt("sampleRate", 44100));
        config.setBitrateAudio(object.optInt("bitrateAudio", 128000));
        config.setEnaAudio(object.optBoolean("enaAudio", true));
        config.setAdvance(object.optBoolean("advance", false));
        return config;
    }

    public static void putRecord(Context context, ItemVideoConfig config) {
        // Each key here must match the name read with optInt or optBoolean in getRecord, or the
        // stored value is ignored and the default comes back.
        JSONObject object = new JSONObject();
        try {
            object.put("quality", config.getQuality());
            object.put("bitrateVideo", config.getBitrateVideo());
            object.put("frameRate", config.getFrameRate());
            object.put("orientation", config.getOrientation());
            object.put("channels", config.getChannels());
            object.put("sampleRate", config.getSampleRate());
            object.put("bitrateAudio", config.getBitrateAudio());
            object.put("enaAudio", config.isEnaAudio());
            object.put("advance", config.isAdvance());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        get(context).edit().putString(RECORD, object.toString()).apply();
    }
}
