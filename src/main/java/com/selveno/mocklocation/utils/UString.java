package com.selveno.mocklocation.utils;

public class UString {

    /**
     * Returns true if the string is null, empty or only whitespace
     * @param str String instance to check
     * @return boolean if string is null, empty or only whitespace
     */
    public static boolean isEmpty(CharSequence str) {
        // Whitespace-only input such as "  " counts as empty because it is trimmed before the
        // length test.
        return (str == null || str.toString().trim().length() == 0);
    }
}
