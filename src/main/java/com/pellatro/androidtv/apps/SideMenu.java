/*
 * A plain holder of a label, an int value and an id. The label and value are read through getName
 * and getValue; id has no getter and is read from the field.
 */
package com.pellatro.androidtv.apps;

/**
 * One entry of the external player choice in settings: the label shown, and the value stored as
 * the buffer size preference (0 built-in, 1 VLC, 2 MX Player).
 */
public class SideMenu {
    public String name;
    public int value;
    public int id;

    public SideMenu(String name, int value, int id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
