/*
 * Lets an implementer supply the Locale that callers treat as the user's.
 */
package com.garnero.consumer.lyinterface;

import java.util.Locale;

public interface UserLocationInterface {
    public Locale getUserLocale();
}
