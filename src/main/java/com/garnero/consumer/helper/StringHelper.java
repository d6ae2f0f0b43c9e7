/*
 * Treats null, empty and whitespace-only strings as blank.
 */
package com.garnero.consumer.helper;

public class StringHelper {

    public static boolean isBlank(String text) {
        if(text == null)
            return true;
        if(text.trim().isEmpty())
            return true;
        return false;
    }

}
