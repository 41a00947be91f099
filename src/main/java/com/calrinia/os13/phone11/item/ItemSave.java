/*
 * Holds a package name, a name and an int image, fixed at construction and exposed only through
 * getters.
 */
package com.calrinia.os13.phone11.item;

public class ItemSave {
    private String name;
    private String pkg;
    private int image;

    public ItemSave(String pkg, String name, int image) {
        this.pkg = pkg;
        this.name = name;
        this.image = image;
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
