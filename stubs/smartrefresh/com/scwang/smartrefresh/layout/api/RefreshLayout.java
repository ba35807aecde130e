// Replaces SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshLayout: what a listener may drive.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    boolean autoRefresh();

    boolean autoLoadMore();

    void finishRefresh();

    void finishLoadMore();

    void setEnableRefresh(boolean enabled);

    void setEnableLoadMore(boolean enabled);
}
