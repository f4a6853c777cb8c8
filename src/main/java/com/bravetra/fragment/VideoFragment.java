/*
 * Shows the videos in the save folder as a grid grouped under date headings, and lets the user
 * open, share or delete them. Each resume, unless edit mode is on, a single background thread
 * scans the folder. It builds a list of title and content rows and posts that list to the handler,
 * which gives it to the adapter and later hides the progress view. The span lookup and the delete
 * code read the same imageData list that the handler swaps in. Deletion either removes files
 * directly or goes through MediaStore, depending on the Android version, and then triggers a fresh
 * scan.
 */
package com.bravetra.fragment;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bravetra.R;
import com.bravetra.activity.ShowVideoActivity;
import com.bravetra.adapter.PhotoAdapter;
import com.bravetra.adapter.VideoGridAdapter;
import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.utils.EditListenerUtils;
import com.bravetra.utils.FileComparator;
import com.bravetra.utils.ShareUtils;
import com.bravetra.view.EmptyRecyclerView;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ describe Video fragment
 */
public class VideoFragment extends BaseFragment {
    public static final int SPAN_COUNT = Setting.spanCountVideo;
    public static final int EMPTY_VIEW_RES_ID = Setting.emptyResidVideo;
    /**
     * Request code for the system delete-confirmation screen started from deleteImage when a
     * MediaStore delete throws SecurityException.
     */
    public static final int REQUEST_CODE_DELETE_IMAGE = 1001;
    /**
     * Message code the background scan sends with the finished row list; loadFileList posts the
     * literal 2017, which equals this value.
     */
    private static final int LOAD_DATA_COMPLETE = 2017;
    private static final int DISMISS_DIALOG = 2020;
    private VideoGridAdapter videoAdapter;
    /**
     * Rows currently given to the adapter, date titles and videos mixed. The span lookup indexes
     * into it, so it must stay in step with the adapter's data.
     */
    private List<AlbumBean> imageData = new ArrayList<>();
    private View view;
    private LinearLayout layoutProgress;
    /**
     * Formats a duration in milliseconds as minutes and seconds; toTime pins it to UTC so the
     * epoch offset reads as elapsed time.
     */
    private final SimpleDateFormat sDateFormat = new SimpleDateFormat("mm:ss", Setting.locale);
    private ExecutorService mExecutorService = null;
    /**
     * Full-date text of the last title row added during the current scan; a new title row is added
     * only when a file's date differs from it.
     */
    private String lastDate = "";
    private ConcurrentHashMap<String, List<AlbumBean>> dataMap = new ConcurrentHashMap<>();
    /**
     * Built in initView and used by processFile to stamp each video with its modification time.
     */
    private SimpleDateFormat sdf;

    /**
     * Created without a Looper argument, so it handles messages on the thread that builds the
     * fragment; the scan thread posts here to touch views.
     */
    private final Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == LOAD_DATA_COMPLETE) {
                // Replaces the list reference instead of copying into it, so the span lookup and
                // onDelete see exactly the list the adapter was given.
                imageData = (List<AlbumBean>) msg.obj;
                videoAdapter.setNewData(imageData);
                EditListenerUtils.onRefresh(1);
                // Hides the progress view 200 ms after the new data is set, through a second
                // message.
                myHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, 200);
            } else if (msg.what == DISMISS_DIALOG) {
                if (layoutProgress != null)
                    layoutProgress.setVisibility(View.GONE);
            }
            return false;
        }
    });

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView looks up its child views from it.
        view = inflater.inflate(R.layout.fragment_photo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView() {
        // Pushes the configured locale into the resources so strings and formats inside this
        // fragment use it.
        if (Setting.locale != null) {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = Setting.locale;
            resources.updateConfiguration(config, dm);
        }
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.content_rv);
        LinearLayout emptyLayout = (LinearLayout) view.findViewById(R.id.empty_view);
        ImageView iv_empty_view = view.findViewById(R.id.iv_empty_view);
        layoutProgress = (LinearLayout) view.findViewById(R.id.layout_progress);
        iv_empty_view.setImageResource(EMPTY_VIEW_RES_ID);
        recyclerView.setEmptyView(emptyLayout);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        videoAdapter = new VideoGridAdapter(getContext());
        recyclerView.setAdapter(videoAdapter);
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title rows take the full row width and video rows one cell. For example, with
                // SPAN_COUNT 3, the list [title, v1, v2, v3, v4] lays out as title on its own row,
                // then v1 v2 v3, then v4.
                return imageData.get(position).getViewType() == PhotoAdapter.VIEW_TYPE_TITLE ? SPAN_COUNT : 1;
            }
        });
        videoAdapter.setOnItemListener(new VideoGridAdapter.OnItemListener() {
            @Override
            public void onItem(ArrayList<AlbumBean> data, AlbumBean item) {
                // Finds the tapped item by reference in the adapter's list; if it is not found,
                // the viewer opens at index 0.
                int position = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i) == item) {
                        position = i;
                        break;
                    }
                }
                Intent intent = new Intent(getActivity(), ShowVideoActivity.class);
                intent.putExtra("ALBUM_LIST", data);
                intent.putExtra("NOW_INDEX", position);
                startActivityForResult(intent, 101);
            }
        });
        // A single-thread executor runs scans one after another, so two loads never fill lists or
        // change lastDate at the same time.
        mExecutorService = Executors.newSingleThreadExecutor();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Setting.locale);
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the rescan while edit mode is on, so a resume does not replace the rows the user
        // is selecting.
        if (!EditListenerUtils.EDIT) {
            loadFileDialog();
        }
    }

    private void loadFileDialog() {
        if (layoutProgress != null)
            layoutProgress.setVisibility(View.VISIBLE);
        loadFileList();
    }

    private void loadFileList() {
        // Without a save path nothing is scanned and no data message is sent.
        if (TextUtils.isEmpty(Setting.savePath)) {
            return;
        }
        mExecutorService.submit(() -> {
            try {
                // each load rebuilds the list, so date titles start over
                lastDate = "";
                List<AlbumBean> albumList = new ArrayList<>();
                // The comparator sets the display order, which the date grouping relies on; files
                // that compare equal keep only one entry.
                Set<File> fileSet = new TreeSet<>(new FileComparator());
                File[] files = new File(Setting.savePath).listFiles();
                // listFiles returns null when the path is not a readable directory; the scan then
                // posts an empty list.
                if (files != null) {
                    Collections.addAll(fileSet, files);
                }
                for (File file : fileSet) {
                    if (isValidVideoFile(file)) {
                        // Zero-length video files are deleted rather than shown, and the media
                        // index is refreshed for each one removed.
                        if (file.length() <= 0) {
                            boolean isDelete = file.delete();
                            if (isDelete) {
                                LogUtils.i("删除损坏视频成功");
                                FileUtils.refreshMediaFile(requireContext(), file);
                            }
                        } else {
                            // The retriever is released in finally whether processFile succeeds or
                            // setDataSource throws; a file that throws is left out of the list.
                            MediaMetadataRetriever mmr = null;
                            try {
                                mmr = new MediaMetadataRetriever();
                                mmr.setDataSource(file.getAbsolutePath());
                                processFile(file, mmr, albumList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (mmr != null) {
                                    mmr.release();
                                }
                            }
                        }
                    }
                }
                // Hands the finished list to the handler so the adapter is updated off the scan
                // thread.
                Message message = new Message();
                message.what = 2017;
                message.obj = albumList;
                myHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.getInstance().addExceptionLog(e);
            }
        });
    }

    private boolean isValidVideoFile(File file) {
        // Matches extensions case-insensitively, so "CLIP.MP4" counts as a video while a directory
        // named "x.mp4" does not.
        String name = file.getName().toLowerCase().trim();
        return !file.isDirectory() && (name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".h264") || name.endsWith(".mov"));
    }

    /**
     * Adds a video row, with a date title before it when the day changes, only when width and
     * height metadata exist. For example, files modified Mon, Mon, Tue give title Mon, row, row,
     * title Tue, row. Same-day files are merged only when the sort places them next to each other.
     */
    private void processFile(File file, MediaMetadataRetriever mmr, List<AlbumBean> albumList) {
        try {
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!ObjectUtils.isEmpty(videoHeight) && !ObjectUtils.isEmpty(videoWidth)) {
                //视频创建日期
                Date date = new Date(file.lastModified());
                String createData = DateFormat.getDateInstance(DateFormat.FULL, Setting.locale).format(date);
                if (!Objects.equals(lastDate, createData)) {
                    AlbumBean titlebean = new AlbumBean();
                    titlebean.setViewType(PhotoAdapter.VIEW_TYPE_TITLE);
                    titlebean.setCreateData(createData);
                    albumList.add(titlebean);
                    lastDate = createData;
                }
                // When the duration is missing it defaults to "1" ms, which toTime shows as
                // "00:00".
                String durations = "1";
                if (!ObjectUtils.isEmpty(duration)) {
                    durations = duration;
                }
                AlbumBean albumBean = new AlbumBean(file);
                albumBean.setViewType(VideoGridAdapter.VIEW_TYPE_CONTENT);
                // If the duration text is not numeric, parseLong throws, the catch below handles
                // it and no content row is added for that file.
                albumBean.setVideoDuration(toTime(Long.parseLong(durations)));
                String time = sdf.format(new Date(file.lastModified()));
                albumBean.setTitleTime(time);
                albumList.add(albumBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the milliseconds as a UTC instant and keeps only minutes and seconds. For example,
     * 83000 gives "01:23", while 3723000 (1 h 2 min 3 s) gives "02:03" because hours are not
     * shown.
     */
    public String toTime(long time) {
        Date date = new Date(time);
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sDateFormat.format(date);
    }

    public void onSelectAll(boolean isSelectAll) {
        LogUtils.i("--onSelectAll--");
        videoAdapter.setSelectAll(isSelectAll);
    }

    /**
     * Shares only the selected rows whose view type equals PhotoAdapter.VIEW_TYPE_CONTENT; an
     * empty selection shows a prompt instead.
     */
    public void onShare() {
        List<AlbumBean> selectData = videoAdapter.getSelectData();
        LogUtils.i(selectData.size());
        if (selectData.isEmpty()) {
            showToast(getText(R.string.albumlibrary_please_select_the_file));
        } else {
            List<File> files = new ArrayList<>();
            for (AlbumBean albumBean : selectData) {
                if (albumBean.getViewType() == PhotoAdapter.VIEW_TYPE_CONTENT) {
                    files.add(albumBean.getFile());
                }
            }
            ShareUtils.shareMultipleVideo(getContext(), files);
        }
    }

    /**
     * After confirmation, Q and newer delete through MediaStore URIs. Older versions delete each
     * file, remove its row with an item animation and clear the selection. Both paths then leave
     * edit mode and start a fresh scan.
     */
    public void onDelete() {
        List<AlbumBean> selectData = videoAdapter.getSelectData();
        if (selectData.isEmpty()) {
            showToast(getText(R.string.albumlibrary_please_select_the_file));
        } else {
// 弹框选择删除的文件dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.albumlibrary_delete_all_alert));
            builder.setNegativeButton(getString(R.string.albumlibrary_no), (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(getString(R.string.albumlibrary_yes), (dialog, which) -> {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    deleteFileUri();
                } else {
                    for (int i = 0; i < selectData.size(); i++) {
                        AlbumBean albumBean = selectData.get(i);
                        // indexOf uses equals, and a row that is not found is skipped, but its
                        // file is still deleted.
                        int position = imageData.indexOf(albumBean);
                        if (position >= 0) {
                            imageData.remove(position);
                            videoAdapter.notifyItemRemoved(position);
                        }
                        boolean delete = albumBean.getFile().delete();
                        if (delete) {
                            FileUtils.refreshMediaFile(requireContext(), albumBean.getFile());
                        }
                    }
                    videoAdapter.clearSelectData();
                }
                EditListenerUtils.setEdit(1, false);
                loadFileDialog();
            });
            builder.show();
        }
    }

    /**
     * Looks up each selected file's MediaStore id by matching its path in the DATA column. Files
     * the index does not know are left out of the URI list, and each cursor is closed.
     */
    public void deleteFileUri() {
        List<AlbumBean> selectData = videoAdapter.getSelectData();
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < selectData.size(); i++) {
            final String[] whereArgs = new String[]{selectData.get(i).getFile().getPath()};
            LogUtils.d(selectData.get(i).getFile().getPath());
            final String condition = MediaStore.Video.Media.DATA + "=? ";
            Cursor cursor = Objects.requireNonNull(getActivity()).getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID,}, condition, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                long idCol = cursor.getLong(0);
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, idCol);
                uris.add(deleteUri);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        deleteImage(uris);
    }

    /**
     * Deletes URIs one by one. A SecurityException on R and newer asks the system to confirm
     * deleting the whole list. The confirmation is started from the host activity, so its result
     * goes there; below R the exception is only printed.
     */
    public void deleteImage(List<Uri> deleteImages) {
        ContentResolver resolver = Objects.requireNonNull(getActivity()).getContentResolver();
        try {
            for (int i = 0; i < deleteImages.size(); i++) {
                int count = resolver.delete(deleteImages.get(i), null, null);
                notifyDataSetChanged(count == 1);
            }
        } catch (SecurityException securityException) {
            securityException.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //这里开始获取用户权限
                PendingIntent pendingIntent = MediaStore.createDeleteRequest(resolver, deleteImages);
                try {
                    requireActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_DELETE_IMAGE, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyDataSetChanged(boolean isDelete) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the adapter from the edit listeners so a destroyed view is not called back.
        EditListenerUtils.removeListener(videoAdapter);
        if (mExecutorService != null) {
            // shutdown lets a running scan finish but accepts no new work; initView creates a new
            // executor when the view is rebuilt.
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    /**
     * Index 1 is used because processFile always adds a title row before the first video, so index
     * 0 is a title. Fewer than two rows gives null.
     */
    public File getFirstFilePath() {
        if (imageData != null && imageData.size() > 1) {
            return imageData.get(1).getFile();
        }
        return null;
    }
}
