package com.dorrovia.friggatrack.utils;

import java.util.List;

public final class CollectionUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
