/*
 * Lists TourDetailVo entries as tour cards, showing each tour's name and id. getView reuses a
 * recycled row when given, otherwise inflates the card layout, then fills both labels from the
 * entry at that position.
 */
package com.garnero.consumer.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnero.consumer.R;
import com.garnero.consumer.vo.TourDetailVo;

import java.util.ArrayList;

/**
 * Cards adapter list
 */
public class TourListAdapter extends ArrayAdapter<CardView> {
    private ArrayList<TourDetailVo> cardsContent;

    /**
     * The raw list is passed to the superclass for sizing and kept typed here for getView lookups.
     */
    public TourListAdapter(Context context, ArrayList cardsContent){
        super(context, R.layout.card_tour_list,cardsContent);
        this.cardsContent = cardsContent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.card_tour_list, parent, false);
        }
        TourDetailVo ci=cardsContent.get(position);
        TextView name=(TextView)convertView.findViewById(R.id.lbl_name);
        TextView tid=(TextView)convertView.findViewById(R.id.lbl_tid);
        name.setText(ci.getTourName());
        // Concatenating with an empty string converts the tour id into label text.
        tid.setText(ci.getTourID()+"");
        return convertView;
    }
}
