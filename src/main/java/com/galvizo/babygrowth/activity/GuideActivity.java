/*
 * Runs a five-page onboarding pager that collects a new baby's nickname, birthday and gender,
 * creates the baby on the server and then offers recommended tags. Each page's view is inflated in
 * instantiateItem, and its widgets are kept in activity fields so listeners on the same page can
 * reach one another. Pages fill the shared nickname, birthday and gender fields in order, and the
 * Finish button on page 3 sends all three in one createBaby call. A successful call stores the new
 * baby id and fetches its tags into local storage. It then either opens the home screen or moves
 * to page 4, whose tag list leads to a card screen.
 */
package com.galvizo.babygrowth.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.adapter.RecommendAdapter;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.base.BaseRecyclerAdapter;
import com.galvizo.babygrowth.db.TagsDao;
import com.galvizo.babygrowth.network.api.BabyNetwork;
import com.galvizo.babygrowth.network.api.TagsApi;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;
import com.galvizo.babygrowth.utils.DensityUtils;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.utils.TimeUtils;
import com.galvizo.babygrowth.view.MyViewPager;
import com.galvizo.babygrowth.widget.BirthdayTimePicker;
import com.galvizo.babygrowth.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class GuideActivity extends BaseActivity {

    /**
     * Builds each page on demand: the pager calls instantiateItem for a page index and drops the
     * page again through destroyItem, so a page's fields are reassigned whenever it is rebuilt.
     */
    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View destView;
            // Page 0: the user picks one of two round buttons, and Next then acts on the choice
            // stored in selection.
            if (position == 0) {
                destView = View.inflate(GuideActivity.this, R.layout.guide_before, null);
                GuideActivity.this.guideBeforeAdd = (CircleImageView) destView.findViewById(R.id.guide_before_add);
                GuideActivity.this.guideBeforeAdd.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Swaps both backgrounds so only the tapped option looks selected. The
                        // invite field is assigned a few lines below, which works because a click
                        // can only come after the whole page is built.
                        GuideActivity.this.guideBeforeAdd.setBackground(AppHelper.getDrawable(R.drawable.guide_before_add_s));
                        GuideActivity.this.guideBeforeInvite.setBackground(AppHelper.getDrawable(R.drawable.guide_before_invite_n));
                        selection = 1;
                    }
                });
                GuideActivity.this.guideBeforeInvite = (CircleImageView) destView.findViewById(R.id.guide_before_invite);
                GuideActivity.this.guideBeforeInvite.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuideActivity.this.guideBeforeAdd.setBackground(AppHelper.getDrawable(R.drawable.guide_before_add_n));
                        GuideActivity.this.guideBeforeInvite.setBackground(AppHelper.getDrawable(R.drawable.guide_before_invite_s));
                        selection = 2;
                    }
                });
                GuideActivity.this.guideBeforeNext = (Button) destView.findViewById(R.id.guide_before_next);
                GuideActivity.this.guideBeforeNext.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A selection of 0 means nothing is picked yet, so a toast asks for a
                        // choice. A 1 moves to the nickname page, and a 2 opens
                        // JoinRelationActivity without finishing this one.
                        if (selection == 0) {
                            AppHelper.showToast("请作出选择");
                        } else if (selection == 1) {
                            GuideActivity.this.guideViewPager.setCurrentItem(1);
                        } else if (selection == 2) {
                            Intent intent = new Intent(GuideActivity.this, JoinRelationActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else if (position == 1) {
                destView = View.inflate(GuideActivity.this, R.layout.guide_one, null);
                GuideActivity.this.guideOneNext = (Button) destView.findViewById(R.id.guide_one_next);
                GuideActivity.this.guideOneNickname = (EditText) destView.findViewById(R.id.guide_one_nickname);
                GuideActivity.this.guideOneNext.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Spaces are stripped only for the emptiness check, so "   " is rejected
                        // while " Leo " is accepted and stored with its spaces.
                        if (!TextUtils.isEmpty(GuideActivity.this.guideOneNickname.getText().toString().replace(" ", ""))) {
                            nickname = GuideActivity.this.guideOneNickname.getText().toString();

                            GuideActivity.this.guideViewPager.setCurrentItem(2);
                        } else {
                            AppHelper.showToast("请填写宝贝昵称");
                        }
                    }
                });
            } else if (position == 2) {
                destView = View.inflate(GuideActivity.this, R.layout.guide_two, null);
                GuideActivity.this.guideTwoBirthday = (TextView) destView.findViewById(R.id.guide_two_birthday);
                // The text view starts at the same 2017-01-01 value handed to the picker in
                // initBirthdayPicker, so Next works even if the picker is never touched.
                GuideActivity.this.guideTwoBirthday.setText("2017-01-01");
                GuideActivity.this.guideTwoBirthdayPicker = (BirthdayTimePicker) destView.findViewById(R.id.guide_two_birthday_picker);
                // Must run after guideTwoBirthdayPicker is assigned, since initBirthdayPicker uses
                // that field and writes each picked date into guideTwoBirthday.
                initBirthdayPicker();
                GuideActivity.this.guideTwoPrev = (Button) destView.findViewById(R.id.guide_two_prev);
                GuideActivity.this.guideTwoPrev.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuideActivity.this.guideViewPager.setCurrentItem(1);
                    }
                });
                GuideActivity.this.guideTwoNext = (Button) destView.findViewById(R.id.guide_two_next);
                GuideActivity.this.guideTwoNext.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The birthday is taken from the text view, which the picker keeps
                        // current, not from the picker itself.
                        if (!TextUtils.isEmpty(GuideActivity.this.guideTwoBirthday.getText().toString())) {
                            birthday = GuideActivity.this.guideTwoBirthday.getText().toString();
                            GuideActivity.this.guideViewPager.setCurrentItem(3);
                        } else {
                            AppHelper.showToast("请设置宝贝生日");
                        }
                    }
                });
            } else if (position == 3) {
                destView = View.inflate(GuideActivity.this, R.layout.guide_three, null);
                GuideActivity.this.guideThreeAchieve = (Button) destView.findViewById(R.id.guide_three_achieve);
                GuideActivity.this.guideThreeBoy = (CircleImageView) destView.findViewById(R.id.guide_three_boy);
                GuideActivity.this.guideThreeGirl = (CircleImageView) destView.findViewById(R.id.guide_three_girl);
                GuideActivity.this.guideThreeGirl.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Gender is stored as "f" or "m", and each tap also resets the other
                        // button to its plain drawable.
                        GuideActivity.this.guideThreeGirl.setBackground(AppHelper.getDrawable(R.drawable.guide_girl_height));
                        GuideActivity.this.guideThreeBoy.setBackground(AppHelper.getDrawable(R.drawable.guide_boy));
                        gender = "f";
                    }
                });
                GuideActivity.this.guideThreeBoy.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuideActivity.this.guideThreeBoy.setBackground(AppHelper.getDrawable(R.drawable.guide_boy_height));
                        GuideActivity.this.guideThreeGirl.setBackground(AppHelper.getDrawable(R.drawable.guide_girl));
                        gender = "m";
                    }
                });
                GuideActivity.this.guideThreeAchieve.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gender stays null until one of the two buttons is tapped, and
                        // TextUtils.isEmpty treats null as empty.
                        if (!TextUtils.isEmpty(gender)) {
                            // Disabled to stop a second createBaby request. It is re-enabled only
                            // when the request fails.
                            GuideActivity.this.guideThreeAchieve.setClickable(false);
                            // Sends the values collected on the earlier pages; nickname and
                            // birthday were set by those pages' Next buttons.
                            BabyNetwork.getInstance().createBaby(nickname, gender, birthday, new ResultSubscriber() {
                                public void handleResponse(Response<BabyResponse> response) {
                                    if (response.isSuccessful()) {

                                        // Saves the server-assigned id under "baby_id_key" in the
                                        // "USER_INFO" preferences before any navigation happens.
                                        SpUtils.putInt(GuideActivity.this, "USER_INFO", "baby_id_key", response.body().getId());

                                        // The tag fetch runs on its own and the wizard does not
                                        // wait for it. A failed fetch saves nothing and shows no
                                        // error.
                                        TagsApi.getInstance().fetchBabyTags(response.body().getId(), new ResultSubscriber() {
                                            public void handleResponse(Response<List<TagsResponse>> tagsResponse) {
                                                if (tagsResponse.isSuccessful()) {
                                                    TagsDao.saveAll(tagsResponse.body());
                                                }
                                            }

                                            // Routes the untyped stream item to the typed handler;
                                            // the cast is unchecked.
                                            @Override
                                            public void onNext(Object o) {
                                                handleResponse((Response) o);
                                            }
                                        });

                                        // The wizard moves on only once the baby exists.
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                        // babies six years or older skip the recommended tags page
                                        if ((TimeUtils.parseDate(formatter.format(new Date())) - TimeUtils.parseDate(birthday)) >= 189216000000L) {
                                            Intent intent = new Intent(GuideActivity.this, HomeActivity.class);
                                            startActivity(intent);
                                        } else {
                                            GuideActivity.this.guideViewPager.setCurrentItem(4);
                                        }
                                    } else {
                                        // On failure the pager stays on this page, where Finish
                                        // works again, so the user can retry.
                                        GuideActivity.this.guideViewPager.setCurrentItem(3);
                                        GuideActivity.this.guideThreeAchieve.setClickable(true);
                                        handleError(response);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Covers failures that produce no response object, after the
                                    // base subscriber's own handling; the else branch above covers
                                    // error responses.
                                    super.onError(e);
                                    GuideActivity.this.guideThreeAchieve.setClickable(true);
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleResponse((Response) o);
                                }
                            });
                        } else {
                            AppHelper.showToast("请设置宝贝性别");
                        }
                    }
                });
            } else {
                // Page 4 is the else branch, since getCount allows indices 0 to 4. It shows a list
                // of recommended tags and a skip button.
                destView = View.inflate(GuideActivity.this, R.layout.guide_four, null);
                GuideActivity.this.guideFourRecyclerView = (RecyclerView) destView.findViewById(R.id.guide_four_rv);
                layoutManager = new LinearLayoutManager(GuideActivity.this);
                guideFourRecyclerView.setLayoutManager(layoutManager);
                guideFourRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Adds 20 dp of space below every item, converted to pixels for the
                        // device.
                        outRect.set(0, 0, 0, DensityUtils.dpToPx(GuideActivity.this, 20.0F));
                    }
                });

                // The request fires each time this page is built, using whatever birthday holds at
                // that moment.
                TagsApi.getInstance().fetchRecommendedTags(birthday, new ResultSubscriber() {
                    public void handleResponse(final Response<List<TagsResponse>> response) {
                        // The adapter and click listener are created only on the first response;
                        // later responses just call notifyDataSetChanged on the existing adapter.
                        if (GuideActivity.this.tagAdapter == null) {
                            GuideActivity.this.tagAdapter = new RecommendAdapter(GuideActivity.this.guideFourRecyclerView, GuideActivity.this, response.body());
                            GuideActivity.this.guideFourRecyclerView.setAdapter(GuideActivity.this.tagAdapter);
                            GuideActivity.this.tagAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, ViewGroup parent, int position) {
                                    // Reads the tapped tag from the response captured when the
                                    // adapter was created, then looks it up in TagsDao, which the
                                    // fetch after createBaby fills. A finished tag opens
                                    // DetailCardActivity, and any other opens EditCardActivity.
                                    // Both receive the stored tag as "templet_info".
                                    TagsResponse tagsResponse = response.body().get(position);
                                    if (TagsDao.findByTagId(tagsResponse.getTag_id()).isFinished()) {
                                        Intent intent = new Intent(GuideActivity.this, DetailCardActivity.class);
                                        intent.putExtra("templet_info", TagsDao.findByTagId(response.body().get(position).getTag_id()));
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(GuideActivity.this, EditCardActivity.class);
                                        intent.putExtra("templet_info", TagsDao.findByTagId(response.body().get(position).getTag_id()));
                                        startActivity(intent);
                                    }
                                    // Either way the wizard is finished, so Back does not return
                                    // to it.
                                    GuideActivity.this.finish();
                                }
                            });
                        } else {
                            GuideActivity.this.tagAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((Response) o);
                    }
                });
                GuideActivity.this.guideFourJump = (Button) destView.findViewById(R.id.guide_four_jump);
                GuideActivity.this.guideFourJump.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip goes straight to the home screen and closes the wizard.
                        Intent intent = new Intent(GuideActivity.this, HomeActivity.class);
                        startActivity(intent);
                        GuideActivity.this.finish();
                    }
                });
            }
            // addView throws if the view already has a parent, so any existing parent is removed
            // first.
            ViewGroup parent = (ViewGroup) destView.getParent();
            if (parent != null) {
                parent.removeView(destView);
            }
            container.addView(destView);
            return destView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This works because instantiateItem returns the page view itself as its key object.
            return view == object;
        }
    }

    private GuidePagerAdapter guidePagerAdapter;
    private MyViewPager guideViewPager;
    private Button guideBeforeNext;
    private Button guideOneNext;
    private Button guideTwoPrev;
    private Button guideTwoNext;
    private Button guideThreeAchieve;
    private Button guideFourJump;
    private RecyclerView guideFourRecyclerView;
    private EditText guideOneNickname;
    private TextView guideTwoBirthday;
    private CircleImageView guideBeforeAdd;
    private CircleImageView guideBeforeInvite;
    private CircleImageView guideThreeBoy;
    private CircleImageView guideThreeGirl;
    private BirthdayTimePicker guideTwoBirthdayPicker;
    /**
     * Filled in order by pages 1, 2 and 3 and read by the createBaby call. The birthday also feeds
     * the recommended-tag request.
     */
    private String nickname;
    private String birthday;
    private String gender;
    private RecommendAdapter tagAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Stays 0 until a choice is made on page 0; it is 1 for the add option and 2 for invite.
     */
    private int selection = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    private void initBirthdayPicker() {
        // Today's date, in the same yyyy-MM-dd form, is handed to the picker together with
        // 2017-01-01 and 1990-01-01. Each change is copied into guideTwoBirthday.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String now = sdf.format(new Date());
        guideTwoBirthdayPicker.setup("2017-01-01", "1990-01-01", now, new BirthdayTimePicker.OnDateChangeListener() {
            @Override
            public void onDateChanged(String date) {
                guideTwoBirthday.setText(date);
            }
        });
    }


    @Override
    protected void initViews() {
        setHeaderVisible(false);
        guideViewPager = (MyViewPager) findViewById(R.id.guide_view_pager);
        guidePagerAdapter = new GuidePagerAdapter();

        guideViewPager.setAdapter(guidePagerAdapter);
        // Starts at page 0, the choice between adding a baby and joining by invitation.
        guideViewPager.setCurrentItem(0);
    }
}
