/*
 * Result of binding a card code, decoded from the redeemCard reply's data.
 */
package com.mivitix.appstore.model;

/** 卡密绑定结果 */
public class CardRedeemData {
    public String card_type;
    public String card_type_label;
    public String expire_at;
    public String message;
}
