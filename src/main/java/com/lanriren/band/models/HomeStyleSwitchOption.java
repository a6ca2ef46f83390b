/*
 * Holds one home-screen style the band offers: its style number and its icon name, both fixed when
 * it is built.
 */
package com.lanriren.band.models;

/**
 * 手环首页风格的一项: 风格编号与图标名 (device-features 的 "home-style-switch" 选项)
 */
public class HomeStyleSwitchOption {

    private final int type;
    private final String image;

    public HomeStyleSwitchOption(int type, String image) {
        this.type = type;
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public String getImage() {
        return image;
    }
}
