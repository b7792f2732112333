// Stand-in for the TalkingData analytics SDK (not served): an order reported to analytics; nothing is sent, as no server is reachable.
package com.tendcloud.tenddata;

public class TalkingDataOrder {
    public static TalkingDataOrder createOrder(String orderId, int totalPrice, String currencyType) {
        return new TalkingDataOrder();
    }

    public TalkingDataOrder addItem(String itemId, String category, String name, int unitPrice, int amount) {
        return this;
    }
}
