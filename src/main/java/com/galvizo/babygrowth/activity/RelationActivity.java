/*
 * Lists the members linked to one baby and lets the user open a member's detail or, if they own
 * the baby, invite someone. initViews reads the baby id from the starting Intent and calls
 * loadRelations, which fetches the members, builds the adapter and adds the invite footer.
 * onResume and onActivityResult fetch the list again and swap it into the existing adapter;
 * results that come back before loadRelations has built the adapter are dropped.
 * RelationDetailActivity is opened with request code 20000, and the code it returns decides
 * whether this page refreshes its list (20001) or closes (20002).
 */
package com.galvizo.babygrowth.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.adapter.RelationAdapter;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.base.BaseRecyclerAdapter;
import com.galvizo.babygrowth.network.api.BabyNetwork;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.RelationResponse;
import com.galvizo.babygrowth.utils.SpUtils;
import com.aspsine.irecyclerview.IRecyclerView;

import java.util.List;

import retrofit2.Response;

/**
 * 成员关系列表页面
 *
 */

public class RelationActivity extends BaseActivity {

    private IRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Null until the first successful fetch in loadRelations; both refresh paths check it before
     * replacing data.
     */
    private RelationAdapter adapter;
    //宝贝id
    private int currentBabyId = -1;


    /**
     * 如果当前用户是owner，显示邀请页脚
     */
    private void showOwnerView(final List<RelationResponse> list, View footer) {
        // Looks for the row whose user id, compared as a string, matches the signed-in user; only
        // an "owner" role on that row shows the footer, otherwise the footer keeps the visibility
        // the caller gave it.
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(list.get(i).getUser_id()).equals(SpUtils.getUserId())) {
                if (list.get(i).getRole().equals("owner")) {
                    footer.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * 获取网络数据
     */
    private void loadRelations() {
        //如果没有宝贝信息，从sp中获取
        if (currentBabyId == -1) {
            // -1 means the Intent had no current_baby_id extra, so the stored baby id is used;
            // later refreshes reuse whatever value ends up here.
            currentBabyId = SpUtils.getBabyId();
        }
        BabyNetwork.getInstance().getRelations(currentBabyId, new ResultSubscriber() {
            public void onSuccess(final Response<List<RelationResponse>> response) {
                if (response.isSuccessful()) {
                    // The adapter is created here on a successful fetch, not in initViews.
                    adapter = new RelationAdapter(recyclerView, RelationActivity.this, response.body());
                    recyclerView.setIAdapter(adapter);
                    //加载页脚
                    View footer = View.inflate(RelationActivity.this, R.layout.relation_footer, null);
                    recyclerView.addFooterView(footer);
                    footer.findViewById(R.id.invite_friend).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(RelationActivity.this, InviteActivity.class);
                            // The invite page always gets the baby id, and gets the owner's name
                            // only when the signed-in user's own row has role owner.
                            intent.putExtra(InviteActivity.currentBabyIdKey, currentBabyId);
                            for (int i = 0; i < response.body().size(); i++) {
                                if (String.valueOf(response.body().get(i).getUser_id()).equals(SpUtils.getUserId())) {
                                    if (response.body().get(i).getRole().equals("owner")) {
                                        intent.putExtra(InviteActivity.ownerNameKey, response.body().get(i).getUser_name());
                                    }
                                }
                            }
                            startActivity(intent);
                        }
                    });
                    // Hidden first so showOwnerView only needs to make it visible for an owner.
                    footer.setVisibility(View.GONE);
                    //如果是owner,显示邀请页脚
                    showOwnerView(response.body(), footer);
                    //点击item
                    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, ViewGroup parent, int position) {
                            Intent intent = new Intent(RelationActivity.this, RelationDetailActivity.class);
                            for (int i = 0; i < response.body().size(); i++) {
                                if (String.valueOf(response.body().get(i).getUser_id()).equals(SpUtils.getUserId())) {
                                    // role carries the signed-in user's own role, not the tapped
                                    // member's, so the detail page can decide what that user may
                                    // do.
                                    intent.putExtra("role", response.body().get(i).getRole());
                                }
                            }
                            // The adapter's positions start two rows before the data, so
                            // subtracting 2 gives the list index: position 2 opens the first
                            // member.
                            intent.putExtra("member_id", response.body().get((position - 2)).getId());
                            // 20000 is the request code that onActivityResult checks.
                            startActivityForResult(intent, 20000);
                        }
                    });
                } else {
                    handleError(response);
                }
            }

            @Override
            public void onNext(Object o) {
                // Each result arrives as an Object and is forwarded to onSuccess after a cast to
                // Response.
                onSuccess((Response) o);
            }
        });

    }


    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setBackVisible(true);
        setTitleRes(R.string.relation);

        currentBabyId = getIntent().getIntExtra("current_baby_id", -1);

        recyclerView = (IRecyclerView) findViewById(R.id.relation_rv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        loadRelations();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relation;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RelationDetailActivity returns 20001 after removing a member and 20002 after the
        // signed-in user has quit the baby.
        if (requestCode == 20000 && resultCode == 20001) {
            //从RelationDetailActivity跳转回来，刷新列表
            BabyNetwork.getInstance().getRelations(currentBabyId, new ResultSubscriber() {
                public void onSuccess(Response<List<RelationResponse>> response) {
                    if (response.isSuccessful()) {
                        if (adapter != null) {
                            adapter.replaceData(response.body());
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
        } else if (requestCode == 20000 && resultCode == 20002) {
            //在RelationDetailActivity中已退出，关闭页面
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume so the list reflects changes made on pages opened from here;
        // nothing is replaced until loadRelations has built the adapter.
        BabyNetwork.getInstance().getRelations(currentBabyId, new ResultSubscriber() {
            public void onSuccess(Response<List<RelationResponse>> response) {
                if (response.isSuccessful()) {
                    if (adapter != null) {
                        adapter.replaceData(response.body());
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
