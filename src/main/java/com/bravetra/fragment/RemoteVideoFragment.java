/*
 * Shows a paged grid of remote video thumbnails, loaded from one of three sources chosen once in
 * initListener: a USB album source when BaseApplication reports a USB connection,
 * RemoteAlbumManager when PlayInfo.isHisi() is true, and VideoFtpClient otherwise. Pull-to-refresh
 * reloads page one, and load-more fetches later pages of PAGE_SIZE items until PAGE_SUM is
 * reached. Items live in the static ALBUM_BEANS list, which other classes can read or change
 * through the public static methods. The static notifyDataSetChanged redraws this fragment's
 * adapter and RemoteShowVideoActivity's adapter. initView must run before initListener because
 * every listener uses refreshLayout.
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
import com.bravetra.activity.RemoteShowVideoActivity;
import com.bravetra.adapter.RemoteVideoAdapter;
import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.ftp.BaseFtpClient;
import com.bravetra.ftp.VideoFtpClient;
import com.bravetra.listener.OnUsbRefreshListener;
import com.bravetra.usb.UsbAlbumManager;
import com.bravetra.usb.UsbAlbumVideo;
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

public class RemoteVideoFragment extends XsBaseFragment {

    /**
     * 分页大小
     */
    private static final int PAGE_SIZE = 24;
    /**
     * Total page count, recomputed on each successful refresh; for example 50 videos gives ceil(50
     * / 24.0) = 3. Being static, it is shared by every instance of this fragment.
     */
    private static int PAGE_SUM;
    /**
     * Static so the static notifyDataSetChanged can reach it; onDestroy sets it to null, so later
     * static calls skip it.
     */
    private static RemoteVideoAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page number starting at 1. Every refresh resets it to 1, each load-more increments it before
     * the request, and a failed load-more decrements it again so the next attempt asks for the
     * same page.
     */
    private int pageIndex = 1;

    /**
     * 图片数据源
     */
    private final static ArrayList<AlbumBean> ALBUM_BEANS = new ArrayList<>();
    /**
     * Assigned only in the USB branch of initListener and null otherwise, hence the null check in
     * onDestroy.
     */
    private UsbAlbumVideo mUsbAlbumVideo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is static and outlives the previous view, so it is emptied before the new
        // adapter is attached.
        ALBUM_BEANS.clear();
        initView(view);
        initListener();
        // Fires the refresh listener installed just above, which starts the first load.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared list may have been changed through removeData or getAlbumBeans while this
        // fragment was in the background, so the grid is redrawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        if (mUsbAlbumVideo != null) {
            // Detaches the USB callbacks so they no longer reach this destroyed fragment's
            // refreshLayout.
            mUsbAlbumVideo.setOnUsbRefreshListener(null);
        }
        //删除临时缩略图
        VideoFtpClient.deleteVideoTempPicture();
    }

    private void initView(View view) {
        EmptyRecyclerView rv = view.findViewById(R.id.content_rv);
        rv.setLayoutManager(new GridLayoutManager(getContext(), Setting.spanCountRemote));
        rv.addItemDecoration(new GridSpacingItemDecoration(Setting.spanCountRemote, 20, false));
        adapter = new RemoteVideoAdapter(getContext());
        rv.setAdapter(adapter);

        View emptyView = view.findViewById(R.id.empty_view);
        rv.setEmptyView(emptyView);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Load-more stays off until a refresh finds that the total is larger than one page.
        refreshLayout.setEnableLoadMore(false);
    }

    private void initListener() {
        if (BaseApplication.getInstance().isUsbConnection()) {
            /*USB连接*/
            mUsbAlbumVideo = UsbAlbumManager.getInstance().getUsbAlbumVideo();
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout layout) {
                    ALBUM_BEANS.clear();
                    notifyDataSetChanged();
                    // Results come back item by item through onLoad and end with onComplete on the
                    // USB listener below.
                    mUsbAlbumVideo.requestFilenameList();
                }
            });

            mUsbAlbumVideo.setOnUsbRefreshListener(new OnUsbRefreshListener() {
                @Override
                public void onLoad(AlbumBean albumBean) {
                    // USB items are added as not clickable; onComplete enables all of them at once
                    // through notifyClick.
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
                    refreshLayout.finishRefresh();
                    // Ends the current refresh and immediately starts a new one, so the whole USB
                    // listing is requested again.
                    refreshLayout.autoRefresh();
                }
            });

        } else if (PlayInfo.isHisi()) {
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout layout) {
                    LogUtils.i("下拉刷新");
                    RemoteAlbumManager.getInstance().getVideoNumber(new RemoteAlbumManager.OnQuantityListener() {
                        // Turns the total into a page count, then loads page one. Load-more is
                        // enabled only for totals above 24: exactly 24 gives one page with
                        // load-more off, and 25 gives two pages with load-more on.
                        @Override
                        public void onSuccess(int allQuantity) {
                            //加载分页
                            PAGE_SUM = (int) Math.ceil(allQuantity / (double) PAGE_SIZE);
                            LogUtils.i("总数量", allQuantity, PAGE_SUM);
                            loadFileHisi();
                            refreshLayout.setEnableLoadMore(allQuantity > PAGE_SIZE);
                        }

                        @Override
                        public void onFail() {
                            LogUtils.i("获取数量失败");
                            // On failure the refresh ends and the list shown before is kept.
                            refreshLayout.finishRefresh();
                        }
                    });
                }
            });

            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout layout) {
                    loadMoreHisi();
                }
            });

        } else {
            /*获取总数量*/
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout layout) {
                    VideoFtpClient.getAllQuantity(new BaseFtpClient.OnQuantityListener() {
                        @Override
                        public void onSuccess(int quantity) {
                            LogUtils.i("总数量", quantity);
                            //加载分页
                            PAGE_SUM = (int) Math.ceil(quantity / (double) PAGE_SIZE);
                            //刷新
                            loadFile();
                            refreshLayout.setEnableLoadMore(quantity > PAGE_SIZE);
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
                public void onLoadMore(@NonNull RefreshLayout layout) {
                    loadMore();
                }
            });
        }
    }

    /**
     * 下载文件
     */
    private void loadFileHisi() {
        // The list is cleared only when the file-name request succeeds, so a failed refresh keeps
        // the old items. Thumbnails arrive later through cacheThm, so finishRefresh runs before
        // the grid is filled.
        pageIndex = 1;
        RemoteAlbumManager.getInstance().getVideoFileList(pageIndex, PAGE_SIZE, new RemoteAlbumManager.OnFileNameListListener() {
            @Override
            public void onSuccess(List<String> fileNames) {
                ALBUM_BEANS.clear();
                notifyDataSetChanged();
                cacheThm(fileNames);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFail() {
                LogUtils.i("下载文件列表失败");
                refreshLayout.finishRefresh();
            }
        });
    }

    /*
     * 1.判断thm文件是否已经存在，不存在则写入
     * */
    private void cacheThm(List<String> fileNames) {
        // Gives the names to RemoteThmManager; each thumbnail it delivers becomes one AlbumBean,
        // added on the main thread.
        RemoteThmManager.getInstance().init(fileNames);
        RemoteThmManager.getInstance().start();
        RemoteThmManager.getInstance().setOnRemotePicturesListener(new OnRemoteThmListener() {
            @Override
            public void onSuccess(String fileName, byte[] bytes) {
                //缓存文件
                int i = fileName.lastIndexOf("/");
                int j = fileName.lastIndexOf(".");
                // Both names keep only the part between the last slash and the last dot; for
                // example "DCIM/VID001.MP4" gives "VID001.thm" for the cached thumbnail and
                // "VID001.MP4" for the FTP name.
                String saveName = fileName.substring(i + 1, j) + ".thm";
                String ftpName = fileName.substring(i + 1, j) + ".MP4";
                AlbumBean albumBean = new AlbumBean();
                albumBean.setFtpName(ftpName);
                File thum = new File(VideoFtpClient.getVideoThumDirectory(), saveName);
                // A cached thumbnail is written only once. After an IOException the partial file
                // is deleted, so a later delivery can write it again.
                if (!thum.exists()) {
                    try (OutputStream os = new FileOutputStream(thum);
                         BufferedOutputStream bs = new BufferedOutputStream(os)) {
                        bs.write(bytes);
                        bs.flush();
                        bs.close();
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                        thum.delete();
                        LogUtils.e("保存文件异常 = " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.e("已经存在 跳过");
                }
                albumBean.setThumbnail(thum);
                //判断是否已经下载到本地
                File saveFile = new File(Setting.savePath, fileName);
                // The local copy is looked up by the full received file name under
                // Setting.savePath, and sets the download flag and file.
                if (saveFile.exists()) {
                    albumBean.setDownload(true);
                    albumBean.setFile(saveFile);
                } else {
                    albumBean.setDownload(false);
                }
                // addData touches the adapters, so it is posted to the main looper rather than run
                // inside the thumbnail callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        addData(albumBean);
                    }
                });

            }

            @Override
            public void onFail(String fileName) {
                LogUtils.e(fileName);
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * The FTP client returns finished AlbumBeans for the page. The list is replaced only on
     * success; on failure the current items stay.
     */
    private void loadFile() {
        pageIndex = 1;
        VideoFtpClient.downloadThmByPage(pageIndex, PAGE_SIZE, new BaseFtpClient.OnDownloadThmListener() {
            @Override
            public void onSuccess(List<AlbumBean> albumBeans) {
                LogUtils.i("下载成功", albumBeans.size());
                ALBUM_BEANS.clear();
                notifyDataSetChanged();
                if (!ObjectUtils.isEmpty(albumBeans)) {
                    addData(albumBeans);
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

    /**
     * 下载更过
     */
    private void loadMoreHisi() {
        // With PAGE_SUM = 3, two load-mores fetch pages 2 and 3, and reaching page 3 turns
        // load-more off.
        pageIndex++;
        RemoteAlbumManager.getInstance().getVideoFileList(pageIndex, PAGE_SIZE, new RemoteAlbumManager.OnFileNameListListener() {
            @Override
            public void onSuccess(List<String> fileNames) {
                if (!ObjectUtils.isEmpty(fileNames)) {
                    cacheThm(fileNames);
                }
                refreshLayout.finishLoadMore();
                //最后一页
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

    /**
     * 下载更过
     */
    private void loadMore() {
        // Same paging and rollback rules as loadMoreHisi, except the FTP client returns finished
        // AlbumBeans that are appended directly.
        pageIndex++;
        VideoFtpClient.downloadThmByPage(pageIndex, PAGE_SIZE, new BaseFtpClient.OnDownloadThmListener() {
            @Override
            public void onSuccess(List<AlbumBean> albumBeans) {
                LogUtils.i("下载成功", albumBeans.size());
                if (!ObjectUtils.isEmpty(albumBeans)) {
                    addData(albumBeans);
                }
                refreshLayout.finishLoadMore();
                //最后一页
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

    private void addData(List<AlbumBean> albumBeans) {
        ALBUM_BEANS.addAll(albumBeans);
        notifyDataSetChanged();
    }

    private void addData(AlbumBean albumBean) {
        ALBUM_BEANS.add(albumBean);
        notifyDataSetChanged();
    }

    /**
     * Public and static so other classes can drop an item from the shared list and redraw both
     * adapters.
     */
    public static void removeData(AlbumBean albumBean) {
        ALBUM_BEANS.remove(albumBean);
        notifyDataSetChanged();
    }

    /**
     * Marks every item clickable and redraws each row separately; adapter may be null after
     * onDestroy, which is why it is checked inside the loop.
     */
    private void notifyClick() {
        for (int i = 0; i < ALBUM_BEANS.size(); i++) {
            ALBUM_BEANS.get(i).setClick(true);
            if (adapter != null) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Each adapter is checked for null, so this can be called whether or not the fragment or
     * RemoteShowVideoActivity currently has one.
     */
    public static void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (RemoteShowVideoActivity.getAdapter() != null) {
            RemoteShowVideoActivity.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns the live static list, not a copy; callers that change it should call
     * notifyDataSetChanged afterwards so the grid matches.
     */
    public static ArrayList<AlbumBean> getAlbumBeans() {
        return ALBUM_BEANS;
    }
}
