/*
 * Holds a package name, a display name, an int image and a Drawable for one entry. All are set in
 * the constructor and only read back through getters, with no setters.
 */
package com.calrinia.os13.phone11.item;

import android.graphics.drawable.Drawable;

public class ItemControl {
    private int image;
    private String name;
    private String pkg;
    private Drawable drawable;

    public ItemControl(String pkg, String name, boolean bool, int image, Drawable drawable) {
        this.pkg = pkg;
        this.name = name;
        this.image = image;
        this.drawable = drawable;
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

    public Drawable getDrawable() {
        return drawable;
    }

}
