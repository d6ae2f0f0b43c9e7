/*
 * Shows one titled card per CardItemVo and, when a card's view holder is created, fills that
 * card's extraLinearLayout with input rows. The card's own type is the view type: a
 * TYPE_EXTRA_TIPS card gets a single numeric tips field, and any other card gets one row per entry
 * of the shared ExtraItemVo list, chosen by the entry's type code. Rows report user input through
 * the adapter's OnExtraItemClickListener. Except for the tips fields, they do so by passing a
 * clone of their ExtraItemVo with the new text, checked state or quantity set on the clone.
 * Binding only sets the title, because the rows are built once per holder rather than on every
 * bind.
 */
package com.garnero.consumer.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garnero.consumer.R;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.vo.CardItemVo;
import com.garnero.consumer.vo.ExtraItemVo;

import java.util.List;

public class PickLocationExtraAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Compared against CardItemVo.getType() in getItemViewType. Only TYPE_EXTRA_TIPS is ever
     * tested, so a card of type 1 or of any other value gets the extra-item rows.
     */
    public static final int TYPE_EXTRA_NORMAL = 1;
    public static final int TYPE_EXTRA_TIPS = 2;

    /**
     * One entry per card. Its size is the item count, and each entry's type becomes the view type.
     */
    private List<CardItemVo> cardItemVoList;
    /**
     * The same list is handed to every non-tips holder, so each such card gets an identical set of
     * rows. When it is null, those cards show only their title.
     */
    private List<ExtraItemVo> extraItemVoList;
    /**
     * Each adapter's own listener, shared by its rows. It must be set before rows are built,
     * because setDropDown calls it during binding and every watcher calls it without a null check.
     */
    private OnExtraItemClickListener onExtraItemClickListener;
    /**
     * Label for the tips field on TYPE_EXTRA_TIPS cards.
     */
    private String tipsName;

    /**
     * onItemValueChange gets a clone carrying a new checked state or quantity. onTextChange gets
     * the raw editable plus a clone carrying the trimmed text. onTipChange gets only the editable,
     * so it cannot tell which tips field changed.
     */
    public interface OnExtraItemClickListener {
        void onItemValueChange(ExtraItemVo extraItemVo);
        void onTextChange(Editable editable, ExtraItemVo extraItemVo);
        void onTipChange(Editable editable);
    }

    public PickLocationExtraAdaptor(List<CardItemVo> cardItemVoList, List<ExtraItemVo> extraItemVoList, String tipsName) {
        this.cardItemVoList = cardItemVoList;
        this.extraItemVoList = extraItemVoList;
        this.tipsName = tipsName;
    }


    @Override
    public int getItemViewType(int position){
        // The card type is returned as the view type, so RecyclerView keeps tips and non-tips
        // holders in separate pools and never rebinds one kind as the other.
        final CardItemVo vo = cardItemVoList.get(position);
        return vo.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies its layout params while leaving the
        // attach step to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pick_location_extra_layout, parent, false);
        return new PickLocationExtraAdaptor.PickLocationExtraViewHolder(itemView, viewType, extraItemVoList, tipsName);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A recycled holder keeps the rows and the user input it was created with. Only its title
        // changes here.
        final CardItemVo vo = cardItemVoList.get(position);
        ((PickLocationExtraAdaptor.PickLocationExtraViewHolder) holder).title.setText(vo.getTitle());
    }

    @Override
    public int getItemCount() {
        return cardItemVoList.size();
    }

    public class PickLocationExtraViewHolder extends RecyclerView.ViewHolder {

        protected TextView title;


        public PickLocationExtraViewHolder(View view, int viewType, List<ExtraItemVo> extraItemVoList, String tipsName) {
            super(view);

            title = (TextView) view.findViewById(R.id.locationTitle);
            if(viewType == TYPE_EXTRA_TIPS){
                setTips(view, tipsName);
            }
            else if(extraItemVoList != null){
                // build one input row per extra item, chosen by its type
                for(final ExtraItemVo vo : extraItemVoList){
                    // Type codes: 5 is free text, 2 is a check box, 1 is a number picker, 3 is a
                    // drop-down, and 6 is a numeric tips field labelled with the item's name. Any
                    // other code adds no row. Rows are stacked in list order.
                    switch (vo.getType()){
                        case 5:
                            setText(view, vo);
                            break;
                        case 2:
                            setCheckBox(view, vo);
                            break;
                        case 1:
                            setNumberPicker(view, vo);
                            break;
                        case 3:
                            setDropDown(view, vo);
                            break;
                        case 6:
                            // Because this reuses setTips, edits here go to onTipChange and carry
                            // no ExtraItemVo.
                            setTips(view, vo.getName());
                            break;
                        default:
                    }
                }
            }
        }
    }

    /**
     * The field accepts numbers only. After every change to its text, the whole current content is
     * sent to onTipChange.
     */
    private void setTips(View view, String tipsName){
        //add text item
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.extraLinearLayout);
        View extra_linearlayout_content = LayoutInflater.from(view.getContext()).inflate(R.layout.extra_free_text, null, false);
        TextView textView = (TextView) extra_linearlayout_content.findViewById(R.id.freeTextTitle);
        EditText editText = (EditText) extra_linearlayout_content.findViewById(R.id.freeTextContent);
        textView.setText(tipsName);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onExtraItemClickListener.onTipChange(s);
            }
        });

        linearLayout.addView(extra_linearlayout_content);
    }

    private void setText(View view, final ExtraItemVo vo){
        //add text item
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.extraLinearLayout);
        View extra_linearlayout_content = LayoutInflater.from(view.getContext()).inflate(R.layout.extra_free_text, null, false);
        TextView textView = (TextView) extra_linearlayout_content.findViewById(R.id.freeTextTitle);
        EditText editText = (EditText) extra_linearlayout_content.findViewById(R.id.freeTextContent);
        textView.setText(vo.getName());
        TranslationHelper helper = new TranslationHelper(view.getContext());
        // The numeric keyboard is used only when the item's name exactly equals the translated
        // "Phone Number" label.
        if(vo.getName().equals(helper.getName("Phone Number"))){
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                final ExtraItemVo newext = vo.clone();
                String editContent = editable.toString().trim();
                if(editContent != null){
                    newext.setItemText(editContent);
                }
                // The listener receives both forms of the input: for a typed " 12 ", the editable
                // still holds " 12 " while the clone's item text is "12".
                onExtraItemClickListener.onTextChange(editable, newext);
            }
        });

        linearLayout.addView(extra_linearlayout_content);
        extra_linearlayout_content.setId(vo.getViewId());
        // The watcher is already attached at this point, so prefilling stored text fires
        // afterTextChanged. A prefilled item is therefore reported once through onTextChange while
        // the holder is being created.
        if(vo.getItemText()!= null && !vo.getItemText().isEmpty()){
            editText.setText(vo.getItemText());
        }
    }

    private void setCheckBox(View view, final ExtraItemVo vo){
        //add check box
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.extraLinearLayout);
        final View extra_linearlayout_content = LayoutInflater.from(view.getContext()).inflate(R.layout.extra_check_box, null, false);
        TextView textView = (TextView) extra_linearlayout_content.findViewById(R.id.checkBoxTitle);
        textView.setText(vo.getName());
        final CheckBox checkBoxContent = (CheckBox) extra_linearlayout_content.findViewById(R.id.checkBoxContent);
        // A tap on the row outside the box does not toggle it, so the state is flipped by hand
        // before it is read and reported.
        extra_linearlayout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxContent.setChecked(!checkBoxContent.isChecked());
                final ExtraItemVo newExt = vo.clone();
                newExt.setChecked(checkBoxContent.isChecked());
                onExtraItemClickListener.onItemValueChange(newExt);
            }
        });
        // A tap on the box itself has already toggled it by the time onClick runs, so its current
        // state is reported as is.
        checkBoxContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ExtraItemVo newExt = vo.clone();
                newExt.setChecked(((CheckBox)v).isChecked());
                onExtraItemClickListener.onItemValueChange(newExt);
            }
        });
        linearLayout.addView(extra_linearlayout_content);
    }

    /**
     * The row first shows the minimum value. Tapping the row opens a dialog holding a
     * NumberPicker, and OK reports the chosen quantity.
     */
    private void setNumberPicker(View view, final ExtraItemVo vo){
        //add number picker
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.extraLinearLayout);
        View extra_linearlayout_content = LayoutInflater.from(view.getContext()).inflate(R.layout.extra_number_picker, null, false);
        TextView textView = (TextView) extra_linearlayout_content.findViewById(R.id.numberPickerTitle);
        textView.setText(vo.getName());
        final TextView textViewContent = (TextView) extra_linearlayout_content.findViewById(R.id.numberPickerContent);
        textViewContent.setText(String.valueOf(vo.getMinValue()));
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        View dialog_view = inflater.inflate(R.layout.number_picker_dialog, (ViewGroup) view.findViewById(R.id.numberPickerRootLayout));
        final NumberPicker np = (NumberPicker) dialog_view.findViewById(R.id.numberPicker1);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling, not typing.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        AlertDialog.Builder numberPickerDialogBuilder = new AlertDialog.Builder(view.getContext());
        numberPickerDialogBuilder.setView(dialog_view);
        numberPickerDialogBuilder.setTitle(vo.getName());
        numberPickerDialogBuilder.setPositiveButton(R.string.alert_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int quantity = np.getValue();
                        // np.getValue() is an index when a step of 1 or more set displayed values,
                        // so min + index * step gives the shown number. Without a step it is the
                        // number itself.
                        if(vo.getAddValue() != null && vo.getAddValue().intValue() >= 1){
                            quantity = vo.getMinValue()+np.getValue() * vo.getAddValue().intValue();
                        }
                        textViewContent.setText(""+quantity);
                        final ExtraItemVo newext = vo.clone();
                        newext.setQuantity(quantity);
                        onExtraItemClickListener.onItemValueChange(newext);
                        dialog.dismiss();
                    }
                });
        numberPickerDialogBuilder.setNegativeButton(R.string.alert_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Without a step, the picker's own range is min to max and its value is the quantity
        // itself.
        np.setMaxValue(vo.getMaxValue());
        np.setMinValue(vo.getMinValue());
        np.setValue(vo.getMinValue());
        np.setWrapSelectorWheel(true);

        // with a step value the picker works on indexes and shows the stepped values
        if(vo.getAddValue() != null && vo.getAddValue().intValue() >= 1){
            // Example: min 2, max 10, step 3 gives (10 - 2) / 3 + 1 = 3 entries, "2", "5" and "8".
            // Integer division drops 10 because no whole step reaches it. Picking index 2 and
            // pressing OK yields 2 + 2 * 3 = 8.
            int pickerSize = (vo.getMaxValue().intValue() - vo.getMinValue().intValue()) / vo.getAddValue().intValue() + 1;
            String[] pickerContent = new String[pickerSize];
            for(int i = 0; i < pickerSize; i++){
                pickerContent[i] = ""+(vo.getAddValue().intValue() * i + vo.getMinValue().intValue());
            }
            // The range is narrowed to the array's indexes before the displayed values are set,
            // because NumberPicker rejects a displayed array shorter than its current range.
            np.setMaxValue(pickerContent.length - 1);
            np.setMinValue(0);
            np.setValue(0);
            np.setDisplayedValues(pickerContent);
        }
        // The dialog is built once per row and reused, so the picker opens on its last position.
        // Cancel leaves both the row text and the reported value unchanged.
        final AlertDialog mainDialog = numberPickerDialogBuilder.create();
        extra_linearlayout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDialog.show();
            }
        });
        linearLayout.addView(extra_linearlayout_content);
    }

    /**
     * Uses the number-picker layouts but shows the item list's strings. The reported quantity is
     * the index of the chosen string, not a count.
     */
    private void setDropDown(View view, final ExtraItemVo vo){
        //add drop-down
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.extraLinearLayout);
        View extra_linearlayout_content = LayoutInflater.from(view.getContext()).inflate(R.layout.extra_number_picker, null, false);
        TextView textView = (TextView) extra_linearlayout_content.findViewById(R.id.numberPickerTitle);
        textView.setText(vo.getName());
        final TextView textViewContent = (TextView) extra_linearlayout_content.findViewById(R.id.numberPickerContent);
        // The item list must have at least one entry, or indexing it here throws during holder
        // creation.
        textViewContent.setText(vo.getItemList()[0]);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        View dialog_view = inflater.inflate(R.layout.number_picker_dialog, (ViewGroup) view.findViewById(R.id.numberPickerRootLayout));
        final NumberPicker np = (NumberPicker) dialog_view.findViewById(R.id.numberPicker1);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        AlertDialog.Builder numberPickerDialogBuilder = new AlertDialog.Builder(view.getContext());
        numberPickerDialogBuilder.setView(dialog_view);
        numberPickerDialogBuilder.setTitle(vo.getName());
        numberPickerDialogBuilder.setPositiveButton(R.string.alert_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        textViewContent.setText(vo.getItemList()[np.getValue()]);
                        final ExtraItemVo newext = vo.clone();
                        // For an item list of "Small" and "Large", choosing "Large" reports
                        // quantity 1.
                        newext.setQuantity(np.getValue());
                        onExtraItemClickListener.onItemValueChange(newext);
                        dialog.dismiss();
                    }
                });
        numberPickerDialogBuilder.setNegativeButton(R.string.alert_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        np.setMaxValue(vo.getItemList().length - 1);
        np.setMinValue(0);
        np.setValue(0);
        np.setWrapSelectorWheel(true);
        np.setDisplayedValues(vo.getItemList());

        final AlertDialog mainDialog = numberPickerDialogBuilder.create();
        extra_linearlayout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDialog.show();
            }
        });
        linearLayout.addView(extra_linearlayout_content);
        // report the default selection (first item) right away
        final ExtraItemVo newext = vo.clone();
        newext.setQuantity(0);
        onExtraItemClickListener.onItemValueChange(newext);
    }

    /**
     * The rows read this field each time they report, so replacing the listener also redirects
     * rows that already exist. Rows built earlier have already sent their creation-time reports to
     * the old listener.
     */
    public void setOnItemClickListener(OnExtraItemClickListener onExtraItemClickListener) {
        this.onExtraItemClickListener = onExtraItemClickListener;
    }

}
