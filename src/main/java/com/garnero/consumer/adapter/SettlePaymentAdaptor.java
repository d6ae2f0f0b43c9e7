/*
 * Renders a settle-payment screen as a RecyclerView: position 0 is a service-fee card and every
 * later position is a pay-by card. getItemViewType picks the type, onCreateViewHolder inflates the
 * matching layout and builds a holder, and onBindViewHolder only refreshes titles and the tip
 * amount. Both holders share the same PickSummaryVo: the fee holder reads its prices once at
 * construction, while the pay-by holder writes the chosen method's code and id back into it and
 * forwards the choice to the listener given to setOnItemClickListener.
 */
package com.garnero.consumer.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnero.consumer.R;
import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.vo.CardItemVo;
import com.garnero.consumer.vo.ExtraItemVo;
import com.garnero.consumer.vo.PaymentMethodVo;
import com.garnero.consumer.vo.PickSummaryVo;

import java.util.ArrayList;
import java.util.List;

public class SettlePaymentAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder to choose
     * layout and holder class.
     */
    public static final  int TYPE_SERVICE_FEES = 1;
    public static final  int TYPE_PAY_BY = 2;
    /**
     * One entry per row: its size is the item count, and each entry supplies only the card title,
     * whichever card type the row gets.
     */
    private List<CardItemVo> locationList;
    /**
     * Shared summary: holders read prices and payment methods from it, and the spinner writes the
     * selected method into it.
     */
    private PickSummaryVo pickSummaryVo;
    /**
     * Extra charges listed as rows on the fee card; null or empty leaves that section untouched.
     */
    private List<ExtraItemVo> extraItemVoList;

    /**
     * Static so that the static ServiceFeeViewHolder, which has no adapter instance, can format
     * amounts with it.
     */
    private static final FormatHelper fmt = new FormatHelper();
    /**
     * Each adapter's own listener, read by its pay-by holders; it must be set before a payment
     * method is selected, or the selection callback fails on null.
     */
    private OnPaymentMethodClickListener onPaymentMethodClickListener;

    /**
     * Tip line on the fee card, shown as cost times quantity and not included in the charge total.
     */
    private ExtraItemVo tipsVo;
    public SettlePaymentAdaptor(List<CardItemVo> aLocationList,PickSummaryVo pickSummaryVo,ExtraItemVo itemVo,List<ExtraItemVo> extraItemVoList){
        locationList =aLocationList;
        this.pickSummaryVo = pickSummaryVo;
        this.extraItemVoList = extraItemVoList;
        this.tipsVo = itemVo;
    }
    @Override
    public int getItemCount() {
        return locationList.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The fee breakdown is built once in the holder constructor, so binding only refreshes the
        // title and tip text.
        CardItemVo ci = locationList.get(position);
        if(holder instanceof ServiceFeeViewHolder){
            final ServiceFeeViewHolder vh = (ServiceFeeViewHolder)holder;
            vh.title.setText(ci.getTitle());
            // For example, a cost of 5000 and a quantity of 2 show as 10000 in the formatter's
            // currency style.
            vh.tips.setText(fmt.formatCurrencyforDoubleRp(tipsVo.getCost()*tipsVo.getQuantity()));
        }else{
            final PaymentViewHolder vh = (PaymentViewHolder)holder;
            vh.title.setText(ci.getTitle());
        }

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Passing the parent with attach false gives the view layout params from the parent, and
        // RecyclerView attaches it itself.
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(viewType==TYPE_SERVICE_FEES?R.layout.service_fees_card_layout:R.layout.payment_card_layout, parent, false);
        // Only the fee holder receives the extra item list; the pay-by holder needs just the
        // summary's payment methods.
        return viewType==TYPE_SERVICE_FEES?new ServiceFeeViewHolder(itemView,pickSummaryVo,extraItemVoList):new PaymentViewHolder(itemView,pickSummaryVo);
    }
    /**
     * Non-static so the spinner callback can reach the adapter's listener field.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder{
        protected TextView title;
        protected Spinner spinPayByMethod;
        protected  EditText txtPin;
        protected View view ;
        protected LinearLayout serviceFeesPinSection;
        protected Button btnTopup;

        public PaymentViewHolder(View view,final PickSummaryVo pickSummaryVo) {
            super(view);
            this.view = view;
            title = (TextView)  view.findViewById(R.id.paymentTitle);
            spinPayByMethod = (Spinner)  view.findViewById(R.id.spinPayBy);
            // Names are copied into an array in the same order as paymentMethodVos, so spinner
            // index i maps straight to paymentMethodVos.get(i).
            final ArrayList<PaymentMethodVo> paymentMethodVos =pickSummaryVo.getPaymentMethods();
            final String payMethodsString [] = new String[paymentMethodVos.size()];
            for (int i=0;i<payMethodsString.length;i++){
                payMethodsString[i] = paymentMethodVos.get(i).getName();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    view.getContext(), android.R.layout.simple_spinner_item, payMethodsString );
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            spinPayByMethod.setAdapter(adapter);
            // Android's Spinner also reports its initial selection once laid out, so the first
            // method is written into the summary before the user touches it.
            spinPayByMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The code becomes the summary's pay-by value and the method id its pay-by id,
                    // both taken from the same index.
                    String type = paymentMethodVos.get(i).getCode();
                    pickSummaryVo.setPayBy(type);
                    pickSummaryVo.setPayById(paymentMethodVos.get(i).getPaymentMethodId());
                    Log.d("OnItemSelected", paymentMethodVos.get(i).getCode());
                    // Reads the adapter's listener at selection time, so it must be set before the
                    // spinner first reports a selection.
                    onPaymentMethodClickListener.onPaymentMethodChange(PaymentViewHolder.this.view,paymentMethodVos.get(i));

                    switch (type) {
                        case "cash":
                            break;
                        case "credit":
                            break;
                        case "creditcard":
                            break;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        /**
         * Shows the label with id textViewId only while the field holds non-whitespace text;
         * INVISIBLE keeps the label's space, so the layout does not shift, and a field holding
         * only spaces counts as empty.
         */
        public void initTextField(int fieldId, final int textViewId) {
            final EditText myTextBox = (EditText) view.findViewById(fieldId);
                myTextBox.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }
                public void beforeTextChanged(CharSequence s, int start,  int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count){
                    TextView label = (TextView)view.findViewById(textViewId);
                    if (s != null && !"".equals(s.toString().trim())) {
                        label.setVisibility(View.VISIBLE);
                    }
                    else{
                        label.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }
    /**
     * Static holder that fills base fare, extra charges and total in its constructor from the
     * summary and list it is given.
     */
    public static class ServiceFeeViewHolder extends RecyclerView.ViewHolder{
        protected TextView title;
        private TranslationHelper translationHelper;
        protected TextView tips;
        public ServiceFeeViewHolder(View view,PickSummaryVo pickSummaryVo,List<ExtraItemVo> extraItemVoList) {
            super(view);
            translationHelper = new TranslationHelper(view.getContext());
            title = (TextView)  view.findViewById(R.id.serviceFeesTitle);
            tips = (TextView)  view.findViewById(R.id.txtTips);
            ((TextView)  view.findViewById(R.id.txtBaseFare)).setText(fmt.formatCurrencyforDoubleRp(pickSummaryVo.getBasicPrice()));
            // The additional-charge section is made visible only when at least one extra row was
            // added; otherwise the layout's own visibility stays.
            if(setAdditionalCharge(view, extraItemVoList)){
                ((LinearLayout)view.findViewById(R.id.additionalChargeSection)).setVisibility(View.VISIBLE);
            };
            ((TextView)view.findViewById(R.id.chargeTotal)).setText(fmt.formatCurrencyforDoubleRp(pickSummaryVo.getBasicPrice()+pickSummaryVo.getExtraPrice()));
        }
        /**
         * Returns true only for a non-null, non-empty list, after appending one row per item in
         * list order.
         */
        private boolean setAdditionalCharge(View view,List<ExtraItemVo> extraItemVoList)
        {
            boolean result = false;
            if(extraItemVoList != null && extraItemVoList.size()>0){
                result = true;
                for (ExtraItemVo extraItemVo:extraItemVoList) {
                        createAdditionalItem(view,extraItemVo);
                    }
                }
            return result;
            }
        /**
         * Each call inflates a fresh row and appends it, so the section grows by one row per call.
         */
        private void createAdditionalItem(View view, ExtraItemVo extraItemVo) {
            LinearLayout addCharge = (LinearLayout)view.findViewById(R.id.additionalChargeSection);
            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            View order = inflater.inflate(R.layout.addition_item, null, false);
            TextView item = (TextView)order.findViewById(R.id.additionaItem);
            TextView itemCharge = (TextView)order.findViewById(R.id.additionalItemCharge);
            item.setText(translationHelper.getName(extraItemVo.getName()));

            // Types not handled here, such as 4, leave a row with only the translated name and the
            // layout's default charge text.
            switch (extraItemVo.getType()) {

                // For example, cost 3000 with quantity 2 shows the name with ": 2" and a charge of
                // 6000.
                case  1 : // quantity-based item: cost times selected quantity
                    if (extraItemVo.getAddValue() != null) {
                        extraItemVo.getAddValue().intValue();
                    }
                    item.setText(translationHelper.getName(extraItemVo.getName()) + " : " + extraItemVo.getQuantity());
                    itemCharge.setText(fmt.formatCurrencyforDoubleRp(extraItemVo.getCost()*extraItemVo.getQuantity()));
                    break;

                case  2 : // fixed charge without quantity
                    itemCharge.setText(fmt.formatCurrencyforDoubleRp(extraItemVo.getCost()));
                    break;

                // For example, quantity 1 shows itemList[1] and itemCost[1]; an index beyond
                // either array throws ArrayIndexOutOfBoundsException.
                case  3 : // choice from a list; the quantity holds the selected index
                    item.setText(translationHelper.getName(extraItemVo.getName()) + " : " + translationHelper.getName(extraItemVo.getItemList()[extraItemVo.getQuantity()]));
                    itemCharge.setText(fmt.formatCurrencyforDoubleRp(extraItemVo.getItemCost()[extraItemVo.getQuantity()]));
                    break;

                // Unlike the other cases, the name is shown as given, without translation.
                case  5 : // plain text as per extraItemVo.getItemText();
                    item.setText(extraItemVo.getName() + " : " );
                    itemCharge.setText(extraItemVo.getItemText());
                    break;

            }
            addCharge.addView(order);
        }


    }


    /**
     * Replaces any earlier listener; pay-by holders read this field on each selection.
     */
    public void setOnItemClickListener( final OnPaymentMethodClickListener onPaymentMethodClickListener){
        this.onPaymentMethodClickListener = onPaymentMethodClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a list of three entries yields one fee card followed by two pay-by cards.
        return position>0?TYPE_PAY_BY:TYPE_SERVICE_FEES;
    }


    /**
     * Receives the pay-by card's root view and the selected PaymentMethodVo on each spinner
     * selection.
     */
    public interface OnPaymentMethodClickListener{
        public void onPaymentMethodChange(View view , PaymentMethodVo item);
    }
}
