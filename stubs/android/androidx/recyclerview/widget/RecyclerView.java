// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX RecyclerView): built on the
// framework's GridView. The adapter's view holders are created, bound and reused through a
// ListAdapter bridge, and a GridLayoutManager sets the number of columns.
package androidx.recyclerview.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.HashMap;
import java.util.Map;

public class RecyclerView extends GridView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(GridLayoutManager layout) {
        // Takes only a grid; AndroidX accepts any LayoutManager.
        setNumColumns(layout.getSpanCount());
    }

    public void setAdapter(Adapter adapter) {
        setAdapter(adapter == null ? null : new AdapterBridge(adapter));
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int mPosition = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            // Keeps the last bound position even after notifyDataSetChanged; AndroidX gives -1
            // until the next layout.
            return mPosition;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private final DataSetObservable mObservable = new DataSetObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }
    }

    // Shows a RecyclerView.Adapter through the GridView: one holder per item view, bound on reuse.
    private static class AdapterBridge extends BaseAdapter {

        private final Adapter<ViewHolder> mAdapter;
        private final Map<View, ViewHolder> mHolders = new HashMap<>();

        @SuppressWarnings("unchecked")
        AdapterBridge(Adapter<? extends ViewHolder> adapter) {
            mAdapter = (Adapter<ViewHolder>) adapter;
            mAdapter.mObservable.registerObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = convertView == null ? null : mHolders.get(convertView);
            if (holder == null) {
                // Always asks for view type 0; AndroidX passes the adapter's getItemViewType, so
                // mixed item types are not told apart here.
                holder = mAdapter.onCreateViewHolder(parent, 0);
                mHolders.put(holder.itemView, holder);
            }
            holder.mPosition = position;
            mAdapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}
