package com.calrinia.os13.phone11.item;

public class ItemSave {
    private String name;
    private String pkg;
    private int image;

    /**
     * key is stored as pkg, s as name and icon as image.
     */
    public ItemSave(String key, String s, int icon) {
        this.pkg = key;
        this.name = s;
        this.image = icon;
    }

    public String getPkg() {
        return pkg;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

}
