/*
 * Hosts a two-page file browser. Page 0 holds the local-file fragment kept in photoFragment, page
 * 1 holds the device-file fragment kept in videoFragment, and currentPage picks which one the
 * header and bottom bar act on. Tab buttons get their index as id, so the checked tab and the
 * pager's page stay in step through onCheckedChanged and onPageSelected. selectMode drives the
 * header text and the bottom bar: entering it puts the current fragment in edit mode, and leaving
 * it clears edit mode and the selection. Deleting goes through a confirm dialog and then a loading
 * dialog that closes when a fragment requests a refresh. A popup menu switches the filter for both
 * fragments, and download list changes reload them while nothing is being selected.
 */
package com.torneren.V3.car.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.FragmentListAdapter;
import com.torneren.V3.car.R;
import com.torneren.V3.car.anim.ViewAnimHelper;
import com.torneren.V3.car.dialog.ConfirmDialog;
import com.torneren.V3.car.dialog.ConfirmLoadingDialog;
import com.torneren.V3.car.media.down.MediaDownloadManager;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.ScreenUtils;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.HackyViewPager;
import com.torneren.V3.car.widget.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

import java.util.Collections;
import java.util.List;

public class MediaFileListActivity extends TornerenBaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, AbsMediaFileFragment.MediaFileListener,
        MediaDownloadManager.DownloadListener {

    /**
     * Intent extra that sets pageType. It is read in onCreate before the views are built.
     */
    public static final String FILE_TYPE_EXTRA = "MediaFileListActivity.file.type";

    /**
     * Also the key under which this screen registers with the download manager.
     */
    private static final String TAG = MediaFileListActivity.class.getSimpleName();

    private TornerenHeadView headView;
    private HackyViewPager viewPager;
    private RadioGroup tabGroup;
    private View indicatorView;

    private MediaFileBottomView bottomView;
    private MediaDevFileFragment videoFragment;
    private MediaLocalFileFragment photoFragment;
    private MediaOperationWindow moreWindow;

    /**
     * Index of the shown page. Any value above 0 means the device-file page.
     */
    private int currentPage = 0;
    /**
     * True while the bottom bar is shown and the header offers cancel. It is set only through
     * setSelectMode.
     */
    private boolean selectMode = false;
    /**
     * TYPE_ALL, TYPE_WONDERFUL and TYPE_SOS match the all, wonderful and warn menu items.
     * TYPE_PHOTO_DIR is set when pageType is not TYPE_VIDEO.
     */
    private int filterType = AbsMediaFileFragment.TYPE_ALL;
    private int pageType = AbsMediaFileFragment.TYPE_VIDEO;

    private ConfirmLoadingDialog loadingDialog;
    private ConfirmDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_file_list);
        // A missing extra falls back to TYPE_VIDEO, which enables the filter menu on the title.
        pageType = getIntent().getIntExtra(FILE_TYPE_EXTRA, AbsMediaFileFragment.TYPE_VIDEO);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added here and removed in onPause, so download callbacks arrive only
        // while the screen is in front.
        MediaDownloadManager.getInstance().addListener(TAG, this);
    }

    private void initViews() {
        headView = ViewUtil.findView(this, R.id.head_view);
        // Header setup reads pageType, so it runs after onCreate has set it.
        initHeadView();

        viewPager = ViewUtil.findView(this, R.id.file_viewpager);
        List<Fragment> fragList = Lists.newArrayList();
        // Fragments get the page type, not the filter. The filter reaches them later through
        // loadFiles.
        photoFragment = MediaLocalFileFragment.newInstance(pageType);
        videoFragment = MediaDevFileFragment.newInstance(pageType);
        fragList.add(photoFragment);
        fragList.add(videoFragment);
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragList);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps both fragments alive, so setFilterType and
        // onPageSelected can reach the page that is not shown.
        viewPager.setOffscreenPageLimit(fragList.size());
        viewPager.addOnPageChangeListener(this);
        viewPager.setLocked(false);

        indicatorView = ViewUtil.findView(this, R.id.indicator_view);
        // Example: on a 1080-pixel-wide screen with two pages, the indicator is 540 pixels wide.
        setTabWidth(fragList.size());

        tabGroup = ViewUtil.findView(this, R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(this);
        initTabs();

        bottomView = ViewUtil.findView(this, R.id.file_bottom_view);
        bottomView.setButtonClickListener(this);
    }

    private void initHeadView() {
        // Only the video page type gets a clickable title with a dropdown arrow, and clicking it
        // opens the filter menu. Other types force the filter to TYPE_PHOTO_DIR and show a plain
        // title.
        if (pageType == AbsMediaFileFragment.TYPE_VIDEO) {
            headView.setCenterStr(R.string.torneren_media_all);
            if (filterType == AbsMediaFileFragment.TYPE_ALL) {
                headView.setCenterStr(R.string.torneren_media_all);
            } else if (filterType == AbsMediaFileFragment.TYPE_WONDERFUL) {
                headView.setCenterStr(R.string.torneren_media_wonderful);
            }
            headView.setCenterTextDrawableRight(R.mipmap.arrow_down);
            headView.setCenterClickListener(this);
        } else {
            filterType = AbsMediaFileFragment.TYPE_PHOTO_DIR;
            headView.setCenterStr(R.string.torneren_media_photo);
        }

        // Both a select-all label and a back image are set up front. The rest of this class calls
        // setLeftShowsImage as select mode starts or ends.
        headView.setLeftStr(R.string.file_download_select_all);
        headView.setLeftImageResource(R.drawable.selector_return_btn);
        headView.setRightStr(R.string.media_select_action);
        headView.setRightClickListener(this);
        headView.setLeftClickListener(this);
    }

    private void initTabs() {
        final int size = tabGroup.getChildCount();
        for (int i = 0; i < size; ++i) {
            RadioButton button = (RadioButton) tabGroup.getChildAt(i);
            // Each radio button's id becomes its index, so onCheckedChanged can pass checkedId
            // straight to the pager as a page number.
            button.setId(i);
        }
        View button = ViewUtil.getChildView(tabGroup, 0);
        // Clicking the first tab checks it, which moves the pager to page 0 through
        // onCheckedChanged.
        button.performClick();
    }

    private void setTabWidth(int pages) {
        final int width = ScreenUtils.getScreenWidth(this) / pages;
        ViewGroup.LayoutParams layoutParams = indicatorView.getLayoutParams();
        layoutParams.width = width;
        indicatorView.setLayoutParams(layoutParams);
    }

    /**
     * The flag is inverted: true returns to normal browsing and false enters select mode. Entering
     * shows the download button only on the device-file page, hides it with -1 on page 0, and
     * starts the count at 0.
     */
    private void setSelectMode(boolean normal) {
        if (normal) {
            headView.setRightStr(R.string.media_select_action);
            bottomView.setVisibility(View.GONE);
        } else {
            headView.setRightStr(R.string.media_select_cancel);
            bottomView.setLeftBottomResource(currentPage > 0 ? R.drawable.selector_download_btn : -1);
            bottomView.setVisibility(View.VISIBLE);
            bottomView.setCenterText(0);
        }
        selectMode = !normal;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaDownloadManager.getInstance().removeListener(TAG);
        // Dropping the image loader's memory cache when the screen leaves the foreground releases
        // cached thumbnail bitmaps.
        ImageLoader.getInstance().clearMemoryCache();
    }

    private void toggleSelectMode() {
        if (selectMode) {
            exitSelectMode();
        } else {
            enterSelectMode();
        }
    }

    public void enterSelectMode() {
        AbsMediaFileFragment fragment = getCurrentFragment();
        // Select mode never starts for an empty list or when there is no fragment.
        if(fragment==null||fragment.isListEmpty()) {
            return;
        }
        fragment.setEditMode(true);
        headView.setLeftShowsImage(false);
        setSelectMode(false);
    }

    public void exitSelectMode() {
        // The header and bottom bar are reset first, then the current fragment leaves edit mode
        // and clears its selection. Only the current page is touched here, because onPageSelected
        // resets the other page.
        setSelectMode(true);
        AbsMediaFileFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.exitEditMode();
            fragment.resetSelection();
        }
        headView.setLeftStr(R.string.file_download_select_all);
        headView.setLeftShowsImage(true);
    }

    private void showMoreWindow() {
        // The title click toggles the popup, so a second click while it shows dismisses it. The
        // window is created once and reused, and this activity handles its item clicks.
        if (moreWindow != null && moreWindow.isShowing()) {
            moreWindow.dismiss();
        } else {
            if (moreWindow == null) {
                moreWindow = new MediaOperationWindow(this);
                moreWindow.setItemClickListener(this);
            }
            moreWindow.showAsDropDown(headView);
        }
    }

    private void dismissMoreWindow() {
        if (moreWindow != null && moreWindow.isShowing()) {
            moreWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
            case R.id.head_left_tv:
                // In select mode the left control toggles select all instead of closing the
                // screen.
                if (selectMode) {
                    toggleCurrentSelectAll();
                } else {
                    finish();
                }
                break;
            case R.id.head_right_tv:
            case R.id.head_right_button:
                toggleSelectMode();
                break;
            case R.id.bottom_left_button:
                downloadSelected();
                break;
            case R.id.bottom_right_button:
                deleteSelected();
                break;
            case R.id.head_title_tv:
                // Opening the filter menu always leaves select mode first.
                exitSelectMode();
                showMoreWindow();
                break;
            case R.id.item_file_all:
                // Picking the filter already in use only closes the menu, without reloading.
                if (filterType != AbsMediaFileFragment.TYPE_ALL) {
                    headView.setCenterStr(R.string.torneren_media_all);
                    setFilterType(AbsMediaFileFragment.TYPE_ALL);
                }
                dismissMoreWindow();
                break;
            case R.id.item_file_wonderful:
                if (filterType != AbsMediaFileFragment.TYPE_WONDERFUL) {
                    headView.setCenterStr(R.string.torneren_media_wonderful);
                    setFilterType(AbsMediaFileFragment.TYPE_WONDERFUL);
                }
                dismissMoreWindow();
                break;
            case R.id.item_file_warn:
                if (filterType != AbsMediaFileFragment.TYPE_SOS) {
                    headView.setCenterStr(R.string.torneren_media_warn);
                    setFilterType(AbsMediaFileFragment.TYPE_SOS);
                }
                dismissMoreWindow();
                break;
            default:
                break;
        }
    }

    private void setFilterType(int type) {
        filterType = type;
        // Both fragments reload with the new filter, not only the visible one.
        if (photoFragment != null) {
            photoFragment.loadFiles(type);
        }
        if (videoFragment != null) {
            videoFragment.loadFiles(type);
        }
    }

    private AbsMediaFileFragment getCurrentFragment() {
        return currentPage > 0 ? videoFragment : photoFragment;
    }

    private void toggleCurrentSelectAll() {
        AbsMediaFileFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.toggleSelectAll();
        }
    }

    private void downloadSelected() {
        AbsMediaFileFragment fragment = getCurrentFragment();
        // On the device-file page a download needs at least one selection, and edit mode and
        // select mode end before shareSelected runs. On page 0, shareSelected runs at once with no
        // count check and select mode stays on.
        if (currentPage > 0) {
            if (fragment != null && fragment.getSelectedCount() > 0) {
                fragment.exitEditMode();
                setSelectMode(true);
                fragment.shareSelected();
            } else {
                ToastUtils.show(R.string.toast_file_download_list_empty, false);
            }
        }else{
            if(fragment!=null){
                fragment.shareSelected();
            }
        }
    }

    private void deleteSelected() {
        AbsMediaFileFragment fragment = getCurrentFragment();
        // The delete dialog opens only when something is selected. Otherwise a toast says the list
        // is empty.
        if (fragment != null && fragment.getSelectedCount() > 0) {
            showDeleteDialog(fragment);
        } else {
            ToastUtils.show(R.string.toast_file_delete_list_empty, false);
        }
    }

    private void showDeleteDialog(final AbsMediaFileFragment fragment) {
        // One dialog is created lazily and reused. Each call replaces its text and both of its
        // listeners.
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(MediaFileListActivity.this);
        }
        // Checked before showing to pick the message that warns about running downloads. It is
        // checked again on confirm against the download list at that moment.
        boolean hasDownloading = hasDownloadingSelected(fragment);
        deleteDialog.show();
        deleteDialog.setCancelable(false);
        deleteDialog.setContentText(hasDownloading ? R.string.file_delete_with_download : R.string.file_delete_confirm_tips);
        deleteDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: matching downloads are removed first, then edit mode ends, then the
                // loading dialog shows before deletion starts. The loading dialog stays until
                // dismissDeleteLoading dismisses it.
                deleteDialog.dismiss();
                if (hasDownloadingSelected(fragment)) {
                    MediaDownloadManager.getInstance().removeFiles(fragment.getSelectedFiles());
                }
                fragment.exitEditMode();
                setSelectMode(true);
                showDeleteLoading();
                fragment.handleSelected();
            }
        });

        deleteDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves select mode entirely, not just the dialog.
                deleteDialog.dismiss();
                exitSelectMode();
            }
        });
    }

    private void showDeleteLoading() {
        // Any toast is cancelled before the loading dialog appears.
        ToastUtils.cancel();
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(MediaFileListActivity.this);
        }
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        loadingDialog.setContentText(R.string.file_delete_ing);
    }

    /**
     * In this class it runs from onRefreshRequested, which ends the delete loading state.
     */
    public void dismissDeleteLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private boolean hasDownloadingSelected(AbsMediaFileFragment fragment) {
        final List<X1File> files = MediaDownloadManager.getInstance().getFileList();
        final List<X1File> selected = fragment.getSelectedFiles();
        if (DataUtil.isListEmpty(files) || DataUtil.isListEmpty(selected)) {
            return false;
        }
        // Collections.disjoint compares with equals, so this is true when any selected file equals
        // one in the download list. An empty list on either side gives false.
        return !Collections.disjoint(files, selected);
    }

    @Override
    protected void handleIoctrlMsg(IOCtrlReturnMsg result) {
        // A null message is ignored.
        if (result == null) {
            return;
        }
        switch (result.getIOCTRLType()) {
            case 41069:
                UNIOCtrlDefs.AW_cdr_cmd_resp resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(result.getData());
                // A response value of 0 ends select mode and makes the device-file fragment show
                // its empty state.
                if (resp.value == 0) {
                    exitSelectMode();
                    videoFragment.showEmpty();
                }
                break;
            case 41005:
                // This message type is passed on to the device-file fragment through
                // onFileDeleted.
                if (videoFragment != null) {
                    videoFragment.onFileDeleted();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (viewPager != null) {
            // Because tab ids equal page indexes, checkedId is the page to show.
            viewPager.setCurrentItem(checkedId);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (tabGroup != null) {
            // Clicking the matching tab keeps the tab row in step when the page is changed by
            // swiping.
            View button = ViewUtil.getChildView(tabGroup, position);
            button.performClick();
        }

        // The page being left clears its edit mode and selection. Selecting page 0 resets the
        // device-file fragment, and any other page resets the local-file fragment.
        if (position <= 0) {
            videoFragment.exitEditMode();
            videoFragment.resetSelection();
        } else {
            photoFragment.exitEditMode();
            photoFragment.resetSelection();
        }

        // Uses the width set in setTabWidth, so page n places the indicator n widths from the
        // left, for example 540 pixels for page 1 when each tab is 540 wide.
        int width = indicatorView.getWidth();
        ViewAnimHelper.setTranslationX(indicatorView, width * position);
        currentPage = position;
        // Any page change ends select mode and brings back the back icon on the left.
        headView.setLeftStr(R.string.file_download_select_all);
        headView.setLeftShowsImage(true);
        setSelectMode(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onListChanged(List<X1File> files) {
        // While selecting, download list changes are not applied, so the selection on screen stays
        // as it is. Otherwise the local fragment reloads with the current filter and the device
        // fragment only redraws.
        if(photoFragment!=null&&!selectMode) {
            photoFragment.loadFiles(filterType);
        }
        if(videoFragment!=null&&!selectMode){
            videoFragment.refreshAdapter();
        }
    }

    @Override
    public void onProgress(String saveName, float progress, float speed) {

    }

    @Override
    public void onStorageLow() {

    }

    @Override
    public void onSelectionChanged(int selected, boolean selectAll) {
        // Keeps the bottom count and the header's select-all label in step with the fragment. Once
        // all items are selected, the label offers to unselect all.
        bottomView.setCenterText(selected);
        headView.setLeftStr(selectAll ? R.string.file_download_not_select_all : R.string.file_download_select_all);
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        // Lets a fragment start or end select mode itself, through the same paths the header
        // button uses.
        if (editMode) {
            enterSelectMode();
        } else {
            exitSelectMode();
        }
    }

    @Override
    public void onRefreshRequested() {
        // A fragment's refresh request closes the delete loading dialog if it is showing.
        dismissDeleteLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // Back in select mode only leaves select mode and is not passed to the superclass. Other
        // keys go to the superclass as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && selectMode) {
            exitSelectMode();
        }else {
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }

}
