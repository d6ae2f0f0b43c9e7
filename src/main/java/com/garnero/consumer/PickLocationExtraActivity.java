/*
 * Turns the options JSON into rows for the adaptor, then tracks in chosen which of those rows
 * count toward the order as the adaptor reports changes. Each change recomputes the extra price
 * from chosen alone and writes it into the summary as well as the label; the tip lives apart in
 * tipsVo and never enters that sum. onCreate must parse before building the adaptor, because
 * parsing sets the tips name that titles the tips card and preselects number options with a
 * positive minimum. The payment methods load in the background, and only their success enables
 * Next, which passes the summary, the chosen extras, the tip and the status on.
 */
package com.garnero.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garnero.consumer.adapter.PickLocationExtraAdaptor;
import com.garnero.consumer.constant.CommonConstants;
import com.garnero.consumer.helper.FormatHelper;
import com.garnero.consumer.helper.StringHelper;
import com.garnero.consumer.helper.TranslationHelper;
import com.garnero.consumer.library.lyBaseActionBarActivity;
import com.garnero.consumer.service.OrderService;
import com.garnero.consumer.vo.CardItemVo;
import com.garnero.consumer.vo.ExtraItemVo;
import com.garnero.consumer.vo.PaymentMethodVo;
import com.garnero.consumer.vo.PickSummaryVo;
import com.garnero.consumer.vo.TourDetailVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The order's extras and tip, over the options JSON ({"options":{id:{..}},"tips":{"name":..}}).
 * Next opens SettlePaymentActivity with the summary (extra price and the payment methods of the
 * service, "Please select" first), the chosen extras, the tip and the status.
 */
public class PickLocationExtraActivity extends lyBaseActionBarActivity implements PickLocationExtraAdaptor.OnExtraItemClickListener {

    /**
     * One formatter shared by every price label of this screen.
     */
    private static final FormatHelper fmt = new FormatHelper();

    /**
     * Comes from the previous screen; its extra price and payment methods are rewritten here
     * before it goes on to SettlePaymentActivity.
     */
    private PickSummaryVo pickSummaryVo;
    /**
     * Compared with PAGE_TOUR in onNext to decide whether the tour details go along.
     */
    private int status;
    private TourDetailVo tourDetailVo;
    /**
     * The tip, outside chosen: onTipChange updates its cost and it travels on as its own extra.
     */
    private ExtraItemVo tipsVo;
    /** The chosen extras by option id, in the order they were chosen. */
    private final Map<Integer, ExtraItemVo> chosen = new LinkedHashMap<Integer, ExtraItemVo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_location_extra);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        pickSummaryVo = intent.getParcelableExtra("pickSummaryVo");
        status = intent.getIntExtra("status", 0);
        tourDetailVo = intent.getParcelableExtra("tourDetailVo");
        // Starts at zero; showExtraPrice below sets it from what chosen holds after parsing.
        pickSummaryVo.setExtraPrice(0.0);

        tipsVo = new ExtraItemVo();
        tipsVo.setType(ExtraItemVo.TIPS);
        tipsVo.setCost(0.0);
        // Parsing also gives tipsVo its name, which the tips card and the adaptor read below, so
        // it has to run first.
        List<ExtraItemVo> items = parseOptions(intent.getStringExtra("extraOptionJson"));
        prefillContact(items, intent);

        List<CardItemVo> cards = new ArrayList<CardItemVo>();
        // The extras card appears only when at least one option parsed; the tips card is always
        // there.
        if (!items.isEmpty()) {
            cards.add(card(getResources().getString(R.string.extra_options), PickLocationExtraAdaptor.TYPE_EXTRA_NORMAL));
        }
        cards.add(card(tipsVo.getName(), PickLocationExtraAdaptor.TYPE_EXTRA_TIPS));
        PickLocationExtraAdaptor adaptor = new PickLocationExtraAdaptor(cards, items, tipsVo.getName());
        // rows report to the listener while they are built, so it is set first
        adaptor.setOnItemClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.extraCardList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adaptor);

        // Counts number options already preselected at their minimum; for example minimum 2 at
        // unit price 5000 shows 10000 before any row is touched.
        showExtraPrice();
        loadPaymentMethods();
    }

    private CardItemVo card(String title, int type) {
        CardItemVo card = new CardItemVo();
        card.setTitle(title);
        card.setType(type);
        return card;
    }

    /**
     * Types: number 1 (min, max, interval as step), checkbox 2, select 3 (childs), text 5. A number
     * starts at its minimum. Names go through TranslationHelper, as the adaptor compares them so.
     */
    private List<ExtraItemVo> parseOptions(String json) {
        List<ExtraItemVo> items = new ArrayList<ExtraItemVo>();
        TranslationHelper translator = new TranslationHelper(this);
        tipsVo.setName(translator.getName("Tips"));
        try {
            // A blank string parses as an empty object: no options, and the tip keeps the
            // translated default name.
            JSONObject root = new JSONObject(StringHelper.isBlank(json) ? "{}" : json);
            if (root.optJSONObject("tips") != null) tipsVo.setName(translator.getName(root.optJSONObject("tips").optString("name", "Tips")));
            JSONObject options = root.optJSONObject("options");
            // With no "options" object an empty iterator makes the loop run zero times.
            Iterator<String> keys = (options == null) ? new ArrayList<String>().iterator() : options.keys();
            while (keys.hasNext()) {
                JSONObject option = options.optJSONObject(keys.next());
                ExtraItemVo vo = new ExtraItemVo();
                vo.setId(option.optInt("service_option_id"));
                vo.setName(translator.getName(option.optString("name")));
                vo.setCost(option.optDouble("unit_price", 0));
                switch (option.optString("type")) {
                    case "number":
                        vo.setType(ExtraItemVo.NUMBER_PICKER);
                        vo.setMinValue(option.optInt("min", 0));
                        // A missing max equals the minimum, so such a picker stays fixed at its
                        // minimum.
                        vo.setMaxValue(option.optInt("max", vo.getMinValue()));
                        vo.setAddValue(option.optInt("interval", 1));
                        vo.setQuantity(vo.getMinValue());
                        // A clone is stored, so chosen holds its own copy until the row first
                        // reports a change and choose puts the row's item under the same id.
                        if (vo.getQuantity() > 0) chosen.put(vo.getId(), vo.clone());
                        break;
                    case "checkbox":
                        vo.setType(ExtraItemVo.CHECKBOX);
                        vo.setChecked(false);
                        break;
                    case "select":
                        vo.setType(ExtraItemVo.DROP_DOWN);
                        JSONObject childs = option.optJSONObject("childs");
                        // names() of an empty object is null, which the next line turns into size
                        // 0.
                        JSONArray names = (childs == null) ? new JSONArray() : childs.names();
                        int size = (names == null) ? 0 : names.length();
                        int[] ids = new int[size];
                        String[] list = new String[size];
                        double[] costs = new double[size];
                        boolean[] mandatory = new boolean[size];
                        for (int i = 0; i < size; i++) {
                            // Entries are filled in the order of names(), so index i matches
                            // across ids, names, costs and the mandatory flags.
                            JSONObject child = childs.optJSONObject(names.optString(i));
                            ids[i] = child.optInt("service_option_id");
                            list[i] = child.optString("name");
                            costs[i] = child.optDouble("unit_price", 0);
                            mandatory[i] = child.optInt("is_mandatory", 0) == 1;
                        }
                        vo.setItemId(ids);
                        vo.setItemList(list);
                        vo.setItemCost(costs);
                        vo.setItemMandatory(mandatory);
                        // For a drop-down the quantity is the index of the picked entry; 0 is the
                        // first, and the price and order id are read at that index.
                        vo.setQuantity(0);
                        // a drop-down needs at least one entry to show
                        if (size == 0) continue;
                        break;
                    case "text":
                        vo.setType(ExtraItemVo.EDIT_TEXT);
                        // Each text row gets its own generated view id for its field.
                        vo.setViewId(View.generateViewId());
                        break;
                    default:
                        // Unknown option types are skipped and get no row.
                        continue;
                }
                items.add(vo);
            }
        } catch (Exception e) {
            // A parse error ends parsing; the rows gathered so far are still returned and shown.
            logUADByActivityAction(getClass().getName(), "parse options failed");
        }
        return items;
    }

    /**
     * A tour's contact person and phone number start as the signed-in user's.
     */
    private void prefillContact(List<ExtraItemVo> items, Intent intent) {
        TranslationHelper translator = new TranslationHelper(this);
        for (ExtraItemVo vo : items) {
            // Names are compared after translation because parseOptions stored the translated
            // names; with first name "Ana" and no last name the text is "Ana".
            if (vo.getName().equals(translator.getName("Contact Person")) && intent.getStringExtra("firstName") != null) {
                String lastName = intent.getStringExtra("lastName");
                vo.setItemText((intent.getStringExtra("firstName") + " " + (lastName == null ? "" : lastName)).trim());
            } else if (vo.getName().equals(translator.getName("Phone Number")) && intent.getStringExtra("contactMobile") != null) {
                vo.setItemText(intent.getStringExtra("contactMobile"));
            }
        }
    }

    @Override
    public void onItemValueChange(ExtraItemVo extraItemVo) {
        switch (extraItemVo.getType()) {
            case ExtraItemVo.NUMBER_PICKER:
                // A quantity of 0 or null drops the option from chosen, so it no longer adds to
                // the price.
                choose(extraItemVo, extraItemVo.getQuantity() != null && extraItemVo.getQuantity() > 0);
                break;
            case ExtraItemVo.CHECKBOX:
                choose(extraItemVo, Boolean.TRUE.equals(extraItemVo.isChecked()));
                break;
            case ExtraItemVo.DROP_DOWN:
                // kept under the group's id; the order names the chosen entry's id
                int groupId = extraItemVo.getId();
                // The chosen entry's id is read at the index held in quantity.
                extraItemVo.setId(extraItemVo.getItemId()[extraItemVo.getQuantity()]);
                chosen.put(groupId, extraItemVo);
                break;
        }
        // Only value changes move the price; text and tip changes never reach this recomputation.
        showExtraPrice();
    }

    @Override
    public void onTextChange(Editable editable, ExtraItemVo extraItemVo) {
        // A text option counts as chosen while its text is not blank.
        choose(extraItemVo, !StringHelper.isBlank(extraItemVo.getItemText()));
    }

    @Override
    public void onTipChange(Editable editable) {
        // the field takes digits only; empty (or too long to read) counts as no tip
        double tip = 0.0;
        try {
            // An empty field throws and leaves the tip at 0.0.
            tip = Double.parseDouble(editable.toString());
        } catch (NumberFormatException e) {
        }
        // Only the tip's own cost changes; the extra price and its label stay as they are.
        tipsVo.setCost(tip);
    }

    private void choose(ExtraItemVo extraItemVo, boolean keep) {
        if (keep) {
            // Keyed by id, so choosing the same option again replaces its entry instead of adding
            // a second.
            chosen.put(extraItemVo.getId(), extraItemVo);
        } else {
            // Removing an id that was never chosen changes nothing.
            chosen.remove(extraItemVo.getId());
        }
    }

    /**
     * Extra price: number quantity x unit price, a checked box its price, a drop-down its chosen
     * entry's price.
     */
    private void showExtraPrice() {
        double extraPrice = 0;
        // Text options add nothing; for example 3 x 2000 from a picker plus a 1500 checkbox gives
        // 7500.
        for (ExtraItemVo vo : chosen.values()) {
            switch (vo.getType()) {
                case ExtraItemVo.NUMBER_PICKER:
                    extraPrice += vo.getQuantity() * vo.getCost();
                    break;
                case ExtraItemVo.CHECKBOX:
                    extraPrice += vo.getCost();
                    break;
                case ExtraItemVo.DROP_DOWN:
                    extraPrice += vo.getItemCost()[vo.getQuantity()];
                    break;
            }
        }
        // Written into the summary too, so SettlePaymentActivity receives the same amount the
        // label shows.
        pickSummaryVo.setExtraPrice(extraPrice);
        ((TextView) findViewById(R.id.lblExtraPrice)).setText(fmt.formatCurrencyforDoubleRp(extraPrice));
    }

    /**
     * The service's payment methods after the "Please select" placeholder; Next waits for them.
     */
    private void loadPaymentMethods() {
        OrderService orderService = new OrderService(this);
        orderService.setOrderServiceCallBackListener(new OrderService.OrderServiceCallBackListener() {
            @Override
            public void onSuccess(String result, Date currentServerDate) {
                // The list is set up before anything is added, so "Please select" is always its
                // first entry.
                pickSummaryVo.initPaymentMethods();
                PaymentMethodVo select = new PaymentMethodVo();
                select.createSelect();
                select.setName(getResources().getString(R.string.please_select));
                pickSummaryVo.addPaymentMethod(select);
                try {
                    JSONArray methods = new JSONArray(result);
                    for (int i = 0; i < methods.length(); i++) {
                        JSONObject method = methods.optJSONObject(i);
                        // Entries that are not objects or that lack a method id are skipped.
                        if (method == null || method.optInt("payment_method_id") == 0) continue;
                        PaymentMethodVo paymentMethodVo = new PaymentMethodVo();
                        paymentMethodVo.setPaymentMethodId(method.optInt("payment_method_id"));
                        paymentMethodVo.setCode(method.optString("code"));
                        paymentMethodVo.setName(method.optString("name"));
                        paymentMethodVo.setMinPay(method.optDouble("min_pay", 0));
                        pickSummaryVo.addPaymentMethod(paymentMethodVo);
                    }
                } catch (Exception e) {
                    // A parse error keeps the methods added so far, and Next is still enabled
                    // below.
                    logUADByActivityAction(getClass().getName(), "parse payment methods failed");
                }
                // Only a successful answer enables Next; a failure leaves it as the layout set it.
                findViewById(R.id.btnExtraNext).setEnabled(true);
            }

            @Override
            public void onFailed(int statusCode, String response) {
                String title = getResources().getString(R.string.alert_offline_title);
                String message = getResources().getString(R.string.alert_offline_text);
                // A 422 carries the server's own message, shown translated; any other failure
                // shows the offline alert.
                if (statusCode == 422) {
                    title = getResources().getString(R.string.app_name);
                    message = new TranslationHelper(PickLocationExtraActivity.this).getAlertMessage(response);
                }
                showAlert(PickLocationExtraActivity.this, title, message);
            }
        });
        // Methods are asked for the summary's service type, so only that service's methods are
        // offered.
        orderService.getPaymentMethods(pickSummaryVo.getServiceType());
        logUADByActivityAction(getClass().getName(), "get payment methods");
    }

    public void onNext(View view) {
        Intent intent = new Intent(this, SettlePaymentActivity.class);
        intent.putExtra("pickSummaryVo", pickSummaryVo);
        // Values come out in the order they were first chosen; replacing an existing id keeps its
        // place.
        intent.putParcelableArrayListExtra("extraItemList", new ArrayList<ExtraItemVo>(chosen.values()));
        intent.putExtra("tipsVo", tipsVo);
        intent.putExtra("status", status);
        // The tour details go on only for a tour, matching how PickLocationActivity passes them
        // in.
        if (status == CommonConstants.PAGE_TOUR) intent.putExtra("tourDetailVo", tourDetailVo);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to the previous screen; no extras or tip are passed back.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
