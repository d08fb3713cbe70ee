/*
 * Lets the user pick or type what they are called in a baby's family group and saves it to the
 * server. The family member record arrives as a serializable extra; loadRoles fills the grid from
 * the preset list and finds the preset equal to the current nickname, which the adapter
 * highlights, and the edit box is prefilled with that nickname. Tapping a grid item copies its
 * label into the edit box, and the confirm button sends the trimmed text through updateNickName,
 * then returns it to the caller and closes the screen.
 */
package com.galvizo.babygrowth.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.adapter.RoleAdapter;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.base.BaseRecyclerAdapter;
import com.galvizo.babygrowth.network.api.BabyNetwork;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.RelationDetailResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ChangeRoleActivity extends BaseActivity {

    private StaggeredGridLayoutManager layoutManager;
    private Button confirmButton;
    private EditText roleEdit;
    /**
     * Stays -1 when the current nickname matches no preset, so no item is highlighted.
     */
    private int selectedRoleIndex = -1;
    List<String> roleList = new ArrayList<>();
    private RoleAdapter roleAdapter;
    private RecyclerView roleRecyclerView;
    /**
     * Grid labels in display order, four per row.
     */
    private String[] presetRoles = {"妈妈", "爸爸", "外公", "外婆", "爷爷", "奶奶", "伯伯", "伯母", "舅舅", "舅妈", "姨妈", "姨夫", "姑姑", "姑父", "叔叔", "阿姨"};

    /**
     * Read from the intent in initViews; the confirm click takes the baby and user ids from it.
     */
    public RelationDetailResponse relationDetail;

    /**
     * Appends to roleList instead of replacing it, so each call adds every preset again.
     */
    private List<String> loadRoles() {

        for (int i = 0; i < presetRoles.length; i++) {
            roleList.add(presetRoles[i]);
            // 修改此人在亲友团中的名字时用
            if (relationDetail != null && relationDetail.getNick_name() != null && presetRoles[i].equals(relationDetail.getNick_name())) {
                // This index is passed to RoleAdapter for the highlight; with no match it stays
                // -1.
                selectedRoleIndex = i;
            }
        }
        return roleList;
    }

    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setBackVisible(true);
        setTitleRes(R.string.change_role);

        Intent intent = getIntent();
        if (intent != null) {
            // Read before loadRoles so the preset match can compare against the nickname.
            relationDetail = (RelationDetailResponse) intent.getSerializableExtra("family_member_info");
        }

        roleRecyclerView = (RecyclerView) findViewById(R.id.change_role_rv);
        // Four columns, scrolling vertically.
        layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        roleRecyclerView.setLayoutManager(layoutManager);

        confirmButton = (Button) findViewById(R.id.change_role_confirm);
        confirmButton.setOnClickListener(this);

        loadRoles();
        // Built after loadRoles so the list and the selected index are already filled.
        roleAdapter = new RoleAdapter(roleRecyclerView, this, roleList, selectedRoleIndex);
        roleRecyclerView.setAdapter(roleAdapter);

        roleEdit = (EditText) findViewById(R.id.change_role_chose_role);
        // setText 应该在定义完 relationDetail 之后
        if (relationDetail != null && relationDetail.getNick_name() != null) {
            roleEdit.setText(relationDetail.getNick_name());
        }

        roleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ViewGroup parent, int position) {
                roleEdit.setText(roleList.get(position));
                // Moves the highlight to the tapped item.
                roleAdapter.refreshEnabled(position);
            }
        });

        roleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This keeps the cursor at the end after setText from an item click or from the
                // initial name, which replace the whole text; typing elsewhere keeps its cursor.
                if (count == s.length()) {
                    roleEdit.setSelection(s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_role;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.change_role_confirm:
                // Text made only of spaces counts as empty and is cleared and refused; otherwise
                // the text is sent trimmed, so spaces around a name are dropped.
                if (roleEdit.getText().toString().replace(" ", "").isEmpty()) {
                    roleEdit.setText("");
                    AppHelper.showToast("称呼不能为空格！");
                } else {
                    BabyNetwork.getInstance().updateNickName(relationDetail.getBaby_id(),
                            relationDetail.getUser_id(),
                            roleEdit.getText().toString().trim(),
                            new ResultSubscriber() {
                                @Override
                                public void onNext(Object o) {
                                    onSuccess((Response) o);
                                }

                                public void onSuccess(Response<RelationDetailResponse> response) {
                                    if (response.isSuccessful()) {
                                        AppHelper.showToast("修改成功");
                                        Intent intent = new Intent();
                                        // The new name goes back in the intent's action string,
                                        // untrimmed, with result code 20006.
                                        intent.setAction(roleEdit.getText().toString());
                                        setResult(20006, intent);
                                        finish();
                                    } else {
                                        handleError(response);
                                    }
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
