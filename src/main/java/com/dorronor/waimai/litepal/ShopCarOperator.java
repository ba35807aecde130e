/*
 * A process-wide singleton over LitePal's ShopCar table. Lines are keyed by product_id, cart name
 * and person id, and a null person is stored as "" so reads and writes treat it alike. The add,
 * minus and change methods are synchronized against each other, and the count queries add up rows
 * straight from the table.
 */
package com.dorronor.waimai.litepal;

import com.dorronor.waimai.model.Goods;

import org.litepal.crud.DataSupport;

import java.util.List;

import io.reactivex.Flowable;

/**
 * The takeaway cart, kept in the local database: one {@link ShopCar} line per item, attribute
 * choice and ordering person.
 */
public class ShopCarOperator {
    private static final ShopCarOperator INSTANCE = new ShopCarOperator();

    public static ShopCarOperator getInstance() {
        return INSTANCE;
    }

    private ShopCar line(String productId, String cartName, String personId) {
        List<ShopCar> lines = DataSupport.where("product_id=? and name=? and person_id=?",
                productId, cartName, personId == null ? "" : personId).find(ShopCar.class);
        return lines.isEmpty() ? null : lines.get(0);
    }

    /** Adds one piece of the item with these attributes to the person's cart. */
    public synchronized boolean addCommodity(Goods goods, String attrName, String cartName, String personId) {
        // attrName is not part of the key; it is recorded only when the line is first created.
        ShopCar car = line(goods.product_id, cartName, personId);
        if (car == null) {
            car = new ShopCar();
            car.shop_id = goods.shop_id;
            car.shop_name = goods.shop_name;
            car.product_id = goods.product_id;
            car.productId = goods.productId;
            car.spec_id = goods.spec_id;
            car.name = cartName;
            car.attr_name = attrName;
            car.logo = goods.logo;
            car.price = goods.price;
            car.pagePrice = goods.pagePrice;
            car.person_id = personId == null ? "" : personId;
        }
        // A new line starts at 0, so the first add saves it with count 1.
        car.count++;
        return car.save();
    }

    /** Takes one piece away; false when there was none. */
    public synchronized boolean minusCommodity(Goods goods, String cartName, String personId) {
        ShopCar car = line(goods.product_id, cartName, personId);
        if (car == null) return false;
        car.count--;
        // At zero the row is deleted instead of saved, so count 1 minus one removes the line. The
        // result tells whether the database write happened.
        return car.count > 0 ? car.save() : car.delete() > 0;
    }

    /** Changes a line's count by delta, dropping the line at zero. */
    public synchronized void change(ShopCar car, int delta) {
        car.count += delta;
        // The caller's object is updated in place, and a delta of -1 at count 1 deletes the row.
        if (car.count > 0) car.save();
        else car.delete();
    }

    public int getCommodityCount(String productId, String cartName, String personId) {
        ShopCar car = line(productId, cartName, personId);
        // 0 when no line matches.
        return car == null ? 0 : car.count;
    }

    private static int sum(List<ShopCar> lines) {
        int count = 0;
        for (ShopCar car : lines) count += car.count;
        return count;
    }

    /** Pieces of one item (any attributes, any person) in a shop's cart. */
    public int getGoodsNum(String shopId, String productId) {
        // Matches by shop and product only, so it adds up every attribute choice and every person.
        return sum(DataSupport.where("shop_id=? and product_id=?", shopId, productId).find(ShopCar.class));
    }

    public int getShopCartCommCount(String shopId) {
        return sum(DataSupport.where("shop_id=?", shopId).find(ShopCar.class));
    }

    public void clearShopCart(String shopId) {
        DataSupport.deleteAll(ShopCar.class, "shop_id=?", shopId);
    }

    public List<ShopCar> getShopCar() {
        return DataSupport.findAll(ShopCar.class);
    }

    /** Pieces in the whole cart. */
    public Flowable<Integer> getShopcarCommodityCount() {
        // fromCallable reads the table only on subscription, and again on every subscription.
        return Flowable.fromCallable(() -> sum(getShopCar()));
    }
}
