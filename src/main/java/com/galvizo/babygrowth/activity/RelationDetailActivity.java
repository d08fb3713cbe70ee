/*
 * Shows one family member of a baby and offers the action the signed-in user may take on that
 * member. initViews reads member_id and the viewer's own role from the Intent, then loadDetail
 * fetches the member, fills the views and sets actionType, which picks the settings icon and the
 * dialog it opens. An owner viewing another member can remove them; a non-owner viewing their own
 * entry can quit the baby; in the other cases the settings icon is hidden. Both actions delete the
 * membership and finish with a result code that RelationActivity reads: 20001 to refresh its list,
 * 20002 to close.
 */
package com.galvizo.babygrowth.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.db.BabyDao;
import com.galvizo.babygrowth.network.api.BabyNetwork;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.network.responsebean.RelationDetailResponse;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.utils.TimeUtils;
import com.galvizo.babygrowth.widget.CircleImageView;
import com.galvizo.babygrowth.widget.CustomDialog;
import com.bumptech.glide.Glide;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 成员详情页/编辑页
 *
 */

public class RelationDetailActivity extends BaseActivity {

    /**
     * Holds the loaded member; the dialogs, the delete calls and the edit page all take the baby
     * and user ids from it.
     */
    private RelationDetailResponse detail;
    //移除(0) 退出(1)标志位
    private int actionType = -1;
    //成员id
    private int memberId = -1;
    /**
     * The viewer's own role as passed by the list page, not the role of the member shown.
     */
    private String role;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView roleView;
    private TextView joinTimeView;
    private RelativeLayout roleEnterLayout;


    private void loadDetail() {
        // -1 means the Intent carried no member_id, so nothing is fetched and only a toast
        // appears.
        if (memberId == -1) {
            AppHelper.showToast("有bug联系管理员");
        } else {
            BabyNetwork.getInstance().getRelationDetail(memberId, new ResultSubscriber() {
                public void onSuccess(final Response<RelationDetailResponse> response) {
                    if (response.isSuccessful()) {
                        // detail is null until this succeeds. The edit click does nothing before
                        // that, and the dialogs open only once actionType is set here.
                        detail = response.body();

                        Glide.with(RelationDetailActivity.this)
                                .load(response.body().getUser_avatar())
                                .into(avatarView);
                        nameView.setText(response.body().getUser_name());
                        roleView.setText(response.body().getNick_name());
                        String joinTime = AppHelper.getString(R.string.relation_join_time);
                        // created_at is parsed, reformatted as yyyy-MM-dd and placed into the
                        // relation_join_time format string.
                        joinTimeView.setText(String.format(joinTime, TimeUtils.formatDateWithPattern("yyyy-MM-dd", TimeUtils.parseDateTime(response.body().getCreated_at()))));
                        // role is null when the extra is absent, and "owner".equals(role) then
                        // takes the non-owner branch.
                        if ("owner".equals(role)) {
                            // Ids are compared as strings, with "" appended to the member's
                            // user_id to match SpUtils.getUserId(); an owner viewing their own
                            // entry gets no action, so actionType stays -1.
                            if (SpUtils.getUserId().equals(response.body().getUser_id() + "")) {
                                setSettingVisible(false);
                            } else {
                                actionType = 0;
                                setSettingVisible(true);
                                settingIcon.setBackground(AppHelper.getDrawable(R.drawable.relation_detail_remove));
                            }
                        } else {
                            if (SpUtils.getUserId().equals(response.body().getUser_id() + "")) {
                                // A non-owner can act only on their own entry, and that action is
                                // leaving the baby.
                                actionType = 1;
                                setSettingVisible(true);
                                settingIcon.setBackground(AppHelper.getDrawable(R.drawable.relation_detail_quit));
                            } else {
                                setSettingVisible(false);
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
        }
    }

    /**
     * 弹窗：退出
     */
    private void showQuitDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        View dialogContentView = LayoutInflater.from(this).inflate(R.layout.dialog_relation_quit, null);
        TextView descTv = (TextView) dialogContentView.findViewById(R.id.dialog_relation_quit_desc);
        String dialogDesc = AppHelper.getString(R.string.dialog_quit_desc);
        // The baby's name comes from the local BabyDao record for the member's baby_id, not from
        // the server response.
        descTv.setText(String.format(dialogDesc, BabyDao.findById(detail.getBaby_id()).getName()));
        dialogContentView.findViewById(R.id.dialog_relation_quit_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogContentView.findViewById(R.id.dialog_relation_quit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // quitBaby only starts the request, so the dialog closes at once and the page
                // finishes later, when the calls succeed.
                quitBaby();
                dialog.dismiss();

            }
        });

        dialog.setCustomView(dialogContentView);
        dialog.show();
    }

    /**
     * 接口调用：退出
     */
    private void quitBaby() {
        // Deletes the shown member's membership, which is the signed-in user's own because
        // actionType 1 is set only for them; if the response is unsuccessful the page stays open.
        BabyNetwork.getInstance().deleteFamilyMember(detail.getBaby_id(), detail.getUser_id(), new ResultSubscriber() {
            public void onSuccess(Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The baby list is fetched again after leaving so that a new current baby can
                    // be stored before returning.
                    BabyNetwork.getInstance().getBabies(new ResultSubscriber() {
                        public void onSuccess(Response<List<BabyResponse>> babiesResponse) {
                            if (babiesResponse.isSuccessful()) {
                                // After quitting, the first baby returned by the server becomes
                                // the current baby. With none left, -1 marks no baby selected.
                                SpUtils.putInt(RelationDetailActivity.this, "USER_INFO", "baby_id_key", babiesResponse.body().isEmpty() ? -1 : babiesResponse.body().get(0).getId());
                                // 20002 makes RelationActivity close itself as well.
                                setResult(20002);//退出
                                RelationDetailActivity.this.finish();
                            } else {
                                handleError(babiesResponse);
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            onSuccess((Response) o);
                        }
                    });

                }
            }

            @Override
            public void onNext(Object o) {
                onSuccess((Response) o);
            }
        });
    }

    /**
     * 弹窗：移除
     */
    private void showRemoveDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        View dialogContentView = LayoutInflater.from(this).inflate(R.layout.dialog_relation_remove, null);
        TextView descTv = (TextView) dialogContentView.findViewById(R.id.relation_detail_desc);
        String dialogDesc = AppHelper.getString(R.string.dialog_remove_desc);
        descTv.setText(String.format(dialogDesc, BabyDao.findById(detail.getBaby_id()).getName()));
        dialogContentView.findViewById(R.id.relation_detail_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogContentView.findViewById(R.id.relation_detail_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMember();
                dialog.dismiss();

            }
        });

        dialog.setCustomView(dialogContentView);
        dialog.show();
    }


    /**
     * 接口调用：移除
     */
    private void removeMember() {
        // Removes the shown member, for an owner acting on someone else; on success 20001 makes
        // RelationActivity fetch its list again.
        BabyNetwork.getInstance().deleteFamilyMember(detail.getBaby_id(), detail.getUser_id(), new ResultSubscriber() {
            public void onSuccess(Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    setResult(20001);//刷新列表
                    RelationDetailActivity.this.finish();
                }
            }

            @Override
            public void onNext(Object o) {
                onSuccess((Response) o);
            }
        });
    }


    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setBackVisible(true);
        setTitleRes(R.string.relation_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // The defaults -1 and null stand for missing extras; loadDetail checks for the -1.
            memberId = intent.getIntExtra("member_id", -1);
            role = intent.getStringExtra("role");
        }
        avatarView = (CircleImageView) findViewById(R.id.relation_detail_icon);
        nameView = (TextView) findViewById(R.id.relation_detail_name);
        roleView = (TextView) findViewById(R.id.relation_detail_role);
        roleEnterLayout = (RelativeLayout) findViewById(R.id.relation_detail_role_enter);
        roleEnterLayout.setOnClickListener(this);
        joinTimeView = (TextView) findViewById(R.id.relation_detail_join_time);

        loadDetail();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relation_detail;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20005 is the request code used to open ChangeRoleActivity; on 20006 the new nickname
        // arrives as the result Intent's action string and is shown without a refetch.
        if (requestCode == 20005 && resultCode == 20006) {
            //更改nickname
            String nickname = data.getAction();
            roleView.setText(nickname);
        }
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first, then the ids handled here.
        super.onClick(view);
        switch (view.getId()) {
            //进入编辑
            case R.id.relation_detail_role_enter:
                // Nothing to edit until the detail has loaded.
                if (detail == null) {
                    break;
                }
                //1、成员not管理员
                //2、点击其他成员
                if ("member".equals(role) && !SpUtils.getUserId().equals(detail.getUser_id() + "")) {
                    AppHelper.showToast("您不能修改他人称呼！");
                } else {
                    Intent intent = new Intent(this, ChangeRoleActivity.class);
                    // The whole loaded detail is passed to the edit page.
                    intent.putExtra("family_member_info", detail);
                    startActivityForResult(intent, 20005);
                }
                break;
            //设置
            case R.id.iv_setting:
                // actionType stays -1 until loadDetail succeeds, so a tap does nothing before then
                // or when no action applies.
                if (actionType == 0) {
                    showRemoveDialog();
                } else if (actionType == 1) {
                    showQuitDialog();
                }
                break;
            default:
                break;
        }
    }
}
