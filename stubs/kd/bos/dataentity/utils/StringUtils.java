package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Stand-in for the platform: string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String join(Object[] items, String separator) {
        return Arrays.stream(items).map(String::valueOf).collect(Collectors.joining(separator));
    }
}
