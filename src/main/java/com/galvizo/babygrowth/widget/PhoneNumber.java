package com.galvizo.babygrowth.widget;

/**
 * A phone number as typed so far: digits only, any length.
 */
public class PhoneNumber {

    private final String digits;

    public PhoneNumber(String digits) {
        if (digits == null) {
            throw new IllegalArgumentException("phone number is null");
        }
        for (int i = 0; i < digits.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits such as full-width ones; the empty
            // string passes.
            if (!Character.isDigit(digits.charAt(i))) {
                throw new IllegalArgumentException("not a phone number: " + digits);
            }
        }
        this.digits = digits;
    }

    @Override
    public String toString() {
        return digits;
    }
}
