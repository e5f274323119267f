/*
 * Groups a type code with four more int values set once in the constructor. getIcon and
 * getIconRead give two separate values, so a caller can choose one based on read state.
 */
package com.dorrovia.friggatrack.bean;

public class NotificationType {

    private final int type;
    private final int icon;
    private final int iconRead;
    private final int name;
    private final int status;

    public NotificationType(int type, int icon, int iconRead, int name, int status) {
        this.type = type;
        this.icon = icon;
        this.iconRead = iconRead;
        this.name = name;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconRead() {
        return iconRead;
    }

    public int getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
