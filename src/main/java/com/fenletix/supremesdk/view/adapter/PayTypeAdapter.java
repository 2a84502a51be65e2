package com.fenletix.supremesdk.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.model.PayTypeModel;

import java.util.List;

/**
 * Pay-type list of the cashier: each row shows the type's icon and name, and the chosen row has
 * the highlighted background. A tap on a row is handed to the choose listener.
 */
public class PayTypeAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<PayTypeModel> mDataList;
    private ListItemChooseListener mItemChooseListener;

    /**
     * Keeps the caller's list itself, so changes made to it show after notifyDataSetChanged.
     */
    public PayTypeAdapter(Activity activity, List<PayTypeModel> dataList) {
        this.mActivity = activity;
        this.mDataList = dataList;
    }

    public void setItemChooseListener(ListItemChooseListener itemChooseListener) {
        this.mItemChooseListener = itemChooseListener;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(ResUtils.getLayoutId(mActivity,
                    "supreme_pay_type_item_layout"), parent, false);
            holder = new ViewHolder();
            holder.mParent = convertView.findViewById(ResUtils.getId(mActivity, "supreme_pay_type_item_parent"));
            holder.mIcon = convertView.findViewById(ResUtils.getId(mActivity, "supreme_pay_type_item_icon"));
            holder.mName = convertView.findViewById(ResUtils.getId(mActivity, "supreme_pay_type_item_name"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so every piece of row state is set on each call.
        PayTypeModel model = mDataList.get(position);
        holder.mName.setText(model.name);
        int iconId = getIconId(model.type);
        if (iconId != 0) {
            holder.mIcon.setImageResource(iconId);
            holder.mIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mIcon.setVisibility(View.GONE);
        }
        holder.mParent.setBackground(ResUtils.getDrawable(mActivity, model.isChoose
                ? "supreme_listview_item_choose_bg_shape" : "supreme_listview_item_bg_shape"));
        holder.mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemChooseListener != null) {
                    mItemChooseListener.choosePosition(position);
                }
            }
        });
        return convertView;
    }

    /**
     * "1016" is WeChat and "1015" Alipay; other types show no icon.
     */
    private int getIconId(String type) {
        if ("1016".equals(type)) {
            return ResUtils.getDrawableId(mActivity, "supreme_pay_wechat_icon");
        } else if ("1015".equals(type)) {
            return ResUtils.getDrawableId(mActivity, "supreme_pay_alipay_icon");
        }
        return 0;
    }

    private static class ViewHolder {
        RelativeLayout mParent;
        ImageView mIcon;
        TextView mName;
    }
}
