/*
 * The same white-text button, but with the green holo drawable as its background.
 */
package com.garnero.consumer.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.garnero.consumer.R;

public class lyDefaultButtonGreen extends lyDefaultButton {
	
	public lyDefaultButtonGreen(Context context) {
        super(context);
        setStyled();
    }

    public lyDefaultButtonGreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyled();
    }

    public lyDefaultButtonGreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStyled();
    }

    @TargetApi(21)
    public lyDefaultButtonGreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setStyled();
    }

    /**
     * This method is private, so it does not override the parent's setStyled. super(...) first
     * applies the parent drawable and white text, and then this call replaces the background with
     * the green one.
     */
    private void setStyled() {
    	setBackgroundResource(R.drawable.btn_default_green_btn_default_holo_light);        
        setTextColor(Color.WHITE);
    }

}
