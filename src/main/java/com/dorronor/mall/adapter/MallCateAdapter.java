/*
 * Binds category entries to grid cells of a fixed width, loading each banner image with Glide and
 * setting the title text. The label color comes from textColor, is then overridden by textColor2,
 * and in the "six" layout the first five cells use a fixed dark color instead. A click on a cell
 * passes its position and entry to the listener held by the base adapter, if one is set.
 */
package com.dorronor.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorronor.common.adapter.BaseRvAdapter;
import com.dorronor.common.adapter.BaseViewHolder;
import com.dorronor.common.utils.CommonUtilsKt;
import com.dorronor.mall.model.HpCategoryBean;
import com.dorronor.waimai.R;

public class MallCateAdapter extends BaseRvAdapter<HpCategoryBean.ContentBean> {
    private final int cateWidth;
    private String textColor;
    private String textColor2;
    private int columnCount;
    private String mType;

    /**
     * width is applied to every cell in onCreateViewHolder. type selects the "six" color rule, and
     * columnCount is only stored here.
     */
    public MallCateAdapter(Context context, int width, String textColor, String textColor2, int columnCount, String type) {
        super(context);
        cateWidth = width;
        this.textColor = textColor;
        this.textColor2 = textColor2;
        this.columnCount = columnCount;
        this.mType = type;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
        // The cell width is set once when the holder is created, so it applies to recycled holders
        // as well.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) baseViewHolder.itemView.getLayoutParams();
        layoutParams.width = cateWidth;
        baseViewHolder.itemView.setLayoutParams(layoutParams);
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final HpCategoryBean.ContentBean contentBean = data.get(position);
        // RESOURCE caching stores the decoded image on disk, and dontTransform skips any scaling
        // transformation, so the banner appears as the ImageView lays it out.
        Glide.with(context)
                .load(contentBean.getBanner())
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontTransform())
                .into((ImageView) holder.getView(R.id.iv_cate));
        holder.setText(contentBean.getTitle(), R.id.tv_cate_name);
        if (!TextUtils.isEmpty(textColor)) {
            // parseColor is given a resource fallback for unusable input. If it still throws, the
            // label falls back to literal #333333.
            try {
                ((TextView) holder.getView(R.id.tv_cate_name)).setTextColor(CommonUtilsKt.parseColor(textColor, "#", ContextCompat.getColor(context, R.color.color_333333)));
            } catch (Exception e) {
                ((TextView) holder.getView(R.id.tv_cate_name)).setTextColor(Color.parseColor("#333333"));
            }
        }
        // Positions 0 to 4 are the first five cells. Example: in the "six" layout, position 3 gets
        // #222222 even when textColor2 is set, and position 5 falls through to textColor2.
        if (mType.equals("six") && position <= 4) {
            ((TextView) holder.getView(R.id.tv_cate_name)).setTextColor(Color.parseColor("#222222"));
        } else if (!TextUtils.isEmpty(textColor2)) {
            ((TextView) holder.getView(R.id.tv_cate_name)).setTextColor(CommonUtilsKt.parseColor(textColor2, "#", ContextCompat.getColor(context, R.color.color_222222)));
        }

        // The listener is read when the click happens, so a listener set after binding still
        // receives clicks.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(position, contentBean);
            }
        });
    }

    @Override
    public int getLayoutResourceId(int viewType) {
        return R.layout.list_item_home_cate_layout;
    }

}
