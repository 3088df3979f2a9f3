/*
 * Shows a list of SongsBean entries as cards and tracks which one is playing and whether playback
 * is running, both held in this adapter rather than in a shared cache. Callers update that state
 * through setCurrPlayPosition and setCurrPlay, which notify only the rows that must redraw.
 * onBindViewHolder then picks the selected or unselected look and starts or stops the row's bar
 * graph. addData keeps the play position pointing at the same song when rows are inserted before
 * it, and every tap reports the row's current position and its bean to the listener.
 */
package com.cyvonex.song.play.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.cyvonex.song.R;
import com.cyvonex.song.base.BaseApplication;
import com.cyvonex.song.bean.SongsBean;
import com.cyvonex.song.utils.BitmapUtils;
import com.cyvonex.song.utils.glide.GlideRoundRectTransform;
import com.cyvonex.song.view.BarGraphView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PlayVideoAdapter extends RecyclerView.Adapter<PlayVideoAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    private List<SongsBean> data;

    private static final String TAG = "PlayVideoAdapter";
    /**
     * Starts at 0, so the first row shows as selected until setCurrPlayPosition is called.
     */
    private int currPlayPosition;
    /**
     * Controls whether the selected row's bar graph runs; unselected rows always stop theirs.
     */
    private boolean currPlay;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(int position, SongsBean songsBean);
    }

    /**
     * The given list is kept by reference, so until setData replaces it with a copy, addData
     * inserts into the caller's list too.
     */
    public PlayVideoAdapter(Context context,List<SongsBean> mData) {
        this.inflater=LayoutInflater.from(context);
        this.context = context;
        data = mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.item_music_layout, parent, false);
        return new ViewHolder(inflate);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The bean is taken from the layout position rather than the position argument. It is
        // captured here, so a later tap reports this bean even if positions have shifted since.
        final SongsBean songsBean = data.get(holder.getLayoutPosition());
        holder.titleTxt.setText(songsBean.getTitle());

        if (currPlayPosition == holder.getLayoutPosition()) {
            setItemSelected(songsBean, holder);
        } else {
            setItemUnSelected(songsBean, holder);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects inserts made after binding.
                // Unlike the music list, the playing row also reports taps, and the listener must
                // be set before any tap.
                listener.onClick(holder.getLayoutPosition(), songsBean);
            }
        });
    }

    private void setItemUnSelected(SongsBean songsBean, ViewHolder holder){
        holder.coverView.setVisibility(View.GONE);
        holder.cardView.setBackgroundResource(R.drawable.bg_card_normal);
        holder.titleTxt.setSelected(false);
        // Stopping the graph here matters because a recycled holder may last have been bound as
        // the playing row.
        holder.barGraphView.startBarGraph(false);
        Glide.with(BaseApplication.getApplication())
                .load(songsBean.getCoverUrl())
                .error(R.drawable.image_error)
                .placeholder(R.drawable.image_error)
                .transform(new CenterCrop(context),new GlideRoundRectTransform(context, 10))
                .into(holder.coverImg);
    }

    private void setItemSelected(SongsBean songsBean,final ViewHolder holder){
        holder.coverView.setVisibility(View.VISIBLE);
        holder.cardView.setBackgroundResource(R.drawable.bg_card);
        holder.titleTxt.setSelected(true);

        // Runs the bar graph only while playback is marked active; a paused selected row keeps the
        // selected look with the graph stopped.
        if (currPlay){
            holder.barGraphView.startBarGraph(true);
        }else {
            holder.barGraphView.startBarGraph(false);
        }


        // Same bitmap, JPEG re-encode and reload path as the music list, with the error image
        // processed the same way on failure. The target is tied to the image view, so binding the
        // holder again cancels a load that has not finished.
        Glide.with(BaseApplication.getApplication()).load(songsBean.getCoverUrl())
                .asBitmap()
                .into(new ViewTarget<ImageView, Bitmap>(holder.coverImg) {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap bitmap = BitmapUtils.setModel(resource);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , baos);
                        byte[] datas = baos.toByteArray();
                        Glide.with(BaseApplication.getApplication())
                                .load(datas)
                                .transform(new CenterCrop(context),new GlideRoundRectTransform(context, 10))
                                .error(R.drawable.image_error)
                                .placeholder(R.drawable.image_error)
                                .into(holder.coverImg);

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_error);
                        Bitmap bitmap = BitmapUtils.setModel(decodeResource);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , baos);
                        byte[] datas = baos.toByteArray();
                        Glide.with(BaseApplication.getApplication())
                                .load(datas)
                                .transform(new CenterCrop(context),new GlideRoundRectTransform(context, 10))
                                .error(R.drawable.image_error)
                                .into(holder.coverImg);
                    }
                });

    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTxt;
        private ImageView coverImg;
        private LinearLayout cardView;
        private LinearLayout coverView;
        private BarGraphView barGraphView;

        public ViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            coverView = (LinearLayout) view.findViewById(R.id.layout_corver);
            cardView = (LinearLayout) view.findViewById(R.id.ll_card);
            coverImg = (ImageView) view.findViewById(R.id.iv_corver);
            titleTxt = (TextView) view.findViewById(R.id.tv_title);
            barGraphView = (BarGraphView) view.findViewById(R.id.mBarGarph);
        }

    }


    /**
     * Redraws the old and the new row, so only two items rebind. Example: moving from 2 to 5
     * notifies 2 and then 5, while setting 5 again when it is already 5 notifies only 5.
     */
    public void setCurrPlayPosition(int playPosition) {
        int position = currPlayPosition;
        this.currPlayPosition = playPosition;
        //如果该Item 已经设置position，与新的不一样，则刷新该item
        if (position!=currPlayPosition){
            notifyItemChanged(position);
        }
        notifyItemChanged(currPlayPosition);
    }

    /**
     * Ignores repeated values, so calling it again with the same state triggers no redraw.
     */
    public void setCurrPlay(boolean isPlay) {
        if (currPlay != isPlay) {
            currPlay = isPlay;
            notifyItemChanged(currPlayPosition);
        }

    }


    public void setData(List<SongsBean> list) {
        // The copy detaches the adapter from the caller's list, so later addData calls change only
        // this copy. The whole list is then redrawn.
        data = new ArrayList<>(list);
        notifyDataSetChanged();

    }

    public void addData(int startIndex,List<SongsBean> list){

        // Inserting at or before the playing row shifts it down. Example: with 4 playing and three
        // items added at 2, the play position becomes 7; if they are added at 5, it stays 4.
        if (currPlayPosition >= startIndex){
            currPlayPosition+=list.size();
        }
        data.addAll(startIndex, list);
        // Only the inserted range is announced, so existing rows keep their holders instead of all
        // being rebound.
        notifyItemRangeInserted(startIndex,list.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

}
