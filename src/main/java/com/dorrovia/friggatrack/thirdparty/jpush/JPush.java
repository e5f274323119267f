package com.dorrovia.friggatrack.thirdparty.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Binds push messages to the logged-in user: start resumes the push service and tags this phone
 * with the user id as its alias; stop removes the alias and stops the service.
 */
public final class JPush {
    /**
     * Sequence number JPush hands back in its alias callbacks.
     */
    private static final int ALIAS_SEQUENCE = 1;

    public static void start(Context context, String alias) {
        JPushInterface.resumePush(context);
        JPushInterface.setAlias(context, ALIAS_SEQUENCE, alias);
    }

    public static void stop(Context context) {
        JPushInterface.deleteAlias(context, ALIAS_SEQUENCE);
        JPushInterface.stopPush(context);
    }
}
