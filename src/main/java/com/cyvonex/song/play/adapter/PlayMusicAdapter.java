/*
 * Shows a list of music items as cards in a RecyclerView and marks the one whose index matches the
 * play position kept in the MusicCache singleton. onBindViewHolder sets the title, picks the
 * selected or unselected look, and wires the click. Both look methods read the musicBean field
 * that the bind has just set, so they must run after that assignment. The selected look sends the
 * cover through BitmapUtils.setModel before showing it, while other rows load the cover directly
 * with center-crop and rounded corners. Taps on any row except the playing one are passed to the
 * registered OnItemClickListener by position.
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
import com.cyvonex.song.bean.Music;
import com.cyvonex.song.cache.MusicCache;
import com.cyvonex.song.helper.SensorsClickHelper;
import com.cyvonex.song.utils.BitmapUtils;
import com.cyvonex.song.utils.glide.GlideRoundRectTransform;
import com.cyvonex.song.view.BarGraphView;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class PlayMusicAdapter extends RecyclerView.Adapter<PlayMusicAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    /**
     * The list is kept by reference, not copied, so changes the owner makes to it show up here on
     * the next bind or item count.
     */
    private List<Music.MusicBean> mData;
    /**
     * Item of the row bound most recently; setItemSelected and setItemUnSelected read it instead
     * of taking a parameter.
     */
    private Music.MusicBean musicBean;

    /**
     * Must be set through setOnItemClickListener before any row other than the playing one is
     * tapped, since the click handler calls it without a check.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public PlayMusicAdapter(Context context,List<Music.MusicBean> mData) {
        this.inflater=LayoutInflater.from(context);
        this.context = context;
        this.mData = mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.item_music_layout, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The play position is read once per bind, so a row keeps the state from its last bind
        // until the adapter is notified again.
        final int currentPlayPosition = MusicCache.getInstance().getCurrentPlayPosition();
        musicBean = mData.get(position);
        holder.tv_title.setText(musicBean.getTitle());

        //初始化item样式
        if(currentPlayPosition  == position){
            setItemSelected(holder);
        }else{
            setItemUnSelected(holder);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsClickHelper.sensorClick(new SensorsClickHelper.Builder("app_song_audio_page_card_area"));
                // Both positions are the values captured at bind time, so tapping the row already
                // playing only records the analytics event and does not call the listener.
                // Example: with position 3 playing, tapping row 3 does nothing further, while
                // tapping row 5 calls onClick(5).
                if (position!=currentPlayPosition){
                    listener.onClick(position);
                }
            }
        });
    }

    /**
     * Hides the cover overlay, uses the normal card background and loads the raw cover URL
     * center-cropped with corner radius 10. The error image serves as both the placeholder and the
     * failure image.
     */
    private void setItemUnSelected(final ViewHolder holder){
        holder.layout_corver.setVisibility(View.GONE);
        holder.ll_card.setBackgroundResource(R.drawable.bg_card_normal);
        holder.tv_title.setSelected(false);
        Glide.with(BaseApplication.getApplication())
                .load(musicBean.getCover_url())
                .transform(new CenterCrop(context),new GlideRoundRectTransform(context,10))
                .error(R.drawable.image_error)
                .placeholder(R.drawable.image_error)
                .into(holder.iv_corver);
    }

    private void setItemSelected(final ViewHolder holder){
        holder.layout_corver.setVisibility(View.VISIBLE);
        holder.ll_card.setBackgroundResource(R.drawable.bg_card);
        holder.tv_title.setSelected(true);
        // The selected cover is loaded as a bitmap and run through BitmapUtils.setModel. It is
        // then re-encoded as JPEG at quality 100 and loaded again from bytes, so it gets the same
        // center-crop and radius-10 rounding as unselected covers. The target is tied to the image
        // view, so binding the holder again cancels a load that has not finished.
        Glide.with(BaseApplication.getApplication())
                .load(musicBean.getCover_url())
                .asBitmap()
                .into(new ViewTarget<ImageView, Bitmap>(holder.iv_corver) {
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
                                .into(holder.iv_corver);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure the error drawable is decoded and sent through the same
                        // setModel, JPEG and reload path, so a selected row without a cover still
                        // gets the processed look.
                        Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_error);
                        Bitmap bitmap = BitmapUtils.setModel(decodeResource);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , baos);
                        byte[] datas = baos.toByteArray();
                        Glide.with(BaseApplication.getApplication())
                                .load(datas)
                                .transform(new CenterCrop(context),new GlideRoundRectTransform(context, 10))
                                .error(R.drawable.image_error)
                                .into(holder.iv_corver);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Swaps the list reference without any notify call, so the RecyclerView keeps showing the old
     * rows until it is notified.
     */
    public void setData(List<Music.MusicBean> musicData) {
        mData = musicData;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

    public  class  ViewHolder  extends  RecyclerView.ViewHolder{

        private LinearLayout layout_corver;
        private LinearLayout ll_card;
        private ImageView iv_corver;
        private TextView tv_title;
        private View view;
        private BarGraphView mBarGarph;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view=itemView;
            // The holder is stored as the item view's tag, so code that holds only the view can
            // get back to it.
            view.setTag(this);
            initView();
        }

        private void initView() {
            layout_corver = (LinearLayout) view.findViewById(R.id.layout_corver);
            ll_card = (LinearLayout) view.findViewById(R.id.ll_card);
            iv_corver = (ImageView) view.findViewById(R.id.iv_corver);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            mBarGarph= (BarGraphView) view.findViewById(R.id.mBarGarph);
        }

        /**
         * Forwards the play state to the row's bar graph view; this adapter never calls it itself.
         */
        public void startBarGraph(boolean isPlay){
            mBarGarph.startBarGraph(isPlay);
        }
    }

}
