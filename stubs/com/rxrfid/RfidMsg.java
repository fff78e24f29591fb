/*
 * Stand-in for the RFID module library (a device library): the blocks read from one card.
 */
package com.rxrfid;

import java.util.Map;

public class RfidMsg {
    private final String card;
    private final Map<Integer, Map<Integer, byte[]>> blocks;

    public RfidMsg(String card, Map<Integer, Map<Integer, byte[]>> blocks) {
        this.card = card;
        this.blocks = blocks;
    }

    public String getCard() {
        return card;
    }

    /** sector -> block -> 16 bytes. */
    public Map<Integer, Map<Integer, byte[]>> getBlocks() {
        return blocks;
    }
}
