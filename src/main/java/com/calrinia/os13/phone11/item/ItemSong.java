/*
 * Carries one song's metadata as plain values: its id, data string, name, artist, album, duration,
 * album and artist ids and a date. Every field is set once in the constructor and read through
 * getters only.
 */
package com.calrinia.os13.phone11.item;

public class ItemSong {
    private int duration;
    private String name;
    private String album;
    private String artist;
    private String data;
    /**
     * idSong, albumId and artistId are stored as given, and nothing here links them to the name
     * fields.
     */
    private long idSong;
    private long albumId;
    private long artistId;
    /**
     * date is kept as the raw long passed in, with no unit or conversion applied here.
     */
    private long date;


    /**
     * Parameter names differ from the getters: displayName is read back by getName, and data by
     * getData unchanged.
     */
    public ItemSong(long idSong, String data, String displayName, String artistName, String albumName, int duration, long albumId, long artistId, long date) {
        this.idSong = idSong;
        this.data = data;
        this.name = displayName;
        this.artist = artistName;
        this.album = albumName;
        this.duration = duration;
        this.albumId = albumId;
        this.artistId = artistId;
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public long getIdSong() {
        return idSong;
    }

    public String getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public int getDuration() {
        return duration;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }


}
