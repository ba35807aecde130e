/*
 * A LitePal table row holding one keyword in searchContent.
 */
package com.dorronor.waimai.litepal;

import org.litepal.crud.DataSupport;

/**
 * One saved search keyword.
 */
public class SearchHistory extends DataSupport {
    public String searchContent;
}
