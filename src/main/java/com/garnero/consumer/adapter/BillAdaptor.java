/*
 * Supplies a RecyclerView with one bill card per CardItemVo in the location list, each inflated
 * from the simple service-fees layout. The four amounts are fixed at construction and shared by
 * every card, so only the title differs between rows. onCreateViewHolder builds a BillViewHolder
 * that looks up its text views once, and onBindViewHolder fills them, formatting each amount
 * through one shared FormatHelper.
 */
package com.garnero.consumer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnero.consumer.R;
import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.service.BillVo;
import com.garnero.consumer.vo.CardItemVo;

import java.util.List;

/**
 * 
 * For bill card
 *
 */
public class BillAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * One card per entry, but only each entry's title is read, so the list size alone decides how
	 * many cards with identical amounts appear.
	 */
	private List<CardItemVo> locationList;
	/**
	 * Static, so one formatter serves every adapter instance and every bind call.
	 */
	private static final FormatHelper fmt = new FormatHelper( );
	/**
	 * The amounts are set once in the constructor and never change, so every card shows the same
	 * four values; showing different amounts needs a new adapter.
	 */
	private double fare;
	private double extra;
	private double tips;
	private double total;
	private List<BillVo> billItemList;
	
	public BillAdaptor(List<CardItemVo> locationList, List<BillVo> billItemList, double fare, double extra, double tips, double total)
	{
		this.locationList = locationList;
		this.billItemList = billItemList;
		this.fare = fare;
		this.extra = extra;
		this.tips = tips;
		this.total = total;
	}
	
	@Override
	public int getItemCount( )
	{
		// A null location list throws here, so callers must pass a list; an empty list gives zero
		// cards.
		return locationList.size( );
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
	{
		CardItemVo vo = locationList.get(i);
        // The cast holds because onCreateViewHolder only ever returns a BillViewHolder for this
        // adapter.
        BillViewHolder billViewHolder = (BillViewHolder) viewHolder;
        
        billViewHolder.title.setText( vo.getTitle( ) );
        
        // Example: with fare 10, extra 2, tips 1 and total 13, every row shows these four
        // formatted values whatever its position, with extra in the options field.
        billViewHolder.tips.setText( fmt.formatCurrencyforDoubleRp( tips ) );
        billViewHolder.options.setText( fmt.formatCurrencyforDoubleRp( extra ) );
        billViewHolder.baseFare.setText( fmt.formatCurrencyforDoubleRp( fare ) );
        billViewHolder.total.setText( fmt.formatCurrencyforDoubleRp( total ) );
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		// Inflated against the parent to get its layout params but not attached, because
		// RecyclerView attaches the view itself.
		final View itemView = LayoutInflater.from(viewGroup.getContext( )).inflate(R.layout.service_fees_card_layout_simple, viewGroup, false);
		return new BillViewHolder( itemView, billItemList );
	}

	/**
	 * 
	 * Class to hold view
	 *
	 */
	public static class BillViewHolder extends RecyclerView.ViewHolder
	{
		protected TextView title;
		protected TextView tips;
		protected TextView options;
		protected TextView baseFare;
		protected TextView total;

		/**
		 * Looks up the five text views once per holder, so each bind only sets text.
		 */
		public BillViewHolder( View view, List<BillVo> billItemList )
		{
			super( view );
			this.title = ( TextView ) view.findViewById( R.id.serviceFeesTitle );
			this.tips = ( TextView ) view.findViewById( R.id.txtTips );
			this.options = ( TextView ) view.findViewById( R.id.txtOption );
			this.baseFare = ( TextView ) view.findViewById( R.id.txtBaseFare );
			this.total = ( TextView ) view.findViewById( R.id.chargeTotal );
		}
		
		
		private boolean setAdditionalCharge( View view, List<BillVo> billItemList )
		{
			boolean result = false;
			if( null != billItemList && billItemList.size( ) > 0 )
			{
				result = true;
				for( BillVo vo:billItemList )
				{
					createAdditionalItem( view, vo );
				}
			}
			
			return result;
		}

		private void createAdditionalItem( View view, BillVo vo )
		{
			 	LinearLayout ll = ( LinearLayout ) view.findViewById( R.id.additionalChargeSection );
			 	
	            LayoutInflater inflater = LayoutInflater.from(view.getContext( ));
	            View convertView = inflater.inflate(R.layout.addition_item, null, false);
	            
	            TextView txtText = ( TextView ) convertView.findViewById( R.id.additionaItem );
	            TextView txtTotal = ( TextView ) convertView.findViewById( R.id.additionalItemCharge );
	            
	            txtText.setText( vo.getName( ) );
	            txtTotal.setText( fmt.formatCurrencyforDoubleRp( vo.getLineTotal( ) ) );
	            
	            ll.addView( convertView );
		}
	}
}
