package com.pellatro.androidtv.apps;

/**
 * One entry of the external player choice in settings: the label shown, and the value stored as
 * the buffer size preference (0 built-in, 1 VLC, 2 MX Player).
 */
public class SideMenu {
    public String name;
    public int image_url;
    public int id;

    public SideMenu(String name, int image_url, int id) {
        this.name = name;
        this.image_url = image_url;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getImage_url() {
        return image_url;
    }
}
