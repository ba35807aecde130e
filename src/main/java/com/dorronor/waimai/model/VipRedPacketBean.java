/*
 * Gson fills both branches. Which of items or packet is used depends on is_vip, and the branch not
 * sent stays null.
 */
package com.dorronor.waimai.model;

import java.util.List;

/**
 * A shop's member red packets: for a member (is_vip "1") the packets that can be upgraded for this
 * shop, otherwise the member packet on offer.
 */
public class VipRedPacketBean {
    public String is_vip;
    public List<RedPacketBean> items;
    public PacketBean packet;

    /** shop_id above 0 means the packet is already upgraded for a shop. */
    public static class RedPacketBean {
        /**
         * Amounts and shop_id stay strings, so the above-0 check needs parsing first.
         */
        public String hongbao_id, amount, min_amount, title, limit_time_label, shop_id;
    }

    /** Costs amount, gives limit packets of hongbao.amount (hongbao_amount in all); link buys it. */
    public static class PacketBean {
        public String link, hongbao_amount, limit, amount;
        public Hongbao hongbao;

        public static class Hongbao {
            public String amount;
        }
    }
}
