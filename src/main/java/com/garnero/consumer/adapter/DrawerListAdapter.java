/*
 * Renders the left menu rows: each row shows a title from itemlist and, at its start, an icon
 * picked by the action code at the same index of itemAction. The two arrays are read in parallel,
 * so itemAction must be at least as long as itemlist.
 */
package com.garnero.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnero.consumer.R;

/**
 * 
 * List adapter for left menu list
 *
 */
public class DrawerListAdapter extends ArrayAdapter<String>
{
	/**
	 * Action codes identify menu entries, and callers place them in itemAction to pick each row's
	 * icon. The codes run from 1 to 13 with no repeats, so the switch in getView can tell every
	 * entry apart.
	 */
	public static final int ACTION_SIGN_IN = 8, ACTION_PROFILE = 1, ACTION_CHANGE_PWD = 2, ACTION_TERMS_OF_SERVICE = 3, ACTION_CALL_US = 4, ACTION_LOGOUT = 5, ACTION_CREDITS = 6, ACTION_RATE_APP = 7, ACTION_ORDER = 9, ACTION_TOUR = 10, ACTION_PICK_SERVICE = 11, ACTION_FINANCE = 12, ACTION_ORDER_HISTORY = 13   ;

	Context context;
	int resource;
	String[] itemlist;
	/**
	 * Indexed by list position, alongside itemlist.
	 */
	int[] itemAction;

	public DrawerListAdapter(Context context, int resource, String[] itemlist, int[] itemAction)
	{
		super( context, resource, itemlist );
		this.context = context;
		this.resource = resource;
		this.itemlist = itemlist;
		this.itemAction = itemAction;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// inflate the layout for each list row
		LayoutInflater vi = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// The row layout's root must be a LinearLayout that holds a TextView with id text1, or the
		// cast or the lookup fails. convertView is ignored, so every call inflates a new row.
		LinearLayout rowView = ( LinearLayout ) vi.inflate( resource, parent, false );

		// get the textview; then set its values
		TextView titleText = ( TextView ) rowView.findViewById( R.id.text1 );
		titleText.setText( itemlist[position] );

		// A code with no case, such as ACTION_CREDITS, leaves its row without an icon. Some
		// actions share an icon: ACTION_ORDER and ACTION_TOUR both use the terms-of-service
		// drawable.
		switch( itemAction[position] )
		{
			case ACTION_PROFILE:
				// The drawable goes in the left slot at its own intrinsic size, and the other
				// three slots stay empty.
				titleText.setCompoundDrawablesWithIntrinsicBounds( context.getResources( ).getDrawable( R.drawable.ic_action_account ), null, null, null );
				break;
                
			case ACTION_CHANGE_PWD:
				titleText.setCompoundDrawablesWithIntrinsicBounds( context.getResources( ).getDrawable( R.drawable.ic_action_change_password ), null, null, null );
				break;

			case ACTION_TERMS_OF_SERVICE:
				titleText.setCompoundDrawablesWithIntrinsicBounds( context.getResources( ).getDrawable( R.drawable.ic_action_terms_of_service ), null, null, null );
				break;

			case ACTION_CALL_US:
				titleText.setCompoundDrawablesWithIntrinsicBounds( context.getResources( ).getDrawable( R.drawable.ic_action_call_us ), null, null, null );
				break;

			case ACTION_LOGOUT:
				titleText.setCompoundDrawablesWithIntrinsicBounds( context.getResources( ).getDrawable( R.drawable.ic_action_logout ), null, null, null );
				break;

			case ACTION_RATE_APP:
				titleText.setCompoundDrawablesWithIntrinsicBounds( context.getResources( ).getDrawable( R.drawable.ic_action_rate_us ), null, null, null );
				break;

			case ACTION_SIGN_IN:
				titleText.setCompoundDrawablesWithIntrinsicBounds( context.getResources( ).getDrawable( R.drawable.ic_action_login ), null, null, null );
				break;

			case ACTION_ORDER:
				titleText.setCompoundDrawablesWithIntrinsicBounds( context.getResources( ).getDrawable( R.drawable.ic_action_terms_of_service ), null, null, null );
                break;

			case ACTION_TOUR:
				titleText.setCompoundDrawablesWithIntrinsicBounds( context.getResources( ).getDrawable( R.drawable.ic_action_terms_of_service ), null, null, null );
                break;
			case ACTION_PICK_SERVICE:
				titleText.setCompoundDrawablesWithIntrinsicBounds( context.getResources( ).getDrawable( R.drawable.ic_action_service ), null, null, null );
                break;
			case ACTION_FINANCE:
				titleText.setCompoundDrawablesWithIntrinsicBounds( context.getResources( ).getDrawable( R.drawable.ic_action_finance ), null, null, null );
                break;
			case ACTION_ORDER_HISTORY:
				// Uses the same service icon as ACTION_PICK_SERVICE.
				titleText.setCompoundDrawablesWithIntrinsicBounds( context.getResources( ).getDrawable( R.drawable.ic_action_service ), null, null, null );
                break;
		}
		return rowView;
	}
}
