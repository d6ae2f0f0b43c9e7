/*
 * Dialog listing the country code entries from a string array resource. Picking one closes the
 * dialog and passes the entry, split on commas, to the host activity or the target fragment,
 * whichever implements CountryCodeSelectorInterface. The activity is checked first.
 */
package com.garnero.consumer;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnero.consumer.adapter.CountriesListAdapter;
import com.garnero.consumer.lyinterface.CountryCodeSelectorInterface;

public class CountryCodesDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    ListView mylist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_country_codes, null, false);
        mylist = (ListView)v.findViewById(R.id.listView);
        // Runs before the view is returned, because window features can only be requested before
        // the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is filled here because mylist is assigned only once onCreateView has run.
        String[] countryCodes = getResources().getStringArray(R.array.CountryCodes);

        mylist.setAdapter(new CountriesListAdapter( getActivity() , countryCodes));
        mylist.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // Each entry is split on every comma, so an entry containing two commas gives a
        // three-element array.
        String[] details =parent.getItemAtPosition(position).toString().split(",");

        if (getActivity() instanceof CountryCodeSelectorInterface) {
            ((CountryCodeSelectorInterface) getActivity()).onSelectCountryCodes(details);
        } else if (getTargetFragment() instanceof CountryCodeSelectorInterface) {
            ((CountryCodeSelectorInterface) getTargetFragment()).onSelectCountryCodes(details);
        }

    }
}
