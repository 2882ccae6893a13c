/*
 * Holds one account menu entry: a numeric id given at construction, plus an icon resource and a
 * title set later. The icon stays 0 and the title null until their setters run.
 */
package com.gs.android.usercenterlib.model;

public class AccountMenuItem {
    private int iconRes;
    private String title;
    private int id;

    public AccountMenuItem(int id) {
        this.id = id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
