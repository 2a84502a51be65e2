// Stand-in for androidx.recyclerview.widget.RecyclerView (androidx.recyclerview:recyclerview, an
// aar whose R class only the Android Gradle build makes). It is a LinearLayout that shows every
// item of its adapter at once, without scrolling or recycling: when an adapter is set or notifies
// a change it creates and binds one view holder per position, lays the item views out in the
// layout manager's orientation and order, and adds each item decoration's offsets to the item's
// margins.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    public static final int VERTICAL = LinearLayout.VERTICAL;

    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> itemDecorations = new ArrayList<>();
    /** The holders on screen, in adapter order. */
    private final List<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        fillFromAdapter();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null && !adapter.observers.contains(this)) {
            adapter.observers.add(this);
        }
        fillFromAdapter();
    }

    public void addItemDecoration(ItemDecoration decor) {
        itemDecorations.add(decor);
        fillFromAdapter();
    }

    /**
     * Drops the item views and builds them again from the adapter. Without a layout manager
     * nothing is shown, as in the real widget.
     */
    void fillFromAdapter() {
        removeAllViews();
        holders.clear();
        if (adapter == null || layoutManager == null) {
            return;
        }
        boolean vertical = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == VERTICAL;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        createAndBind(adapter);
        boolean reverse = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getReverseLayout();
        for (int i = 0; i < holders.size(); i++) {
            View itemView = holders.get(reverse ? holders.size() - 1 - i : i).itemView;
            if (itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            addView(itemView);
        }
        for (ViewHolder holder : holders) {
            applyDecorations(holder.itemView);
        }
    }

    private <VH extends ViewHolder> void createAndBind(Adapter<VH> source) {
        int count = source.getItemCount();
        for (int position = 0; position < count; position++) {
            // The callers' adapters have a single view type.
            VH holder = source.onCreateViewHolder(this, 0);
            source.onBindViewHolder(holder, position);
            holders.add(holder);
        }
    }

    /**
     * Adds the decorations' offsets to the margins the item view came with.
     */
    private void applyDecorations(View itemView) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        MarginLayoutParams margins = params instanceof MarginLayoutParams
                ? (MarginLayoutParams) params
                : generateDefaultLayoutParams();
        Rect total = new Rect();
        Rect offsets = new Rect();
        for (ItemDecoration decoration : itemDecorations) {
            offsets.setEmpty();
            decoration.getItemOffsets(offsets, itemView, this, state);
            total.left += offsets.left;
            total.top += offsets.top;
            total.right += offsets.right;
            total.bottom += offsets.bottom;
        }
        margins.leftMargin += total.left;
        margins.topMargin += total.top;
        margins.rightMargin += total.right;
        margins.bottomMargin += total.bottom;
        itemView.setLayoutParams(margins);
    }

    /**
     * Supplies the views that show the items of a data set.
     */
    public abstract static class Adapter<VH extends ViewHolder> {

        /** The RecyclerViews showing this adapter. */
        final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Rebuilds every RecyclerView that shows this adapter from the current data.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(observers)) {
                recyclerView.fillFromAdapter();
            }
        }
    }

    /**
     * Holds one item view.
     */
    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /**
     * Adds space or drawing around item views; here only its offsets are used.
     */
    public abstract static class ItemDecoration {

        /**
         * The space to leave around the item view, in pixels; none by default.
         */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * Places the item views; LinearLayoutManager is the one kind here.
     */
    public abstract static class LayoutManager {

        RecyclerView recyclerView;

        /**
         * Lays the items of the RecyclerView this manager serves out again.
         */
        public void requestLayout() {
            if (recyclerView != null) {
                recyclerView.fillFromAdapter();
            }
        }
    }

    /**
     * Layout state handed to item decorations.
     */
    public static class State {
    }
}
