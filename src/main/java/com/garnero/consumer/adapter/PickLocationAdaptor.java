/*
 * Shows a list of form cards (location, time, shopping, courier and history) in a RecyclerView,
 * picking a layout and view holder for each item from the item's own type code. getItemViewType
 * feeds that code to onCreateViewHolder, which inflates the layout and hands the view to
 * getViewHolderByType; onBindViewHolder then copies the item's title and fields into the holder.
 * Each holder wires its widgets once, at construction, and reports edits, taps and picked dates
 * through one static OnItemClickListener. That listener is shared by every adapter instance and
 * must be set before the user touches any card, since every callback calls it directly.
 */
package com.garnero.consumer.adapter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garnero.consumer.R;
import com.garnero.consumer.vo.CardItemVo;
import com.garnero.consumer.vo.LocationCardVo;
import com.garnero.consumer.vo.TimeCardVo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PickLocationAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item type codes, as returned by CardItemVo.getType(); FROM and TO share one layout and one
     * holder class, as do SHOPPING and COURIER share a layout.
     */
    public static final int TYPE_LOCATION_FROM = 1, TYPE_LOCATION_TO = 2, TYPE_TIME = 3, TYPE_SHOPPING = 4, TYPE_COURIER = 5, TYPE_HISTORY = 6;
    /**
     * Stored as given and read on every size, type and bind query, so the caller's list is the
     * single source of the cards shown.
     */
    private List<CardItemVo> cardItemVoList;
    /**
     * Passed to location and time holders, where the values 20 and 30 change which widgets appear.
     */
    private int serviceType;
    /**
     * Static, so calling setOnItemClickListener on any adapter replaces the listener for holders
     * of every adapter.
     */
    private static OnItemClickListener onItemClickListener;

    public PickLocationAdaptor(List<CardItemVo> itemVoList, int serviceType) {
        this.cardItemVoList = itemVoList;
        this.serviceType = serviceType;
    }

    @Override
    public int getItemCount() {
        return cardItemVoList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder class decides how the item is read, so an item whose type is a location code
        // must be a LocationCardVo and one with TYPE_TIME must be a TimeCardVo, or the casts below
        // throw ClassCastException.
        CardItemVo cardItemVo = cardItemVoList.get(position);
        if (viewHolder instanceof PickLocationViewHolder){
            PickLocationViewHolder holder = (PickLocationViewHolder) viewHolder;
            holder.title.setText(cardItemVo.getTitle());
            // Icons are looked up in the item's image map under the keys "address", "name",
            // "phone" and "detail"; a missing key yields null and setImageDrawable then clears
            // that icon.
            holder.addressImg.setImageDrawable(cardItemVo.getImgMap().get("address"));
            holder.nameImg.setImageDrawable(cardItemVo.getImgMap().get("name"));
            holder.phoneImg.setImageDrawable(cardItemVo.getImgMap().get("phone"));
            holder.detailImg.setImageDrawable(cardItemVo.getImgMap().get("detail"));
            holder.address.setText(((LocationCardVo)cardItemVo).getAddress());
            // Setting this text fires the detail TextWatcher, so binding also reports the bound
            // item's detail through onDetailChange.
            holder.detail.setText(((LocationCardVo)cardItemVo).getDetails());
        }else if (viewHolder instanceof PickTimeViewHolder){
            PickTimeViewHolder holder = (PickTimeViewHolder) viewHolder;
            holder.title.setText(cardItemVo.getTitle());
            holder.date.setText(((TimeCardVo) cardItemVo).getPickupDate());
            holder.time.setText(((TimeCardVo)cardItemVo).getPickupTime());
            // The date and time inputs are shown only for a scheduled pickup and hidden when the
            // item asks for pickup now.
            if (!(((TimeCardVo)cardItemVo).isPickupNow())){
                holder.linearLayout.setVisibility(View.VISIBLE);
            }else {
                holder.linearLayout.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof ShoppingViewHolder) {
            ShoppingViewHolder holder = (ShoppingViewHolder) viewHolder;
            holder.title.setText(cardItemVo.getTitle());
        } else if (viewHolder instanceof CourierViewHolder) {
            CourierViewHolder holder = (CourierViewHolder) viewHolder;
            holder.title.setText(cardItemVo.getTitle());
        } else {
            // Any holder that is not one of the four classes above is treated as a history holder.
            ShowHistoryViewHolder holder = (ShowHistoryViewHolder) viewHolder;
            holder.title.setText(cardItemVo.getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own type code, which RecyclerView passes back as the type argument of
        // onCreateViewHolder.
        return cardItemVoList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v;
        int layout;
        // Maps the type code to a layout; shopping and courier cards share item_card_layout and
        // differ only in how their holders set it up.
        switch (type) {
            case TYPE_LOCATION_FROM:
            case TYPE_LOCATION_TO:
                layout = R.layout.pick_location_card_layout;
                break;
            case TYPE_TIME:
                layout = R.layout.pick_time_card_layout;
                break;
            case TYPE_HISTORY:
                layout = R.layout.show_history_card_layout;
                break;
            case TYPE_SHOPPING:
            case TYPE_COURIER:
                layout = R.layout.item_card_layout;
                break;
            default:
                layout = 0;
        }
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the layout's params are resolved.
        v = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return getViewHolderByType(v, type);
    }

    /**
     * Builds the holder for a type code and returns null for codes outside the six constants.
     */
    private RecyclerView.ViewHolder getViewHolderByType(View v, int type) {
        switch (type) {
            case TYPE_LOCATION_FROM:
            case TYPE_LOCATION_TO:
                return new PickLocationViewHolder(v, serviceType);
            case TYPE_TIME:
                return new PickTimeViewHolder(v, serviceType);
            case TYPE_SHOPPING:
                return new ShoppingViewHolder(v);
            case TYPE_COURIER:
                return new CourierViewHolder(v);
            case TYPE_HISTORY:
                return new ShowHistoryViewHolder(v);
        }
        return null;
    }

    /**
     * Holds one location card; the address field is used as a tap target that hands both fields to
     * the listener, and the detail field reports every edit.
     */
    public static class PickLocationViewHolder extends  RecyclerView.ViewHolder{
        protected TextView title;
        protected EditText address, detail;
        protected ImageView addressImg, detailImg, nameImg, phoneImg;

        public PickLocationViewHolder(View view, int serviceType) {
            super(view);
            this.title = (TextView)view.findViewById(R.id.locationTitle);
            this.address = (EditText)view.findViewById(R.id.lblLocationAddress);
            this.detail = (EditText)view.findViewById(R.id.lblLocationDetail);
            this.addressImg = (ImageView)view.findViewById(R.id.imgLocationAddress);
            this.detailImg = (ImageView)view.findViewById(R.id.imgLocationDetail);
            this.nameImg = (ImageView)view.findViewById(R.id.imgContactName);
            this.phoneImg = (ImageView)view.findViewById(R.id.imgContactNumber);
            this.address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the EditTexts themselves so the listener can write the chosen address
                    // and details back into this card.
                    onItemClickListener.onLocationSelect(address, detail, getPosition());
                }
            });

            this.detail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Fires on user typing and on programmatic setText during binding alike, with
                    // the holder's current adapter position.
                    onItemClickListener.onDetailChange(s, getPosition());
                }
            });

            // Only when serviceType is 20 is the extra contact section shown and wired; for other
            // values it keeps its layout-defined visibility and has no listeners.
            if (serviceType == 20) {
                LinearLayout additionalContactSection = (LinearLayout) view.findViewById(R.id.lblAdditionalContactSection);
                additionalContactSection.setVisibility(View.VISIBLE);
                final TextView textView = (TextView) view.findViewById(R.id.additionalContact);
                final EditText contactName = (EditText) view.findViewById(R.id.additionalContactName);
                final EditText contactPhone = (EditText) view.findViewById(R.id.additionalContactPhone);
                final Button contactButton = (Button) view.findViewById(R.id.additionalContactButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips the name field, phone field and contact button between
                        // VISIBLE and GONE independently, so they stay in step only if they start
                        // in the same state.
                        contactName.setVisibility(contactName.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        contactPhone.setVisibility(contactPhone.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        contactButton.setVisibility(contactButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        // The icons follow the fields' new state; for example if the name field
                        // was GONE, one tap makes it and nameImg VISIBLE.
                        nameImg.setVisibility(contactName.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                        phoneImg.setVisibility(contactPhone.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                        Resources resources = v.getResources();
                        // The end-side arrow shows expand_less while the name field is open and
                        // expand_more while it is closed.
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, contactName.getVisibility() == View.VISIBLE
                                ? resources.getDrawable(R.drawable.ic_action_navigation_expand_less)
                                : resources.getDrawable(R.drawable.ic_action_navigation_expand_more), null);
                    }
                });
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands over the contact fields so the listener can fill them from the
                        // chosen contact.
                        onItemClickListener.onShowContactList(contactName, contactPhone);
                    }
                });
            }
        }
    }

    /**
     * Holds the time card; date and time are chosen through platform picker dialogs and reported
     * together as one Calendar.
     */
    public static class PickTimeViewHolder extends  RecyclerView.ViewHolder{
        protected TextView title;
        protected Switch urgency;
        protected EditText date, time;
        protected LinearLayout linearLayout;
        private DatePickerDialog.OnDateSetListener dateListener;
        private TimePickerDialog.OnTimeSetListener timeListener;
        /**
         * Captured once in the constructor and never updated, so the date dialog always opens on
         * the day the holder was built, not on the last picked date.
         */
        private int year, month, day;
        private long currentDateTime;

        public PickTimeViewHolder(View view, int serviceType) {
            super(view);
            // One Calendar instance is shared by both dialog listeners and the time-dialog click
            // handler, so each pick keeps the other part; building at 14:05 and then picking a
            // date gives that date at 14:05, and picking 09:30 afterwards keeps the date.
            final Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd, yyyy");
            final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
            currentDateTime = calendar.getTimeInMillis();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Changes only year, month and day; hour, minute and seconds keep their
                    // earlier values.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    date.setText(sdfDate.format(calendar.getTime()));
                    // The same mutable Calendar object is passed on every call, so a listener that
                    // keeps it sees later picks change it.
                    onItemClickListener.onDateChange(calendar);
                }
            };
            timeListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Rewrites the current date with the new hour and minute; the "HH:mm" format
                    // then shows 24-hour text such as 09:05.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                    time.setText(sdfTime.format(calendar.getTime()));
                    onItemClickListener.onDateChange(calendar);
                }
            };
            this.title = (TextView)view.findViewById(R.id.locationTimeTitle);
            this.urgency = (Switch) view.findViewById(R.id.switchLocationUrgency);
            // The label depends on serviceType, with 30 selecting the deliver text.
            urgency.setText(serviceType == 30 ? R.string.deliver : R.string.txtPickUpNow);
            urgency.setChecked(false);
            this.urgency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Switch aSwitch = (Switch)v;
                    if(aSwitch.isChecked()){
                        aSwitch.setText(R.string.txtPickUpNow);
                    }else {
                        aSwitch.setText(R.string.txtPickUpNow);
                    }
                    onItemClickListener.onUrgencyChange(v, getPosition());
                }
            });
            // The switch is wired and labelled but then hidden, so its click handler runs only if
            // something later makes it visible.
            this.urgency.setVisibility(View.GONE);
            this.date = (EditText) view.findViewById(R.id.txtPickDate);
            this.date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dates before the instant the holder was built, less one second, can't be
                    // chosen in the dialog.
                    DatePickerDialog dialog = new DatePickerDialog(v.getContext(), dateListener, year, month, day);
                    dialog.getDatePicker().setMinDate(currentDateTime - 1000);
                    dialog.show();
                    // time is assigned further down the constructor; this works because click
                    // handlers run only after the constructor has finished.
                    time.requestFocus();
                }
            });
            this.time = (EditText)view.findViewById(R.id.txtPickTime);
            this.time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens in 24-hour mode at the hour and minute currently held in the shared
                    // Calendar.
                    new TimePickerDialog(v.getContext(), timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                    time.requestFocus();
                }
            });
            // The section toggled by onBindViewHolder for pickup-now items.
            this.linearLayout = (LinearLayout) view.findViewById(R.id.dateInputSection);
        }
    }

    /**
     * Shopping card: the shared item layout with the cost field made visible, reporting the items
     * text and the parsed cost.
     */
    public static class ShoppingViewHolder extends  RecyclerView.ViewHolder{
        protected TextView title;

        public ShoppingViewHolder(View view) {
            super(view);
            this.title = (TextView)view.findViewById(R.id.itemTitle);
            EditText editText = (EditText) view.findViewById(R.id.txtItem);
            editText.setHint(R.string.itemsToBuy);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // No position is sent, so the listener can't tell this card from a courier
                    // card's item text.
                    onItemClickListener.onItemChange(s.toString());
                }
            });
            EditText shoppingPrice = (EditText) view.findViewById(R.id.txtShoppingCost);
            shoppingPrice.setVisibility(View.VISIBLE);
            shoppingPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Each keystroke is parsed on its own; typing "12.5" reports 1.0, 12.0,
                        // 12.0 and 12.5, while empty or non-numeric text such as "-" throws and
                        // reports nothing, leaving the listener's last value in place.
                        onItemClickListener.onShoppingCostChange(Double.parseDouble(s.toString()));
                    } catch (Exception e) {
                        // not a number yet; ignore until the input parses
                    }
                }
            });
        }
    }

    /**
     * Courier card: the same item layout as shopping, with its own hint and no cost field setup,
     * reporting item text through the same onItemChange callback.
     */
    public static class CourierViewHolder extends  RecyclerView.ViewHolder{
        protected TextView title;

        public CourierViewHolder(View view) {
            super(view);
            this.title = (TextView)view.findViewById(R.id.itemTitle);
            EditText editText = (EditText) view.findViewById(R.id.txtItem);
            editText.setHint(R.string.itemsToDeliver);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onItemClickListener.onItemChange(s.toString());
                }
            });
        }
    }

    /**
     * History card: only its title is bound from the item.
     */
    public static class ShowHistoryViewHolder extends  RecyclerView.ViewHolder{
        protected TextView title;

        public ShowHistoryViewHolder(View view) {
            super(view);
            this.title = (TextView)view.findViewById(R.id.showHistoryTitle);
            Button button = (Button) view.findViewById(R.id.btnShowHistory);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Writes the static field, so the last listener set on any adapter receives the callbacks of
     * every holder.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        PickLocationAdaptor.onItemClickListener = onItemClickListener;
    }

    /**
     * Callbacks run from widget listeners on the thread that handles the views' input, one call
     * per tap, edit or dialog pick.
     */
    public interface OnItemClickListener {
        /**
         * This method will notify item text changes
         */
        void onItemChange(String item);

        /**
         * This method will notify shopping cost changes
         */
        void onShoppingCostChange(double price);

        /**
         * This method will notify address field click
         *
         * @param address EditText of address that has been clicked
         * @param detail EditText of details that has been clicked
         * @param position position of LocationVo viewholder in recyclerview
         */
        void onLocationSelect(EditText address, EditText detail, int position);

        /**
         * This method will notify date or time selection
         *
         * @param selectedCalendar Calendar that date and time selected
         */
        void onDateChange(Calendar selectedCalendar);

        /**
         * This method will notify urgency switch changes
         *
         * @param urgency Urgency selected
         * @param position position of LocationVo in Recycler view
         */
        void onUrgencyChange(View urgency, int position);

        /**
         * This method will notify Contact button click
         */
        void onShowContactList(EditText name, EditText phoneNumber);

        /**
         * This notify detail change
         * @param detail Editable String
         * @param position position of detail LocationVo
         */
        void onDetailChange(Editable detail, int position);
    }

}
