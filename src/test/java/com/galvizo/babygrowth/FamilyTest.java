package com.galvizo.babygrowth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.babygrowth.activity.ChangeRoleActivity;
import com.galvizo.babygrowth.activity.InviteActivity;
import com.galvizo.babygrowth.activity.RelationActivity;
import com.galvizo.babygrowth.activity.RelationDetailActivity;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.db.BabyDao;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.network.responsebean.LoginResponse;
import com.galvizo.babygrowth.utils.LoginStore;
import com.galvizo.babygrowth.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import cn.sharesdk.framework.ShareSDK;

import static com.galvizo.babygrowth.ProfileTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** RelationActivity, InviteActivity, RelationDetailActivity, ChangeRoleActivity. */
public class FamilyTest extends AppTestBase {
    /**
     * These fields are set by family() and read by the helpers and tests.
     */
    private LoginResponse owner, member;
    private int babyId;
    private String ownerName, memberName;

    /** The owner's baby 豆豆, joined by a second user with its invitation code; the app runs as the owner or that member. */
    private RelationActivity family(boolean asOwner) {
        owner = signIn();
        // The owner, signed in just before, creates the baby.
        JsonObject baby = call("POST", "babys", null, "name", "豆豆", "gender", "f", "birthday", "2021-03-04").getAsJsonObject();
        babyId = baby.get("id").getAsInt();
        member = signIn();
        // The second user becomes a member by using the owner's invitation code.
        call("POST", "family_members", member.getAccess_token(), "invitation_code", invitation(owner).get("code").getAsString());
        // This gives the member the single visit shown as 访问1次.
        call("POST", "oplogs/albums", member.getAccess_token(), "baby_id", babyId);
        ownerName = name(owner);
        memberName = name(member);
        // The stored login and current baby decide whose view the list shows.
        LoginStore.saveLoginResponse(App.getContext(), asOwner ? owner : member);
        SpUtils.putInt(App.getContext(), "USER_INFO", "baby_id_key", babyId);
        BabyDao.saveOrUpdate(new Gson().fromJson(baby, BabyResponse.class));
        RelationActivity relation = launch(RelationActivity.class, new Intent().putExtra("current_baby_id", babyId));
        // The list loads in the background, so this waits for the member's row.
        waitUntil(() -> row(relation, memberName) != null);
        return relation;
    }

    private static String name(LoginResponse user) {
        return call("GET", "users/" + user.getUser_id(), user.getAccess_token()).getAsJsonObject().get("name").getAsString();
    }

    private JsonObject invitation(LoginResponse as) {
        return call("GET", "babys/" + babyId + "/family_members/invitation", as.getAccess_token()).getAsJsonObject();
    }

    private int members() {
        return call("GET", "babys/" + babyId + "/family_members", owner.getAccess_token()).getAsJsonArray().size();
    }

    private static View row(Activity relation, String name) {
        RecyclerView list = (RecyclerView) relation.findViewById(R.id.relation_rv);
        // Only rows that are currently laid out are searched, and null means no such row is shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.relation_item_name);
            if (nameView != null && name.equals(nameView.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps a member's row and opens the detail screen the list starts. */
    private static RelationDetailActivity detail(RelationActivity relation, String name) {
        row(relation, name).performClick();
        // Peeking leaves the started intent in place for handBack to take later.
        Intent started = shadowOf(relation).peekNextStartedActivityForResult().intent;
        RelationDetailActivity detail = Robolectric.buildActivity(RelationDetailActivity.class, started).setup().get();
        waitUntil(() -> name.equals(text(detail, R.id.relation_detail_name)));
        return detail;
    }

    /** Hands from's result back to the screen that started it for a result. */
    private static void handBack(Activity to, Activity from) {
        // This consumes the next activity that `to` started for a result.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @After
    public void noWechat() {
        ShareSDK.clearWechatClient();
    }

    @Test
    public void listsMembersAndTheOwnerInvitesByWechatAndSms() {
        RelationActivity relation = family(true);
        View ownerRow = row(relation, ownerName), memberRow = row(relation, memberName);
        // Only the owner's row shows the role label.
        assertEquals(View.VISIBLE, ownerRow.findViewById(R.id.relation_item_role).getVisibility());
        assertEquals(View.GONE, memberRow.findViewById(R.id.relation_item_role).getVisibility());
        assertEquals("访问1次", ((TextView) memberRow.findViewById(R.id.relation_item_visit)).getText().toString());
        assertEquals("最近访问 刚刚", ((TextView) memberRow.findViewById(R.id.relation_item_time)).getText().toString());

        relation.findViewById(R.id.invite_friend).performClick();
        Intent started = nextStarted(relation);
        assertEquals(ownerName, started.getStringExtra(InviteActivity.ownerNameKey));
        InviteActivity invite = launch(InviteActivity.class, started);
        String code = invitation(owner).get("code").getAsString();
        waitUntil(() -> code.equals(text(invite, R.id.invite_code)));

        ShareSDK.setWechatClient("openid", "token");
        invite.findViewById(R.id.invite_wechat_ll).performClick();
        Map<String, Object> shared = ShareSDK.getLastShareParams().toMap();
        assertEquals("邀请您加入豆豆的亲友团", shared.get("title"));
        assertEquals(server.baseUrl() + "/invitation/" + invitation(owner).get("uid").getAsString(), shared.get("url"));
        invite.findViewById(R.id.invite_message_ll).performClick();
        Intent sms = nextStarted(invite);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").startsWith("【成长物语】豆豆的邀请码：" + code + " ；"));
    }

    @Test
    public void theOwnerRenamesAndRemovesAMember() {
        RelationActivity relation = family(true);
        RelationDetailActivity detail = detail(relation, memberName);
        detail.findViewById(R.id.relation_detail_role_enter).performClick();
        ChangeRoleActivity change = Robolectric.buildActivity(ChangeRoleActivity.class, shadowOf(detail).peekNextStartedActivityForResult().intent).setup().get();
        EditText name = (EditText) change.findViewById(R.id.change_role_chose_role);
        assertEquals("家人", name.getText().toString());
        // A name made only of spaces is rejected, not trimmed to empty.
        name.setText("  ");
        change.findViewById(R.id.change_role_confirm).performClick();
        assertEquals("称呼不能为空格！", toast());
        name.setText("舅舅");
        change.findViewById(R.id.change_role_confirm).performClick();
        waitUntil(change::isFinishing);
        assertEquals("修改成功", toast());
        handBack(detail, change);
        assertEquals("舅舅", text(detail, R.id.relation_detail_role));

        assertTrue(detail.findViewById(R.id.iv_setting).getBackground() instanceof BitmapDrawable);   // "移除" on its image
        detail.findViewById(R.id.iv_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relation_detail_confirm).performClick();
        waitUntil(detail::isFinishing);
        // Only the owner is left.
        assertEquals(1, members());
        handBack(relation, detail);
        waitUntil(() -> row(relation, memberName) == null);

        // the removed member's detail no longer loads, and its role row then opens nothing
        RelationDetailActivity gone = Robolectric.buildActivity(RelationDetailActivity.class, detail.getIntent()).setup().get();
        waitUntil(() -> "家庭成员不存在".equals(toast()));
        gone.findViewById(R.id.relation_detail_role_enter).performClick();
        // With the member gone, there is no member to rename.
        assertNull(shadowOf(gone).getNextStartedActivityForResult());
    }

    @Test
    @Config(qualifiers = "land")   // the role chips do not all fit, so they scroll
    public void aRoleChosenAfterTheRolesScrolledIsTheOnlyOneEnabled() {
        RelationActivity relation = family(true);
        RelationDetailActivity detail = detail(relation, memberName);
        detail.findViewById(R.id.relation_detail_role_enter).performClick();
        ChangeRoleActivity change = Robolectric.buildActivity(ChangeRoleActivity.class, shadowOf(detail).peekNextStartedActivityForResult().intent).setup().get();
        RecyclerView roles = (RecyclerView) change.findViewById(R.id.change_role_rv);
        // Scrolling far out and back recycles the chip views, so enabled state must follow the
        // adapter position, not the view.
        HomeTest.scrollTo(roles, 15);
        HomeTest.scrollTo(roles, 0);
        roles.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("爸爸", ((EditText) change.findViewById(R.id.change_role_chose_role)).getText().toString());
        for (int i = 0; i < roles.getChildCount(); i++) {
            View chip = roles.getChildAt(i);
            // Exactly one chip, the chosen position, stays enabled.
            assertEquals(roles.getChildAdapterPosition(chip) == 1, chip.findViewById(R.id.role_item_tv).isEnabled());
        }
    }

    @Test
    public void aMemberCannotRenameOthersAndQuitsTheFamily() {
        RelationActivity relation = family(false);
        // After quitting, this second baby becomes the current one.
        int other = call("POST", "babys", null, "name", "果果", "gender", "m", "birthday", "2022-01-02").getAsJsonObject().get("id").getAsInt();
        // Only the owner can invite.
        assertFalse(relation.findViewById(R.id.invite_friend).isShown());
        detail(relation, ownerName).findViewById(R.id.relation_detail_role_enter).performClick();
        assertEquals("您不能修改他人称呼！", toast());
        // This consumes the intent detail() only peeked at.
        shadowOf(relation).getNextStartedActivityForResult();

        RelationDetailActivity mine = detail(relation, memberName);
        assertTrue(mine.findViewById(R.id.iv_setting).getBackground() instanceof BitmapDrawable);   // "退出" on its image
        mine.findViewById(R.id.iv_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_relation_quit_confirm).performClick();
        waitUntil(mine::isFinishing);
        assertEquals(other, SpUtils.getBabyId());
        assertEquals(1, members());
        handBack(relation, mine);
        assertTrue(relation.isFinishing());
    }

    @Test
    public void aMemberQuitsTheOnlyBabyTheyHad() {
        RelationActivity relation = family(false);
        RelationDetailActivity mine = detail(relation, memberName);
        mine.findViewById(R.id.iv_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_relation_quit_confirm).performClick();
        waitUntil(mine::isFinishing);
        // With no baby left, the current baby id is -1.
        assertEquals(-1, SpUtils.getBabyId());
        handBack(relation, mine);
        assertTrue(relation.isFinishing());
    }
}
