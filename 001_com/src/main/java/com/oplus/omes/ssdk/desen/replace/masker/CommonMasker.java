package com.oplus.omes.ssdk.desen.replace.masker;

/**
 * Keeps leftRetain characters at the start and rightRetain at the end and covers the rest with the
 * mask symbol; text too short to keep both is covered whole.
 */
public class CommonMasker extends AbstractMasker {
    private final String maskSymbol;
    private final int leftRetain;
    private final int rightRetain;

    public CommonMasker(String maskSymbol, Integer leftRetain, Integer rightRetain) {
        this.maskSymbol = maskSymbol == null || maskSymbol.isEmpty() ? "*" : maskSymbol;
        this.leftRetain = leftRetain == null ? 0 : Math.max(0, leftRetain);
        this.rightRetain = rightRetain == null ? 0 : Math.max(0, rightRetain);
    }

    @Override
    public String doMask(String input) {
        int length = input.length();
        int left = leftRetain + rightRetain < length ? leftRetain : 0;
        int right = leftRetain + rightRetain < length ? rightRetain : 0;
        StringBuilder sb = new StringBuilder(length);
        sb.append(input, 0, left);
        for (int i = left; i < length - right; i++) {
            sb.append(maskSymbol);
        }
        sb.append(input, length - right, length);
        return sb.toString();
    }
}
