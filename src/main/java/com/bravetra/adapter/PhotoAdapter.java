/*
 * Lays out a flat list of AlbumBeans in which date-title rows and content rows are told apart by
 * viewType. It registers with EditListenerUtils and reacts only to changes for its own tab number,
 * switching the select marks on or off and clearing the selection. Outside edit mode, a tap hands
 * the listener the content rows alone plus the tapped bean. Inside edit mode, a tap toggles the
 * bean in selectData, which callers read through getSelectData. VideoGridAdapter reuses all of
 * this with tab 1 and its own cell content.
 */
package com.bravetra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravetra.R;
import com.bravetra.entity.AlbumBean;
import com.bravetra.utils.EditListenerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the phone's photos under their date titles. A tap opens a photo; in edit mode it
 * selects it instead.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EditListenerUtils.OnEditListener {
    /**
     * The values AlbumBean.viewType holds; a bean is content unless it is set to title.
     */
    public static final int VIEW_TYPE_TITLE = 0;
    public static final int VIEW_TYPE_CONTENT = 1;

    protected final Context context;
    /**
     * 0 through the public constructor, 1 for VideoGridAdapter; compared with the tab passed to
     * onEdit and onRefresh.
     */
    private final int tab;
    private final List<AlbumBean> data = new ArrayList<>();
    /**
     * Beans are matched by identity, since AlbumBean does not override equals.
     */
    private final List<AlbumBean> selectData = new ArrayList<>();
    private boolean edit;
    private OnItemListener onItemListener;

    public interface OnItemListener {
        /** albumList holds the photos or videos alone, without the titles. */
        void onItem(ArrayList<AlbumBean> albumList, AlbumBean bean);
    }

    public PhotoAdapter(Fragment fragment) {
        // The public constructor always makes the photo tab.
        this(fragment.requireContext(), 0);
    }

    protected PhotoAdapter(Context context, int tab) {
        this.context = context;
        this.tab = tab;
        EditListenerUtils.addListener(this);
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public void setNewData(List<AlbumBean> newData) {
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so callers see later changes and can make their own.
     */
    public List<AlbumBean> getSelectData() {
        return selectData;
    }

    public void clearSelectData() {
        selectData.clear();
        notifyDataSetChanged();
    }

    /**
     * Title rows are skipped: with two dates and five photos, all five photos and neither title
     * are selected.
     */
    public void setSelectAll(boolean all) {
        selectData.clear();
        if (all) {
            for (AlbumBean bean : data) {
                if (bean.getViewType() == VIEW_TYPE_CONTENT) {
                    selectData.add(bean);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onEdit(int tab, boolean edit) {
        // Edit changes of the other tab are ignored; entering and leaving edit mode both start
        // from an empty selection.
        if (tab == this.tab) {
            this.edit = edit;
            clearSelectData();
        }
    }

    @Override
    public void onRefresh(int tab) {
        if (tab == this.tab) {
            // Clears the selection without notifying, so marks already drawn stay until the next
            // bind.
            selectData.clear();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_TYPE_TITLE ? R.layout.item_album_title : R.layout.item_album_content;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlbumBean bean = data.get(position);
        View view = holder.itemView;
        // Title rows show the date text and get no click listener.
        if (bean.getViewType() == VIEW_TYPE_TITLE) {
            ((TextView) view.findViewById(R.id.title_tv)).setText(bean.getCreateData());
            return;
        }
        bindContent(view, bean);
        ImageView selectIv = view.findViewById(R.id.select_iv);
        // The select mark is shown only in edit mode, and is filled when the bean is in
        // selectData.
        selectIv.setVisibility(edit ? View.VISIBLE : View.GONE);
        selectIv.setImageResource(selectData.contains(bean) ? R.drawable.ic_media_selected : R.drawable.ic_media_select);
        view.setOnClickListener(v -> {
            if (edit) {
                // remove returns false when the bean was not selected, so one tap adds it and the
                // next removes it.
                if (!selectData.remove(bean)) {
                    selectData.add(bean);
                }
                // Uses the holder's current position, since the position bound earlier may be
                // stale after changes.
                notifyItemChanged(holder.getAdapterPosition());
            } else if (onItemListener != null) {
                // Only content rows, in list order, so the tapped bean's index here is its page in
                // the viewer.
                ArrayList<AlbumBean> contents = new ArrayList<>();
                for (AlbumBean b : data) {
                    if (b.getViewType() == VIEW_TYPE_CONTENT) {
                        contents.add(b);
                    }
                }
                onItemListener.onItem(contents, bean);
            }
        });
    }

    /** Shows the photo of a cell. */
    protected void bindContent(View view, AlbumBean bean) {
        ((ImageView) view.findViewById(R.id.image_iv)).setImageBitmap(decode(bean.getFile(), 256));
        view.findViewById(R.id.duration_tv).setVisibility(View.GONE);
    }

    /** The picture of a file, scaled down to about size pixels across. */
    public static Bitmap decode(File file, int size) {
        if (file == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Scales from the longer side. A 4000×3000 photo at size 256 gives 4000/256 = 15, which
        // BitmapFactory rounds down to 8, giving 500×375. An image smaller than size gives 0, and
        // so 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
