/*
 * Binds the third-party login options of a RecyclerView from a list of ThirdModel items. The
 * constructor reads the account history through SdkActionDelegate and keeps its last entry;
 * onBindViewHolder shows a clock badge on the option whose login type equals that entry's type.
 * Each option's button gets normal, pressed and long-press drawables loaded from the model's
 * resource id. Taps on the item or its icon both pass the position to the listener set through
 * setItemChooseListener.
 */
package com.fenletix.supremesdk.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.view.widget.SupremeDrawableButton;

import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {

    private List<ThirdModel> mDataList;
    private Activity mContext;
    private ListItemChooseListener mItemChooseListener;
    /**
     * Last entry of the history list, or null when the history is empty.
     */
    private HistoryAccountModel mPreLoginModel;

    public HorizontalAdapter(Activity activity, List<ThirdModel> dataList) {
        this.mContext = activity;
        this.mDataList = dataList;
        // The returned list must be non-null because its size is read directly; with three
        // entries, index 2 is kept.
        List<HistoryAccountModel> history = SdkActionDelegate.getNewVersionHistory(activity);
        if (history.size() > 0) {
            mPreLoginModel = history.get(history.size() - 1);
        }
    }

    public void setItemChooseListener(ListItemChooseListener listener) {
        mItemChooseListener = listener;
    }

    @NonNull
    @Override
    public HorizontalAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, "supreme_login_third_item_layout"),
                parent, false);
        return new ViewHolder(itemView, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalAdapter.ViewHolder holder, final int position) {
        ThirdModel model = mDataList.get(position);
        int thirdViewResId = model.getThirdViewResId();
        // All three button states are loaded from the single resource id the model supplies.
        int thirdPressViewResId = model.getThirdViewResId();
        int thirdLongPressViewResId = model.getThirdViewResId();
        Drawable local_third_drawable;
        Drawable local_third_press_drawable;
        Drawable local_third_long_press_drawable;
        // Context.getDrawable exists from API 21; older devices use the Resources.getDrawable(int)
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            local_third_drawable =mContext.getDrawable(thirdViewResId);
            local_third_press_drawable = mContext.getDrawable(thirdPressViewResId);
            local_third_long_press_drawable = mContext.getDrawable(thirdLongPressViewResId);
        } else {
            local_third_drawable = mContext.getResources().getDrawable(thirdViewResId);
            local_third_press_drawable = mContext.getResources().getDrawable(thirdPressViewResId);
            local_third_long_press_drawable = mContext.getResources().getDrawable(thirdLongPressViewResId);
        }
        // For example, if the last history entry has type 6, only the option whose login type is 6
        // shows the clock; both branches are needed because holders are recycled.
        if (mPreLoginModel != null && mPreLoginModel.getType() == model.getLoginTypeInt()) {
            holder.clockImage.setVisibility(View.VISIBLE);
        } else {
            holder.clockImage.setVisibility(View.GONE);
        }
        holder.iconImage.setNormalBackground(local_third_drawable);
        holder.iconImage.setPressedBackground(local_third_press_drawable);
        holder.iconImage.setLongPressBackground(local_third_long_press_drawable);
        // Giving the icon a click listener makes it clickable, so it consumes its own taps; the
        // same handler on both lets a tap anywhere on the item select it.
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemChooseListener.choosePosition(position);
            }
        });
        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemChooseListener.choosePosition(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Looks its views up by resource name once, when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View parentView;
        SupremeDrawableButton iconImage;
        ImageView clockImage;

        public ViewHolder(View view, Context context) {
            super(view);
            parentView = view.findViewById(ResUtils.getId(context, "supreme_login_third_item_rl"));
            iconImage = view.findViewById(ResUtils.getId(context, "supreme_login_third_item_icon_iv"));
            clockImage = view.findViewById(ResUtils.getId(context, "supreme_login_third_item_clock_iv"));
        }
    }
}
