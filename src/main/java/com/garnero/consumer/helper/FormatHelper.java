/*
 * Formats whole-number amounts as Indonesian rupiah text with a dot every three digits, either
 * with the "Rp " prefix or bare. The double overloads truncate to int and delegate to the String
 * versions. Any country code other than "id", in any letter case, yields an empty string.
 */
package com.garnero.consumer.helper;

public class FormatHelper {
    public String formatCurrency(String value, String countryCode){
        String result = "";
        if(countryCode.toLowerCase().equals("id")){
            // Reversed so grouping counts from the last digit: "1500000" becomes "1.500.000". A minus
            // sign stays out of the grouping: "-500" becomes "Rp -500".
            boolean negative = value.startsWith("-");
            StringBuffer sb = new StringBuffer(negative ? value.substring(1) : value);
            sb = sb.reverse();
            for (int i = 1; i <= sb.length(); i++) {
                result += sb.charAt(i - 1);
                if (i % 3 == 0 && i != sb.length()) {
                    result += ".";
                }
            }
            sb = new StringBuffer(result);
            result =  "Rp " + (negative ? "-" : "") + sb.reverse().toString();
        }
        return result;
    }

    /**
     * Same grouping without the prefix or sign handling: "1234" is reversed to "4321", becomes
     * "432.1", and is reversed back to "1.234".
     */
    public String formatCurrencyWithoutUnit(String value, String countryCode){
        String result = "";
        if(countryCode.toLowerCase().equals("id")){
            StringBuffer sb = new StringBuffer(value);
            sb = sb.reverse();
            for (int i = 1; i <= sb.length(); i++) {
                result += sb.charAt(i - 1);
                if (i % 3 == 0 && i != sb.length()) {
                    result += ".";
                }
            }
            sb = new StringBuffer(result);
            result =  sb.reverse().toString();
        }
        return result;
    }

    public String formatCurrencyforDoubleRp (double value){
        String result = "";
        Double d = new Double(value);
        // intValue truncates toward zero, so 1999.99 becomes "1999" and prints as "Rp 1.999";
        // values beyond the int range clamp to its limits.
        result = "" + d.intValue();
        result = formatCurrency(result, "id");
        return result;
    }

    public String formatCurrencyforDoubleRpWithoutUnit (double value){
        String result = "";
        Double d = new Double(value);
        result = "" + d.intValue();
        result = formatCurrencyWithoutUnit(result, "id");
        return result;
    }
}
