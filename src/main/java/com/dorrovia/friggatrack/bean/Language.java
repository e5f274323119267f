package com.dorrovia.friggatrack.bean;

/**
 * One entry of the language list: its name string, its flag icon and its two-letter code.
 */
public class Language {
    private final int nameId;
    private final int iconId;
    private final String code;

    public Language(int nameId, int iconId, String code) {
        this.nameId = nameId;
        this.iconId = iconId;
        this.code = code;
    }

    public int getNameId() {
        return nameId;
    }

    public int getIconId() {
        return iconId;
    }

    public String getCode() {
        return code;
    }
}
