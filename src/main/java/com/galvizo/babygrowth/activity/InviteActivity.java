/*
 * Shows the invitation code for one baby and lets the user send it through WeChat or the phone's
 * SMS app. The baby id comes from the launching intent or, when absent, from SpUtils. The baby's
 * name and avatar come from the local BabyDao, while the code and uid are fetched from the server.
 * Until that fetch succeeds, inviteCode and inviteUid stay empty strings, so a share made earlier
 * carries empty values.
 */
package com.galvizo.babygrowth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.UrlConfig;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.db.BabyDao;
import com.galvizo.babygrowth.network.api.BabyNetwork;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.network.responsebean.InvitationResponse;
import com.galvizo.babygrowth.utils.LogUtils;
import com.galvizo.babygrowth.utils.SpUtils;

import java.util.HashMap;

import retrofit2.Response;

public class InviteActivity extends BaseActivity {

  /**
   * A value of -1 means no id was passed in the intent; loadInviteCode then falls back to the
   * saved baby id.
   */
  private int babyId = -1;
  private String inviteCode = "";
  private String inviteUid = "";
  private TextView nameView;
  private TextView codeView;
  private BabyResponse baby;
  private LinearLayout wechatButton;
  private LinearLayout messageButton;
  private String ownerName = "";
  /**
   * Intent extra keys that callers use to pass the baby id and the inviter's name.
   */
  public static String currentBabyIdKey = "current_baby_id";
  public static String ownerNameKey = "owner_name";

  private void loadInviteCode() {
    if (this.babyId == -1) {
      this.babyId = SpUtils.getBabyId();
    }
    BabyNetwork.getInstance().getInvitation(this.babyId, new ResultSubscriber() {
      public void handleResponse(Response<InvitationResponse> response) {
        if (response.isSuccessful()) {
          // Both values are kept for the share actions, but only the code is displayed.
          inviteCode = response.body().getCode();
          inviteUid = response.body().getUid();
          codeView.setText(response.body().getCode());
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

  @Override
  protected void initViews() {
    setHeaderVisible(true);
    setBackVisible(true);
    setTitleRes(R.string.invite_relation);
    Intent intent = getIntent();
    babyId = intent.getIntExtra(currentBabyIdKey, -1);
    ownerName = intent.getStringExtra(ownerNameKey);
    // The lookup uses the saved id when the extra is missing, but babyId itself stays -1 until
    // loadInviteCode replaces it.
    baby = BabyDao.findById(babyId == -1 ? SpUtils.getBabyId() : babyId);

    nameView = (TextView)findViewById(R.id.invite_name);
    nameView.setText(String.format(AppHelper.getString(R.string.invite_name), baby.getName()));
    codeView = (TextView)findViewById(R.id.invite_code);

    wechatButton = (LinearLayout)findViewById(R.id.invite_wechat_ll);
    // Both rows route their clicks to this activity's onClick.
    wechatButton.setOnClickListener(this);
    messageButton = (LinearLayout)findViewById(R.id.invite_message_ll);
    messageButton.setOnClickListener(this);

    loadInviteCode();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_invite;
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.invite_wechat_ll:
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("邀请您加入" + baby.getName() + "的亲友团");
        sp.setText("来成长物语和" + ownerName + "一起来分享宝贝的成长记录吧。");
        // A web page share: title, text, image and URL make up the card.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // The card shows the baby's avatar and links to the invitation URL with inviteUid
        // appended.
        sp.setImageUrl(baby.getAvatar());
        sp.setUrl(UrlConfig.getInvitationUrl() + inviteUid);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
          @Override
          public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            LogUtils.logInfo("onComplete");
          }

          @Override
          public void onError(Platform platform, int i, Throwable throwable) {
            LogUtils.logInfo("error");
          }

          @Override
          public void onCancel(Platform platform, int i) {
            LogUtils.logInfo("cancel");
          }
        });
        wechat.share(sp);
        break;
      case R.id.invite_message_ll:
        Intent messageIntent = new Intent(Intent.ACTION_VIEW);
        // This MIME type opens the messaging app with the code prefilled in sms_body, and the user
        // still sends the message from there.
        messageIntent.setType("vnd.android-dir/mms-sms");
        messageIntent.putExtra("sms_body", "【成长物语】" + baby.getName() + "的邀请码：" + inviteCode + " ；下载安装app后输入邀请码即可加入亲友团。");
        startActivity(messageIntent);
        break;
    }
  }

  SmsResultReceiver smsReceiver;

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (smsReceiver != null) {
      unregisterReceiver(smsReceiver);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Any receiver from an earlier resume is unregistered first, so each resume leaves exactly one
    // registered. It stays registered through pauses until the next resume or onDestroy.
    if (smsReceiver != null) {
      unregisterReceiver(smsReceiver);
    }
    smsReceiver = new SmsResultReceiver();
    IntentFilter intentFilter = new IntentFilter("demo_sms_send_action");
    registerReceiver(smsReceiver, intentFilter);
  }

  class SmsResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Reads the result code set for the broadcast. RESULT_OK shows a success toast, and any
      // other value shows a failure toast.
      switch (getResultCode()) {
        case RESULT_OK:
          Toast.makeText(context, "Send Message success!", Toast.LENGTH_LONG)
                  .show();
          break;
        default:
          Toast.makeText(context, "Send Message fail!", Toast.LENGTH_LONG)
                  .show();
          break;
      }
    }

  }
}
