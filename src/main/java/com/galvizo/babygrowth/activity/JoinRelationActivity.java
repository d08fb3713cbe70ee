/*
 * Lets the user join an existing baby's relation group by typing an invitation code. A successful
 * joinRelation call saves the baby's id and shows a dialog with the baby's name and avatar.
 * Confirming the dialog moves to HomeActivity and closes this screen.
 */
package com.galvizo.babygrowth.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.network.api.BabyNetwork;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.JoinRelationResponse;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.widget.CircleImageView;
import com.galvizo.babygrowth.widget.CustomDialog;
import com.bumptech.glide.Glide;

import retrofit2.Response;

public class JoinRelationActivity extends BaseActivity {

  private EditText relationEdit;
  private Button confirmButton;

  @Override
  protected void initViews() {
    setHeaderVisible(true);
    setBackVisible(true);
    setTitleRes(R.string.join_relation);

    relationEdit = (EditText)findViewById(R.id.join_relation_et);
    confirmButton = (Button) findViewById(R.id.join_relation_confirm);
    confirmButton.setOnClickListener(this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_join_relation;
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.join_relation_confirm:
        // The input is trimmed before the check and before sending. Blank input does nothing and
        // shows no message.
        if (!TextUtils.isEmpty(relationEdit.getText().toString().trim())) {
          BabyNetwork.getInstance().joinRelation(relationEdit.getText().toString().trim(), new ResultSubscriber() {
            public void handleResponse(Response<JoinRelationResponse> response) {
              // The keyboard is hidden whether the request succeeded or failed.
              hideKeyboard();
              if (response.isSuccessful()) {
                // Uses the same preference key that GuideActivity writes after creating a baby, so
                // the joined baby's id takes its place.
                SpUtils.putInt(JoinRelationActivity.this,
                        "USER_INFO", "baby_id_key", response.body().getId());
                showSuccessDialog(response.body().getName(), response.body().getAvatar());
              } else {
                handleError(response);
              }
            }

            @Override
            public void onNext(Object o) {
              handleResponse((Response) o);
            }
          });

        }
        break;
    }
  }

  private void showSuccessDialog(String nickname, String icon) {
    // Declared final so the confirm listener can dismiss it.
    final CustomDialog customDialog = new CustomDialog(this);
    View successView = LayoutInflater.from(this).inflate(R.layout.dialog_success_join_relation, null);
    TextView nicknameTextView = (TextView)successView.findViewById(R.id.dialog_nickname);
    nicknameTextView.setText(nickname);
    CircleImageView iconView = (CircleImageView)successView.findViewById(R.id.dialog_icon);
    // Glide loads the avatar into the dialog's image view in the background.
    Glide.with(this).load(icon).into(iconView);
    successView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismisses the dialog before leaving, then finishes so Back does not reopen this screen.
        customDialog.dismiss();
        goTo(JoinRelationActivity.this, HomeActivity.class);
        finish();
      }
    });
    customDialog.setView(successView);
    customDialog.show();
  }
}
