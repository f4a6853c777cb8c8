/*
 * Shows a paged grid of remote photo thumbnails, picking one of three sources when the listeners
 * are set up: a USB album that delivers beans one at a time, a Hisi album whose file names are
 * turned into thumbnails saved to disk, or an FTP client that returns ready beans by page. Every
 * source appends into the static ALBUM_BEANS list, and every change goes through the static
 * notifyDataSetChanged, which redraws this grid and, when present, the adapter of
 * RemoteShowPhotoActivity. So the list and adapter are shared by every instance and by that
 * activity. For the Hisi and FTP sources, a refresh first asks for the total count, sets PAGE_SUM
 * and reloads page 1. Load-more then fetches later pages until pageIndex equals PAGE_SUM.
 */
package com.bravetra.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bravetra.R;
import com.bravetra.activity.RemoteShowPhotoActivity;
import com.bravetra.adapter.RemotePhotoAdapter;
import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.ftp.BaseFtpClient;
import com.bravetra.ftp.PhotoFtpClient;
import com.bravetra.listener.OnUsbRefreshListener;
import com.bravetra.usb.UsbAlbumManager;
import com.bravetra.usb.UsbAlbumPhoto;
import com.bravetra.view.EmptyRecyclerView;
import com.bravetra.view.GridSpacingItemDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.hisi.RemoteAlbumManager;
import com.valdelix.baselibrary.connect.hisi.RemoteThmManager;
import com.valdelix.baselibrary.listeners.OnRemoteThmListener;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RemotePhotoFragment extends XsBaseFragment {

    /**
     * Static and handed out live by getAlbumBeans, so it outlives any one fragment and can be
     * changed from outside through removeData.
     */
    private static final ArrayList<AlbumBean> ALBUM_BEANS = new ArrayList<>();
    /**
     * Static so the static notify methods can reach it; it is set to null in onDestroy, after
     * which those calls skip this grid.
     */
    private static RemotePhotoAdapter imageAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page count rounded up from the total, e.g. 50 photos at 24 per page gives 3; it is written
     * only when a count request succeeds.
     */
    private static int PAGE_SUM;
    private static final int PAGE_SIZE = 24;
    /**
     * One-based; each refresh resets it to 1, load-more raises it before the request, and a failed
     * load-more lowers it back so a retry asks for the same page.
     */
    private int pageIndex = 1;
    private UsbAlbumPhoto mUsbAlbumPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_remote_photo, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is static, so it may still hold beans from an earlier instance.
        ALBUM_BEANS.clear();
        initView(view);
        initListener();
        // This fires the refresh listener, so it must come after initListener has installed one.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the static field would keep pointing at the adapter of a destroyed view.
        imageAdapter = null;
        if (mUsbAlbumPhoto != null) {
            // Detaches this fragment so later USB callbacks no longer reach it.
            mUsbAlbumPhoto.setOnUsbRefreshListener(null);
        }
        PhotoFtpClient.deleteTempPicture();
    }

    private void initView(View rootView) {
        EmptyRecyclerView recyclerView = rootView.findViewById(R.id.content_rv);
        //包含错位 间距布局
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Setting.spanCountRemote));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(Setting.spanCountRemote, 20, false));

        imageAdapter = new RemotePhotoAdapter(getContext());
        recyclerView.setAdapter(imageAdapter);
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty_view));

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Stays off until a successful count shows more than one page; the USB branch never turns
        // it on.
        refreshLayout.setEnableLoadMore(false);
    }

    private void initListener() {
        // The source is chosen once here; a USB connection takes priority over the Hisi check, and
        // FTP is the fallback.
        if (BaseApplication.getInstance().isUsbConnection()) {
            mUsbAlbumPhoto = UsbAlbumManager.getInstance().getUsbAlbumPhoto();
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    LogUtils.i("下拉刷新");
                    // Clears the grid before requesting names; the beans then arrive one by one
                    // through onLoad.
                    ALBUM_BEANS.clear();
                    notifyDataSetChanged();
                    mUsbAlbumPhoto.requestFilenameList();
                }
            });
            mUsbAlbumPhoto.setOnUsbRefreshListener(new OnUsbRefreshListener() {
                @Override
                public void onLoad(AlbumBean albumBean) {
                    // Each bean stays unclickable until onComplete marks the whole list clickable.
                    albumBean.setClick(false);
                    addData(albumBean);
                }

                @Override
                public void onComplete() {
                    notifyClick();
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onThmNull() {
                    // Ends the current refresh and starts a new one, which clears the list and
                    // requests the names again.
                    refreshLayout.finishRefresh();
                    refreshLayout.autoRefresh();
                }
            });
        } else if (PlayInfo.isHisi()) {
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout layout) {
                    LogUtils.i("下拉刷新");
                    RemoteAlbumManager.getInstance().getPhotoNumber(new RemoteAlbumManager.OnQuantityListener() {
                        @Override
                        public void onSuccess(int num) {
                            // Uses double division so a partial page counts, e.g. 50 / 24.0 =
                            // 2.08, which rounds up to 3; 0 photos gives 0 pages.
                            PAGE_SUM = (int) Math.ceil(num / (double) PAGE_SIZE);
                            LogUtils.i("总数量", num, PAGE_SUM);
                            loadFileHisi();
                            // With exactly 24 photos this stays false, since one page holds them
                            // all.
                            refreshLayout.setEnableLoadMore(num > PAGE_SIZE);
                        }

                        @Override
                        public void onFail() {
                            LogUtils.i("获取数量失败");
                            refreshLayout.finishRefresh();
                        }
                    });
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    loadMoreHisi();
                }
            });
        } else {
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout layout) {
                    LogUtils.i("下拉刷新");
                    PhotoFtpClient.getAllQuantity(new BaseFtpClient.OnQuantityListener() {
                        @Override
                        public void onSuccess(int num) {
                            LogUtils.i("总数量", num);
                            PAGE_SUM = (int) Math.ceil(num / (double) PAGE_SIZE);
                            loadFile();
                            refreshLayout.setEnableLoadMore(num > PAGE_SIZE);
                        }

                        @Override
                        public void onFail() {
                            LogUtils.i("获取数量失败");
                            refreshLayout.finishRefresh();
                        }
                    });
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                   loadMore();
                }
            });
        }
    }

    /**
     * finishRefresh runs as soon as thumbnail caching starts, so the grid fills in afterwards as
     * each thumbnail arrives.
     */
    private void loadFileHisi() {
        pageIndex = 1;
        RemoteAlbumManager.getInstance().getPhotoFileList(pageIndex, PAGE_SIZE, new RemoteAlbumManager.OnFileNameListListener() {
            @Override
            public void onSuccess(List<String> list) {
                ALBUM_BEANS.clear();
                notifyDataSetChanged();
                cacheThm(list);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFail() {
                LogUtils.i("下载文件列表失败");
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Each successful thumbnail callback builds one bean and adds it on the main thread, so beans
     * appear in the order their callbacks arrive.
     */
    private void cacheThm(List<String> list) {
        RemoteThmManager.getInstance().init(list);
        RemoteThmManager.getInstance().start();
        RemoteThmManager.getInstance().setOnRemotePicturesListener(new OnRemoteThmListener() {
            @Override
            public void onSuccess(String url, byte[] bytes) {
                // Builds both names from the last path segment without its extension, e.g.
                // "/DCIM/IMG_0001.jpg" gives "IMG_0001.thm" and "IMG_0001.JPG". The url must have
                // a dot after its last slash, or substring throws.
                int index = url.lastIndexOf("/");
                int index2 = url.lastIndexOf(".");
                String thm = url.substring(index + 1, index2) + ".thm";
                String jpg = url.substring(index + 1, index2) + ".JPG";
                final AlbumBean albumBean = new AlbumBean();
                albumBean.setFtpName(jpg);
                File thmFile = new File(PhotoFtpClient.getPictureDirectory(), thm);
                // An existing thumbnail file is reused and not written again.
                if (!thmFile.exists()) {
                    try (OutputStream fileOutputStream = new FileOutputStream(thmFile);
                         final BufferedOutputStream stream = new BufferedOutputStream(fileOutputStream)) {
                        stream.write(bytes);
                        stream.flush();
                        stream.close();
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        LogUtils.e("保存文件异常 = " + e.getMessage());
                        e.printStackTrace();
                        // Deletes the partial file on a write failure; the bean is still given
                        // this path below.
                        thmFile.delete();
                    }
                } else {
                    LogUtils.e("已经存在 跳过");
                }
                albumBean.setThumbnail(thmFile);
                // Treats the photo as downloaded when a file at the full url path under
                // Setting.savePath exists.
                File file = new File(Setting.savePath, url);
                if (file.exists()) {
                    albumBean.setDownload(true);
                    albumBean.setFile(file);
                } else {
                    albumBean.setDownload(false);
                }
                // Posting to the main looper keeps changes to the list and the adapter on the main
                // thread, whatever thread delivers the callback.
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                addData(albumBean);
                            }
                        });
                LogUtils.d("下载缩略图", bytes.length);
            }

            @Override
            public void onFail(String url) {
                LogUtils.e(url);
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Unlike the Hisi path, the FTP client returns finished beans, so they are added directly and
     * the refresh ends after the add.
     */
    private void loadFile() {
        pageIndex = 1;
        PhotoFtpClient.downloadThmByPage(pageIndex, PAGE_SIZE, new BaseFtpClient.OnDownloadThmListener() {
            @Override
            public void onSuccess(List<AlbumBean> list) {
                LogUtils.i("下载成功", list.size());
                // Clearing happens only after page 1 arrives, so a failed refresh leaves the old
                // grid in place.
                ALBUM_BEANS.clear();
                notifyDataSetChanged();
                if (!ObjectUtils.isEmpty(list)) {
                    addData(list);
                }
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFail() {
                LogUtils.i("下载失败");
                refreshLayout.finishRefresh();
            }
        });
    }

    private void loadMoreHisi() {
        pageIndex++;
        RemoteAlbumManager.getInstance().getPhotoFileList(pageIndex, PAGE_SIZE, new RemoteAlbumManager.OnFileNameListListener() {
            @Override
            public void onSuccess(List<String> list) {
                LogUtils.d("文件列表数量", list.size(), pageIndex);
                for (int i = 0; i < list.size(); i++) {
                    LogUtils.d("文件名称", list.get(i));
                }

                // An empty page adds nothing but still ends the load-more spinner.
                if (!ObjectUtils.isEmpty(list)) {
                    cacheThm(list);
                }

                refreshLayout.finishLoadMore();
                // Uses equality, so with PAGE_SUM 3 load-more turns off after page 3 succeeds.
                if (pageIndex == PAGE_SUM) {
                    LogUtils.i("加载完了");
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFail() {
                LogUtils.e("下载文件列表失败");
                pageIndex--;
                refreshLayout.finishLoadMore();
            }
        });

    }

    private void loadMore() {
        ++pageIndex;
        PhotoFtpClient.downloadThmByPage(pageIndex, PAGE_SIZE, new BaseFtpClient.OnDownloadThmListener() {
            @Override
            public void onSuccess(List<AlbumBean> list) {
                LogUtils.i("下载成功", list.size());
                if (!ObjectUtils.isEmpty(list)) {
                    addData(list);
                }
                refreshLayout.finishLoadMore();
                // Same last-page check as the Hisi path, based on the PAGE_SUM from the latest
                // refresh.
                if (pageIndex == PAGE_SUM) {
                    LogUtils.i("加载完了");
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFail() {
                LogUtils.i("下载失败");
                pageIndex--;
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Both addData overloads redraw the whole data set, not just the inserted range.
     */
    private void addData(List<AlbumBean> list) {
        ALBUM_BEANS.addAll(list);
        notifyDataSetChanged();
    }

    private void addData(AlbumBean albumBean) {
        ALBUM_BEANS.add(albumBean);
        notifyDataSetChanged();
    }

    /**
     * Static so other screens can drop a bean; removal matches by equals and redraws both
     * adapters.
     */
    public static void removeData(AlbumBean albumBean) {
        ALBUM_BEANS.remove(albumBean);
        notifyDataSetChanged();
    }

    /**
     * Marks every bean clickable and notifies each position separately; the null check lets the
     * flags update even after onDestroy.
     */
    private void notifyClick() {
        for (int i = 0; i < ALBUM_BEANS.size(); i++) {
            ALBUM_BEANS.get(i).setClick(true);
            if (imageAdapter != null) {
                imageAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Either adapter may be absent, so each is checked before it is notified.
     */
    public static void notifyDataSetChanged() {
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }

        if (RemoteShowPhotoActivity.getAdapter() != null) {
            RemoteShowPhotoActivity.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns the shared list itself, so a caller's changes appear here but are shown only after
     * notifyDataSetChanged.
     */
    public static ArrayList<AlbumBean> getAlbumBeans() {
        return ALBUM_BEANS;
    }
}
