/*
 * Queries MediaStore's external audio tables through the context's ContentResolver and copies rows
 * into plain values, closing each cursor before it returns. getAllSong builds ItemSong objects for
 * the whole library in one pass. getAlbumImage looks up one album's art path by id. Both block the
 * calling thread while the query runs.
 */
package com.calrinia.os13.phone11.until;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.calrinia.os13.phone11.item.ItemSong;

import java.util.ArrayList;

/**
 * Reads the device's music and album art from MediaStore.
 */
public class GetAllSong {

    /**
     * Every music track, with its duration in seconds; an empty list when there is none.
     */
    public static ArrayList<ItemSong> getAllSong(Context context) {
        ArrayList<ItemSong> arr = new ArrayList<>();
        // The order of this array fixes the indexes read below, 0 for the id through 8 for the
        // date added; adding or moving a column means updating every index.
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DATE_ADDED};
        // The selection keeps only rows whose IS_MUSIC flag is non-zero. No sort order is passed,
        // so the list follows the provider's order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        // query can return null, and then an empty list is returned.
        if (cursor == null) {
            return arr;
        }
        while (cursor.moveToNext()) {
            // Duration comes in milliseconds and the division truncates: 215999 ms becomes 215 s.
            arr.add(new ItemSong(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), (int) (cursor.getLong(5) / 1000),
                    cursor.getLong(6), cursor.getLong(7), cursor.getLong(8)));
        }
        cursor.close();
        return arr;
    }

    /**
     * The file path of the album's art, or null.
     */
    public static String getAlbumImage(Context context, long albumId) {
        String path = null;
        // The album id is passed as a bound argument rather than joined into the selection.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + " = ?",
                new String[]{String.valueOf(albumId)}, null);
        if (cursor == null) {
            return null;
        }
        // Only the first matching row is read; with no row, or a null art column, the result is
        // null.
        if (cursor.moveToFirst()) {
            path = cursor.getString(0);
        }
        cursor.close();
        return path;
    }
}
