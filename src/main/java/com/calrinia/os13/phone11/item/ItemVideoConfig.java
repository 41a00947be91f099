/*
 * Plain mutable holder for one set of recording settings. Each field starts at 0 or false and
 * stays so until its setter runs. No setter checks ranges, so a caller must fill every field it
 * relies on.
 */
package com.calrinia.os13.phone11.item;

/**
 * Recording settings as RecorderManager hands them to Android: quality is a
 * CamcorderProfile.QUALITY_* constant, bitrates are in bits per second, orientation is the hint in
 * degrees, channels is 1 or 2 and the sample rate is in Hz.
 */
public class ItemVideoConfig {
    private int quality;
    private int bitrateVideo;
    private int frameRate;
    private int orientation;
    private int channels;
    private int sampleRate;
    private int bitrateAudio;
    private boolean enaAudio;
    private boolean advance;

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getBitrateVideo() {
        return bitrateVideo;
    }

    /**
     * Bits per second, so 8 Mbps is stored as 8000000.
     */
    public void setBitrateVideo(int bitrateVideo) {
        this.bitrateVideo = bitrateVideo;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Degrees, for example 90 for a portrait hint.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Hz, for example 44100.
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getBitrateAudio() {
        return bitrateAudio;
    }

    /**
     * Also bits per second: 128 kbps is stored as 128000.
     */
    public void setBitrateAudio(int bitrateAudio) {
        this.bitrateAudio = bitrateAudio;
    }

    public boolean isEnaAudio() {
        return enaAudio;
    }

    public void setEnaAudio(boolean enaAudio) {
        this.enaAudio = enaAudio;
    }

    public boolean isAdvance() {
        return advance;
    }

    public void setAdvance(boolean advance) {
        this.advance = advance;
    }
}
