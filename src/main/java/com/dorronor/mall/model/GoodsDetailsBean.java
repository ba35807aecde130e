/*
 * Holds the full detail record of one product as a plain mutable bean. Identifiers, prices,
 * counters, flags and text are all kept as strings. Nested beans hold stock items, pintuan, qiang,
 * cut_info, comment, shop info and coupons, and lists hold photos, spec groups and labels. Every
 * accessor only reads or writes its field, with no parsing, defaulting or validation. Turning
 * values into numbers and reading flag codes such as "1" and "0" is left to the code that uses the
 * bean. Each field stays null until its setter runs or the field is otherwise filled.
 */
package com.dorronor.mall.model;

import java.util.List;

public class GoodsDetailsBean {

    /**
     * Ids are strings, so equality checks must use equals rather than ==. No value, such as "0",
     * is treated specially by anything in this class.
     */
    private String product_id;
    private String shop_id;
    private String cate_id;
    private String pcate_id;
    private String type;
    private String pei_type;
    private String need_yuyue;//是否需要预约 0不需要 1需要
    private String title;
    private String photo;
    /**
     * Prices are raw strings with no unit stated here, unlike freight and share_price, whose
     * comments give fen. Callers must parse them before comparing, since string order differs from
     * numeric order: "9" sorts after "10".
     */
    private String price;
    private String min_price;
    private String max_price;
    private String huodong_price;//活动商品的价格
    /**
     * score and the counters below are strings as well. An absent value is null rather than "0",
     * so display code needs its own fallback.
     */
    private String score;
    private String comments;
    private String collects;
    private String views;
    private String rules;
    private String intro;
    /**
     * sales and stock sit beside stock_items. Nothing in this class keeps the single stock value
     * and the per-item list consistent.
     */
    private String sales;
    private String stock;
    /**
     * end_time is kept in whatever format it was set with; no date parsing happens here.
     */
    private String end_time;
    //0全部 1限时抢购 2满减 3拼团
    private String huodong_type;
    // 1上架 0下架
    private String is_onsale;
    private String open_share;
    private String percent;//商品积分比例
    private String ratio;// 分销比例
    private String closed;
    private String orderby;
    private String dateline;
    private String clientip;
    private String freight;// 邮费  单位：分
    // 类型 1 固定金额 2 使用邮费模板 3 门店配送 不传或者传空 认为是1固定金额
    private String freight_type;
    //   邮费模版id
    private String freight_tmpl_id;
    //  分享价格  单位：分
    private String share_price;
    //   限购数量 （设置该值后 每个用户限制购买的商品数量为该值）
    private String buy_number;
    //规格库存
    private List<StockInfoBean> stock_items;
    //拼团信息
    private PintuanInfoBean pintuan;
    // "qiang" 抢购数据 是一个对象 没有数据请忽略
    private QiangInfoBean qiang;

    // 评价
    private CommentBean comment;
    //轮播图
    private List<PhotoInfoBean> photos;
    //商品的规格属性
    private List<SpecificationBean> attrgroups;


    /**
     * Uses is_warn, which is declared further down. Java lets methods refer to a field before its
     * textual declaration, so the scattered order of fields and accessors in this class has no
     * effect on behavior.
     */
    public String getIs_warn() {
        return is_warn;
    }

    public void setIs_warn(String is_warn) {
        this.is_warn = is_warn;
    }

    // 是否提醒 1提醒 0 不提醒
    private String is_warn;

    /**
     * Stored exactly as set, with no format check.
     */
    private String huodong_stime;

    public String getHuodong_stime() {
        return huodong_stime;
    }

    public void setHuodong_stime(String huodong_stime) {
        this.huodong_stime = huodong_stime;
    }

    public String getHuodong() {
        return huodong;
    }

    public void setHuodong(String huodong) {
        this.huodong = huodong;
    }

    //  当前时刻是否在活动期间  1活动期间  0非活动期间  前端通过判断该数据显示商品标签
    private String huodong;

    /**
     * The setter stores the caller's list reference and the getter returns that same list, so
     * changes made on either side show up in this bean. The same holds for every list and nested
     * bean field here.
     */
    private List<String> label_list;

    public List<String> getLabel_list() {
        return label_list;
    }

    public void setLabel_list(List<String> label_list) {
        this.label_list = label_list;
    }

    //    砍价

    private CutInfoBean cut_info;

    /**
     * Returns null when cut_info was never set, so callers must check before reading members of
     * the nested bean.
     */
    public CutInfoBean getCut_info() {
        return cut_info;
    }

    public void setCut_info(CutInfoBean cut_info) {
        this.cut_info = cut_info;
    }

    //    退款
    private String mark_refund;
    //    到店
    private String mark_daodian;
    //    预约
    private String mark_yuyue;
    //   限购
    private String mark_xiangou;

    /**
     * The four mark_ fields are independent strings. Nothing here limits them to flag codes, so
     * comparisons should use equals against the exact expected text.
     */
    public String getMark_refund() {
        return mark_refund;
    }

    public void setMark_refund(String mark_refund) {
        this.mark_refund = mark_refund;
    }

    public String getMark_daodian() {
        return mark_daodian;
    }

    public void setMark_daodian(String mark_daodian) {
        this.mark_daodian = mark_daodian;
    }

    public String getMark_yuyue() {
        return mark_yuyue;
    }

    public void setMark_yuyue(String mark_yuyue) {
        this.mark_yuyue = mark_yuyue;
    }

    public String getMark_xiangou() {
        return mark_xiangou;
    }

    public void setMark_xiangou(String mark_xiangou) {
        this.mark_xiangou = mark_xiangou;
    }

    /**
     * commission has no unit stated here, unlike freight, and is returned as opaque text.
     */
    private String commission;
    private String commenturl;

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getCommenturl() {
        return commenturl;
    }

    public void setCommenturl(String commenturl) {
        this.commenturl = commenturl;
    }

    //    商家信息
    private ShopInfoBean shopinfo;

    public ShopInfoBean getShopinfo() {
        return shopinfo;
    }

    public void setShopinfo(ShopInfoBean shopinfo) {
        this.shopinfo = shopinfo;
    }

    private String length;

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    // 是否收藏 1已收藏 0未收藏
    private String is_collect;

    public String getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    // 客服会话链接
    private String chat_url;

    public String getChat_url() {
        return chat_url;
    }

    /**
     * The photos keep whatever order the list holds; nothing here sorts them or removes
     * duplicates.
     */
    public List<PhotoInfoBean> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoInfoBean> photos) {
        this.photos = photos;
    }

    public List<SpecificationBean> getAttrgroups() {
        return attrgroups;
    }

    public void setAttrgroups(List<SpecificationBean> attrgroups) {
        this.attrgroups = attrgroups;
    }

    /**
     * Elements use the ItemsBean type nested in ShopCouponsBean, so any change to that type also
     * changes what this list can hold.
     */
    private List<ShopCouponsBean.ItemsBean> coupons;

    public List<ShopCouponsBean.ItemsBean> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<ShopCouponsBean.ItemsBean> coupons) {
        this.coupons = coupons;
    }


    public CommentBean getComment() {
        return comment;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    /**
     * Null until setQiang is called, as are pintuan and comment, so each nested bean needs a null
     * check before its members are read.
     */
    public QiangInfoBean getQiang() {
        return qiang;
    }

    public void setQiang(QiangInfoBean qiang) {
        this.qiang = qiang;
    }

    public PintuanInfoBean getPintuan() {
        return pintuan;
    }

    public void setPintuan(PintuanInfoBean pintuan) {
        this.pintuan = pintuan;
    }

    /**
     * Returns the live list or null. An empty list and a null list are distinct states that a
     * caller may need to handle separately.
     */
    public List<StockInfoBean> getStock_items() {
        return stock_items;
    }

    public void setStock_items(List<StockInfoBean> stock_items) {
        this.stock_items = stock_items;
    }


    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public String getPcate_id() {
        return pcate_id;
    }

    public void setPcate_id(String pcate_id) {
        this.pcate_id = pcate_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPei_type() {
        return pei_type;
    }

    public void setPei_type(String pei_type) {
        this.pei_type = pei_type;
    }

    public String getNeed_yuyue() {
        return need_yuyue;
    }

    public void setNeed_yuyue(String need_yuyue) {
        this.need_yuyue = need_yuyue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMin_price() {
        return min_price;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }

    public String getMax_price() {
        return max_price;
    }

    public void setMax_price(String max_price) {
        this.max_price = max_price;
    }

    public String getHuodong_price() {
        return huodong_price;
    }

    public void setHuodong_price(String huodong_price) {
        this.huodong_price = huodong_price;
    }


    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCollects() {
        return collects;
    }

    public void setCollects(String collects) {
        this.collects = collects;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getHuodong_type() {
        return huodong_type;
    }

    public void setHuodong_type(String huodong_type) {
        this.huodong_type = huodong_type;
    }

    /**
     * Returns the raw flag text. A value other than "1" or "0", or null, is passed through
     * unchanged.
     */
    public String getIs_onsale() {
        return is_onsale;
    }

    public void setIs_onsale(String is_onsale) {
        this.is_onsale = is_onsale;
    }

    public String getOpen_share() {
        return open_share;
    }

    public void setOpen_share(String open_share) {
        this.open_share = open_share;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getClosed() {
        return closed;
    }

    public void setClosed(String closed) {
        this.closed = closed;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getClientip() {
        return clientip;
    }

    public void setClientip(String clientip) {
        this.clientip = clientip;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    /**
     * The getter does not apply the fallback noted on the field: a missing type comes back as null
     * or "", so the caller must map it to type 1 itself.
     */
    public String getFreight_type() {
        return freight_type;
    }

    public void setFreight_type(String freight_type) {
        this.freight_type = freight_type;
    }

    public String getFreight_tmpl_id() {
        return freight_tmpl_id;
    }

    public void setFreight_tmpl_id(String freight_tmpl_id) {
        this.freight_tmpl_id = freight_tmpl_id;
    }

    public String getShare_price() {
        return share_price;
    }

    public void setShare_price(String share_price) {
        this.share_price = share_price;
    }

    /**
     * Returned as stored. A caller enforcing the limit must parse it and decide what null or an
     * empty string means.
     */
    public String getBuy_number() {
        return buy_number;
    }

    public void setBuy_number(String buy_number) {
        this.buy_number = buy_number;
    }

}
