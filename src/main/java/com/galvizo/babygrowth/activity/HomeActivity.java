/*
 * Runs the home screen, which shows albums from AlbumNetwork either in a horizontal slide pager or
 * in a two-column staggered flow grid, with a side drawer listing babies from BabyNetwork.
 * initViews starts the version check and the tag, user and first album requests, and builds the
 * drawer. onResume reloads albums (from AlbumCache when offline) and babies each time the screen
 * comes back. Shared fields tie the parts together: displayMode picks the visible list, slideCache
 * and flowCache mirror what each list shows so a tapped position can be turned into an album id,
 * and slidePage/flowPage track paging, with -1 meaning no further pages. Lists built for the flow
 * grid get an empty AlbumListResponse at index 1, and openDetailCard's offset of 2 in flow mode
 * accounts for it.
 */
package com.galvizo.babygrowth.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.adapter.AlbumAdapter;
import com.galvizo.babygrowth.adapter.BabyAdapter;
import com.galvizo.babygrowth.adapter.FlowAdapter;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.base.BaseRecyclerAdapter;
import com.galvizo.babygrowth.listener.RecyclerItemListener;
import com.galvizo.babygrowth.db.AlbumCache;
import com.galvizo.babygrowth.db.TagsDao;
import com.galvizo.babygrowth.db.UserInfoDao;
import com.galvizo.babygrowth.network.api.AlbumNetwork;
import com.galvizo.babygrowth.network.api.BabyNetwork;
import com.galvizo.babygrowth.network.api.DeviceApi;
import com.galvizo.babygrowth.network.api.OplogNetwork;
import com.galvizo.babygrowth.network.api.TagsApi;
import com.galvizo.babygrowth.network.api.UserApi;
import com.galvizo.babygrowth.network.api.VersionApi;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.download.upgrade.UpgradeHelper;
import com.galvizo.babygrowth.network.responsebean.AlbumListResponse;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;
import com.galvizo.babygrowth.network.responsebean.UserInfoResponse;
import com.galvizo.babygrowth.network.responsebean.VersionResponse;
import com.galvizo.babygrowth.utils.AnalyticsUtils;
import com.galvizo.babygrowth.utils.DeviceInfoUtil;
import com.galvizo.babygrowth.utils.EventNames;
import com.galvizo.babygrowth.utils.NetworkUtils;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.utils.TimeUtils;
import com.galvizo.babygrowth.view.RefreshHeaderView;
import com.galvizo.babygrowth.view.recyclerviewpager.RecyclerViewPager;
import com.galvizo.babygrowth.widget.CustomDialog;
import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Taps on its own views come to onClick, which passes each one to super first and then switches on
 * the view id.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = HomeActivity.class.getSimpleName();
    private TextView drawerSettingView;
    private RecyclerViewPager slidePager;
    private AlbumAdapter slideAdapter;
    private ImageView settingRightView;
    private ImageView settingLeftView;
    private ImageView moreView;
    private Button addButton, firstButton;
    private IRecyclerView flowRecyclerView;
    private StaggeredGridLayoutManager flowLayoutManager;
    private FlowAdapter flowAdapter;
    private RefreshHeaderView refreshHeaderView;
    /**
     * Besides choosing the visible list, this value picks which cache openDetailCard reads, how
     * many albums onResume requests and which analytics event the add and first buttons send.
     */
    private int displayMode = 256;//256为轮播模式，257为流模式
    private IRecyclerView drawerRecyclerView;
    private LinearLayoutManager drawerLayoutManager;
    private DrawerLayout drawerLayout;
    /**
     * Static, so it can be read without an instance; it is true from initViews until onDestroy.
     */
    public static boolean alive = false;
    /**
     * Indexed by drawer position minus 2 in the drawer click handler; setupDrawer adds to it and
     * each onResume clears and refills it.
     */
    private List<BabyResponse> babies = new ArrayList<>();
    private BabyAdapter drawerAdapter;
    /**
     * Kept so that setupFlowView and setupSlideView can remove the listener from their previous
     * call before adding a new one.
     */
    private RecyclerItemListener flowItemListener, slideItemListener;

    /**
     * Albums per page; page n starts at offset (n - 1) * pageSize, so page 3 starts at 20 and
     * covers albums 20 to 29.
     */
    private int pageSize = 10;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initViews() {
        alive = true;
        setHeaderVisible(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerSettingView = (TextView) findViewById(R.id.home_drawer_setting);
        drawerSettingView.setOnClickListener(this);
        settingRightView = (ImageView) findViewById(R.id.iv_setting_right);
        settingRightView.setOnClickListener(this);
        // A selected right toggle stands for slide mode, so it starts selected to match
        // displayMode 256.
        settingRightView.setSelected(true);
        settingLeftView = (ImageView) findViewById(R.id.iv_setting_left);
        settingLeftView.setOnClickListener(this);
        moreView = (ImageView) findViewById(R.id.string_more);
        // Hidden at start; setupSlideView makes it visible once albums arrive.
        moreView.setVisibility(View.GONE);
        addButton = (Button) findViewById(R.id.home_add);
        addButton.setOnClickListener(this);
        firstButton = (Button) findViewById(R.id.home_first);
        firstButton.setOnClickListener(this);
        slidePager = (RecyclerViewPager) findViewById(R.id.slid_recyclerview);
        flowRecyclerView = (IRecyclerView) findViewById(R.id.flow_recyclerview);
        // The grid is made invisible rather than gone, the same state that onClick restores for
        // slide mode.
        slidePager.setVisibility(View.VISIBLE);
        flowRecyclerView.setVisibility(View.INVISIBLE);
        displayMode = 256;

        // The device upload runs at most once a day: only when the stored one-time value for this
        // user differs from today's date in yyyyMMdd form.
        if (!SpUtils.getOneTimeValue(SpUtils.getUserId()).equals(TimeUtils.formatDateWithPattern("yyyyMMdd", System.currentTimeMillis()))) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 10000 is matched in onRequestPermissionsResult, which does the
                // upload once the permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10000);

            } else {
                DeviceApi.getInstance().uploadDevice(this);
            }
        }
        // Shows an upgrade dialog only when the server answers "yes"; an unsuccessful response
        // goes to handleError.
        VersionApi.getInstance().fetchLatestVersion(this, new ResultSubscriber() {
            public void onSuccess(Response<VersionResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getUpgrade().equals("yes")) {
                        String url = response.body().getVersion().getUrl();
                        // The URL is split at its last slash, so "a/b/app.apk" gives the directory
                        // "a/b/" and the file name "app.apk", which are passed on to
                        // UpgradeHelper.
                        int index = url.lastIndexOf("/");
                        final String directory = url.substring(0, index + 1);
                        final String fileName = url.substring(index + 1);
                        // Versions are compared part by part as numbers, a missing part counting
                        // as 0. For example, an installed "0.8.10" is below a force version
                        // "0.9.0", because 8 < 9, so the forced dialog is shown.
                        String[] version = DeviceInfoUtil.getAppVersion(HomeActivity.this).split("\\.");
                        String[] forceVersion = response.body().getVersion().getForce_app_version().split("\\.");
                        int compare = 0;
                        // The loop stops at the first part that differs; a part that is not a
                        // number makes parseInt throw.
                        for (int i = 0; compare == 0 && i < Math.max(version.length, forceVersion.length); i++) {
                            compare = Integer.compare(i < version.length ? Integer.parseInt(version[i]) : 0,
                                    i < forceVersion.length ? Integer.parseInt(forceVersion[i]) : 0);
                        }
                        // Zero or less means the installed version is at or below the force
                        // version, an equal version included, so the forced dialog is used; only a
                        // newer install gets the optional one.
                        if (compare <= 0) {
                            showForceUpgradeDialog(directory, fileName, response.body());
                        } else {
                            showChooseUpgradeDialog(directory, fileName, response.body());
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
        // Tags for the stored baby id are saved to TagsDao; an unsuccessful response is ignored
        // here.
        TagsApi.getInstance().fetchBabyTags(SpUtils.getBabyId(), new ResultSubscriber() {
            public void onSuccess(Response<List<TagsResponse>> response) {
                if (response.isSuccessful()) {
                    TagsDao.saveAll(response.body());
                }
            }

            @Override
            public void onNext(Object o) {
                onSuccess((Response) o);
            }
        });
        AnalyticsUtils.initAnalytics(this);
        // Builds the drawer list and starts its own baby request, which can also store a default
        // baby id.
        setupDrawer();
        UserApi.getInstance().fetchUserInfo(new ResultSubscriber() {
            public void onSuccess(Response<UserInfoResponse> response) {
                if (response.isSuccessful()) {
                    UserInfoDao.saveOrUpdate(response.body());
                }
            }

            @Override
            public void onNext(Object o) {
                onSuccess((Response) o);
            }
        });
        // Loads the first page for both lists; the slide pager gets the response list directly and
        // the flow grid gets a copy in flowAlbums.
        AlbumNetwork.getInstance().getAlbums(0, pageSize, new ResultSubscriber() {
            public void onSuccess(Response<List<AlbumListResponse>> response) {
                if (response.isSuccessful()) {
                    setupSlideView(response.body());
                    // Cleared first: onResume may have filled it from the cache already.
                    flowAlbums.clear();
                    flowAlbums.addAll(response.body());
                    // An empty body has already received setupSlideView's placeholder, so the list
                    // holds at least one item when the empty entry goes in at index 1.
                    flowAlbums.add(1, new AlbumListResponse());
                    setupFlowView(flowAlbums);
                } else {
                    // On an unsuccessful response the first cached page is used instead; the slide
                    // pager gets it even when it is empty, in which case it shows the placeholder
                    // card.
                    setupSlideView(AlbumCache.getPage(0, pageSize));
                    // The flow grid is only set up when the cache page is non-empty, since add(1,
                    // …) on an empty list would throw.
                    if (AlbumCache.getPage(0, pageSize).size() > 0) {
                        flowAlbums.clear();
                        flowAlbums.addAll(AlbumCache.getPage(0, pageSize));
                        flowAlbums.add(1, new AlbumListResponse());
                        setupFlowView(flowAlbums);
                    }
                }
            }

            @Override
            public void onNext(Object o) {
                onSuccess((Response) o);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request falls back to the cache exactly as an unsuccessful response
                // does.
                setupSlideView(AlbumCache.getPage(0, pageSize));
                if (AlbumCache.getPage(0, pageSize).size() > 0) {
                    flowAlbums.clear();
                    flowAlbums.addAll(AlbumCache.getPage(0, pageSize));
                    flowAlbums.add(1, new AlbumListResponse());
                    setupFlowView(flowAlbums);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_setting_right:
                // Switches between the two lists; moreView is only visible in slide mode.
                if (settingRightView.isSelected()) {
                    settingRightView.setSelected(false);
                    slidePager.setVisibility(View.INVISIBLE);
                    flowRecyclerView.setVisibility(View.VISIBLE);
                    displayMode = 257;
                    moreView.setVisibility(View.GONE);
                } else {
                    settingRightView.setSelected(true);
                    slidePager.setVisibility(View.VISIBLE);
                    flowRecyclerView.setVisibility(View.INVISIBLE);
                    displayMode = 256;
                    moreView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_setting_left:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.home_add:
                // The same button sends a different analytics event depending on which list is
                // showing.
                if (displayMode == 256) {
                    AnalyticsUtils.onEvent(this, EventNames.hpClickCreate);
                } else if (displayMode == 257) {
                    AnalyticsUtils.onEvent(this, EventNames.vpClickCreate);
                }
                Intent addIntent = new Intent(this, EditCardActivity.class);
                startActivityForResult(addIntent, 5000);
                break;
            case R.id.home_first:
                if (displayMode == 256) {
                    AnalyticsUtils.onEvent(this, EventNames.hpClickFirst);
                } else if (displayMode == 257) {
                    AnalyticsUtils.onEvent(this, EventNames.vpClickFirst);
                }
                // Unlike the add button, this opens TempletActivity without waiting for a result.
                startActivity(new Intent(HomeActivity.this, TempletActivity.class));

                break;
            case R.id.home_drawer_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            default:
                break;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so that alive is true only while this screen exists.
        alive = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the drawer on pause means the screen returns with it shut.
        drawerLayout.closeDrawers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10000:
                // grantResults is empty when the request is cancelled, hence the length check
                // before reading index 0.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DeviceApi.getInstance().uploadDevice(this);
                } else {
                    AppHelper.showToast("您还没有赋予权限！");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Applies one page of slide albums: an empty page marks the end of paging, a replace swaps the
     * whole list and an append adds to the end, with slideCache kept equal to the adapter's
     * contents.
     */
    private void onSlidePageLoaded(List<AlbumListResponse> data, boolean replace) {
        if (data.size() == 0) {
            // An empty replace clears the pager, but slideCache keeps its old albums.
            if (replace && slideAdapter != null) {
                slideAdapter.replaceData(data);
            }
            // -1 makes the pager's onLoadMore show the end-of-list toast instead of requesting
            // another page.
            slidePage = -1;
        } else {
            // Without an adapter the page is dropped and slideCache is left unchanged.
            if (slideAdapter != null) {
                if (replace) {
                    // The mode toggle is offered only when there are at least three albums; the
                    // same threshold is used in setupSlideView, onFlowPageLoaded and onResume.
                    if (data.size() >= 3) {
                        settingRightView.setVisibility(View.VISIBLE);
                    } else {
                        settingRightView.setVisibility(View.GONE);
                    }
                    slideAdapter.replaceData(data);
                    // slideCache must match the pager, because openDetailCard uses the tapped
                    // position directly as an index into it.
                    slideCache.clear();
                    slideCache.addAll(data);
                } else {
                    slideAdapter.appendData(data);
                    slideCache.addAll(data);
                }
            }

        }

    }

    /**
     * Applies one page of flow albums. An empty page ends paging, and on a replace it switches
     * back to slide mode. A replace with fewer than three albums also falls back to slide mode.
     * Otherwise it fills the grid and flowCache, each with the empty entry at index 1.
     */
    private void onFlowPageLoaded(List<AlbumListResponse> data, boolean replace) {
        if (data.size() == 0) {
            // Shown for every empty page, whether from a refresh, a replace or a load-more.
            AppHelper.showToast("已经是最近所有上传的照片了");
            // With no albums at all, the screen returns to slide mode and the toggle is hidden, so
            // the empty grid cannot be chosen.
            if (replace) {
                if (slideAdapter != null) {
                    slideAdapter.replaceData(data);
                }
                settingRightView.setSelected(true);
                slidePager.setVisibility(View.VISIBLE);
                flowRecyclerView.setVisibility(View.INVISIBLE);
                displayMode = 256;
                moreView.setVisibility(View.VISIBLE);
                settingRightView.setVisibility(View.GONE);
            }
            flowPage = -1;
        } else {
            if (flowAdapter != null) {
                if (replace) {
                    // With one or two albums the slide pager gets them and slide mode is forced;
                    // the flow adapter keeps whatever it showed before.
                    if (data.size() < 3) {
                        if (slideAdapter != null) {
                            slideAdapter.replaceData(data);
                        }
                        settingRightView.setSelected(true);
                        slidePager.setVisibility(View.VISIBLE);
                        flowRecyclerView.setVisibility(View.INVISIBLE);
                        displayMode = 256;
                        moreView.setVisibility(View.VISIBLE);
                        settingRightView.setVisibility(View.GONE);
                    } else {
                        // The caller's list is modified here, so data already holds the empty
                        // entry when it is copied into flowCache below.
                        data.add(1, new AlbumListResponse());
                        flowAdapter.replaceData(data);

                    }

                    flowCache.clear();
                    flowCache.addAll(data);
                    // With 3 or more albums data already holds the empty entry added above.
                    if (data.size() < 3) {
                        flowCache.add(1, new AlbumListResponse());
                    }
                } else {
                    // Appended pages carry no extra entry; the single one at index 1 stays in
                    // place, so the offset of 2 still holds for later rows.
                    flowAdapter.appendData(data);
                    flowCache.addAll(data);
                }
            }
        }
    }

    /**
     * These start at pageSize because pageSize is declared earlier and field initialisers run in
     * source order; each holds how many albums the matching list had loaded, for onResume to
     * request again.
     */
    private int flowLoadedCount = pageSize;
    private int slideLoadedCount = pageSize;

    @Override
    protected void onResume() {
        super.onResume();
        // Offline, every cached album is shown at once instead of a page, and both caches are
        // rebuilt to match.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            AppHelper.showToast("网络链接中断！");
            offlineAlbums.clear();
            flowAlbums.clear();
            offlineAlbums.addAll(AlbumCache.findAll());
            flowAlbums.addAll(AlbumCache.findAll());
            rebuildCachesFromAlbumCache();
            // Fewer than three cached albums forces slide mode, so the flow branch below is
            // reached only with three or more.
            if (offlineAlbums.size() < 3) {
                settingRightView.setSelected(true);
                slidePager.setVisibility(View.VISIBLE);
                flowRecyclerView.setVisibility(View.INVISIBLE);
                displayMode = 256;
                settingRightView.setVisibility(View.GONE);
                moreView.setVisibility(View.VISIBLE);
            } else {
                settingRightView.setVisibility(View.VISIBLE);
            }
            if (displayMode == 256) {
                if (slideAdapter != null) {
                    slideAdapter.replaceData(offlineAlbums);
                } else {
                    // setupSlideView gets a fresh findAll list, so the placeholder it adds for an
                    // empty list does not land in offlineAlbums.
                    setupSlideView(AlbumCache.findAll());//重新加载
                }
                // flowAlbums, the grid's own list, was refilled above without its empty entry, so
                // the grid is given the cached albums as flowCache holds them.
                if (flowAdapter != null) {
                    flowAdapter.replaceData(flowCache);
                }
            } else if (displayMode == 257) {
                // Safe to insert at index 1 here, because this branch needs at least three cached
                // albums.
                flowAlbums.add(1, new AlbumListResponse());
                setupFlowView(flowAlbums);//重新加载
            }
            return;

        }
        // Requests everything loaded so far in one call: after slide page 3 has been loaded,
        // slideLoadedCount is 30, so albums 0 to 29 come back.
        AlbumNetwork.getInstance().getAlbums(0, displayMode == 256 ? slideLoadedCount : flowLoadedCount,
                new ResultSubscriber() {
                    public void onSuccess(Response<List<AlbumListResponse>> response) {
                        if (response.isSuccessful()) {
                            // Under three albums forces slide mode and refreshes only the pager
                            // and slideCache.
                            if (response.body().size() < 3) {
                                settingRightView.setVisibility(View.GONE);
                                if (slideAdapter != null) {
                                    slideAdapter.replaceData(response.body());
                                }
                                slidePager.setVisibility(View.VISIBLE);
                                flowRecyclerView.setVisibility(View.INVISIBLE);
                                displayMode = 256;
                                moreView.setVisibility(View.VISIBLE);
                                slideCache.clear();
                                slideCache.addAll(response.body());
                            } else {
                                if (slideAdapter != null) {
                                    slideAdapter.replaceData(response.body());
                                }
                                slideCache.clear();
                                slideCache.addAll(response.body());

                                settingRightView.setVisibility(View.VISIBLE);
                                // A separate list gets the empty entry, so response.body(), which
                                // the pager was just given, stays without it.
                                List<AlbumListResponse> datas = new ArrayList<>();
                                datas.addAll(response.body());
                                datas.add(1, new AlbumListResponse());
                                if (flowAdapter != null) {
                                    flowAdapter.replaceData(datas);
                                }
                                flowCache.clear();
                                flowCache.addAll(response.body());
                                flowCache.add(1, new AlbumListResponse());

                            }
                        } else {
                            // On an unsuccessful response both caches are rebuilt from AlbumCache.
                            // The adapters are left untouched.
                            rebuildCachesFromAlbumCache();
                        }

                    }

                    @Override
                    public void onNext(Object o) {
                        onSuccess((Response) o);
                    }
                });
        // A second baby request on every resume; the babies list is replaced while the drawer
        // adapter has the same albums appended rather than replaced.
        BabyNetwork.getInstance().getBabies(new ResultSubscriber() {
            public void onSuccess(Response<List<BabyResponse>> response) {
                if (response.isSuccessful()) {
                    babies.clear();
                    babies.addAll(response.body());
                    if (drawerAdapter != null) {
                        drawerAdapter.appendData(response.body());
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


    /**
     * Builds a new layout manager and adapter on each call, so calling it again replaces the
     * grid's contents completely.
     */
    private void setupFlowView(List<AlbumListResponse> data) {
        flowLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        flowRecyclerView.setLayoutManager(flowLayoutManager);
        flowAdapter = new FlowAdapter(flowRecyclerView, HomeActivity.this, data);
        // The refresh header is made once and reused across calls.
        if (refreshHeaderView == null) {
            refreshHeaderView = new RefreshHeaderView(this);
        }
        flowRecyclerView.setRefreshHeaderView(refreshHeaderView);
        flowRecyclerView.setIAdapter(flowAdapter);
        flowRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After a page comes back empty, flowPage is -1 and further load-more requests are
                // ignored until a refresh or replace resets it.
                if (flowPage == -1) {
                    return;
                }
                // The page number is raised before the request, so from page 1 the next request is
                // page 2 at offset 10.
                loadFlowPage(false, ++flowPage);
            }
        });
        flowRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFlow();
            }
        });
        // The listener of an earlier call is dropped, so a tap opens one screen.
        flowRecyclerView.removeOnItemTouchListener(flowItemListener);
        flowItemListener = new RecyclerItemListener(flowRecyclerView) {
            @Override
            public void onItemPressed(final RecyclerView.ViewHolder holder) {

            }

            @Override
            public void onItemClick(final RecyclerView.ViewHolder holder) {

                // positions 0, 1 and 3 hold no album card
                if (holder.getAdapterPosition() == 3 || holder.getAdapterPosition() == 0 || holder.getAdapterPosition() == 1) {
                    return;
                } else {
                    openDetailCard(holder.getAdapterPosition());
                }
            }
        };
        flowRecyclerView.addOnItemTouchListener(flowItemListener);
    }

    /**
     * Sets up the horizontal pager over data, with its tap listener and its refresh and load-more
     * callbacks.
     */
    private void setupSlideView(final List<AlbumListResponse> data) {
        slidePager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        slidePager.setHasFixedSize(true);
        // The toggle check runs before the placeholder is added, so an empty list still hides it.
        if (data.size() >= 3) {
            settingRightView.setVisibility(View.VISIBLE);
        } else {
            settingRightView.setVisibility(View.GONE);
        }
        moreView.setVisibility(View.VISIBLE);
        // The caller's list is modified: with no albums, one placeholder card is added so the
        // pager has something to show.
        if (data.size() == 0) {
            AlbumListResponse placeholder = new AlbumListResponse();
            placeholder.setBaby_time("某年某月");
            placeholder.setTitle("我的第一次记录");
            data.add(placeholder);
        }
        slideAdapter = new AlbumAdapter(slidePager, this, data);
        slidePager.setAdapter(slideAdapter);
        // As in setupFlowView, the listener of an earlier call is dropped.
        slidePager.removeOnItemTouchListener(slideItemListener);
        slideItemListener = new RecyclerItemListener(slidePager) {
            @Override
            public void onItemPressed(final RecyclerView.ViewHolder holder) {
            }

            @Override
            public void onItemClick(final RecyclerView.ViewHolder holder) {
                // A single card without a cover is taken to be the placeholder, and tapping it
                // does nothing.
                if (data.size() == 1 && data.get(0).getCover() == null) {
                    return;
                }
                // The layout position is used as the slideCache index in openDetailCard.
                openDetailCard(holder.getLayoutPosition());
            }
        };
        slidePager.addOnItemTouchListener(slideItemListener);
        slidePager.setOnGoToStory(new RecyclerViewPager.OnGoToStoryListener() {
            @Override
            public void onRefresh() {
                refreshSlide();
            }

            @Override
            public void onLoadMore() {
                // -1 means the last page came back empty, so only the end-of-list toast is shown.
                if (slidePage == -1) {
                    AppHelper.showToast("已经是最近所有上传的照片了");
                } else {
                    loadSlidePage(false, ++slidePage);
                }

            }
        });


    }

    /**
     * Rebuilds slideCache and flowCache from AlbumCache; the flow one gets its empty entry at index
     * 1 unless the cache is empty.
     */
    private void rebuildCachesFromAlbumCache() {
        slideCache = AlbumCache.findAll();
        flowCache = AlbumCache.findAll();
        // The guard matters because add(1, …) on an empty list throws.
        if (flowCache.size() > 0) {
            flowCache.add(1, new AlbumListResponse());
        }
    }

    /**
     * Called from the three outcomes of refreshSlide; slideCache is kept equal to what the pager
     * shows.
     */
    private void onSlideRefreshed(List<AlbumListResponse> data) {
        slideAdapter.replaceData(data);
        slideCache.clear();
        slideCache.addAll(data);
        AppHelper.showToast("刷新成功");
    }

    /**
     * Called from the three outcomes of refreshFlow; it also ends the pull-to-refresh animation.
     */
    private void onFlowRefreshed(List<AlbumListResponse> data) {
        // Inserts the empty entry at index 1 before the flow adapter sees the data, unless there
        // are no albums. The list passed in is modified.
        if (data.size() > 0) {
            data.add(1, new AlbumListResponse());
        }
        flowAdapter.replaceData(data);
        flowCache.clear();
        flowCache.addAll(data);
        flowRecyclerView.setRefreshing(false);
        AppHelper.showToast("刷新成功");
    }

    private void refreshFlow() {
        // Resetting to 1 lets load-more work again after paging had ended at -1.
        flowPage = 1;
        AlbumNetwork.getInstance().getAlbums(0, pageSize, new ResultSubscriber() {
            public void onSuccess(Response<List<AlbumListResponse>> response) {
                if (response.isSuccessful()) {
                    onFlowRefreshed(response.body());
                } else {
                    // On an unsuccessful response the first cached page is shown before the error
                    // is handled.
                    onFlowRefreshed(AlbumCache.getPage(0, pageSize));
                    handleError(response);
                }
            }

            @Override
            public void onNext(Object o) {
                onSuccess((Response) o);
            }

            @Override
            public void onError(Throwable e) {
                onFlowRefreshed(AlbumCache.getPage(0, pageSize));
            }
        });

    }

    private void refreshSlide() {
        // Same reset as refreshFlow, for the slide pager.
        slidePage = 1;
        AlbumNetwork.getInstance().getAlbums(0, pageSize, new ResultSubscriber() {
            public void onSuccess(Response<List<AlbumListResponse>> response) {
                if (response.isSuccessful()) {
                    onSlideRefreshed(response.body());
                } else {
                    onSlideRefreshed(AlbumCache.getPage(0, pageSize));
                    handleError(response);
                }

            }

            @Override
            public void onNext(Object o) {
                onSuccess((Response) o);
            }

            @Override
            public void onError(Throwable e) {
                onSlideRefreshed(AlbumCache.getPage(0, pageSize));
            }
        });
    }


    /**
     * Last page loaded for each list; -1 means a page came back empty and load-more is stopped.
     */
    private int flowPage = 1;
    private int slidePage = 1;


    /**
     * Builds the drawer list with a footer and fills it from the first baby request.
     */
    private void setupDrawer() {
        drawerRecyclerView = (IRecyclerView) findViewById(R.id.home_drawer_rv);
        drawerLayoutManager = new LinearLayoutManager(this);
        drawerRecyclerView.setLayoutManager(drawerLayoutManager);
        View footer = View.inflate(this, R.layout.drawer_footer, null);
        drawerRecyclerView.addFooterView(footer);
        // The footer opens GuideActivity.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, GuideActivity.class);
                startActivity(intent);
            }
        });

        BabyNetwork.getInstance().getBabies(new ResultSubscriber() {
            public void onSuccess(Response<List<BabyResponse>> response) {
                if (response.isSuccessful()) {
                    // -1 means no baby is stored yet, so the first one returned becomes the
                    // current baby and its oplog is uploaded; otherwise the stored id is uploaded.
                    if (SpUtils.getBabyId() == -1) {
                        if (response.body().size() > 0) {
                            SpUtils.putInt(HomeActivity.this, "USER_INFO", "baby_id_key", response.body().get(0).getId());
                            OplogNetwork.getInstance().uploadOplog(response.body().get(0).getId());
                        }
                    } else {
                        OplogNetwork.getInstance().uploadOplog(SpUtils.getBabyId());
                    }
                    // The list is appended to; onResume later clears and refills it.
                    babies.addAll(response.body());
                    drawerAdapter = new BabyAdapter(drawerRecyclerView, HomeActivity.this, response.body());
                    drawerRecyclerView.setIAdapter(drawerAdapter);
                    drawerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, ViewGroup viewGroup, int position) {
                            // Drawer positions are 2 ahead of babies indexes, so position 2 is
                            // babies.get(0).
                            final int babyId = babies.get(position - 2).getId();
                            OplogNetwork.getInstance().uploadOplog(babyId);
                            AppHelper.showToast("切换到宝贝：" + babies.get(position - 2).getName());
                            SpUtils.putInt(HomeActivity.this, "USER_INFO", "baby_id_key", babyId);
                            drawerAdapter.clearSelection();
                            drawerLayout.closeDrawers();
                            // The loaded counts go back to one page, so the next onResume asks for
                            // only the first ten albums of the new baby.
                            flowLoadedCount = pageSize;
                            slideLoadedCount = pageSize;
                            // Both lists are reloaded from page 1 with replace, which also resets
                            // their page counters.
                            loadSlidePage(true, 1);
                            loadFlowPage(true, 1);
                            TagsApi.getInstance().fetchBabyTags(babyId, new ResultSubscriber() {
                                public void onSuccess(Response<List<TagsResponse>> response) {
                                    if (response.isSuccessful()) {
                                        TagsDao.saveAll(response.body());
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
                    // An account with no babies is sent to GuideActivity.
                    if (response.body().size() <= 0) {
                        Intent intent = new Intent(HomeActivity.this, GuideActivity.class);
                        startActivity(intent);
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

    /**
     * Loads one slide page, replacing or appending, from the network or, when offline, from
     * AlbumCache at the same offset.
     */
    private void loadSlidePage(final boolean replace, final int page) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            AppHelper.showToast("网络链接中断！");
            // Offline, page 2 reads cached albums 10 to 19, and the page counter is left as it is.
            onSlidePageLoaded(AlbumCache.getPage((page - 1) * pageSize, pageSize), replace);

        } else {
            if (replace) {
                // A replace only resets slidePage on the online path.
                slidePage = 1;
            }
            AlbumNetwork.getInstance().getAlbums((page - 1) * pageSize, pageSize,
                    new ResultSubscriber() {
                        public void onSuccess(Response<List<AlbumListResponse>> response) {
                            // Updated for successful and unsuccessful responses alike, as soon as
                            // a response arrives.
                            slideLoadedCount = page * pageSize;
                            if (response.isSuccessful()) {
                                onSlidePageLoaded(response.body(), replace);
                            } else {
                                onSlidePageLoaded(AlbumCache.getPage((page - 1) * pageSize, pageSize), replace);
                                handleError(response);
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            onSuccess((Response) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            onSlidePageLoaded(AlbumCache.getPage((page - 1) * pageSize, pageSize), replace);
                        }
                    });
        }

    }

    /**
     * Flow counterpart of loadSlidePage; here a replace resets flowPage before the network check,
     * so the offline path resets it too.
     */
    private void loadFlowPage(final boolean replace, final int page) {
        if (replace) {
            flowPage = 1;

        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            AppHelper.showToast("网络链接中断！");
            onFlowPageLoaded(AlbumCache.getPage((page - 1) * pageSize, pageSize), replace);
        } else {
            AlbumNetwork.getInstance().getAlbums((page - 1) * pageSize, pageSize, new ResultSubscriber() {
                public void onSuccess(Response<List<AlbumListResponse>> response) {
                    // After page 2 this becomes 20, the count onResume requests next time.
                    flowLoadedCount = page * pageSize;
                    if (response.isSuccessful()) {
                        onFlowPageLoaded(response.body(), replace);
                    } else {
                        onFlowPageLoaded(AlbumCache.getPage((page - 1) * pageSize, pageSize), replace);
                        handleError(response);
                    }
                }

                @Override
                public void onNext(Object o) {
                    onSuccess((Response) o);
                }

                @Override
                public void onError(Throwable e) {
                    onFlowPageLoaded(AlbumCache.getPage((page - 1) * pageSize, pageSize), replace);
                }
            });
        }
    }

    /**
     * Offline copy of every cached album, given to the slide adapter in onResume.
     */
    private List<AlbumListResponse> offlineAlbums = new ArrayList<>();
    /**
     * List given to setupFlowView from initViews and from offline onResume.
     */
    private List<AlbumListResponse> flowAlbums = new ArrayList<>();
    /**
     * Mirrors of what each list shows, read by openDetailCard to turn a position into an album id.
     */
    private List<AlbumListResponse> slideCache = new ArrayList<>();
    private List<AlbumListResponse> flowCache = new ArrayList<>();

    /**
     * Opens DetailCardActivity for a tapped card, passing the album id, its index and the current
     * mode, and records a mode-specific analytics event.
     */
    private void openDetailCard(int position) {
        try {
            if (displayMode == 256) {//详情页
                // In slide mode the position is the slideCache index itself.
                AnalyticsUtils.trackHomeCardClick(this, String.valueOf(slideCache.get(position).getId()));
                Intent intent = new Intent(HomeActivity.this, DetailCardActivity.class);
                intent.putExtra(DetailCardActivity.detailCardExtra, slideCache.get(position).getId());
                intent.putExtra(DetailCardActivity.detailPositionExtra, position);
                intent.putExtra(DetailCardActivity.viewModelExtra, displayMode);
                startActivity(intent);
            } else if (displayMode == 257) {
                // In flow mode position p reads flowCache index p - 2: position 2 is index 0,
                // position 4 is index 2, and positions below 2 do nothing.
                if (position - 2 < 0) {
                    return;
                } else {
                    AnalyticsUtils.trackViewCardClick(this, String.valueOf(flowCache.get(position - 2).getId()));
                    Intent intent = new Intent(HomeActivity.this, DetailCardActivity.class);
                    intent.putExtra(DetailCardActivity.detailCardExtra, flowCache.get(position - 2).getId());
                    intent.putExtra(DetailCardActivity.detailPositionExtra, position - 2);
                    intent.putExtra(DetailCardActivity.viewModelExtra, displayMode);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Its close button dismisses the dialog and calls finishAll rather than leaving the user on
     * this screen.
     */
    private void showForceUpgradeDialog(final String directory, final String name, VersionResponse body) {
        final CustomDialog upgradeDialog = new CustomDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_force_upgrade, null);
        view.findViewById(R.id.force_upgrade_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                // Unlike the optional dialog, this call has no try block around it.
                UpgradeHelper.downloadOrInstall(HomeActivity.this, directory, name);
            }
        });
        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                finishAll();

            }
        });
        ((TextView) view.findViewById(R.id.force_upgrade_desc)).setText(body.getVersion().getIntro());
        upgradeDialog.setCustomView(view);
        upgradeDialog.show();
    }

    /**
     * Both later and close only dismiss; upgrade dismisses and starts the download or install.
     */
    private void showChooseUpgradeDialog(final String directory, final String name, VersionResponse body) {
        final CustomDialog upgradeDialog = new CustomDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_upgrade, null);
        view.findViewById(R.id.choose_upgrade_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
            }
        });
        view.findViewById(R.id.choose_upgrade_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                // A failure to start the download shows an error toast instead of propagating.
                try {
                    UpgradeHelper.downloadOrInstall(HomeActivity.this, directory, name);
                } catch (Exception e) {
                    AppHelper.showToast("下载地址错误，请联系管理员");
                }

            }
        });
        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.choose_upgrade_title)).setText(body.getVersion().getTitle());
        ((TextView) view.findViewById(R.id.choose_upgrade_desc)).setText(body.getVersion().getIntro());
        upgradeDialog.setCustomView(view);
        upgradeDialog.show();


    }


}
