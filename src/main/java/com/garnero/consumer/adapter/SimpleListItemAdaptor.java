/*
 * Lists CardItemVo entries as simple cards showing the title and the type as text. getView reuses
 * a recycled row when one is given, and two flags fixed at construction decide whether the icon
 * and arrow are shown. Because those flags never change, every recycled row gets the same
 * visibility choices.
 */
package com.garnero.consumer.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnero.consumer.R;
import com.garnero.consumer.vo.CardItemVo;

import java.util.ArrayList;

/**
 * Cards adapter list
 */
public class SimpleListItemAdaptor extends ArrayAdapter<CardView> {
    private Boolean showImage;
    private Boolean showArrow;
    private ArrayList<CardItemVo> cardsContent;

    /**
     * The Boolean flags are unboxed in getView, so a null flag throws NullPointerException there.
     */
    public SimpleListItemAdaptor(Context context, ArrayList cardsContent, Boolean aShowImage,Boolean aShowArrow){
        super(context, R.layout.card_simple_item,cardsContent);
        this.cardsContent = cardsContent;
        showImage = aShowImage;
        showArrow = aShowArrow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when there is no recycled one to reuse.
        if (convertView == null) {
                convertView = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.card_simple_item, parent, false);
        }
        CardItemVo ci=cardsContent.get(position);
        TextView name=(TextView)convertView.findViewById(R.id.lbl_name);
        TextView tid=(TextView)convertView.findViewById(R.id.lbl_tid);
        // Hides the icon entirely when disabled; otherwise loads the drawable from the entry's
        // resource id.
        if(!showImage)
        {
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imgIcon);
            imageView.setVisibility(View.GONE);
        }
        else
        {
            ((ImageView) convertView.findViewById(R.id.imgIcon)).setImageDrawable(getContext().getResources().getDrawable(ci.getImageId()));
        }
        if(!showArrow)
        {
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imgArrow);
            imageView.setVisibility(View.GONE);
        }
        name.setText(ci.getTitle());
        // Concatenating with an empty string turns the type into its text form for the label.
        tid.setText(ci.getType()+"");
        return convertView;
    }
}
