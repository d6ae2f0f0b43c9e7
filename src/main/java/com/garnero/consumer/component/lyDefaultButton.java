/*
 * A Button whose every constructor, after the superclass finishes, sets the ojek_default_button
 * drawable as background and white text. These therefore win over any background or text colour
 * given in XML or style attributes.
 */
package com.garnero.consumer.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.garnero.consumer.R;

public class lyDefaultButton extends Button {
	
	public lyDefaultButton(Context context) {
        super(context);
        setStyled();
    }

    public lyDefaultButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyled();
    }

    public lyDefaultButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStyled();
    }

    /**
     * Button's four-argument constructor exists only from API 21.
     */
    @TargetApi(21)
    public lyDefaultButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setStyled();
    }

    private void setStyled() {
    	setBackgroundResource(R.drawable.ojek_default_button);        
        setTextColor(Color.WHITE);
    }

}
