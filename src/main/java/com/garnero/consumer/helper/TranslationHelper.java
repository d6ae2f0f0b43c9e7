/*
 * Translates text that comes from the server into the app's localized strings. getName swaps a
 * fixed set of English labels, status codes and payment-method codes for string resources and
 * passes anything else through unchanged. getAlertMessage reads a JSON error body: a non-blank
 * "error_description" is returned as it is, otherwise each key of the "fields" object is split
 * into field, rule and argument and handed to getAlertString, which picks a per-rule helper that
 * switches on the field. A helper returns null when it has no local text, and getAlertMessage then
 * uses the server's own message for that key. The only state the methods share is the Context used
 * to read resources.
 */
package com.garnero.consumer.helper;

import android.content.Context;

import com.garnero.consumer.R;

import java.util.Iterator;

import org.json.JSONObject;

public class TranslationHelper {
    // field names used as keys by the server validation errors
    private final String userTypeCode = "user_type.code";
    /**
     * Each constant here is final and initialized with a string literal, so Java treats it as a
     * constant expression. That is what lets the helper switches below use these names as case
     * labels; making any of them a computed value would stop those switches compiling.
     */
    private final String firstName = "first_name";
    private final String lastName = "last_name";
    private final String email = "email";
    private final String countryCode = "country_code";
    private final String mobile = "mobile";
    private final String userName = "username";
    private final String password = "password";
    private final String picture = "picture";
    private final String countryRegion = "country_region";
    /**
     * Document fields are numbered 1 to 6, each with a number key and an expiry_date key. The
     * dotted path is compared as one whole string and is not split into parts, so a new document
     * slot needs its own constant and its own case labels.
     */
    private final String documents1Number = "documents.1.number";
    private final String documents1ExpiryDate = "documents.1.expiry_date";
    private final String documents2Number = "documents.2.number";
    private final String documents2ExpiryDate = "documents.2.expiry_date";
    private final String documents3Number = "documents.3.number";
    private final String documents3ExpiryDate = "documents.3.expiry_date";
    private final String documents4Number = "documents.4.number";
    private final String documents4ExpiryDate = "documents.4.expiry_date";
    private final String documents5Number = "documents.5.number";
    private final String documents5ExpiryDate = "documents.5.expiry_date";
    private final String documents6Number = "documents.6.number";
    private final String documents6ExpiryDate = "documents.6.expiry_date";
    private final String currentPassword = "current_password";
    private final String type = "type";
    private final String imei = "imei";
    private final String value = "value";
    private final String name = "name";
    private final String address = "address";
    private final String lat = "lat";
    private final String lng = "lng";
    private final String serviceId = "service_id";
    private final String quotationId = "quotation_id";
    private final String serviceDate = "service_date";
    private final String fromLocationName = "from_location_name";
    private final String fromLocationAddress = "from_location_address";
    private final String fromLocationLat = "from_location_lat";
    private final String fromLocationLng = "from_location_lng";
    private final String fromLocationDetail = "from_location_detail";
    private final String toLocationName = "to_location_name";
    private final String toLocationAddress = "to_location_address";
    private final String toLocationLat = "to_location_lat";
    private final String toLocationLng = "to_location_lng";
    private final String toLocationDetail = "to_location_detail";
    private final String details = "details";
    private final String tips = "tips";
    private final String status = "status";
    /**
     * Both comment keys carry the "comment." prefix but are separate field names. The constant
     * called comment holds "comment.comment", so a bare "comment" key from the server would match
     * none of its cases.
     */
    private final String commentPurposeId = "comment.comment_purpose_id";
    private final String comment = "comment.comment";
    private final String salesOrderId = "sales_order_id";
    private final String rating = "rating";
    private final String pin = "pin";
    private final String currentPin = "current_pin";
    private final String servicePaymentMethodId = "service_payment_method_id";
    private final String paymentMethodNonce = "payment_method_nonce";
    private final String paymentMethodCode = "payment_method_code";
    private final String productPaymentMethodId = "product_payment_method_id";
    private final String paymentDate = "payment_date";
    private final String referenceCode = "reference_code";
    /**
     * Plain "code" is its own field, separate from paymentMethodCode and referenceCode; the in,
     * required and payment rules each give it a different message.
     */
    private final String code = "code";
    private final String os = "os";
    private final String osVersion = "os_version";
    private final String appVersion = "app_version";
    private final String withdrawableCredit = "withdrawable_credit";
    private final String amount = "amount";

    // validation rule names
    private final String ruleRequired = "required";
    /**
     * Rule names are compared with the text of a key between the pipe and the first colon, so each
     * one must equal that text exactly, including case.
     */
    private final String ruleExists = "exists";
    private final String ruleMax = "max";
    private final String ruleMin = "min";
    private final String ruleAlphaSpace = "alpha_space";
    /**
     * This holds the same text as the email field constant, which causes no clash: rule names are
     * matched only in getAlertString and field names only inside the helpers. rulePassword and
     * password share text in the same way.
     */
    private final String ruleEmail = "email";
    private final String ruleUnique = "unique";
    private final String ruleNatural = "natural";
    private final String rulePhone = "phone";
    private final String ruleConfirmed = "confirmed";
    private final String ruleImage = "image";
    private final String ruleAfter = "after";
    private final String rulePassword = "password";
    private final String ruleIn = "in";
    private final String ruleAlphaNum = "alpha_num";
    private final String ruleNumeric = "numeric";
    private final String ruleRequiredIf = "required_if";
    private final String ruleSize = "size";
    private final String ruleDate = "date";
    private final String rulePayment = "payment";

    //list of validation fields and rules
    private final String[] validationFields;
    private final String[] validationRules;

    /**
     * Every translated string is read through this Context's resources. It is used only when an
     * input matches a known label, or a field and rule that have a local message, so an input that
     * matches nothing never touches it.
     */
    private Context context;

    /**
     * Stores the Context that supplies every localized string and fills the two name arrays from
     * the constants above, in their declared order. Nothing else needs setting up, so getName and
     * getAlertMessage can be called as soon as construction returns.
     */
    public TranslationHelper(Context context) {
        validationFields = new String[]{
                userTypeCode, firstName, lastName, email, countryCode, mobile, userName, password, picture, countryRegion,
                documents1Number, documents1ExpiryDate, documents2Number, documents2ExpiryDate, documents3Number, documents3ExpiryDate,
                documents4Number, documents4ExpiryDate, documents5Number, documents5ExpiryDate, documents6Number, documents6ExpiryDate,
                currentPassword, type, imei, value,
                name, address, lat, lng,
                serviceId, quotationId, serviceDate, fromLocationName, fromLocationAddress, fromLocationLat,
                fromLocationLng, fromLocationDetail, toLocationName, toLocationAddress, toLocationLat,
                toLocationLng, toLocationDetail, details, tips, status, commentPurposeId, comment,
                salesOrderId, rating
        };
        validationRules = new String[]{ruleRequired, ruleExists, ruleMax, ruleMin, ruleAlphaSpace, ruleEmail, ruleUnique, ruleNatural, rulePhone,
                ruleConfirmed, ruleImage, ruleAfter, rulePassword, ruleIn, ruleAlphaNum, ruleNumeric, ruleRequiredIf};

        this.context = context;
    }

    /**
     * Compares name exactly and case-sensitively with fixed English texts and returns the
     * localized resource for the first match. Any other value, including null, comes back
     * unchanged, because each test calls equals on the literal rather than on name. For example
     * "pending" becomes the status_pending string, while "Pending" is returned as it came.
     */
    public String getName(String name) {

        if ("Speaking Language".equals(name)) {
            name = context.getResources().getString(R.string.language);
        } else if ("No of Passengers".equals(name)) {
            name = context.getResources().getString(R.string.passengers);
        } else if ("Porterage".equals(name)) {
            name = context.getResources().getString(R.string.porterage);
        } else if ("Indonesian".equals(name)) {
            name = context.getResources().getString(R.string.indonesian);
        } else if ("English".equals(name)) {
            name = context.getResources().getString(R.string.english);
        } else if ("Please select".equals(name)) {
            name = context.getResources().getString(R.string.please_select);
        } else if ("Consumer Canceled Reason Group".equals(name)) {
            name = context.getResources().getString(R.string.cancel_reason);
        } else if ("Partner No-show".equals(name)) {
            name = context.getResources().getString(R.string.reason_no_show);
        } else if ("Other".equals(name)) {
            name = context.getResources().getString(R.string.reason_other);
        } else if ("No driver is available!".equals(name)) {
            name = context.getResources().getString(R.string.gcm_title_no_driver);
        } else if ("Your order has driver!".equals(name)) {
            name = context.getResources().getString(R.string.gcm_title_order_has_driver);
        } else if ("Your order is not accepted!".equals(name)) {
            name = context.getResources().getString(R.string.gcm_title_order_not_accepted);
        } else if ("The driver has arrived!".equals(name)) {
            name = context.getResources().getString(R.string.gcm_title_driver_arrived);
        } else if ("The driver is late!".equals(name)) {
            name = context.getResources().getString(R.string.gcm_title_driver_late);
        } else if ("draft".equals(name)) {
            name = context.getResources().getString(R.string.status_draft);
        } else if ("pending".equals(name)) {
            name = context.getResources().getString(R.string.status_pending);
        } else if ("accepted".equals(name)) {
            name = context.getResources().getString(R.string.status_accepted);
        } else if ("arriving".equals(name)) {
            name = context.getResources().getString(R.string.status_arriving);
        } else if ("arrived".equals(name)) {
            name = context.getResources().getString(R.string.status_arrived);
        } else if ("in-progress".equals(name)) {
            name = context.getResources().getString(R.string.status_in_progress);
        } else if ("completed".equals(name)) {
            name = context.getResources().getString(R.string.status_completed);
        } else if ("Adults".equals(name)) {
            name = context.getResources().getString(R.string.txt_adults);
        } else if ("Children".equals(name)) {
            name = context.getResources().getString(R.string.txt_children);
        } else if ("No. of Tour Guides".equals(name)) {
            name = context.getResources().getString(R.string.txt_no_of_tour_guides);
        } else if ("Contact Person".equals(name)) {
            name = context.getResources().getString(R.string.txt_contact_person);
        } else if ("Phone Number".equals(name)) {
            name = context.getResources().getString(R.string.txt_phone_number);
        } else if ("cash".equals(name)) {
            name = context.getResources().getString(R.string.cash);
        } else if ("creditcard".equals(name)) {
            name = context.getResources().getString(R.string.txt_credit_card);
        } else if ("credit".equals(name)) {
            name = context.getResources().getString(R.string.txt_credit);
        } else if ("Click to view orders.".equals(name)) {
            name = context.getResources().getString(R.string.txt_click_to_view_orders);
        } else if ("I changed my mind".equals(name)) {
            name = context.getResources().getString(R.string.txt_i_changed_my_mind);
        } else if ("select".equals(name)) {
            name = context.getResources().getString(R.string.txt_please_select);
        } else if ("consumer-canceled".equals(name)) {
            name = context.getResources().getString(R.string.status_consumer_canceled);
        } else if ("partner-canceled".equals(name)) {
            name = context.getResources().getString(R.string.status_partner_canceled);
        }


        // This is either the resource text or the untouched input.
        return name;
    }

    /**
     * Builds the message for a required_if failure from the field alone; args does not change the
     * text. paymentMethodNonce is listed but leaves result null, as does any unlisted field, so
     * getAlertMessage shows the server's text for it.
     */
    private String getFieldAlert_RequiredIf(String field, String args) {
        String result = null;
        switch (field) {
            // The constant here is "comment.comment"; a required failure on that field gives the
            // same alert_enter_comment text.
            case comment:
                result = context.getResources().getString(R.string.alert_enter_comment);
                break;
            case paymentMethodNonce:
                break;
            case paymentDate:
                result = context.getResources().getString(R.string.alert_required_payment_date);
                break;
            case referenceCode:
                result = context.getResources().getString(R.string.alert_enter_ref);
                break;
        }
        return result;
    }

    /**
     * Picks a fixed message for a numeric failure on a coordinate, tips or amount field. rating,
     * lat and lng are listed with no message and, like unlisted fields, return null, so the server
     * text is used.
     */
    private String getFieldAlert_Numeric(String field) {
        String result = null;
        switch (field) {
            case fromLocationLat:
                result = context.getResources().getString(R.string.alert_numeric_from_location_lat);
                break;
            case fromLocationLng:
                result = context.getResources().getString(R.string.alert_numeric_from_location_lng);
                break;
            case tips:
                result = context.getResources().getString(R.string.alert_numeric_tips);
                break;
            case toLocationLat:
                result = context.getResources().getString(R.string.alert_numeric_to_location_lat);
                break;
            case toLocationLng:
                result = context.getResources().getString(R.string.alert_numeric_to_location_lng);
                break;
            case amount:
                result = context.getResources().getString(R.string.alert_enter_amount_invalid);
                break;
            case rating:
                break;
            case lat:
                break;
            case lng:
                break;
        }
        return result;
    }

    /**
     * result is never assigned here, so an alpha_num failure on imei or on any other field falls
     * back to the server's text.
     */
    private String getFieldAlert_AlphaNum(String field) {
        String result = null;
        switch (field) {
            case imei:
                break;
        }
        return result;
    }

    /**
     * Only type, quotationId, paymentMethodCode and code get a local message for an in failure;
     * the other listed fields and every unlisted one return null. The allowed values carried in
     * args are not put into the message.
     */
    private String getFieldAlert_In(String field, String args) {
        String result = null;
        switch (field) {
            case referenceCode:
                break;
            case status:
                break;
            case commentPurposeId:
                break;
            case salesOrderId:
                break;
            case servicePaymentMethodId:
                break;
            case type:
                result = context.getResources().getString(R.string.alert_in_type_gcm);
                break;
            case quotationId:
                result = context.getResources().getString(R.string.alert_in_quotation_id);
                break;
            case productPaymentMethodId:
                break;
            case paymentMethodCode:
                result = context.getResources().getString(R.string.alert_in_payment_method);
                break;
            case code:
                result = context.getResources().getString(R.string.alert_in_code);
                break;
        }
        return result;
    }

    /**
     * Maps a failed password check to the old-password or the current-PIN message; the rule is
     * named "password" even for the PIN field. Other fields return null.
     */
    private String getFieldAlert_Password(String field, String args) {
        String result = null;
        switch (field) {
            case currentPassword:
                result = context.getResources().getString(R.string.alert_invalid_old_password);
                break;
            case currentPin:
                result = context.getResources().getString(R.string.alert_invalid_current_pin);
                break;
        }
        return result;
    }

    /**
     * Handles only an after rule whose first comma-separated argument is the word "now". In that
     * case the three document expiry dates get a message formatted with "now", and serviceDate
     * stays null. Any other first argument gives null without the field being looked at.
     */
    private String getFieldAlert_After(String field, String args) {
        String result = null;
        // An empty arg splits into one empty element, so the "now" test below fails and null is
        // returned.
        String[] splits = args.split(",");
        if (splits[0].equals("now")) {
            switch (field) {
                case documents1ExpiryDate:
                    // The resource is formatted with splits[0], which at this point is always the
                    // text "now".
                    result = String.format(context.getResources().getString(R.string.alert_document_1_expire), splits[0]);
                    break;
                case documents2ExpiryDate:
                    result = String.format(context.getResources().getString(R.string.alert_document_2_expire), splits[0]);
                    break;
                case documents3ExpiryDate:
                    result = String.format(context.getResources().getString(R.string.alert_document_3_expire), splits[0]);
                    break;
                case serviceDate:
                    break;
            }
        }
        return result;
    }

    /**
     * Only picture has an image message; any other field returns null.
     */
    private String getFieldAlert_Image(String field) {
        String result = null;
        switch (field) {
            case picture:
                result = context.getResources().getString(R.string.alert_invalid_image);
                break;
        }
        return result;
    }

    /**
     * A confirmed failure is reported on the base field, so password and pin map to their mismatch
     * messages; other fields return null.
     */
    private String getFieldAlert_Confirmed(String field) {
        String result = null;
        switch (field) {
            case password:
                result = context.getResources().getString(R.string.alert_mismatch_password);
                break;
            case pin:
                result = context.getResources().getString(R.string.alert_mismatch_pin);
                break;
        }
        return result;
    }

    /**
     * Only mobile has a phone-format message, and args does not affect it.
     */
    private String getFieldAlert_Phone(String field, String args) {
        String result = null;
        switch (field) {
            case mobile:
                result = context.getResources().getString(R.string.alert_invalid_mobile);
                break;
        }
        return result;
    }

    /**
     * pin gets the natural-number message; countryCode is listed but keeps result null, so the
     * server text is shown for it.
     */
    private String getFieldAlert_Natural(String field) {
        String result = null;
        switch (field) {
            case countryCode:
                break;
            case pin:
                result = context.getResources().getString(R.string.alert_natural_pin);
                break;
        }
        return result;
    }

    /**
     * mobile and email each get a duplicate-value message; userName and unlisted fields return
     * null. args does not appear in the message.
     */
    private String getFieldAlert_Unique(String field, String args) {
        String result = null;
        switch (field) {
            case mobile:
                result = context.getResources().getString(R.string.alert_unique_mobile);
                break;
            case email:
                result = context.getResources().getString(R.string.alert_unique_email);
                break;
            case userName:
                break;
        }
        return result;
    }

    /**
     * Only the email field gets the invalid-email message.
     */
    private String getFieldAlert_Email(String field) {
        String result = null;
        switch (field) {
            case email:
                result = context.getResources().getString(R.string.alert_invalid_email);
                break;
        }
        return result;
    }

    /**
     * firstName and lastName each get their own letters-and-spaces message; other fields return
     * null.
     */
    private String getFieldAlert_AlphaSpace(String field) {
        String result = null;
        switch (field) {
            case firstName:
                result = context.getResources().getString(R.string.alert_firstname_alpha_space);
                break;
            case lastName:
                result = context.getResources().getString(R.string.alert_lastname_alpha_space);
                break;
        }
        return result;
    }

    /**
     * Reads the minimum from the first comma-separated part of args and, for password, tips,
     * rating and amount, formats the matching resource with it. For "password|min:8" the arg is
     * "8", it parses to 8, and alert_min_password is formatted with "8". A non-integer arg, an
     * empty one included, throws NumberFormatException, which is caught, so null comes back and
     * the server text is used.
     */
    private String getFieldAlert_Min(String field, String args) {
        String result = null;
        String[] splits = args.split(",");
        try {
            int i = Integer.parseInt(splits[0]);
            // Zero passes this test; a negative limit such as "-1" skips the switch and leaves
            // result null.
            if (i >= 0) {
                switch (field) {
                    case password:
                        // String.format receives the limit's original text, not the parsed int, so
                        // the number appears as the server wrote it.
                        result = String.format(context.getResources().getString(R.string.alert_min_password), splits[0]);
                        break;
                    case tips:
                        result = String.format(context.getResources().getString(R.string.alert_min_tips), splits[0]);
                        break;
                    case rating:
                        result = String.format(context.getResources().getString(R.string.alert_min_rating), splits[0]);
                        break;
                    case amount:
                        result = String.format(context.getResources().getString(R.string.alert_enter_amount_min), splits[0]);
                        break;
                }
            }
        } catch (NumberFormatException nfe) {
            // The parse failure is only printed to standard output; result stays null.
            System.out.println("Could not parse " + nfe);
        }
        return result;
    }

    /**
     * Parses args the same way as the min helper: the first comma-separated part must be a
     * non-negative integer. For "first_name|max:50" alert_max_firstname is formatted with "50".
     * Fields listed with an empty case, such as name, address, userName and the os and version
     * keys, and any unlisted field return null, so the server's message is shown for them.
     */
    private String getFieldAlert_Max(String field, String args) {
        String result = null;
        String[] splits = args.split(",");
        try {
            int i = Integer.parseInt(splits[0]);
            if (i >= 0) {
                switch (field) {
                    case firstName:
                        result = String.format(context.getResources().getString(R.string.alert_max_firstname), splits[0]);
                        break;
                    case lastName:
                        result = String.format(context.getResources().getString(R.string.alert_max_lastname), splits[0]);
                        break;
                    case email:
                        result = String.format(context.getResources().getString(R.string.alert_max_email), splits[0]);
                        break;
                    case mobile:
                        result = String.format(context.getResources().getString(R.string.alert_max_mobile), splits[0]);
                        break;
                    // Each of the six document slots has its own max message for its number field.
                    case documents1Number:
                        result = String.format(context.getResources().getString(R.string.alert_max_document_1), splits[0]);
                        break;
                    case documents2Number:
                        result = String.format(context.getResources().getString(R.string.alert_max_document_2), splits[0]);
                        break;
                    case documents3Number:
                        result = String.format(context.getResources().getString(R.string.alert_max_document_3), splits[0]);
                        break;
                    case documents4Number:
                        result = String.format(context.getResources().getString(R.string.alert_max_document_4), splits[0]);
                        break;
                    case documents5Number:
                        result = String.format(context.getResources().getString(R.string.alert_max_document_5), splits[0]);
                        break;
                    case documents6Number:
                        result = String.format(context.getResources().getString(R.string.alert_max_document_6), splits[0]);
                        break;
                    case fromLocationName:
                        result = String.format(context.getResources().getString(R.string.alert_max_from_location_name), splits[0]);
                        break;
                    case fromLocationAddress:
                        result = String.format(context.getResources().getString(R.string.alert_max_from_location_address), splits[0]);
                        break;
                    case fromLocationDetail:
                        result = String.format(context.getResources().getString(R.string.alert_max_from_location_detail), splits[0]);
                        break;
                    case toLocationName:
                        result = String.format(context.getResources().getString(R.string.alert_max_to_location_name), splits[0]);
                        break;
                    case toLocationAddress:
                        result = String.format(context.getResources().getString(R.string.alert_max_to_location_address), splits[0]);
                        break;
                    case toLocationDetail:
                        result = String.format(context.getResources().getString(R.string.alert_max_to_location_detail), splits[0]);
                        break;
                    case name:
                        break;
                    case address:
                        break;
                    case value:
                        break;
                    case imei:
                        break;
                    case userName:
                        break;
                    case rating:
                        result = String.format(context.getResources().getString(R.string.alert_max_rating), splits[0]);
                        break;
                    case countryCode:
                        break;
                    case referenceCode:
                        result = String.format(context.getResources().getString(R.string.alert_max_reference_code), splits[0]);
                        break;
                    case paymentMethodNonce:
                        break;
                    case amount:
                        result = String.format(context.getResources().getString(R.string.alert_enter_amount_max), splits[0]);
                        break;
                    case os:
                        break;
                    case osVersion:
                        break;
                    case appVersion:
                        break;
                }
            }
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }
        return result;
    }

    /**
     * result is never assigned in this method, so an exists failure falls back to the server's
     * text whichever field it names.
     */
    private String getFieldAlert_Exists(String field) {
        String result = null;
        switch (field) {
            case userTypeCode:
                break;
            case countryRegion:
                break;
            case lat:
                break;
            case lng:
                break;
            case serviceId:
                break;
        }
        return result;
    }

    /**
     * Returns the message for a required field that was left out. Among the documents only slots 1
     * and 3 have messages, for both number and expiry date; slots 2, 4, 5 and 6 and the other
     * empty cases return null, so the server text is shown for them.
     */
    private String getFieldAlert_Required(String field) {
        String result = null;
        switch (field) {
            case firstName:
                result = context.getResources().getString(R.string.alert_enter_firstname);
                break;
            case lastName:
                result = context.getResources().getString(R.string.alert_enter_lastname);
                break;
            case email:
                result = context.getResources().getString(R.string.alert_enter_email);
                break;
            case mobile:
                result = context.getResources().getString(R.string.alert_enter_mobile);
                break;
            case password:
                result = context.getResources().getString(R.string.alert_enter_password);
                break;
            case pin:
                break;
            case currentPassword:
                result = context.getResources().getString(R.string.alert_enter_old_password);
                break;
            // type, imei and value share one resource, so the user sees the same text whichever of
            // them is missing.
            case type:
                result = context.getResources().getString(R.string.alert_gcm_reg_error);
                break;
            case imei:
                result = context.getResources().getString(R.string.alert_gcm_reg_error);
                break;
            case value:
                result = context.getResources().getString(R.string.alert_gcm_reg_error);
                break;
            case serviceId:
                result = context.getResources().getString(R.string.alert_required_service_id);
                break;
            case quotationId:
                result = context.getResources().getString(R.string.alert_required_quotation_id);
                break;
            case serviceDate:
                result = context.getResources().getString(R.string.alert_required_service_date);
                break;
            case fromLocationName:
                result = context.getResources().getString(R.string.alert_required_from_location_name);
                break;
            case fromLocationAddress:
                result = context.getResources().getString(R.string.alert_required_from_location_address);
                break;
            case fromLocationLat:
                result = context.getResources().getString(R.string.alert_required_from_location_lat);
                break;
            case fromLocationLng:
                result = context.getResources().getString(R.string.alert_required_from_location_lng);
                break;
            case fromLocationDetail:
                result = context.getResources().getString(R.string.alert_required_from_location_detail);
                break;
            case toLocationName:
                result = context.getResources().getString(R.string.alert_required_to_location_name);
                break;
            case toLocationAddress:
                result = context.getResources().getString(R.string.alert_required_to_location_address);
                break;
            case toLocationLat:
                result = context.getResources().getString(R.string.alert_required_to_location_lat);
                break;
            case toLocationLng:
                result = context.getResources().getString(R.string.alert_required_to_location_lng);
                break;
            case toLocationDetail:
                result = context.getResources().getString(R.string.alert_required_to_location_detail);
                break;
            case details:
                result = context.getResources().getString(R.string.alert_required_details);
                break;
            case tips:
                result = context.getResources().getString(R.string.alert_required_tips);
                break;
            case status:
                break;
            case commentPurposeId:
                break;
            case comment:
                result = context.getResources().getString(R.string.alert_enter_comment);
                break;
            case salesOrderId:
                break;
            case rating:
                break;
            case servicePaymentMethodId:
                break;
            case paymentMethodCode:
                break;
            case paymentMethodNonce:
                break;
            case productPaymentMethodId:
                break;
            case referenceCode:
                break;
            case picture:
                break;
            case userName:
                break;
            case countryCode:
                break;
            case countryRegion:
                break;
            case documents1ExpiryDate:
                result = context.getResources().getString(R.string.alert_enter_date_personalID);
                break;
            case documents2Number:
                break;
            case documents2ExpiryDate:
                break;
            case documents3ExpiryDate:
                result = context.getResources().getString(R.string.alert_enter_date_CarReg);
                break;
            case documents4Number:
                break;
            case documents4ExpiryDate:
                break;
            case documents5Number:
                break;
            case documents5ExpiryDate:
                break;
            case documents6Number:
                break;
            case documents6ExpiryDate:
                break;
            case documents1Number:
                result = context.getResources().getString(R.string.alert_enter_personalID);
                break;
            case documents3Number:
                result = context.getResources().getString(R.string.alert_enter_CarReg);
                break;
            case os:
                break;
            case osVersion:
                break;
            case appVersion:
                break;
            case currentPin:
                result = context.getResources().getString(R.string.alert_required_current_pin);
                break;
            case code:
                result = context.getResources().getString(R.string.alert_enter_code);
                break;
            case amount:
                result = context.getResources().getString(R.string.alert_enter_amount);
                break;
        }
        return result;
    }

    /**
     * Only pin has a size message. For "pin|size:6" the arg "6" parses, is non-negative, and
     * alert_pin_size is formatted with "6"; a non-numeric or negative size gives null, as in the
     * min helper.
     */
    private String getFieldAlert_Size(String field, String args) {
        String result = null;
        String[] splits = args.split(",");
        try {
            int i = Integer.parseInt(splits[0]);
            if (i >= 0) {
                switch (field) {
                    case pin:
                        result = String.format(context.getResources().getString(R.string.alert_pin_size), splits[0]);
                        break;
                }
            }
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }
        return result;
    }

    /**
     * Only paymentDate has an invalid-date message.
     */
    private String getFieldAlert_Date(String field) {
        String result = null;
        switch (field) {
            case paymentDate:
                result = context.getResources().getString(R.string.alert_invalid_payment_date);
                break;
        }
        return result;
    }

    /**
     * Maps payment failures to one of two resources: withdrawableCredit and servicePaymentMethodId
     * get the insufficient-balance text, while paymentMethodCode, code and productPaymentMethodId
     * get the max-balance text. Other fields return null.
     */
    private String getFieldAlert_Payment(String field) {
        String result = null;
        switch (field) {
            case withdrawableCredit:
                result = context.getResources().getString(R.string.alert_payment_insufficient_account_balance);
                break;
            case paymentMethodCode:
                result = context.getResources().getString(R.string.alert_payment_max_account_balance);
                break;
            case servicePaymentMethodId:
                result = context.getResources().getString(R.string.alert_payment_insufficient_account_balance);
                break;
            case code:
                result = context.getResources().getString(R.string.alert_payment_max_account_balance);
                break;
            case productPaymentMethodId:
                result = context.getResources().getString(R.string.alert_payment_max_account_balance);
                break;
        }
        return result;
    }

    /**
     * Chooses the helper for rule and passes it the field, plus arg where that helper takes one.
     * An unknown rule, including the empty rule from a key with no pipe, matches no case and gives
     * null. Both strings come from split in getAlertMessage and are never null, which the string
     * switches here and in the helpers need.
     */
    private String getAlertString(String field, String rule, String arg) {
        String result = null;
        switch (rule) {
            case ruleRequired:
                result = getFieldAlert_Required(field);
                break;
            case ruleExists:
                result = getFieldAlert_Exists(field);
                break;
            case ruleMax:
                result = getFieldAlert_Max(field, arg);
                break;
            case ruleMin:
                result = getFieldAlert_Min(field, arg);
                break;
            case ruleAlphaSpace:
                result = getFieldAlert_AlphaSpace(field);
                break;
            case ruleEmail:
                result = getFieldAlert_Email(field);
                break;
            case ruleUnique:
                result = getFieldAlert_Unique(field, arg);
                break;
            case ruleNatural:
                result = getFieldAlert_Natural(field);
                break;
            case rulePhone:
                result = getFieldAlert_Phone(field, arg);
                break;
            case ruleConfirmed:
                result = getFieldAlert_Confirmed(field);
                break;
            case ruleImage:
                result = getFieldAlert_Image(field);
                break;
            case ruleAfter:
                result = getFieldAlert_After(field, arg);
                break;
            case rulePassword:
                result = getFieldAlert_Password(field, arg);
                break;
            case ruleIn:
                result = getFieldAlert_In(field, arg);
                break;
            case ruleAlphaNum:
                result = getFieldAlert_AlphaNum(field);
                break;
            case ruleNumeric:
                result = getFieldAlert_Numeric(field);
                break;
            case ruleRequiredIf:
                result = getFieldAlert_RequiredIf(field, arg);
                break;
            case ruleSize:
                result = getFieldAlert_Size(field, arg);
                break;
            case ruleDate:
                result = getFieldAlert_Date(field);
                break;
            case rulePayment:
                result = getFieldAlert_Payment(field);
                break;
        }
        return result;
    }

    /**
     * Turns a JSON error body into one display string, one line per failed field and rule, in the
     * order the "fields" keys are iterated. Any exception, for example on a body that is not JSON,
     * ends the work and returns whatever result held at that moment, which starts as the empty
     * string.
     */
    public String getAlertMessage(String message) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(message);
            // optString gives "" when the key is absent, so a body without error_description goes
            // on to the fields branch.
            result = jsonObject.optString("error_description");
            if(StringHelper.isBlank(result)) {
                // keys look like "field|rule:args"
                JSONObject fieldObject = new JSONObject(message).getJSONObject("fields");
                Iterator<String> it = fieldObject.keys();
                while (it.hasNext()) {
                    // Each key is one field and rule pair, so a field that fails several rules
                    // arrives as several keys and produces several lines.
                    String key = it.next();
                    // The pipe is a regex metacharacter, so it is escaped. A key with no pipe has
                    // an empty rule, so the server's text is shown for it.
                    String[] keysplit = key.split("\\|");
                    // Everything before the first pipe is the field; any text after a second pipe
                    // is ignored.
                    String field = keysplit[0];
                    // The rule ends at the first colon, and only the segment up to the next colon
                    // becomes arg, so "after:a:b" gives rule "after" and arg "a". Comma-separated
                    // lists stay whole in arg for the helpers to split.
                    String[] rulesplit = (keysplit.length > 1 ? keysplit[1] : "").split(":");
                    // arg stays empty when the key has no colon; helpers that parse a number from
                    // it then hit NumberFormatException and return null.
                    String arg = "";
                    String rule = rulesplit[0];
                    if(rulesplit.length>1) {
                        arg = rulesplit[1];
                    }
                    String temp = getAlertString(field, rule, arg);
                    if (temp == null) {
                        // There is no local message, so the server's message for this key is used
                        // word for word.
                        temp = fieldObject.getString(key);
                    }
                    // Every entry, translated or not, ends with a newline, so the last one is
                    // trimmed after the loop.
                    result += temp + "\n";
                }
                // Drops the final newline, so "A\nB\n" becomes "A\nB". When result is just "\n",
                // from a single entry whose text is empty, the index is 0, the test fails and the
                // newline stays.
                if (result.lastIndexOf("\n")>0) {
                    result = result.substring(0, result.lastIndexOf("\n"));
                }
            }
        } catch (Exception e) {
        }
        // Any exception in the block above, including JSONException and any thrown by the helpers,
        // is swallowed, so callers always receive a string, possibly empty or partly built, and
        // never an error.
        return result;
    }
}
