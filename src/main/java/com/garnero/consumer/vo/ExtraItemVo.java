/*
 * Mutable description of one extra option, whose kind is one of the integer codes declared at the
 * top and whose other fields hold its limits, cost, quantity, item arrays and text. Values can be
 * copied field by field with clone, or sent across Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Nullable wrapper fields go through
 * writeValue/readValue so a null survives the trip, while primitive fields use the plain int
 * calls.
 */
package com.garnero.consumer.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtraItemVo implements Parcelable {

    /**
     * Codes for the type field; nothing in this class checks that type holds one of them.
     */
    public static final int NUMBER_PICKER = 1;
    public static final int CHECKBOX = 2;
    public static final int DROP_DOWN = 3;
    public static final int FREE_TEXT = 4;
    public static final int EDIT_TEXT = 5;
    public static final int TIPS = 6;

    private int id;
    private String name;
    private int type;
    /**
     * Wrapper types here may hold null, and the writeValue/readValue pair in the parcel code
     * carries that null through unchanged.
     */
    private Integer minValue;
    private Integer maxValue;
    private Integer addValue;
    private Boolean checked;
    private Double cost;
    private Integer quantity;
    /**
     * The four item arrays are stored and returned by reference and may be null; no length
     * relation among them is checked here.
     */
    private int[] itemId;
    private String[] itemList;
    private double[] itemCost;
    private boolean[] itemMandatory;
    private String itemText;
    private int viewId;

    public ExtraItemVo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public void setMinValue(Integer minValue) {
        this.minValue = minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }

    public Integer getAddValue() {
        return addValue;
    }

    public void setAddValue(Integer addValue) {
        this.addValue = addValue;
    }

    /**
     * Returns the wrapper, so it can be null; unboxing it directly into a boolean would throw
     * NullPointerException.
     */
    public Boolean isChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public int[] getItemId() {
        return itemId;
    }

    public void setItemId(int[] itemId) {
        this.itemId = itemId;
    }

    public String[] getItemList() {
        return itemList;
    }

    public void setItemList(String[] itemList) {
        this.itemList = itemList;
    }

    public double[] getItemCost() {
        return itemCost;
    }

    public void setItemCost(double[] itemCost) {
        this.itemCost = itemCost;
    }

    public boolean[] getItemMandatory() {
        return itemMandatory;
    }

    public void setItemMandatory(boolean[] itemMandatory) {
        this.itemMandatory = itemMandatory;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    // Shallow copy of every field; array fields are shared with the original.
    @Override
    public ExtraItemVo clone() {

        // Built through the no-arg constructor and setters rather than super.clone(), so no
        // CloneNotSupportedException can arise.
        ExtraItemVo clone = new ExtraItemVo();
        clone.setAddValue(this.addValue);
        clone.setMinValue(this.minValue);
        clone.setMaxValue(this.maxValue);
        clone.setCost(this.cost);
        clone.setChecked(this.checked);
        clone.setId(this.id);
        clone.setName(this.name);
        clone.setType(this.type);
        clone.setQuantity(this.quantity);
        clone.setItemId(this.itemId);
        clone.setItemList(this.itemList);
        clone.setItemCost(this.itemCost);
        clone.setItemMandatory(this.itemMandatory);
        clone.setItemText(this.itemText);
        clone.setViewId(this.viewId);

        return clone;
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order is a contract with the Parcel constructor; adding, removing or reordering a
        // field here needs the same change there, or every later read gets the wrong bytes.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeValue(minValue);
        dest.writeValue(maxValue);
        dest.writeValue(addValue);
        dest.writeValue(checked);
        dest.writeValue(cost);
        dest.writeValue(quantity);
        // A null array is written as a length of -1, which the matching create...Array call turns
        // back into null.
        dest.writeIntArray(itemId);
        dest.writeStringArray(itemList);
        dest.writeDoubleArray(itemCost);
        dest.writeBooleanArray(itemMandatory);
        dest.writeString(itemText);
        dest.writeInt(viewId);
    }

    /**
     * Constructor that inflates this object
     *
     * @param in Parcel to use in inflating from
     */
    public ExtraItemVo(Parcel in) {
        super();
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        // readValue returns whatever wrapper writeValue stored, or null; the cast matches the
        // wrapper type written in writeToParcel.
        minValue = (Integer) in.readValue(Integer.class.getClassLoader());
        maxValue = (Integer) in.readValue(Integer.class.getClassLoader());
        addValue = (Integer) in.readValue(Integer.class.getClassLoader());
        checked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        cost = (Double) in.readValue(Double.class.getClassLoader());
        quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        itemId = in.createIntArray();
        itemList = in.createStringArray();
        itemCost = in.createDoubleArray();
        itemMandatory = in.createBooleanArray();
        itemText = in.readString();
        viewId = in.readInt();
    }

    /**
     * Android locates this static field by name to rebuild instances from a parcel; newArray
     * serves typed array creation.
     */
    public static final Parcelable.Creator<ExtraItemVo> CREATOR = new Parcelable.Creator<ExtraItemVo>() {
        public ExtraItemVo createFromParcel(Parcel in) {
            return new ExtraItemVo(in);
        }

        public ExtraItemVo[] newArray(int size) {
            return new ExtraItemVo[size];
        }
    };
}
