package com.oplus.omes.ssdk.desen.replace.masker;

/**
 * A masker that leaves null and empty text as it is.
 */
public abstract class AbstractMasker implements Masker {

    public abstract String doMask(String input);

    @Override
    public String mask(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        return doMask(input);
    }
}
