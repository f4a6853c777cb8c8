/*
 * Lists the .jpg, .png and .bmp files in Setting.savePath as a grid grouped under date title rows,
 * and carries out the select-all, share and delete requests passed in from outside. initView
 * builds the grid and a single-thread executor. onResume, outside edit mode, shows the progress
 * layout and submits loadFileList. loadFileList orders the files, deletes empty images, builds the
 * title and photo rows, and posts the list to myHandler. The handler swaps the list into the
 * adapter and hides the progress layout 200 ms later. Deletion removes files directly before
 * Android Q and goes through MediaStore from Q on, and in both cases the list is then reloaded.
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
import com.bravetra.activity.ShowPhotoActivity;
import com.bravetra.adapter.PhotoAdapter;
import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.utils.EditListenerUtils;
import com.bravetra.utils.FileComparator;
import com.bravetra.utils.ShareUtils;
import com.bravetra.view.EmptyRecyclerView;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoFragment extends BaseFragment {
    /**
     * Message codes that myHandler switches on.
     */
    private static final int LOAD_DATA_COMPLETE = 2017;
    private static final int DISMISS_DIALOG = 2020;
    /**
     * Request code passed with the system delete-confirmation request started from deleteImage.
     */
    public static final int REQUEST_CODE_DELETE_IMAGE = 0x3E9;

    /**
     * Read once from Setting when the class initializes, so later changes to those Setting values
     * are not picked up.
     */
    public static final int SPAN_COUNT = Setting.spanCountPhoto;
    public static final int EMPTY_VIEW_RES_ID = Setting.emptyResidPhoto;
    /**
     * Rows the adapter shows, title and photo rows mixed. It is replaced as a whole on each load,
     * and getSpanSize reads it by adapter position.
     */
    private List<AlbumBean> imageData = new ArrayList<>();
    private PhotoAdapter imageAdapter;
    private LinearLayout layoutProgress;
    /**
     * Formats each photo's own time string and is used only on the executor thread.
     */
    private SimpleDateFormat sdf;
    private View view;

    /**
     * A single thread, so queued loads run one after another. It is created in initView and shut
     * down in onDestroyView.
     */
    private ExecutorService mExecutorService = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photo, container, false);
        return view;
    }

    @Override
    protected void initView() {
        // Pushes the chosen locale into the resources so strings looked up later in this fragment
        // resolve in that language.
        if (Setting.locale != null){
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = Setting.locale;
            resources.updateConfiguration(configuration, displayMetrics);
        }
        EmptyRecyclerView contentRv = view.findViewById(R.id.content_rv);
        LinearLayout emptyView = view.findViewById(R.id.empty_view);
        ImageView ivEmptyView = view.findViewById(R.id.iv_empty_view);
        layoutProgress = view.findViewById(R.id.layout_progress);

        ivEmptyView.setImageResource(EMPTY_VIEW_RES_ID);
        contentRv.setEmptyView(emptyView);
        contentRv.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        imageAdapter = new PhotoAdapter(this);
        contentRv.setAdapter(imageAdapter);
        ((GridLayoutManager) contentRv.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title rows fill a whole row and photos take one cell; with SPAN_COUNT 4, a title
                // takes 4 cells and each photo takes 1.
                return imageData.get(position).getViewType() == PhotoAdapter.VIEW_TYPE_TITLE ? SPAN_COUNT : 1;
            }
        });
        imageAdapter.setOnItemListener(new PhotoAdapter.OnItemListener() {
            @Override
            public void onItem(ArrayList<AlbumBean> albumList,AlbumBean bean) {
                // Finds the tapped bean by reference in albumList and falls back to index 0 if it
                // is not there. The list and index then open the viewer.
                int position = 0;
                for (int i = 0; i < albumList.size(); i++) {
                    if(albumList.get(i) ==bean){
                        position = i;
                        break;
                    }
                }
                Intent intent = new Intent(getContext(), ShowPhotoActivity.class);
                intent.putExtra("ALBUM_LIST",albumList);
                intent.putExtra("NOW_INDEX",position);
                startActivityForResult(intent,101);
            }
        });

        mExecutorService = Executors.newSingleThreadExecutor();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading replaces the adapter's data, so it is skipped while edit mode is on.
        if (!EditListenerUtils.EDIT){
            loadFileDialog();
        }
    }

    private void loadFileDialog() {
        if (layoutProgress != null){
            layoutProgress.setVisibility(View.VISIBLE);
        }
        loadFileList();
    }
    /**
     * Receives the list posted from the executor and handles it on the looper of the thread that
     * built the fragment.
     */
    private final Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == LOAD_DATA_COMPLETE) {
                // The cast holds because loadFileList only ever posts a List<AlbumBean> with this
                // code.
                imageData = (List<AlbumBean>) msg.obj;
                imageAdapter.setNewData(imageData);
                EditListenerUtils.onRefresh(0);
                // The progress layout stays up for 200 ms after the new data is set.
                myHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, 200);
            } else if (msg.what == DISMISS_DIALOG) {
                if (layoutProgress != null) {
                    layoutProgress.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });
    /**
     * Date label of the previous file processed. A title row is inserted whenever the next file's
     * label differs.
     */
    private String lastDate = "";
    private void loadFileList() {
        // Without a save path nothing is loaded or posted.
        if (TextUtils.isEmpty(Setting.savePath)) return;
        mExecutorService.submit(() -> {
            try {
                // each load rebuilds the list, so date titles start over
                lastDate = "";
                List<AlbumBean> albumData = new ArrayList<>();
                // The TreeSet orders files with FileComparator and keeps only one of any files
                // that comparator ranks equal. Titles are grouped in that order.
                TreeSet<File> files = new TreeSet<>(new FileComparator());
                // listFiles returns null when the path is not a readable directory, which leaves
                // the set empty.
                File[] rawFiles = new File(Setting.savePath).listFiles();
                if (rawFiles != null) {
                    Collections.addAll(files, rawFiles);
                }
                for (File file : files) {
                    if (!isValidPhotoFile(file)) continue;
                    // 空文件视为损坏图片，删除后跳过
                    if (file.length() <= 0) {
                        if (file.delete()) {
                            LogUtils.i("删除损坏图片成功");
                            FileUtils.refreshMediaFile(requireContext(), file);
                        }
                        continue;
                    }
                    processFile(file, albumData);
                }
                // Posting to the handler hands the finished list to its looper, where the adapter
                // is updated.
                Message message = new Message();
                message.what = LOAD_DATA_COMPLETE;
                message.obj = albumData;
                myHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.getInstance().addExceptionLog(e);
            }
        });
    }

    private boolean isValidPhotoFile(File file) {
        // Lower-cased and trimmed, so "A.JPG " passes; other extensions such as .jpeg do not.
        String fileName = file.getName().toLowerCase().trim();
        return !file.isDirectory() && (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".bmp"));
    }

    private void processFile(File file, List<AlbumBean> albumData) {
        Date date = new Date(file.lastModified());
        // Full-style date in Setting.locale. For files on days A, A, B the rows are title A,
        // photo, photo, title B, photo.
        String currentDate = DateFormat.getDateInstance(DateFormat.FULL, Setting.locale).format(date);
        if (!Objects.equals(lastDate, currentDate)) {
            AlbumBean titleBean = new AlbumBean();
            titleBean.setViewType(PhotoAdapter.VIEW_TYPE_TITLE);
            titleBean.setCreateData(currentDate);
            albumData.add(titleBean);
            lastDate = currentDate;
        }
        AlbumBean fileBean = new AlbumBean(file);
        // Per-photo time in year-month-day hours:minutes:seconds form, with English locale.
        fileBean.setTitleTime(sdf.format(new Date(file.lastModified())));
        albumData.add(fileBean);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Shutdown lets an already submitted load finish but accepts no new ones.
        EditListenerUtils.removeListener(imageAdapter);
        if (null != mExecutorService) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    public void onSelectAll(boolean allChecked) {
        imageAdapter.setSelectAll(allChecked);
    }

    public void onShare() {
        // Only content rows are shared, so any title rows in the selection are ignored. An empty
        // selection shows a toast instead.
        List<AlbumBean> selectData = imageAdapter.getSelectData();
        LogUtils.i(selectData.size());
        if(selectData.isEmpty()){
            showToast(getText(R.string.albumlibrary_please_select_the_file));
        }else {
            List<File> list = new ArrayList<>();
            for (AlbumBean bean: selectData){
                if (bean.getViewType() == PhotoAdapter.VIEW_TYPE_CONTENT){
                    File file = bean.getFile();
                    list.add(file);
                }
            }
            ShareUtils.shareMultipleImage(getContext(),list);
        }
    }

    public void onDelete() {

        List<AlbumBean> selectData = imageAdapter.getSelectData();
        if (selectData.isEmpty()){
            showToast(getText(R.string.albumlibrary_please_select_the_file));
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.albumlibrary_delete_all_alert));
            builder.setNegativeButton(getString(R.string.albumlibrary_no), (dialog, which) -> dialog.dismiss());
            // From Q on, files are removed through MediaStore; below Q, each file is deleted
            // directly and its row is removed from the list.
            builder.setPositiveButton(getString(R.string.albumlibrary_yes), (dialog, which) -> {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    deleteFileUri();
                }else{
                    for (int i = 0; i < selectData.size(); i++) {
                        AlbumBean albumBean = selectData.get(i);
                        // Each row is removed from imageData together with notifyItemRemoved so
                        // adapter positions stay in step. The file delete runs even when the row
                        // is not found.
                        int position = imageData.indexOf(albumBean);
                        if (position >= 0) {
                            imageData.remove(position);
                            imageAdapter.notifyItemRemoved(position);
                        }
                        if (albumBean.getFile().delete()){
                            FileUtils.refreshMediaFile(requireContext(), albumBean.getFile());
                        }
                    }
                    imageAdapter.clearSelectData();
                }
                // Both branches then leave edit mode and reload from disk, so the grid reflects
                // what is actually left.
                EditListenerUtils.setEdit(0,false);
                loadFileDialog();
            });
            builder.show();
        }

    }

    /**
     * Looks up each selected file's MediaStore id by its full path in the DATA column. Files the
     * index does not know are skipped, and each cursor is closed before the next query.
     */
    public void deleteFileUri(){
        List<AlbumBean> selectData = imageAdapter.getSelectData();
        List<Uri> listData = new ArrayList<>();
        for (int i = 0; i < selectData.size(); i++) {
            AlbumBean albumBean = selectData.get(i);
            String imagePath = albumBean.getFile().getPath();
            LogUtils.d(imagePath);
            Cursor cursor = MediaStore.Images.Media.query(Objects.requireNonNull(getActivity()).getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID },
                    MediaStore.Images.Media.DATA + "=?",
                    new String[] { imagePath }, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                listData.add(deleteUri);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        deleteImage(listData);
    }
    /**
     * Deletes each URI in order. If a SecurityException is thrown, on R and later the whole list
     * goes to the system's delete confirmation, with the result sent to the host activity; below R
     * the exception is only printed.
     */
    public void deleteImage(List<Uri> listData) {
        int result = 0;
        ContentResolver contentResolver = Objects.requireNonNull(getActivity()).getContentResolver();
        try {
            for (int j = 0; j < listData.size(); j++) {
                result = contentResolver.delete(listData.get(j), null, null);
                notifyDataSetChanged(result ==1);
            }
        } catch (SecurityException securityException) {
            securityException.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PendingIntent editPendingIntent = MediaStore.createDeleteRequest(contentResolver, listData);
                try {
                    requireActivity().startIntentSenderForResult(editPendingIntent.getIntentSender(), REQUEST_CODE_DELETE_IMAGE, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyDataSetChanged(boolean b) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Index 0 is always a title row, because lastDate starts empty, so index 1 is the first photo.
     * Returns null when there are fewer than two rows.
     */
    public File getFirstFilePath(){
        File file = null;
        if (imageData != null && imageData.size() > 1){
            file = imageData.get(1).getFile();
        }
        return file;
    }
}
