/*
 * Shows the services that the activity passed in as a list. The "serviceKeys" argument is turned
 * into localized labels and parallel action codes. An inner adapter draws each row with its label,
 * and for travel and tour also an icon. A tap calls the matching method on the host activity,
 * which the click handler casts to PickServiceActivity.
 */
package com.garnero.consumer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class PickServiceFragment extends Fragment {
    /**
     * Service names matched in setUpList; a key matching none of them adds no label.
     */
    private static final String keyTour = "Tour";
    private static final String keyTravel = "Travel";
    private static final String keyCourier = "Courier";
    private static final String keyShopping = "Shopping";
    /**
     * Row labels and action codes; itemAction[i] is set from the i-th key.
     */
    private ArrayList<String> itemlist = new ArrayList<String>();
    private int[] itemAction;
    public PickServiceFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pick_service_list, container, false);
        ListView option = (ListView)rootView.findViewById(R.id.pickServiceList);
        // A view built again for this fragment starts its rows afresh.
        itemlist.clear();
        Bundle bundle = getArguments();
        if(bundle != null) {
            ArrayList<String> itemKeys = bundle.getStringArrayList("serviceKeys");
            if(itemKeys != null && itemKeys.size() >= 1) {
                // Sized to the key count before setUpList writes into it by index.
                itemAction = new int[itemKeys.size()];
                setUpList(itemKeys);
            }
        }
        option.setAdapter(new ServiceItemAdapter(getActivity(), R.layout.service_list_item, itemlist, itemAction));
        option.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
            // Dispatches on the tapped row's action code, with each case calling one service
            // method of the host activity.
            switch (itemAction[position]){
                case ServiceItemAdapter.ACTION_TRAVEL:
                    ((PickServiceActivity)getActivity()).transportService();
                    break;
                case ServiceItemAdapter.ACTION_COURIER:
                    ((PickServiceActivity)getActivity()).courierService();
                    break;
                case ServiceItemAdapter.ACTION_SHOPPING:
                    ((PickServiceActivity)getActivity()).shoppingService();
                    break;
                case ServiceItemAdapter.ACTION_TOUR:
                    ((PickServiceActivity)getActivity()).tourService();
                    break;
            }
            }
        });
        return rootView;
    }

    /**
     * Turns each key into a label and an action code. For example, ["Travel","Tour"] gives the
     * transport and txt_tour labels with codes 0 and 3.
     */
    private void setUpList(ArrayList<String> itemKeys){
        for(int i=0;i<itemKeys.size();i++){
            switch(itemKeys.get(i)) {
                case keyTravel:
                    itemlist.add(getResources().getString(R.string.transport));
                    itemAction[i] = ServiceItemAdapter.ACTION_TRAVEL;
                    break;
                case keyCourier:
                    itemlist.add(getResources().getString(R.string.courier));
                    itemAction[i] = ServiceItemAdapter.ACTION_COURIER;
                    break;
                case keyShopping:
                    itemlist.add(getResources().getString(R.string.shopping));
                    itemAction[i] = ServiceItemAdapter.ACTION_SHOPPING;
                    break;
                case keyTour:
                    itemlist.add(getResources().getString(R.string.txt_tour));
                    itemAction[i] = ServiceItemAdapter.ACTION_TOUR;
                    break;
            }
        }
    }

    private class ServiceItemAdapter extends ArrayAdapter<String> {
        Context context;
        int resource;
        /**
         * Action codes shared by setUpList, the click handler and getView.
         */
        public static final int ACTION_TRAVEL = 0;
        public static final int ACTION_COURIER = 1;
        public static final int ACTION_SHOPPING = 2;
        public static final int ACTION_TOUR = 3;
        ArrayList<String> itemlist;
        int[] itemAction;
        public ServiceItemAdapter(Context context, int resource, ArrayList<String> itemlist, int[] itemAction) {
            super(context, resource, itemlist);
            this.context=context;
            this.resource = resource;
            this.itemlist = itemlist;
            this.itemAction = itemAction;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resource, parent, false);
            TextView serviceName = (TextView) rowView.findViewById(R.id.serviceItem);
            serviceName.setText(itemlist.get(position));
            switch (itemAction[position]){
                case ACTION_TRAVEL:
                    ImageView iconTransport = (ImageView) rowView.findViewById(R.id.serviceItemImage);
                    iconTransport.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_bajai));
                    break;
                case ACTION_TOUR:
                    ImageView iconTour = (ImageView) rowView.findViewById(R.id.serviceItemImage);
                    iconTour.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_tour));
                    break;
            }
            return rowView;
        }
    }
}
