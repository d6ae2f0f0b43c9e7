/*
 * Builds each row of a country picker from a comma-separated entry, showing a display name and a
 * flag image chosen by the entry's country code.
 */
package com.garnero.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnero.consumer.R;
import com.garnero.consumer.helper.LocationHelper;

/**
 * 
 * Adapter for country list
 *
 */
public class CountriesListAdapter extends ArrayAdapter<String>
{
	private final Context context;
	/**
	 * The second comma-separated field of each entry is the country code, so an entry without a
	 * comma throws ArrayIndexOutOfBoundsException in getView.
	 */
	private final String[] values;

	public CountriesListAdapter(Context context, String[] values)
	{
		super( context, R.layout.country_list_item, values );
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// convertView is not reused, so every call inflates a fresh row.
		View rowView = inflater.inflate( R.layout.country_list_item, parent, false );
		
		TextView textView = ( TextView ) rowView.findViewById( R.id.txtViewCountryName );
		ImageView imageView = ( ImageView ) rowView.findViewById( R.id.imgViewFlag );
		String[] valueSplit = values[position].split(",");
		String countryName = LocationHelper.getCountryDisplayName( valueSplit[1] );
		String countryCode = valueSplit[1].trim( );
		
		textView.setText( countryName.trim( ) );
		
		// Change the icon for CountriesList
		String uri = "drawable/" + countryCode.toLowerCase( );
		imageView.setImageResource( context.getResources( ).getIdentifier(uri, null, context.getPackageName( ) ) );

		return rowView;
	}
}
