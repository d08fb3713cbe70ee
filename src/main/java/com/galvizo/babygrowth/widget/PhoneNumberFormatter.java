/*
 * Turns digit strings into PhoneNumber objects and formats them by the current mask. formatText
 * runs parse and then format, falling back to the raw text when parsing fails. Only
 * SUBSCRIBER_NUMBER produces output, grouping the digits as 3, 4 and the rest; INTERNATIONAL makes
 * format return null.
 */
package com.galvizo.babygrowth.widget;

import android.content.Context;

public class PhoneNumberFormatter {
    /**
     * One instance is shared by all callers, so setMask changes formatting for everyone; the
     * context argument is not used.
     */
    private static PhoneNumberFormatter instance;
    private PhoneNumberMask mask;

    private PhoneNumberFormatter(Context context) {
        this.mask = PhoneNumberMask.INTERNATIONAL;
    }

    public static PhoneNumberFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneNumberFormatter(context);
        }
        return instance;
    }

    private String formatSubscriber(PhoneNumber phoneNumber) {
        // Groups the number's string form: "12345" becomes "123 45", and "12345678" becomes "123
        // 4567 8".
        String number = phoneNumber.toString();
        if (number.length() <= 3) {
            //  Too short to split, returned unchanged
            return number;
        }
        if (number.length() > 3 && number.length() <= 7) {
            //  4 digit subscriber number
            String prefix = number.substring(0, 3);
            String subnum1 = number.substring(3);
            return prefix + " " + subnum1;
        }
        if (number.length() > 7) {
            //  >4 digit subscriber number
            String prefix = number.substring(0, 3);
            String subnum1 = number.substring(3, 7);
            String subnum2 = number.substring(7);
            return prefix + " " + subnum1 + " " + subnum2;
        }
        return "";
    }

    private void checkNotNull(String string) {
        if (string == null)
            new NullPointerException();
    }

    private String stripSpaces(String number) {
        return number.replace(" ", "");
    }

    private boolean isDigits(String target) {
        for (int i = 0; i < target.length(); i++) {
            if (!Character.isDigit(target.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public PhoneNumber parse(String number) {
        this.checkNotNull(number);
        String noSpacesNr = this.stripSpaces(number);
        PhoneNumber phoneNumber = null;
        // Spaces are removed first, so "555 12" counts as digits. Any other character, such as '+'
        // or '-', yields null, as does an exception from the constructor.
        if (this.isDigits(noSpacesNr)) {
            try {
                phoneNumber = new PhoneNumber(noSpacesNr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return phoneNumber;
    }

    public String format(PhoneNumber phoneNumber) {
        String formattedNumber = null;
        this.checkNotNull(phoneNumber.toString());
        // With the default INTERNATIONAL mask this returns null, and formatText passes that null
        // on to its caller.
        if (this.mask == PhoneNumberMask.SUBSCRIBER_NUMBER) {
            formattedNumber = this.formatSubscriber(phoneNumber);
        }
        return formattedNumber;
    }

    public void setMask(PhoneNumberMask mask) {
        this.mask = mask;
    }

    public String formatText(String text) {
        PhoneNumber phoneNum = this.parse(text);
        if (phoneNum != null) {
            return this.format(phoneNum);
        }
        // Input that does not parse comes back unchanged, spaces included.
        return text;
    }

    public enum PhoneNumberMask {
        INTERNATIONAL,
        SUBSCRIBER_NUMBER
    }
}
