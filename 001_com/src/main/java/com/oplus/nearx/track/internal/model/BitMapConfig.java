/*
 * Holds four send flags, the sendTo pair and the newSendTo pair, set together by the full
 * constructor or left false by the empty one.
 */
package com.oplus.nearx.track.internal.model;


public final class BitMapConfig {
    public boolean newSendToAI;
    public boolean newSendToDcc;
    public boolean sendToAI;
    public boolean sendToDcc;

    /**
     * Argument order differs from field order: Dcc comes before AI within each pair.
     */
    public BitMapConfig(boolean sendToDcc, boolean sendToAI, boolean newSendToDcc, boolean newSendToAI) {
        this.sendToDcc = sendToDcc;
        this.sendToAI = sendToAI;
        this.newSendToDcc = newSendToDcc;
        this.newSendToAI = newSendToAI;
    }

    public BitMapConfig() {
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("BitMapConfig{sendToDcc=");
        sb.append(this.sendToDcc);
        sb.append(", sendToAI=");
        sb.append(this.sendToAI);
        sb.append(", newSendToDcc=");
        sb.append(this.newSendToDcc);
        sb.append(", newSendToAI=");
        return sb.append(this.newSendToAI).append('}').toString();
    }
}
