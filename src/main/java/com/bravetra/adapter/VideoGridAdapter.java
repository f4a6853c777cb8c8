/*
 * Builds the phone's video grid on PhotoAdapter's titles, selection and taps, as tab 1. Only the
 * cell content differs: a frame from the video over a default cover, plus its duration text.
 */
package com.bravetra.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetra.R;
import com.bravetra.entity.AlbumBean;

/**
 * The grid of the phone's videos under their date titles, each with its length.
 */
public class VideoGridAdapter extends PhotoAdapter {
    public VideoGridAdapter(Context context) {
        super(context, 1);
    }

    @Override
    protected void bindContent(View view, AlbumBean bean) {
        ImageView imageIv = view.findViewById(R.id.image_iv);
        // The default cover goes in first, so a recycled cell never keeps another video's frame
        // when this one yields none.
        imageIv.setImageResource(R.drawable.albumlibrary_video_cover);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A null or unreadable file throws here, and the catch below leaves the cover.
            retriever.setDataSource(bean.getFile().getPath());
            if (retriever.getFrameAtTime() != null) {
                imageIv.setImageBitmap(retriever.getFrameAtTime());
            }
        } catch (RuntimeException e) {
            // no picture of this video: the cover stays
        } finally {
            try {
                // Release runs whether or not a frame was found; on newer platforms it declares
                // IOException.
                retriever.release();
            } catch (java.io.IOException | RuntimeException ignored) {
                // already released
            }
        }
        TextView durationTv = view.findViewById(R.id.duration_tv);
        durationTv.setVisibility(View.VISIBLE);
        durationTv.setText(bean.getVideoDuration());
    }
}
