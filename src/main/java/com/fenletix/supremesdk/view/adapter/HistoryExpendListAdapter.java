/*
 * Renders previously used accounts as rows, each with a login-type icon, the account name and a
 * delete button. getView inflates a row only when no recycled view is offered and keeps its child
 * views in a ViewHolder stored as the view tag. The icon comes from a fixed drawable for type 0
 * and from the constructor's type-to-resource map for other types, with types 6 and 8 replaced by
 * their own drawables. A tap on the delete area passes the row position to the listener given to
 * setItemDeleteListener.
 */
package com.fenletix.supremesdk.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.skin.SkinResUtils;

import java.util.List;
import java.util.Map;

public class HistoryExpendListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HistoryAccountModel> mDataList;
    private Map<Integer, Integer> mLoginTypeAndIcon;
    private ListItemChooseListener mItemDeleteListener;

    /**
     * Only swaps the list reference and does not notify observers, so rows change only after
     * notifyDataSetChanged or another redraw.
     */
    public void setDataList(List<HistoryAccountModel> mDataList) {
        this.mDataList = mDataList;
    }

    /**
     * loginTypeAndIcon maps a login type number to a drawable resource id; getView reads it for
     * every type except 0.
     */
    public HistoryExpendListAdapter(Context context, List<HistoryAccountModel> dataList, Map<Integer, Integer> loginTypeAndIcon) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mLoginTypeAndIcon = loginTypeAndIcon;
    }

    public void setItemDeleteListener(ListItemChooseListener itemDeleteListener) {
        this.mItemDeleteListener = itemDeleteListener;
    }

    @Override
    public int getCount() {
        // The list must be non-null here, since its size is read directly.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an account when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the cached holder
        // is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext,
                    "supreme_history_spinner_item_layout"), parent, false);
            holder = new ViewHolder();
            holder.leftImage = convertView.findViewById(ResUtils.getId(mContext, "supreme_login_history_spinner_item_icon"));
            holder.contentText = convertView.findViewById(ResUtils.getId(mContext, "supreme_history_spinner_item_text"));
            holder.rightImage = convertView.findViewById(ResUtils.getId(mContext, "supreme_login_history_spinner_item_delete_icon"));
            holder.mParent = convertView.findViewById(ResUtils.getId(mContext, "supreme_history_spinner_item_parent"));
            holder.rightImageParent = convertView.findViewById(ResUtils.getId(mContext, "supreme_login_history_spinner_item_delete_icon_rl"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first entry gets the highlighted background and all others the plain one; both
        // branches set it because a recycled row keeps the background from its previous position.
        if (position == 0) {
            holder.mParent.setBackground(ResUtils.getDrawable(mContext, "supreme_listview_item_choose_bg_shape"));
        } else {
            holder.mParent.setBackground(ResUtils.getDrawable(mContext, "supreme_listview_item_bg_shape"));
        }

        HistoryAccountModel guestCenterModel = mDataList.get(position);
        if (guestCenterModel != null) {
            Drawable ic;
            // Type 0 always uses the password icon; any other type is looked up in the map, so a
            // type with no entry there yields no resource id.
            if (guestCenterModel.getType() == 0) {
                ic = SkinResUtils.getSkinDrawable(mContext, ResUtils.getDrawableId(mContext, "supreme_skin_ic_account_info_pwd_img"));
            } else {
                ic = SkinResUtils.getSkinDrawable(mContext, mLoginTypeAndIcon.get(guestCenterModel.getType()));
            }
            // When no drawable was found the icon is not set, so a recycled row keeps its previous
            // icon.
            if (ic != null) {
                // Types 6 and 8 take drawables resolved by resource name through the SDK
                // instance's context instead of the map result, but only once the map lookup gave
                // a non-null drawable.
                if (guestCenterModel.getType() == 6) {
                    holder.leftImage.setBackground(SkinResUtils.getSkinDrawable(mContext, ResourceUtils.getResourceID(FENLETIX.getInstance().getContext(), "R.drawable.taptap_supreme")));
                } else if (guestCenterModel.getType() == 8) {
                    holder.leftImage.setBackground(SkinResUtils.getSkinDrawable(mContext, ResourceUtils.getResourceID(FENLETIX.getInstance().getContext(), "R.drawable.supreme_skin_ic_login_hykb_img")));
                } else {
                    holder.leftImage.setBackground(ic);
                }
            }
            holder.rightImage.setBackground(SkinResUtils.getSkinDrawable(mContext, "supreme_skin_ic_history_delete_img"));
            // A fresh listener is set on every bind so the captured position matches the row now
            // shown; setItemDeleteListener must have been called before a tap reaches it.
            holder.rightImageParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemDeleteListener.choosePosition(position);
                }
            });
            holder.contentText.setText(guestCenterModel.mAccountName);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // BaseAdapter's default builds drop-down rows through getView, so they look the same as
        // normal rows.
        return super.getDropDownView(position, convertView, parent);
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {
        ImageView leftImage;
        TextView contentText;
        ImageView rightImage;
        RelativeLayout mParent;
        RelativeLayout rightImageParent;
    }
}
