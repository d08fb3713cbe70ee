/*
 * Shows a list of tag rows for the current baby. initViews calls loadTags, which fills tagList and
 * starts a tag fetch, and then builds the adapter over tagList. The fetch callback saves the tags
 * through TagsDao and refreshes the adapter, and onResume refreshes it again so the rows read the
 * saved tags each time the page comes back.
 */
package com.galvizo.babygrowth.activity;

import android.support.v7.widget.LinearLayoutManager;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.adapter.TempletAdapter;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.db.TagsDao;
import com.galvizo.babygrowth.network.api.TagsApi;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;
import com.galvizo.babygrowth.utils.SpUtils;
import com.aspsine.irecyclerview.IRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 模板页面
 *
 */

public class TempletActivity extends BaseActivity {

    private IRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TempletAdapter adapter;
    private List<TagsResponse> tagList;

    private void loadTags() {
        // Seven empty TagsResponse entries fill the list the adapter shows. The fetched tags are
        // not put into this list; they are saved through TagsDao, which the rows read.
        tagList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            tagList.add(new TagsResponse());
        }
        // Tags are fetched for the baby id stored in SpUtils.
        TagsApi.getInstance().fetchBabyTags(SpUtils.getBabyId(), new ResultSubscriber() {
            public void onSuccess(Response<List<TagsResponse>> response) {
                if (response.isSuccessful()) {
                    TagsDao.saveAll(response.body());
                    // Depends on adapter, which initViews creates right after loadTags returns.
                    adapter.refreshData();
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
        setTitleRes(R.string.templet_center_text);
        setBackVisible(true);
        recyclerView = (IRecyclerView) findViewById(R.id.templet_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // loadTags must run before the adapter is built, because it creates the tagList the
        // adapter is given.
        loadTags();
        if (adapter == null) {
            adapter = new TempletAdapter(recyclerView, this, tagList);
        }
        recyclerView.setIAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_templet;
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.refreshData();
    }
}
