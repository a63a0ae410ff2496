/*
 * Feeds a RecyclerView with local pictures: each LocalPicBean supplies an image path, loaded as a
 * small picture through ImageUtils, and a selected flag that picks the marker background. A tap on
 * a whole item or on its select marker goes to the same OnItemChildClickListener, with the item's
 * current adapter position; the listener decides what the tap means. setData swaps in a new list
 * and redraws every item.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.bean.LocalPicBean;
import com.melviro.orangediary.utils.ImageUtils;

import java.io.IOException;
import java.util.List;

public class PicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LocalPicBean> localPicBeans;
    private Context context;

    public PicAdapter(Context context, List<LocalPicBean> localPicBeans) {
        this.context = context;
        this.localPicBeans = localPicBeans;
    }

    /**
     * Returns the list reference the adapter currently binds from, which is the one passed in or
     * set last.
     */
    public List<LocalPicBean> getLocalPicBeans() {
        return localPicBeans;
    }

    /**
     * 设置图片数据
     *
     * @param localPicBeans 本地图片数据
     */
    public void setData(List<LocalPicBean> localPicBeans) {
        this.localPicBeans = localPicBeans;
        // notifyDataSetChanged rebinds all visible items, because no finer-grained change
        // information is given.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates holders through createHolder, which builds
        // ThisViewHolder, so this check holds for every holder of this adapter.
        if (holder instanceof ThisViewHolder) {
            ImageUtils.loadLocalSmallPic(context, localPicBeans.get(position).getImgPath(), ((ThisViewHolder) holder).iv_img);
            if (localPicBeans.get(position).isSelected()) {
                ((ThisViewHolder) holder).tv_select.setBackgroundResource(R.mipmap.bg_selected);
            } else {
                ((ThisViewHolder) holder).tv_select.setBackgroundResource(R.mipmap.bg_select);
            }
        }
    }

    @Override
    public int getItemCount() {
        return localPicBeans.size();
    }

    private static class ThisViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_img;
        private TextView tv_select;

        private ThisViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_select = itemView.findViewById(R.id.tv_select);
        }
    }

    /**
     * Null until setOnItemChildClickListener is called; taps are ignored while it is null.
     */
    private OnItemChildClickListener mOnItemChildClickListener;

    public interface OnItemChildClickListener {
        void onItemChildClick(int position) throws IOException;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener mOnItemChildClickListener) {
        this.mOnItemChildClickListener = mOnItemChildClickListener;
    }

    /**
     * Listeners are attached once per holder here rather than in onBindViewHolder, so the position
     * is read at tap time through getAdapterPosition and still matches after items move.
     */
    private RecyclerView.ViewHolder createHolder(@NonNull ViewGroup v) {
        RecyclerView.ViewHolder holder = new ThisViewHolder(LayoutInflater.from(v.getContext()).inflate(R.layout.item_pic, v, false));
        holder.itemView.setOnClickListener(view ->
        {
            if (mOnItemChildClickListener != null) {
                try {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item
                    // is being removed or a layout is pending, so the listener must handle that
                    // value.
                    mOnItemChildClickListener.onItemChildClick(holder.getAdapterPosition());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        ((ThisViewHolder) holder).tv_select.setOnClickListener(view ->
        {
            if (mOnItemChildClickListener != null) {
                try {
                    mOnItemChildClickListener.onItemChildClick(holder.getAdapterPosition());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return holder;
    }
}
