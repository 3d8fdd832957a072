/*
 * Exposes a banner's text, image and onclick strings through getters only; the class itself never
 * assigns them.
 */
package com.cyretra.master.Models;

public class BannersModel {
    private String text;
    private String image;
    private String onclick;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getOnclick() {
        return onclick;
    }
}
