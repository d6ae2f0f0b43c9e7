/*
 * Drives the end-of-trip screen as a RecyclerView whose first card rates the driver and whose
 * remaining cards show the trip bill. Trip and driver values are pushed in through setters and
 * read only when a card is created, so they must be set before the list is laid out; later setter
 * calls do not reach cards already built. The bill card parses an extra-options JSON string into
 * right-aligned option rows. The driver card requests the driver photo through ImageService and
 * swaps it in from a callback, and it shows or hides a comment label as text is typed.
 */
package com.garnero.consumer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnero.consumer.R;
import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.helper.ImageHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.service.ImageService;
import com.garnero.consumer.vo.CardItemVo;

import java.util.Iterator;
import java.util.List;

import org.apache.wink.json4j.OrderedJSONObject;
import org.json.JSONObject;

/**
 * 
 * For end travel card
 *
 */
public class EndTravelAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private List<CardItemVo> locationList;
	/**
	 * View type codes returned by getItemViewType and read by onCreateViewHolder to choose the
	 * layout and the holder.
	 */
	public static final int TYPE_TRAVEL_DETAILS = 1;
	public static final int TYPE_DRIVER_RATE = 2;
    /**
     * Holds the title view of the most recently bound travel card, and stays null until a travel
     * card is bound.
     */
    private TextView title;
    
    public TextView getTitle( ){ return title; }
	
    //travel details
    private String timeString;
    private String fare;
    private String tips;
    private String totalDue;
    private String payBy;
    /**
     * Raw JSON read by TravelDetailViewHolder; a null, empty or "[]" value means no options
     * section is shown.
     */
    private String extraOptionJson;
    
    //driver details
    private String driverName;
    private String driverImgURL;
    
    
	public EndTravelAdaptor(List<CardItemVo> locationList)
	{
		this.locationList = locationList;
	}
	
	public void setTimeString( String timeString ){ this.timeString = timeString; }
	public void setDriverName( String driverName ){ this.driverName = driverName; }
	public void setDriverImgURL( String driverImgURL ){ this.driverImgURL = driverImgURL; }
	public void setFare( String fare ){ this.fare = fare; }
	public void setTips( String tips ){ this.tips = tips; }
	public void setTotalDue( String totalDue ){ this.totalDue = totalDue; }
	public void setPayBy( String payBy ){ this.payBy = payBy; }
	public void setExtraOptions( String extraOptionJson ){ this.extraOptionJson = extraOptionJson; }
	
	@Override
	public int getItemCount( )
	{
		return locationList.size( );
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
	{
		CardItemVo vo = locationList.get(i);
        // The driver card at position 0 takes nothing from its CardItemVo; only travel cards
        // receive the item title.
        if( viewHolder instanceof TravelDetailViewHolder ){
            TravelDetailViewHolder travelDetailViewHolder = (TravelDetailViewHolder) viewHolder;
            title = travelDetailViewHolder.title;
            title.setText( vo.getTitle( ) );
        }
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int type )
	{
		final View itemView = LayoutInflater.from(viewGroup.getContext( ))
                .inflate( type == TYPE_TRAVEL_DETAILS?R.layout.travel_bill_card_layout:R.layout.driver_rate_card_layout, viewGroup, false);

        // The current setter values are read here, so a setter called after this has no effect on
        // this card.
        return type == TYPE_TRAVEL_DETAILS?new TravelDetailViewHolder( itemView, timeString, fare, tips, totalDue, payBy, extraOptionJson ):new DriverRateViewHolder( itemView, driverName, driverImgURL );
	}
	
	/**
	 * Example: with three items, the positions give driver, travel and travel cards.
	 */
	@Override
	public int getItemViewType( int i )
    {
        // first position is the driver rating card, the rest are travel details
        return i>0?TYPE_TRAVEL_DETAILS:TYPE_DRIVER_RATE;
    }

	/**
	 * 
	 * Class to hold view
	 *
	 */
	public static class TravelDetailViewHolder extends RecyclerView.ViewHolder
	{
		protected TextView title;
		protected TextView travelTime;

		public TravelDetailViewHolder( View view, String timeString, String fare, String tips, String totalDue, String payBy, String extraOptionJson )
		{
			super( view );
			this.title = ( TextView ) view.findViewById( R.id.serviceFeesTitle );
			TextView txtBaseFare = ( TextView ) view.findViewById( R.id.txtBaseFare );
			TextView txtTips = ( TextView ) view.findViewById( R.id.txtTips );
			TextView txtTotal = ( TextView ) view.findViewById( R.id.chargeTotal );
			TextView chargePaymentMethod = ( TextView ) view.findViewById( R.id.chargePaymentMethod );
			txtBaseFare.setText( fare );
			txtTips.setText( tips );
			txtTotal.setText( totalDue );
			chargePaymentMethod.setText( payBy );
			
			// The options section is made visible before parsing, so it stays visible even if
			// parsing fails later.
			if( null != extraOptionJson && extraOptionJson.isEmpty( )==false && extraOptionJson.equals( "[]" )==false )
			{
				Log.d( "extraoption", extraOptionJson );
				 LinearLayout optionAreaLayout = ( LinearLayout ) view.findViewById( R.id.optionsSection );
				 optionAreaLayout.setVisibility( View.VISIBLE );
				try
				{
					// Expected shape: an object of options, each with a "name" and a "childs"
					// object whose entries carry "name" and "unit_price". org.json objects serve
					// the lookups, while OrderedJSONObject supplies the keys through sortedKeys
					// and so sets the order in which rows are added.
					JSONObject optionObj = new JSONObject(extraOptionJson);
					JSONObject optionJson = null;
					JSONObject optionChildsObj = null;
					JSONObject optionChildObj = null;
					OrderedJSONObject rootJsonObj = new OrderedJSONObject(extraOptionJson);
					OrderedJSONObject subObjJsonObj = null;
					optionItem item = null;
					Iterator<?> keys = rootJsonObj.sortedKeys( );

					while( keys.hasNext( ) )
					{
						String key = ( String ) keys.next( );
						optionJson = optionObj.getJSONObject( key );
						
						item = new optionItem( );
						item.title = optionJson.optString( "name" );
						
						// The childs value is parsed twice, once as a JSONObject for lookups and
						// once through the option's own OrderedJSONObject to get its key order.
						optionChildsObj = new JSONObject( optionJson.optString( "childs" ) );
						rootJsonObj = new OrderedJSONObject( optionJson.toString( ) );
						subObjJsonObj = ( OrderedJSONObject )rootJsonObj.get( "childs" );
						Iterator<?> childKeys = subObjJsonObj.sortedKeys( ); 

						// the last child present decides status and price
						while( childKeys.hasNext( ) )
						{
							String childKey = ( String ) childKeys.next( );
							optionChildObj = optionChildsObj.optJSONObject( childKey );
							
							if( null != optionChildObj )
							{
								item.status = optionChildObj.optString( "name" );
								// Example: children "a" priced 5 and "b" priced 8 leave the status
								// as b's name and the price as 8. A child without unit_price
								// yields an empty string, which makes Double.valueOf throw
								// NumberFormatException; the catch below then ends parsing and
								// keeps the rows already added.
								item.price = Double.valueOf( optionChildObj.optString( "unit_price" ) );
							}
						}
						
						// Adds one row per option, in key order.
						createOptionItem( view, item );
					}
				}
				catch( Exception e )
				{
					// Any parse or cast failure is only logged, and the card still shows the fare,
					// tips, total and payment method set above.
					Log.d( "Parse extra options", e.toString( ) );
				}
			}
		}

		private void createOptionItem( View view, optionItem item ){
			 LinearLayout optionAreaLayout = ( LinearLayout ) view.findViewById( R.id.optionsSection );
	         LayoutInflater inflater = LayoutInflater.from(view.getContext( ));
	         // Inflating against the parent without attaching gives the row margin layout params,
	         // which the cast below needs.
	         View convertView = inflater.inflate(R.layout.status_text_bill, optionAreaLayout, false);
	         
	         ViewGroup.MarginLayoutParams viewParam = ( ViewGroup.MarginLayoutParams )convertView.getLayoutParams( );
	         LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams( viewParam );
	         parms.gravity = Gravity.RIGHT;
	         // setMargins takes pixels, so the 10-pixel top and bottom gaps change in apparent
	         // size with screen density.
	         parms.setMargins( 0, 10, 0, 10 );
	         
	         convertView.setLayoutParams( parms );
	         
	         TextView txtOptionTitle = ( TextView ) convertView.findViewById( R.id.txt_option_title );
	         TextView txtPrice = ( TextView ) convertView.findViewById( R.id.txt_price );
	         TranslationHelper translateHelper = new TranslationHelper( view.getContext( ) );
	         FormatHelper fmt = new FormatHelper( );
	         
	         txtOptionTitle.setText( translateHelper.getName( item.title ) + " : " + translateHelper.getName( item.status ));
	         txtPrice.setText( translateHelper.getName( fmt.formatCurrencyforDoubleRp( item.price ) ) );
	         
	         optionAreaLayout.addView( convertView );
		}
		
		
        private class optionItem{
        	String title;
        	String status;
        	Double price;
        }
    }
    
    public static class DriverRateViewHolder extends RecyclerView.ViewHolder
	{
        /**
         * Kept so that initTextField and its listener can find views after construction; it must
         * be set before initTextField is called.
         */
        protected View view;
		protected TextView title;
		protected TextView driver;

		
		public DriverRateViewHolder( View view, String driverName, String driverImgURL )
		{
			super( view );
			this.view = view;
			this.title = ( TextView ) view.findViewById( R.id.travelDetailsTitle );
			this.driver = ( TextView ) view.findViewById( R.id.driverName );
			this.driver.setText( driverName );
			
			final ImageView imgDefault = ( ImageView )view.findViewById( R.id.driverImgDefault );
			final ImageView img = ( ImageView )view.findViewById( R.id.driverImg );
			// Must come after this.view is assigned above, because initTextField reads it.
			initTextField( R.id.txtRateComment, R.id.lblRateComment );
			final Context ctx = view.getContext( );
			final ImageService imageService = new ImageService( ctx );
			imageService.setImageServiceCallBackListener( new ImageService.ImageServiceCallBackListener()
			{
				@Override
				public void imageServiceCallback( Bitmap icon )
				{
					// On a null bitmap the default image stays shown and the photo view is left as
					// the layout set it.
					if( null != icon )
					{
			    		imgDefault.setVisibility( View.GONE );
			    		img.setImageDrawable( ImageHelper.convertToRoundedImage( icon, ctx ) );
			    		img.setVisibility( View.VISIBLE );
					}
				}
			} );
			// The callback may run after the constructor returns, so it uses the two image views
			// and the context captured as finals.
			imageService.getRoundImage( "driver image", driverImgURL );
		}
		
		public void initTextField( final int editText, final int label ){
		    EditText edt = ( EditText )view.findViewById( editText );
		    edt.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					TextView txtView = ( TextView )DriverRateViewHolder.this.view.findViewById( label );
					// Whitespace-only text counts as empty, and INVISIBLE keeps the label's space
					// so the layout does not shift.
					if( null == s || "".equals( s.toString( ).trim( ) ) ){
						txtView.setVisibility( View.INVISIBLE );
					}
					else{
						txtView.setVisibility( View.VISIBLE );
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
    }
}
