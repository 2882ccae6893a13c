/*
 * A fixed-size view that lists text rows built from a prefix and a list of items, and reports the
 * tapped row's item to a ListItemSelectListener. The constructor inflates the layout once and
 * keeps its row container. setData clears and refills that container, and onMeasure ignores the
 * parent's size constraints.
 */
package com.gs.android.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.DensityUtil;
import com.gs.android.base.utils.ResourceUtil;

import java.util.List;

public class GSDrowdownWindow extends FrameLayout {

    private final Context mContext;
    private final LinearLayout llEmailListContentView;
    private List<String> data;

    private ListItemSelectListener listItemSelectListener;
    private LinearLayout llEmailListView;

    public GSDrowdownWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View contentView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext,"layout_email_popupwindow"),null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentView);

        // This is looked up only once, and setData relies on it, so the inflated layout must
        // contain this id.
        llEmailListContentView = contentView.findViewById(ResourceUtil.getId(context,"gs_id_ll_email_list_content"));

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are forced to EXACTLY 260 by 160 dp, converted to pixels, whatever the parent
        // offers.
        int width = DensityUtil.dip2px(mContext,260);
        int height = DensityUtil.dip2px(mContext,160);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY));
    }


    public void setData(String prefix,List<String> data){
        // Old rows are removed first, so repeated calls replace the rows rather than append. data
        // must not be null, and an empty list leaves the container empty.
        llEmailListContentView.removeAllViews();
        for (String item : data) {
            TextView tvItem = new TextView(mContext);
            // The row shows prefix plus item, but a click reports the item alone. With prefix "a"
            // and item "b" the row reads "ab" and onItemSelect gets "b".
            tvItem.setText(prefix + item);
            tvItem.setPadding(DensityUtil.dip2px(mContext,2),0,DensityUtil.dip2px(mContext,2),0);
            tvItem.setTextColor(ResourceUtil.getColor(mContext,ResourceUtil.getColorId(mContext,"gs_color_999999")));
            // When is0914PlatForm returns true, this colour replaces the default set just above.
            if (GameModel.getCurrentPlatform().is0914PlatForm()) {
                tvItem.setTextColor(ResourceUtil.getColor(mContext,ResourceUtil.getColorId(mContext,"gs_color_61666D")));
            }
            tvItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dip2px(mContext,40));
            tvItem.setLayoutParams(layoutParams);
            tvItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after setData still receives
                    // clicks.
                    if (listItemSelectListener != null){
                        listItemSelectListener.onItemSelect(item);
                    }
                }
            });
            llEmailListContentView.addView(tvItem,layoutParams);
        }
    }



    public void setListItemSelectListener(ListItemSelectListener listItemSelectListener) {
        this.listItemSelectListener = listItemSelectListener;
    }



    public interface ListItemSelectListener{
        void onItemSelect(String email);
    }
}
