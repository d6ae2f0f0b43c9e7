/*
 * Fills order-history cards from lyOrderCard entries: total, pickup time, padded order number,
 * from and to addresses, translated status and translated payment type. getView reuses a recycled
 * row when given and creates new formatting and translation helpers on each call. The context kept
 * at construction is the one handed to the translation helper.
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
import com.garnero.consumer.component.lyOrderCard;
import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.helper.TranslationHelper;

import java.util.ArrayList;

public class lyHistoryCardAdapter extends ArrayAdapter<lyOrderCard> {

    public CardView cardView;
    private Context context;
    private ArrayList<lyOrderCard> cardsContent;

    public lyHistoryCardAdapter(Context context, ArrayList cardsContent){
        super(context, R.layout.card_order_history,cardsContent);
        this.cardsContent = cardsContent;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.card_order_history, parent, false);
        }
        lyOrderCard ci= cardsContent.get(position);

        FormatHelper formatHelper = new FormatHelper();
        // A null total shows as an empty string rather than a formatted zero.
        String balance = ci.getTotal() == null ? "" : formatHelper.formatCurrency(ci.getTotal(), "id");
        TextView total = (TextView) convertView.findViewById(R.id.total);
        total.setText("" + balance);

        TextView pickup = (TextView) convertView.findViewById(R.id.pickUp);
        // A pickup of "now" shows as blank, and any other value is shown unchanged; a null pickup
        // throws NullPointerException.
        if (ci.getPickUp().equals("now")) {
            pickup.setText("");
        } else {
            pickup.setText(ci.getPickUp());
        }

        TextView orderNum = (TextView) convertView.findViewById(R.id.orderNum);
        // %04d pads to at least four digits, so 42 shows as 0042 and 12345 stays 12345.
        orderNum.setText(String.format("%04d", Integer.valueOf(ci.getOrderNum())));

        TextView from = (TextView) convertView.findViewById(R.id.from);
        from.setText(ci.getAddressFrom());

        TextView to = (TextView) convertView.findViewById(R.id.to);
        to.setText(ci.getAddressTo());

        TranslationHelper translationHelper = new TranslationHelper(context);
        TextView status = (TextView) convertView.findViewById(R.id.status);
        // Status and payment type are both raw keys passed through the translation helper before
        // display.
        status.setText(translationHelper.getName(ci.getStatus()));

        TextView paymentmethod = (TextView) convertView.findViewById(R.id.paymentMethod);
        paymentmethod.setText(translationHelper.getName(ci.getType()));

        return convertView;
    }
}
