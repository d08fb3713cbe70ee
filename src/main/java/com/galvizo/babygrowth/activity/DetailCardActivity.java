/*
 * Shows one album card (title, description, baby time and a grid of one to nine photos) and lets
 * the user edit, delete, share or swipe to neighbouring cards. Card data comes from
 * AlbumNetwork.getAlbum, and AlbumCache is the fallback when offline or on failure. onResume and
 * the network receiver both reload the current card and the albums list. Horizontal swipes caught
 * in dispatchTouchEvent move position through albums via loadAlbum. albumId, album, photos,
 * imageItems, albums and position are shared by every load, share and delete path, and the
 * receiver registered in onResume must be unregistered in onPause.
 */
package com.galvizo.babygrowth.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.callback.MessageCallback;
import com.galvizo.babygrowth.db.AlbumCache;
import com.galvizo.babygrowth.db.AlbumPhotoDao;
import com.galvizo.babygrowth.db.TagsDao;
import com.galvizo.babygrowth.network.api.AlbumNetwork;
import com.galvizo.babygrowth.network.api.SharingApi;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.AlbumListResponse;
import com.galvizo.babygrowth.network.responsebean.AlbumResponse;
import com.galvizo.babygrowth.network.responsebean.ShareResponse;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;
import com.galvizo.babygrowth.receiver.NetworkConnectChangedReceiver;
import com.galvizo.babygrowth.utils.AnalyticsUtils;
import com.galvizo.babygrowth.utils.DensityUtils;
import com.galvizo.babygrowth.utils.EventNames;
import com.galvizo.babygrowth.utils.LogUtils;
import com.galvizo.babygrowth.utils.NetworkUtils;
import com.galvizo.babygrowth.utils.QiniuUploader;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.utils.WechatUtils;
import com.galvizo.babygrowth.utils.texttype.TextTypeHelper;
import com.galvizo.babygrowth.widget.CustomDialog;
import com.galvizo.babygrowth.widget.MyRotationView;
import com.galvizo.babygrowth.widget.ShareDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Header buttons and popup items register this activity as their click listener, so every one of
 * those taps arrives in onClick and is routed by view id.
 */
public class DetailCardActivity extends BaseActivity {

    /**
     * Public static Intent extra keys. detailCardExtra carries the album id, detailPositionExtra
     * the index into the albums list, viewModelExtra the sourceType, isShowDialogExtra whether to
     * open the save-success dialog, templetInfoExtra a TagsResponse and cardInfoExtra the card
     * sent to EditCardActivity.
     */
    public static String detailCardInfoExtra = "detail_card_info";
    public static String detailCardExtra = "detail_card";
    public static String viewModelExtra = "view_model";
    public static String detailPositionExtra = "detail_position";
    public static String isShowDialogExtra = "is_show_dialog";
    public static String cardInfoExtra = "card_info";
    public static String templetInfoExtra = "templet_info";

    private RelativeLayout headerLayout;
    private ImageView backView;
    private ImageView moreView;
    private ImageView shareView;
    private TextView titleView;
    private TextView descView;
    private TextView timeView;
    private RelativeLayout contentBgLayout;
    /**
     * Set from templetInfoExtra. While it is non-null, swipe navigation is off because
     * dispatchTouchEvent checks it. deleteAlbum also overwrites it with the tag found for the
     * deleted album, which can turn swiping off in the same way.
     */
    private TagsResponse tagsResponse;
    /**
     * Photo URLs of the card on screen. loadImage indexes into this list rather than into its
     * argument, so it must hold the current card's photos before showPhotos runs. The share paths
     * use its first entry as the thumbnail.
     */
    private List<String> photos = new ArrayList<>();
    private FrameLayout contentLayout;
    /**
     * Read from isShowDialogExtra; when true, initViews opens the save-success dialog right after
     * the views are bound.
     */
    private boolean showDialog = false;
    private ShareDialog shareDialog;

    /**
     * Mirror of photos as ImageItem objects with only path set. setPreviewListener hands the whole
     * list to the preview screen, so it is rebuilt whenever photos is.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>();

    //弹出更多的popu布局和视图
    private PopupWindow morePopup;
    private LinearLayout deleteView;
    private LinearLayout editView;

    //分享弹出的popu布局和视图
    private PopupWindow sharePopup;
    private TextView firstShareView;
    private TextView htmlShareView;

    //服务器返回的数据实体类
    private AlbumResponse album;
    /**
     * Id of the card on screen, used by every fetch, delete and share. It comes from the Intent,
     * and loadAlbum replaces it when swiping or after a delete.
     */
    private int albumId;
    /**
     * Cards the user can swipe through, refilled by the getAlbums calls in onResume and in the
     * network receiver. In 257 mode it also holds an empty AlbumListResponse at index 1 that
     * navigation skips over.
     */
    private List<AlbumListResponse> albums = new LinkedList<>();
    /**
     * Index into albums of the card on screen. It starts from detailPositionExtra (0 in templet
     * mode) and loadAlbum keeps it in step with albumId.
     */
    private int position;
    // 为 257 时，相册列表第 1 位插入一个占位卡片
    private int sourceType;

    /**
     * Layout for BaseActivity to inflate before initViews binds the views by id.
     */
    @Override
    protected int getLayoutId() {

        return R.layout.activity_detail_card;
    }



    // 无网络情况下，预览本地数据 的方法
    public void loadLocalData() {
        // Offline or failure path. It takes the card from AlbumCache by albumId and fills the same
        // fields and views as a successful network load. album is reassigned here too, so later
        // edit and share actions use the cached card.
        album = AlbumCache.findResponseById(albumId);
        // Cleared first because the other loaders also append to photos; without this the grid
        // would index into a list mixing two cards.
        photos.clear();
        photos.addAll(album.getPhotos());
        titleView.setText(album.getTitle());
        descView.setText(album.getDescription());
        timeView.setText(album.getBaby_time());
        imageItems.clear();

        // One ImageItem per photo URL, keeping the same order so preview indexes match the grid
        // cells.
        for (int i = 0; i < album.getPhotos().size(); i++) {
            ImageItem item = new ImageItem();
            item.path = album.getPhotos().get(i);
            imageItems.add(item);
        }

        //重新加载
        showPhotos(album.getPhotos());
    }

    /**
     * Reacts only to Wi‑Fi NETWORK_STATE_CHANGED_ACTION broadcasts whose NetworkInfo is CONNECTED.
     * The other two actions registered in onResume arrive here but fall through without effect.
     */
    private NetworkConnectChangedReceiver networkReceiver = new NetworkConnectChangedReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // 网络连接状态发生改变
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    boolean isConnected = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                    // On reconnect, refetch the current card and the albums list, repeating what
                    // onResume does when online.
                    if (isConnected) {

                        // Success fills photos, the texts and imageItems, then redraws the grid.
                        // Unlike loadAlbum and onResume, this branch does not reassign album, so
                        // share and edit keep the previously loaded object.
                        AlbumNetwork.getInstance().getAlbum(albumId, new ResultSubscriber() {
                            public void onSuccess(Response<AlbumResponse> response) {
                                if (response.isSuccessful()) {

                                    photos.clear();
                                    photos.addAll(response.body().getPhotos());
                                    titleView.setText(response.body().getTitle());
                                    descView.setText(response.body().getDescription());
                                    timeView.setText(response.body().getBaby_time());

                                    imageItems.clear();

                                    for (int i = 0; i < response.body().getPhotos().size(); i++) {
                                        ImageItem item = new ImageItem();
                                        item.path = response.body().getPhotos().get(i);
                                        imageItems.add(item);
                                    }

                                    //重新加载
                                    showPhotos(response.body().getPhotos());
                                } else {
                                    // An unsuccessful HTTP status still shows the cached card
                                    // before handleError reports the response.
                                    loadLocalData();
                                    handleError(response);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A transport failure (no response at all) falls back to the cache
                                // without calling handleError.
                                loadLocalData();
                            }

                            @Override
                            public void onNext(Object o) {
                                // The onSuccess methods carry no @Override and are reached only
                                // through this cast in onNext, so any Response type arriving here
                                // is treated as the one onSuccess expects.
                                onSuccess((Response) o);
                            }
                        });

                        //获取相册列表
                        AlbumNetwork.getInstance().getAlbums(0, SpUtils.getInt(DetailCardActivity.this, "X-Total-Count", "X-Total-Count"), new ResultSubscriber() {
                            // The request passes 0 and a count read from SpUtils under the key
                            // X-Total-Count. On success the list is replaced, and in 257 mode the
                            // empty placeholder is inserted at index 1, e.g. [A, B] becomes [A,
                            // slot, B].
                            public void onSuccess(Response<List<AlbumListResponse>> response) {
                                if (response.isSuccessful()) {
                                    if (sourceType == 257) {

                                        albums.clear();
                                        albums.addAll(response.body());
                                        albums.add(1, new AlbumListResponse());

                                    } else {
                                        albums.clear();
                                        albums.addAll(response.body());
                                    }

                                } else {

                                    // On an unsuccessful status, the list is rebuilt from
                                    // AlbumCache.findAll with the same placeholder rule, so
                                    // swiping still works before the error is reported.
                                    if (sourceType == 257) {
                                        albums.clear();
                                        albums.addAll(AlbumCache.findAll());
                                        albums.add(1, new AlbumListResponse());
                                    } else {
                                        albums.clear();
                                        albums.addAll(AlbumCache.findAll());
                                    }

                                    handleError(response);
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                onSuccess((Response) o);
                            }
                        });

                    }
                }

            }

        }
    };

    @Override
    protected void initViews() {
        // The activity draws its own header (back, more and share icons), so BaseActivity's header
        // is hidden.
        setHeaderVisible(false);
        //更换顶部的返回按钮
        Intent intent = getIntent();
        // Two launch modes. With a TagsResponse extra, only albumId is taken from it, and position
        // and sourceType stay 0. Otherwise the id, list position and sourceType come from their
        // own extras. showDialog is read in both modes.
        if (intent != null) {
            tagsResponse = (TagsResponse) intent.getSerializableExtra(templetInfoExtra);
            if (tagsResponse != null) {
                albumId = tagsResponse.getAlbum_id();
            } else {
                albumId = intent.getIntExtra(detailCardExtra, 0);
                position = intent.getIntExtra(detailPositionExtra, 0);
                sourceType = intent.getIntExtra(viewModelExtra, 0);
            }
            showDialog = intent.getBooleanExtra(isShowDialogExtra, false);
        }

        // Each header view calls setOnClickListener(this), which sends the tap to onClick below.
        backView = findViewById(R.id.detail_card_back);
        backView.setOnClickListener(this);
        moreView = findViewById(R.id.detail_card_more);
        moreView.setOnClickListener(this);
        shareView = findViewById(R.id.detail_card_share);
        shareView.setOnClickListener(this);
        titleView = findViewById(R.id.detail_card_title);
        // The custom typeface is applied first, then fake bold is set on the view's paint; this is
        // repeated for title, description and time.
        TextTypeHelper.applyTextType(titleView);
        titleView.getPaint().setFakeBoldText(true);
        descView = findViewById(R.id.detail_card_desc);
        TextTypeHelper.applyTextType(descView);
        descView.getPaint().setFakeBoldText(true);
        timeView = findViewById(R.id.detail_card_time);
        TextTypeHelper.applyTextType(timeView);
        timeView.getPaint().setFakeBoldText(true);

        contentLayout = findViewById(R.id.detail_card_content);

        // The dialog can open before any card data has arrived, so album may still be null when
        // its buttons are tapped; the circle button checks for that.
        if (showDialog) {
            showSaveSuccessDialog();
        }

        contentBgLayout = findViewById(R.id.detail_card_content_bg);
        headerLayout = findViewById(R.id.detail_card_header);

        //请求网络
        AlbumNetwork.getInstance().getAlbum(albumId, new ResultSubscriber() {
            // This first fetch sets album, photos and the three texts, but it does not fill
            // imageItems or call showPhotos. The grid is drawn by the loads in onResume, loadAlbum
            // and the receiver. photos is appended here without clearing, and those later loads
            // clear it before refilling.
            public void onSuccess(Response<AlbumResponse> response) {
                if (response.isSuccessful()) {
                    photos.addAll(response.body().getPhotos());
                    titleView.setText(response.body().getTitle());
                    descView.setText(response.body().getDescription());
                    timeView.setText(response.body().getBaby_time());
                    album = response.body();
                } else {
                    // album gets a value even when the request fails, so edit and share have a
                    // card to work with.
                    album = AlbumCache.findResponseById(albumId);
                    handleError(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                album = AlbumCache.findResponseById(albumId);
            }

            @Override
            public void onNext(Object o) {
                onSuccess((Response) o);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids come from the header views and from the items of both popups; all popups are
        // dismissed before their item's action runs.
        switch (v.getId()) {
            case R.id.detail_card_back:
                AnalyticsUtils.onEvent(DetailCardActivity.this, EventNames.DETAIL_BACK);
                // When no other activity is in the stack, HomeActivity is opened before finishing,
                // so back does not simply close the task.
                if (isOnlyActivity()) {
                    goTo(DetailCardActivity.this, HomeActivity.class);
                }
                finish();
                break;
            case R.id.detail_card_more:
                showMorePopup(moreView);
                break;
            case R.id.detail_card_share:
                AnalyticsUtils.onEvent(DetailCardActivity.this, EventNames.SHARE_CARD);
                showSharePopup(shareView);
                break;
            // album is converted to an AlbumListResponse and sent to EditCardActivity with request
            // code 50000. onActivityResult ignores the result, so the edited card shows up through
            // the refetch in onResume on return.
            case R.id.edit_ll_edit:

                AnalyticsUtils.onEvent(DetailCardActivity.this, EventNames.EDIT_CARD);
                Intent intent = new Intent(DetailCardActivity.this, EditCardActivity.class);
                intent.putExtra(cardInfoExtra, AlbumListResponse.getAlbumListResponse(album));
                startActivityForResult(intent, 50000);
                dismissPopups();
                break;
            case R.id.edit_ll_delete:
                dismissPopups();
                showDeleteDialog();
                break;
            // Saves contentBgLayout as an image file and opens ShareDialog with that local path
            // and mode 0. The isFinishing check keeps a dialog from being shown on an activity
            // that is closing.
            case R.id.pop_first_share:
                dismissPopups();
                String imagePath = AppHelper.saveViewAsImage(contentBgLayout);
                LogUtils.logDebug(imagePath);
                shareDialog = new ShareDialog(this, imagePath, album.getTitle(), album.getDescription(), 0);
                if (!isFinishing()) {
                    shareDialog.show();
                }
                break;
            // Web-page share flow: snapshot the card, upload it, create a sharing for albumId with
            // the returned string, then open ShareDialog in mode 1 with the sharing URL. albumId
            // and album are read when the callbacks run, not when the tap happened.
            case R.id.pop_html:
                dismissPopups();
                //分享宝宝成长卡片为网页形式
                QiniuUploader.uploadImage(DetailCardActivity.this, AppHelper.saveViewAsImage(contentBgLayout),
                        new MessageCallback() {
                            @Override
                            public void onMessage(String msg) {
                                SharingApi.getInstance().createSharing(msg, albumId, new ResultSubscriber() {
                                    public void onSuccess(Response<ShareResponse> response) {
                                        if (response.isSuccessful()) {
                                            // The thumbnail is the first card photo, or the
                                            // uploaded card image (msg) when the card has no
                                            // photos.
                                            shareDialog = new ShareDialog(DetailCardActivity.this, response.body().getSharing_url(),
                                                    album.getTitle(), album.getDescription(), 1, photos.isEmpty() ? msg : photos.get(0));

                                            if (!isFinishing()) {
                                                shareDialog.show();
                                            }
                                        } else {
                                            handleError(response);
                                        }
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        onSuccess((Response) o);
                                    }
                                });
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * A new popup is built on every tap and sized 106 by 90 dp. The x offset of -150 is raw
     * pixels, while the 5 dp y offset goes through dpToPx.
     */
    public void showSharePopup(ImageView v) {
        View layout = AppHelper.inflate(DetailCardActivity.this, R.layout.pop_share);
        firstShareView = layout.findViewById(R.id.pop_first_share);
        firstShareView.setOnClickListener(this);
        htmlShareView = layout.findViewById(R.id.pop_html);
        htmlShareView.setOnClickListener(this);

        sharePopup = new PopupWindow(layout, DensityUtils.dpToPx(DetailCardActivity.this, 106.0F), DensityUtils.dpToPx(DetailCardActivity.this, 90.0F));
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);
        // The non-null background together with focusable and outside-touchable lets a tap outside
        // the popup dismiss it.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.showAsDropDown(v, -150, DensityUtils.dpToPx(DetailCardActivity.this, 5.0F));
    }

    /**
     * X coordinate of the last ACTION_DOWN, compared with ACTION_UP to detect a horizontal swipe.
     */
    float touchDownX = 0;

    /**
     * Sees every touch before child views do. An up event more than 10 px (raw pixels) right of
     * its down goes to the previous card, and more than 10 px left goes to the next. Returning
     * false without calling super keeps the up from reaching children, so a swipe that starts on a
     * photo does not also open the preview.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if ((event.getX() - touchDownX) > 10) {
                    // A rightward swipe works only outside templet mode and when a previous index
                    // exists. In 257 mode, landing on the placeholder at index 1 jumps to index 0;
                    // for example, [A, slot, B] at position 2 shows A. That branch uses break, so
                    // the up event still goes to super.dispatchTouchEvent.
                    if (tagsResponse == null && position - 1 >= 0) {
                        position--;
                        if (sourceType == 257 && position == 1) {
                            loadAlbum(0);//跳过添加过的卡片标志
                            break;
                        }
                        loadAlbum(position);
                    }
                    return false;
                }
                if ((touchDownX - event.getX()) > 10) {
                    // A leftward swipe moves to the next album while the index it lands on stays
                    // inside albums. In 257 mode, landing on index 1 jumps to index 2 instead; for
                    // example, [A, slot, B] at position 0 goes straight to B, and [A, slot] stays.
                    if (tagsResponse == null && position + (sourceType == 257 && position == 0 ? 2 : 1) < albums.size()) {
                        // Same pattern as the rightward case: loadAlbum(2) sets position to 2, and
                        // break lets this up event reach the children as well.
                        position++;
                        if (sourceType == 257 && position == 1) {
                            loadAlbum(2);//跳过添加过的卡片标志
                            break;
                        }
                        loadAlbum(position);
                    }
                    return false;
                }
                // A move of 10 px or less in either direction counts as a tap and is dispatched
                // normally.
                break;
            default:
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns at once on an empty list, which happens before any getAlbums result arrives.
     * Otherwise it sets position and albumId from albums[index] before choosing the source, so the
     * offline path reads the new id from the cache; for example, index 2 of [A, slot, B] loads B.
     */
    private void loadAlbum(int index) {
        if (albums.size() == 0) {
            return;
        }
        position = index;
        albumId = albums.get(index).getId();

        // Offline means cache only, plus a toast, without trying the request.
        if (!NetworkUtils.isConnected(DetailCardActivity.this)) {
            loadLocalData();
            AppHelper.showToast("网络链接中断！");

        } else {
            AlbumNetwork.getInstance().getAlbum(albumId, new ResultSubscriber() {
                public void onSuccess(Response<AlbumResponse> response) {
                    if (response.isSuccessful()) {
                        // album is replaced along with the other fields, so edit, delete and share
                        // act on the card now shown.
                        album = response.body();
                        photos.clear();
                        photos.addAll(response.body().getPhotos());
                        titleView.setText(response.body().getTitle());
                        descView.setText(response.body().getDescription());
                        timeView.setText(response.body().getBaby_time());

                        imageItems.clear();

                        for (int i = 0; i < response.body().getPhotos().size(); i++) {
                            ImageItem item = new ImageItem();
                            item.path = response.body().getPhotos().get(i);
                            imageItems.add(item);
                        }

                        //重新加载
                        showPhotos(response.body().getPhotos());
                    } else {
                        loadLocalData();
                        handleError(response);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadLocalData();
                }

                @Override
                public void onNext(Object o) {
                    onSuccess((Response) o);
                }
            });
        }


    }

    /**
     * Replaces the content area with the layout for the photo count. Single photos get 232 dp
     * cells, two to four photos get 136 dp, and five to nine get 90 dp. A count of 0 or more than
     * 9 leaves the area empty. Cell i always shows photos[i] and previews index i.
     */
    private void showPhotos(List<String> photoList) {
        // The previous card's grid is removed first so layouts do not stack when switching cards.
        contentLayout.removeAllViews();
        switch (photoList.size()) {
            case 1:
                View one = AppHelper.inflate(DetailCardActivity.this, R.layout.detail_card_one);
                MyRotationView oneIv = one.findViewById(R.id.one_content);
                loadImage(oneIv, 232, 0);
                setPreviewListener(oneIv, 0);
                contentLayout.addView(one);
                break;
            case 2:
                View two = AppHelper.inflate(DetailCardActivity.this, R.layout.detail_card_two);
                MyRotationView twoFirstIv = two.findViewById(R.id.detail_card_two_one);
                loadImage(twoFirstIv, 136, 0);
                setPreviewListener(twoFirstIv, 0);

                MyRotationView twoSecondIv = two.findViewById(R.id.detail_card_two_two);
                loadImage(twoSecondIv, 136, 1);
                setPreviewListener(twoSecondIv, 1);

                contentLayout.addView(two);
                break;
            case 3:
                View three = AppHelper.inflate(DetailCardActivity.this, R.layout.detail_card_three);
                MyRotationView threeFirstIv = three.findViewById(R.id.detail_card_three_one);
                loadImage(threeFirstIv, 136, 0);
                setPreviewListener(threeFirstIv, 0);

                MyRotationView threeSecondIv = three.findViewById(R.id.detail_card_three_two);
                loadImage(threeSecondIv, 136, 1);
                setPreviewListener(threeSecondIv, 1);

                MyRotationView threeThreeIv = three.findViewById(R.id.detail_card_three_three);
                loadImage(threeThreeIv, 136, 2);
                setPreviewListener(threeThreeIv, 2);

                contentLayout.addView(three);
                break;
            case 4:
                View four = AppHelper.inflate(DetailCardActivity.this, R.layout.detail_card_four);
                MyRotationView fourFirstIv = four.findViewById(R.id.detail_card_four_one);
                loadImage(fourFirstIv, 136, 0);
                setPreviewListener(fourFirstIv, 0);

                MyRotationView fourSecondIv = four.findViewById(R.id.detail_card_four_two);
                loadImage(fourSecondIv, 136, 1);
                setPreviewListener(fourSecondIv, 1);

                MyRotationView fourThreeIv = four.findViewById(R.id.detail_card_four_three);
                loadImage(fourThreeIv, 136, 2);
                setPreviewListener(fourThreeIv, 2);

                MyRotationView fourFourIv = four.findViewById(R.id.detail_card_four_four);
                loadImage(fourFourIv, 136, 3);
                setPreviewListener(fourFourIv, 3);
                contentLayout.addView(four);
                break;
            case 5:
                View five = AppHelper.inflate(DetailCardActivity.this, R.layout.detail_card_five);
                MyRotationView fiveFirstIv = five.findViewById(R.id.detail_card_five_one);
                loadImage(fiveFirstIv, 90, 0);
                setPreviewListener(fiveFirstIv, 0);

                MyRotationView fiveSecondIv = five.findViewById(R.id.detail_card_five_two);
                loadImage(fiveSecondIv, 90, 1);
                setPreviewListener(fiveSecondIv, 1);

                MyRotationView fiveThreeIv = five.findViewById(R.id.detail_card_five_three);
                loadImage(fiveThreeIv, 90, 2);
                setPreviewListener(fiveThreeIv, 2);

                MyRotationView fiveFourIv = five.findViewById(R.id.detail_card_five_four);
                loadImage(fiveFourIv, 90, 3);
                setPreviewListener(fiveFourIv, 3);

                MyRotationView fiveFiveIv = five.findViewById(R.id.detail_card_five_five);
                loadImage(fiveFiveIv, 90, 4);
                setPreviewListener(fiveFiveIv, 4);

                contentLayout.addView(five);
                break;
            case 6:
                View six = AppHelper.inflate(DetailCardActivity.this, R.layout.detail_card_six);
                MyRotationView sixFirstIv = six.findViewById(R.id.detail_card_six_one);
                loadImage(sixFirstIv, 90, 0);
                setPreviewListener(sixFirstIv, 0);

                MyRotationView sixSecondIv = six.findViewById(R.id.detail_card_six_two);
                loadImage(sixSecondIv, 90, 1);
                setPreviewListener(sixSecondIv, 1);

                MyRotationView sixThreeIv = six.findViewById(R.id.detail_card_six_three);
                loadImage(sixThreeIv, 90, 2);
                setPreviewListener(sixThreeIv, 2);

                MyRotationView sixFourIv = six.findViewById(R.id.detail_card_six_four);
                loadImage(sixFourIv, 90, 3);
                setPreviewListener(sixFourIv, 3);

                MyRotationView sixFiveIv = six.findViewById(R.id.detail_card_six_five);
                loadImage(sixFiveIv, 90, 4);
                setPreviewListener(sixFiveIv, 4);

                MyRotationView sixSixIv = six.findViewById(R.id.detail_card_six_six);
                loadImage(sixSixIv, 90, 5);
                setPreviewListener(sixSixIv, 5);

                contentLayout.addView(six);
                break;
            case 7:
                View seven = AppHelper.inflate(DetailCardActivity.this, R.layout.detail_card_seven);
                MyRotationView sevenFirstIv = seven.findViewById(R.id.detail_card_seven_one);
                loadImage(sevenFirstIv, 90, 0);
                setPreviewListener(sevenFirstIv, 0);

                MyRotationView sevenSecondIv = seven.findViewById(R.id.detail_card_seven_two);
                loadImage(sevenSecondIv, 90, 1);
                setPreviewListener(sevenSecondIv, 1);

                MyRotationView sevenThreeIv = seven.findViewById(R.id.detail_card_seven_three);
                loadImage(sevenThreeIv, 90, 2);
                setPreviewListener(sevenThreeIv, 2);

                MyRotationView sevenFourIv = seven.findViewById(R.id.detail_card_seven_four);
                loadImage(sevenFourIv, 90, 3);
                setPreviewListener(sevenFourIv, 3);

                MyRotationView sevenFiveIv = seven.findViewById(R.id.detail_card_seven_five);
                loadImage(sevenFiveIv, 90, 4);
                setPreviewListener(sevenFiveIv, 4);

                MyRotationView sevenSixIv = seven.findViewById(R.id.detail_card_seven_six);
                loadImage(sevenSixIv, 90, 5);
                setPreviewListener(sevenSixIv, 5);

                MyRotationView sevenSevenIv = seven.findViewById(R.id.detail_card_seven_seven);
                loadImage(sevenSevenIv, 90, 6);
                setPreviewListener(sevenSevenIv, 6);

                contentLayout.addView(seven);
                break;
            case 8:
                View eight = AppHelper.inflate(DetailCardActivity.this, R.layout.detail_card_eight);
                MyRotationView eightFirstIv = eight.findViewById(R.id.detail_card_eight_one);
                loadImage(eightFirstIv, 90, 0);
                setPreviewListener(eightFirstIv, 0);

                MyRotationView eightSecondIv = eight.findViewById(R.id.detail_card_eight_two);
                setPreviewListener(eightSecondIv, 1);
                loadImage(eightSecondIv, 90, 1);
                MyRotationView eightThreeIv = eight.findViewById(R.id.detail_card_eight_three);
                loadImage(eightThreeIv, 90, 2);
                setPreviewListener(eightThreeIv, 2);

                MyRotationView eightFourIv = eight.findViewById(R.id.detail_card_eight_four);
                setPreviewListener(eightFourIv, 3);
                loadImage(eightFourIv, 90, 3);

                MyRotationView eightFiveIv = eight.findViewById(R.id.detail_card_eight_five);
                loadImage(eightFiveIv, 90, 4);
                setPreviewListener(eightFiveIv, 4);

                MyRotationView eightSixIv = eight.findViewById(R.id.detail_card_eight_six);
                loadImage(eightSixIv, 90, 5);
                setPreviewListener(eightSixIv, 5);

                MyRotationView eightSevenIv = eight.findViewById(R.id.detail_card_eight_seven);
                loadImage(eightSevenIv, 90, 6);
                setPreviewListener(eightSevenIv, 6);

                MyRotationView eightEightIv = eight.findViewById(R.id.detail_card_eight_eight);
                loadImage(eightEightIv, 90, 7);
                setPreviewListener(eightEightIv, 7);


                contentLayout.addView(eight);
                break;
            case 9:
                View nine = AppHelper.inflate(DetailCardActivity.this, R.layout.detail_card_nine);
                MyRotationView nineFirstIv = nine.findViewById(R.id.detail_card_nine_one);
                loadImage(nineFirstIv, 90, 0);
                setPreviewListener(nineFirstIv, 0);

                MyRotationView nineSecondIv = nine.findViewById(R.id.detail_card_nine_two);
                loadImage(nineSecondIv, 90, 1);
                setPreviewListener(nineSecondIv, 1);

                MyRotationView nineThreeIv = nine.findViewById(R.id.detail_card_nine_three);
                loadImage(nineThreeIv, 90, 2);
                setPreviewListener(nineThreeIv, 2);

                MyRotationView nineFourIv = nine.findViewById(R.id.detail_card_nine_four);
                loadImage(nineFourIv, 90, 3);
                setPreviewListener(nineFourIv, 3);

                MyRotationView nineFiveIv = nine.findViewById(R.id.detail_card_nine_five);
                loadImage(nineFiveIv, 90, 4);
                setPreviewListener(nineFiveIv, 4);

                MyRotationView nineSixIv = nine.findViewById(R.id.detail_card_nine_six);
                loadImage(nineSixIv, 90, 5);
                setPreviewListener(nineSixIv, 5);

                MyRotationView nineSevenIv = nine.findViewById(R.id.detail_card_nine_seven);
                loadImage(nineSevenIv, 90, 6);
                setPreviewListener(nineSevenIv, 6);

                MyRotationView nineEightIv = nine.findViewById(R.id.detail_card_nine_eight);
                loadImage(nineEightIv, 90, 7);
                setPreviewListener(nineEightIv, 7);

                MyRotationView nineNineIv = nine.findViewById(R.id.detail_card_nine_nine);
                loadImage(nineNineIv, 90, 8);
                setPreviewListener(nineNineIv, 8);

                contentLayout.addView(nine);
                break;
            default:
                break;
        }
    }

    /**
     * Opens MyImagePreviewActivity at the tapped index with request code 1003. imageItems is read
     * when the tap happens, not when the listener is set, so a grid drawn before a reload still
     * previews the current card's list.
     */
    private void setPreviewListener(MyRotationView imageView, int photoIndex) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailCardActivity.this, MyImagePreviewActivity.class);
                intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, photoIndex);
                intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, imageItems);
                intent.putExtra("isOrigin", true);
                intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivityForResult(intent, 1003);
            }
        });
    }

    /**
     * Results from the edit (50000) and preview (1003) requests are ignored; fresh data comes from
     * the reload in onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Built like the share popup, but with the edit and delete items and a raw -110 px x offset.
     */
    private void showMorePopup(ImageView v) {
        View layout = AppHelper.inflate(DetailCardActivity.this, R.layout.pop_more);
        editView = layout.findViewById(R.id.edit_ll_edit);
        editView.setOnClickListener(this);
        deleteView = layout.findViewById(R.id.edit_ll_delete);
        deleteView.setOnClickListener(this);

        morePopup = new PopupWindow(layout, DensityUtils.dpToPx(DetailCardActivity.this, 106.0F), DensityUtils.dpToPx(DetailCardActivity.this, 90.0F));
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(true);
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.showAsDropDown(v, -110, DensityUtils.dpToPx(DetailCardActivity.this, 5.0F));
    }

    /**
     * Loads photos[photoIndex] as a bitmap, with the target size converted from dp to px. For
     * example, 90 dp on a screen with a density of 3 gives 270 px. The bitmap is handed to the
     * view as a one-element array. Any exception during the request is caught and printed, so a
     * failing cell stays blank instead of crashing the grid.
     */
    private void loadImage(final MyRotationView view, final int size, final int photoIndex) {
        try {
            Glide.with(this).load(photos.get(photoIndex)).asBitmap().centerCrop()
                    .error(R.drawable.common_default_icon).into(new SimpleTarget<Bitmap>(DensityUtils.dpToPx(DetailCardActivity.this, size), DensityUtils.dpToPx(DetailCardActivity.this, size)) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Bitmap[] bitmaps = {resource};
                    view.setImgs(bitmaps);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancel and the close icon only dismiss. Confirm dismisses first, then deletes and logs the
     * event, so the dialog is gone before the delete request runs.
     */
    private void showDeleteDialog() {
        final CustomDialog dialog = new CustomDialog(DetailCardActivity.this);
        View view = LayoutInflater.from(DetailCardActivity.this).inflate(R.layout.dialog_delete, null);
        view.findViewById(R.id.dialog_if_save_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.dialog_if_save_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteAlbum();
                AnalyticsUtils.onEvent(DetailCardActivity.this, EventNames.DELETE_CARD);
            }
        });

        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();
    }


    /**
     * Only runs when online; offline it shows a toast and nothing is deleted. After the server
     * confirms, the cached album, its photo rows and any tag pointing at it are updated locally,
     * and then another card is shown or the screen closes.
     */
    private void deleteAlbum() {
        if (NetworkUtils.isConnected(DetailCardActivity.this)) {
            AlbumNetwork.getInstance().deleteAlbum(albumId, new ResultSubscriber() {
                public void onSuccess(Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        AlbumCache.deleteById(album.getId());

                        //将与相册有关的照片信息删除
                        AlbumPhotoDao.deleteById(albumId);

                        // A tag linked to the deleted album is marked unfinished and given album
                        // id -1, which detaches it from the deleted album in TagsDao.
                        tagsResponse = TagsDao.findByAlbumId(albumId);
                        if (tagsResponse != null) {
                            tagsResponse.setFinished(false);
                            tagsResponse.setAlbum_id(-1);
                            TagsDao.saveOrUpdate(tagsResponse);
                        }
                        // remove(int) drops the entry at position, which shifts every later index
                        // down by one.
                        albums.remove(position);
                        // In 257 mode, a remaining size of 1 means only the empty slot is left, so
                        // the screen closes. If the last entry was deleted, position now equals
                        // the size and display wraps to index 0. Deleting index 0 moves the slot
                        // to index 0, so it goes back to index 1; for example, [A, slot, B, C]
                        // becomes [B, slot, C], and index 0 shows B.
                        if (sourceType == 257) {
                            if (albums.size() == 1) {
                                finish();
                            } else {
                                if (position == albums.size()) {
                                    loadAlbum(0);
                                } else if (position == 0) {
                                    albums.add(1, albums.remove(0));
                                    loadAlbum(0);
                                } else {
                                    loadAlbum(position);
                                }
                            }
                        } else {
                            // Outside 257 mode, an empty list closes the screen; otherwise
                            // position wraps with modulo. For example, deleting index 2 of [A, B,
                            // C] leaves [A, B] and 2 % 2 shows A, while deleting index 1 leaves
                            // [A, C] and shows C.
                            if (albums.size() == 0) {
                                finish();
                            } else {
                                loadAlbum(position%albums.size());
                            }

                        }

                    } else {
                        handleError(response);
                    }
                }

                @Override
                public void onNext(Object o) {
                    onSuccess((Response) o);
                }
            });
        } else {
            AppHelper.showToast("网络链接中断！");
        }
    }


    /**
     * Three actions: close only dismisses, the friend button shares straight away, and the circle
     * button copies text and then asks for confirmation before sharing.
     */
    private void showSaveSuccessDialog() {
        final CustomDialog dialog = new CustomDialog(DetailCardActivity.this);
        View view = LayoutInflater.from(DetailCardActivity.this).inflate(R.layout.save_success_can_share, null);
        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.dialog_share_ll_wechat_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the card has loaded there is no title to copy, so the tap is ignored and
                // the dialog stays open.
                if (album == null) {
                    return;
                }
                dialog.dismiss();

                //将内容复制到剪切板
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts the title in full-width brackets followed by the description on the
                // clipboard; for example, title First steps and description Walked today give
                // ［First steps］Walked today.
                clipboardManager.setText("［" + album.getTitle() + "］" + album.getDescription());
                AnalyticsUtils.onEvent(getCurrentActivity(), EventNames.SAVE_SHARE_CIRCLE);
                //弹出确认分享的dialog

                {
                    // Confirmation dialog. Its button dismisses first, then shows a toast and
                    // stops if WechatUtils reports WeChat unavailable, and otherwise runs
                    // shareToWeChatCircle.
                    final CustomDialog customSureDialog = new CustomDialog(getCurrentActivity());
                    View sureView = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.dialog_sure_share, null);
                    sureView.findViewById(R.id.dialog_sure_share_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsUtils.onEvent(getCurrentActivity(), EventNames.SURE_SHARE);
                            customSureDialog.dismiss();
                            if (!WechatUtils.isWechatAvailable(getCurrentActivity())) {
                                AppHelper.showToast(getCurrentActivity(), "请先安装微信客户端");
                                return;
                            }
                            shareToWeChatCircle();
                        }
                    });
                    // The sure_share_title string resource is used as a format string with the
                    // title substituted, and Html.fromHtml renders any markup it contains.
                    String sureTitle = String.format(AppHelper.getString(R.string.sure_share_title), album.getTitle());
                    TextView sureTitleView = (TextView) sureView.findViewById(R.id.dialog_sure_share_title);
                    sureTitleView.setText(Html.fromHtml(sureTitle));
                    sureView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customSureDialog.dismiss();
                        }
                    });
                    customSureDialog.setView(sureView);
                    customSureDialog.show();
                }
            }
        });

        // Unlike the circle button, this one has no album check before starting the upload.
        view.findViewById(R.id.dialog_share_ll_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //将生成的图片上传，返回地址之后调用微信分享
                shareToWeChatFriend();

            }
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Either popup may still be null if it was never opened. Both are dismissed because one click
     * handler serves the items of both.
     */
    private void dismissPopups() {
        if (morePopup != null) {
            morePopup.dismiss();
        }

        if (sharePopup != null) {
            sharePopup.dismiss();
        }
    }

    /**
     * Registers the receiver for three actions, though it acts only on Wi‑Fi network state. Then
     * it reloads the current card from the network or the cache. The albums list is fetched only
     * when online, so offline it keeps its previous contents and may stay empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, wifiFilter);

        // Offline shows a toast and the cached card, and albums is left untouched.
        if (!NetworkUtils.isConnected(DetailCardActivity.this)) {
            AppHelper.showToast("网络链接中断！");
            loadLocalData();
        } else {
            //请求网络
            AlbumNetwork.getInstance().getAlbum(albumId, new ResultSubscriber() {
                // Full refresh of album, photos, texts and imageItems, followed by redrawing the
                // grid.
                public void onSuccess(Response<AlbumResponse> response) {
                    if (response.isSuccessful()) {
                        photos.clear();
                        photos.addAll(response.body().getPhotos());
                        titleView.setText(response.body().getTitle());
                        descView.setText(response.body().getDescription());
                        timeView.setText(response.body().getBaby_time());
                        album = response.body();

                        imageItems.clear();

                        for (int i = 0; i < response.body().getPhotos().size(); i++) {
                            ImageItem item = new ImageItem();
                            item.path = response.body().getPhotos().get(i);
                            imageItems.add(item);
                        }

                        //重新加载
                        showPhotos(response.body().getPhotos());
                    } else {
                        loadLocalData();
                        handleError(response);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadLocalData();
                }

                @Override
                public void onNext(Object o) {
                    onSuccess((Response) o);
                }
            });

            //获取相册列表
            AlbumNetwork.getInstance().getAlbums(0, SpUtils.getInt(DetailCardActivity.this, "X-Total-Count", "X-Total-Count"), new ResultSubscriber() {
                // Same list rebuild as in the network receiver, with the placeholder inserted at
                // index 1 in 257 mode.
                public void onSuccess(Response<List<AlbumListResponse>> response) {
                    if (response.isSuccessful()) {

                        if (sourceType == 257) {
                            albums.clear();
                            albums.addAll(response.body());
                            albums.add(1, new AlbumListResponse());
                        } else {
                            albums.clear();
                            albums.addAll(response.body());
                        }

                    } else {

                        if (sourceType == 257) {
                            albums.clear();
                            albums.addAll(AlbumCache.findAll());
                            albums.add(1, new AlbumListResponse());
                        } else {
                            albums.clear();
                            albums.addAll(AlbumCache.findAll());
                        }
                        handleError(response);
                    }
                }

                @Override
                public void onNext(Object o) {
                    onSuccess((Response) o);
                }
            });


        }
    }

    /**
     * Unregisters the receiver registered in onResume; the two calls must stay paired so each
     * registration has one unregistration.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Uploads an image of the card, creates a sharing for albumId, and sends it to a WeChat friend
     * as a web page. photos.get(0) is used as the thumbnail, or the uploaded card image when the
     * card has no photo.
     */
    private void shareToWeChatFriend() {
        QiniuUploader.uploadImage(DetailCardActivity.this, AppHelper.saveViewAsImage(contentBgLayout),
                new MessageCallback() {
                    @Override
                    public void onMessage(String msg) {
                        SharingApi.getInstance().createSharing(msg, albumId, new ResultSubscriber() {
                            public void onSuccess(Response<ShareResponse> response) {
                                if (response.isSuccessful()) {
                                    // Sends to a friend as a web page, passing title and
                                    // description as separate text arguments along with the
                                    // sharing URL.
                                    ShareDialog.shareContent("friend", "web", album.getTitle(), album.getDescription(), photos.isEmpty() ? msg : photos.get(0), response.body().getSharing_url());
                                } else {
                                    handleError(response);
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                onSuccess((Response) o);
                            }
                        });
                    }
                });
    }

    /**
     * Same upload, createSharing and share chain as shareToWeChatFriend, but aimed at the circle
     * target.
     */
    private void shareToWeChatCircle() {
        QiniuUploader.uploadImage(DetailCardActivity.this, AppHelper.saveViewAsImage(contentBgLayout),
                new MessageCallback() {
                    @Override
                    public void onMessage(String msg) {
                        SharingApi.getInstance().createSharing(msg, albumId, new ResultSubscriber() {
                            public void onSuccess(Response<ShareResponse> response) {
                                if (response.isSuccessful()) {
                                    // The first text argument joins title and description with no
                                    // separator, e.g. First steps and Walked today give First
                                    // stepsWalked today; the description is passed again on its
                                    // own.
                                    ShareDialog.shareContent("circle", "web", album.getTitle()+album.getDescription(), album.getDescription(), photos.isEmpty() ? msg : photos.get(0), response.body().getSharing_url());
                                } else {
                                    handleError(response);
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                onSuccess((Response) o);
                            }
                        });
                    }
                });
    }


}
