package com.calrinia.os13.phone11.item;

/**
 * One option of a DialogVideo list: the label shown and the value it stands for.
 */
public class ItemInt {
    private String name;
    private int value;

    public ItemInt(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
