/*
 * Shows a Double as money in the default locale's currency format, so 12.5 becomes "$12.50" under
 * a US locale. It adds a setText overload and leaves the CharSequence version unchanged.
 */
package com.garnero.consumer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.NumberFormat;

public class lyCurrencyTextView extends TextView {
    public lyCurrencyTextView(Context context) {
        super(context);
    }

    public lyCurrencyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lyCurrencyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(Double value){
        super.setText(NumberFormat.getCurrencyInstance().format(value));
    }
}
