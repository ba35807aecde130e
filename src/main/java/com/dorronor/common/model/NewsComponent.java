/*
 * Holds both lists from one reply; either is null when the reply omits it.
 */
package com.dorronor.common.model;

import java.util.List;

/**
 * The home news block: the first page and the category tabs.
 */
public class NewsComponent {
    public List<NewsInfoBean> news_items;
    public List<CateInfoBean> cate_items;
}
