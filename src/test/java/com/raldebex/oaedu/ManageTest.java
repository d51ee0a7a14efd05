/*
 * Tests the management screens: approving personal and company training plans, granting the right
 * to approve, the paged approval records and the credit list. Each test builds its data first
 * through API calls made with a role's token (plan, decide, api). It then logs in as a role, opens
 * a screen and waits for the expected number of list rows. After acting on a row, a dialog or a
 * details screen, it reads each plan's status and remark back from the server with the
 * three-argument plan lookup.
 */
package com.raldebex.oaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.oaedu.ui.MainActivity;
import com.raldebex.oaedu.ui.manage.AuthorizationActivity;
import com.raldebex.oaedu.ui.manage.CompanyPlanApprovalActivity;
import com.raldebex.oaedu.ui.manage.CompanyPlanApprovalDetailsActivity;
import com.raldebex.oaedu.ui.manage.CompanyRecordsActivity;
import com.raldebex.oaedu.ui.manage.CompanyRecordsDetailsActivity;
import com.raldebex.oaedu.ui.manage.CreaditActivity;
import com.raldebex.oaedu.ui.manage.PersonalPlanApprovalActivity;
import com.raldebex.oaedu.ui.manage.PersonalPlanApprovalDetailsActivity;
import com.raldebex.oaedu.ui.manage.PersonalRecordsActivity;
import com.raldebex.oaedu.ui.manage.PersonalRecordsDetailsActivity;
import com.raldebex.oaedu.utils.DateUtils;
import com.raldebex.oaedu.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ManageTest extends StandInTest {

	/**
	 * The row count must match exactly, so a list that shows more rows than expected never
	 * satisfies the wait.
	 */
	private static ListView list(Activity a, int id, int rows) throws Exception {
		ListView list = (ListView) a.findViewById(id);
		waitFor(() -> rows(list) == rows);
		return list;
	}

	/** Confirms the open approval dialog, first with an empty remark, then with the remark. */
	private static void confirm(String title, String remark) throws Exception {
		// Works on the most recently shown alert dialog, so it has to be called right after the
		// click that opens the dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		dialog.findViewById(R.id.dialog_confirm).performClick();
		// With an empty remark the dialog stays open, which is why the same dialog can be
		// confirmed again below.
		waitForToast("请输入批注");
		((TextView) dialog.findViewById(R.id.dialog_content)).setText(remark);
		dialog.findViewById(R.id.dialog_confirm).performClick();
		waitForToast("操作成功");
		assertFalse(dialog.isShowing());
	}

	/**
	 * Pages through the company-wide list until it finds the plan with this id. A company plan
	 * uses the in-training path, the inTrains array and intrainid; a personal plan uses the
	 * out-training path, outTrains and outtrainid. For example, an id that sits on page 2 is
	 * missed on page 1 and returned from page 2. A page that answers with a code other than 1 ends
	 * the search with an AssertionError.
	 */
	private static JSONObject plan(boolean company, String token, long id) throws Exception {
		String path = company ? "companyintrain" : "companyouttrain";
		for (int page = 1;; page++) {
			JSONObject answer = api("/oa/" + path + "/listallpost/client/0", new JSONObject().put("token", token).put("pageNo", page));
			if (answer.getInt("code") != 1) {
				throw new AssertionError("no plan " + id);
			}
			for (int i = 0; i < answer.getJSONArray(company ? "inTrains" : "outTrains").length(); i++) {
				JSONObject p = answer.getJSONArray(company ? "inTrains" : "outTrains").getJSONObject(i);
				if (p.getLong(company ? "intrainid" : "outtrainid") == id) {
					return p;
				}
			}
		}
	}

	@Test
	public void ownerGrantsOrganizersTheRightToApprovePersonalPlans() throws Exception {
		Company c = new Company();
		// Creates one personal plan with the student's token, so the organizer's approval list has
		// exactly one row.
		plan(false, false, token(false, c.student), 1, 1, 1, 1);
		login(true, c.organizer);
		start(MainActivity.class);
		// Waits until the main screen has stored the company id before opening the approval list.
		waitFor(() -> PreferencesUtils.getInt(org.robolectric.RuntimeEnvironment.getApplication(), "company_id", 0) != 0);
		PersonalPlanApprovalActivity refused = start(PersonalPlanApprovalActivity.class);
		// Without the right to approve, the organizer's approval click only gets a refusal toast.
		row(list(refused, R.id.personal_plan_approval_list, 1), 0).findViewById(R.id.plan_approval_aggree).performClick();
		waitForToast("您当前还不具备审核资格");

		// Sets in-training approval on and out-training approval off through the API first, so the
		// authorization screen has to load these values into its two check boxes.
		api("/oa/companyaprovalauth/setauthpost/client/0", new JSONObject().put("token", token(true, c.owner))
				.put("inTrainAproval", 1).put("outTrainAproval", 0));
		login(true, c.owner);
		AuthorizationActivity auth = start(AuthorizationActivity.class);
		CheckBox intrain = (CheckBox) auth.findViewById(R.id.authorization_intrain);
		CheckBox outtrain = (CheckBox) auth.findViewById(R.id.authorization_outtrain);
		waitFor(() -> intrain.isChecked());
		assertFalse(outtrain.isChecked());
		// Flipping both boxes turns in-training off and out-training on, which the getauth call
		// below confirms.
		intrain.performClick();
		outtrain.performClick();
		click(auth, R.id.authorization_submit);
		waitForToast("授权成功");
		JSONObject flags = api("/oa/companyaprovalauth/getauthpost/client/0", new JSONObject()
				.put("token", token(true, c.owner))).getJSONObject("auth");
		assertEquals(0, flags.getInt("inTrainAproval"));
		assertEquals(1, flags.getInt("outTrainAproval"));

		login(true, c.organizer);
		MainActivity main = start(MainActivity.class);
		// The organizer's main screen now has to store aproval_able as 1 from the new grant.
		waitFor(() -> PreferencesUtils.getInt(main, "aproval_able", 0) == 1);
		PersonalPlanApprovalActivity allowed = start(PersonalPlanApprovalActivity.class);
		// confirm itself shows exactly two toasts, for the missing remark and for success, so a
		// count of toasts+2 proves that no refusal toast appeared.
		int toasts = ShadowToast.shownToastCount();
		row(list(allowed, R.id.personal_plan_approval_list, 1), 0).findViewById(R.id.plan_approval_aggree).performClick();
		confirm("确定同意审核吗？", "同意参加");
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
	}

	@Test
	public void ownerDecidesPersonalApplicationsFromTheListAndTheDetails() throws Exception {
		Company c = new Company();
		String student = token(false, c.student), owner = token(true, c.owner);
		long older = plan(false, false, student, 2, 2, 3, 2);
		long newer = plan(false, false, student, 1, 1, 1, 1);
		login(true, c.owner);
		PersonalPlanApprovalActivity approval = start(PersonalPlanApprovalActivity.class);
		ListView list = list(approval, R.id.personal_plan_approval_list, 2);
		// Row 0 holds the plan created last: refusing it changes newer to status 1 with the remark
		// and leaves one row.
		row(list, 0).findViewById(R.id.plan_approval_disaggree).performClick();
		confirm("确定不同意审核吗？", "预算过高");
		waitFor(() -> rows(list) == 1);
		assertEquals(1, plan(false, owner, newer).getInt("status"));
		assertEquals("预算过高", plan(false, owner, newer).getString("mark"));

		// The row that remains is the older plan; approving it from the details screen also needs
		// a remark, and then gives status 2.
		clickRow(list, 0);
		PersonalPlanApprovalDetailsActivity details = next(approval, PersonalPlanApprovalDetailsActivity.class);
		assertEquals("专业技术类/数据分析", text(details, R.id.personal_plan_details_content));
		assertEquals("广东/深圳", text(details, R.id.personal_plan_details_address));
		assertEquals("600", text(details, R.id.personal_plan_details_fee_total));
		click(details, R.id.personal_plan_approval_aggree);
		waitForToast("请输入批注");
		type(details, R.id.personal_plan_approval_remark, "同意");
		click(details, R.id.personal_plan_approval_aggree);
		waitForToast("操作成功");
		assertTrue(details.isFinishing());
		assertEquals(2, plan(false, owner, older).getInt("status"));
	}

	@Test
	public void ownerDecidesCompanyPlansFromTheListAndTheDetails() throws Exception {
		Company c = new Company();
		String organizer = token(true, c.organizer), owner = token(true, c.owner);
		long older = plan(true, true, organizer, 3, 1, 4, 1);
		long middle = plan(true, true, organizer, 1, 1, 1, 1);
		long newer = plan(true, true, organizer, 1, 1, 1, 1);
		login(true, c.owner);
		ActivityController<CompanyPlanApprovalActivity> screen = Robolectric.buildActivity(CompanyPlanApprovalActivity.class).setup();
		CompanyPlanApprovalActivity approval = screen.get();
		ListView list = list(approval, R.id.company_plan_approval_list, 3);
		assertEquals("内聘讲师", text(row(list, 0), R.id.plan_model));
		// Opens the approval dialog on row 0, the plan created last.
		row(list, 0).findViewById(R.id.company_plan_approval_aggree).performClick();
		// The screen is left and comes back with the dialog open: the list reloads and draws every row.
		boolean[] reloaded = { false };
		// The observer is registered only after the click, so only the reload caused by pause and
		// resume can set the flag.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				reloaded[0] = true;
			}
		});
		screen.pause().resume();
		waitFor(() -> reloaded[0]);
		confirm("确定同意审核吗？", "同意");
		waitFor(() -> rows(list) == 2);
		// Only the plan created last becomes status 2; the other two plans stay at 0.
		assertEquals(2, plan(true, owner, newer).getInt("status"));
		assertEquals(0, plan(true, owner, middle).getInt("status"));
		assertEquals(0, plan(true, owner, older).getInt("status"));

		// After the approval, row 0 is the middle plan and row 1 is the older one, so this refuses
		// the older plan. Here the remark is typed before the click.
		clickRow(list, 1);
		CompanyPlanApprovalDetailsActivity details = next(approval, CompanyPlanApprovalDetailsActivity.class);
		assertEquals("职业素养类/沟通技巧", text(details, R.id.company_plan_details_content));
		assertEquals("浙江/杭州", text(details, R.id.company_plan_details_address));
		assertEquals("8", text(details, R.id.company_plan_details_count));
		type(details, R.id.company_plan_approval_remark, "暂缓");
		click(details, R.id.company_plan_approval_disaggree);
		waitForToast("操作成功");
		assertTrue(details.isFinishing());
		assertEquals(1, plan(true, owner, older).getInt("status"));
		assertEquals("暂缓", plan(true, owner, older).getString("mark"));
	}

	@Test
	public void personalApprovalRecordsArePagedByDecision() throws Exception {
		Company c = new Company();
		String student = token(false, c.student), owner = token(true, c.owner);
		// Eleven plans are approved (status 2) and eleven refused (status 1). The first page shows
		// ten of each, and loadMoreAfterOutage has to bring each list to eleven rows.
		for (int i = 0; i < 11; i++) {
			decide(false, owner, plan(false, false, student, 1, 1, 1, 1), 2);
		}
		for (int i = 0; i < 11; i++) {
			decide(false, owner, plan(false, false, student, 2, 3, 2, 2), 1);
		}
		login(true, c.owner);
		PersonalRecordsActivity records = start(PersonalRecordsActivity.class);
		ListView passed = list(records, R.id.personal_records_agree_list, 10);
		// The expected date is built from the current time in seconds as a string, so the row
		// label is compared against today.
		String today = DateUtils.convert(System.currentTimeMillis() / 1000 + "");
		assertEquals(today + "审核通过", text(row(passed, 0), R.id.item_list_personal_records_status));
		loadMoreAfterOutage(passed, 11);

		// Switching to the refused tab shows its own list and hides the approved list.
		click(records, R.id.personal_records_disagree);
		ListView rejected = list(records, R.id.personal_records_disagree_list, 10);
		assertEquals(View.VISIBLE, rejected.getVisibility());
		assertEquals(View.GONE, passed.getVisibility());
		loadMoreAfterOutage(rejected, 11);
		clickRow(rejected, 0);
		PersonalRecordsDetailsActivity details = next(records, PersonalRecordsDetailsActivity.class);
		assertEquals("专业技术类/质量管理", text(details, R.id.personal_plan_details_content));
		assertEquals("批注1", text(details, R.id.personal_plan_approval_remark));
		assertEquals(today + "审核不通过", text(details, R.id.personal_plan_approval_status));
	}

	@Test
	public void companyApprovalRecordsArePagedByDecision() throws Exception {
		Company c = new Company();
		String organizer = token(true, c.organizer), owner = token(true, c.owner);
		for (int i = 0; i < 11; i++) {
			decide(true, owner, plan(true, true, organizer, 1, 1, 1, 1), 2);
		}
		for (int i = 0; i < 11; i++) {
			decide(true, owner, plan(true, true, organizer, 3, 3, 2, 1), 1);
		}
		login(true, c.owner);
		CompanyRecordsActivity records = start(CompanyRecordsActivity.class);
		ListView passed = list(records, R.id.company_records_agree_list, 10);
		loadMoreAfterOutage(passed, 11);
		assertEquals("内聘讲师", text(row(passed, 0), R.id.item_list_company_records_type));

		click(records, R.id.company_records_disagree);
		ListView rejected = list(records, R.id.company_records_disagree_list, 10);
		loadMoreAfterOutage(rejected, 11);
		clickRow(rejected, 0);
		CompanyRecordsDetailsActivity details = next(records, CompanyRecordsDetailsActivity.class);
		assertEquals("职业素养类/商务礼仪", text(details, R.id.company_plan_details_content));
		assertEquals("上海/黄浦区", text(details, R.id.company_plan_details_address));
		assertEquals("批注1", text(details, R.id.company_plan_details_remark));
		assertTrue(text(details, R.id.company_plan_details_status).endsWith("审核不通过"));
	}

	@Test
	public void creditsComeFromTheCompletedPlans() throws Exception {
		Company c = new Company();
		String organizer = token(true, c.organizer), owner = token(true, c.owner), student = token(false, c.student);
		long plan = plan(true, true, organizer, 2, 2, 1, 1);
		decide(true, owner, plan, 2);
		// Takes the uid of the company's first listed student so that it can be enrolled in the
		// in-training plan.
		long uid = api("/oa/companystudent/liststudentpost/client/0", new JSONObject().put("token", owner))
				.getJSONArray("students").getJSONObject(0).getLong("uid");
		// The company plan is executed with that student and ends with status 5. The student's own
		// approved plan is executed and ended the same way.
		api("/oa/companyintrain/excuteintrainpost/client/0", new JSONObject().put("token", organizer).put("intrainid", plan)
				.put("startTime", 1).put("endTime", 2).put("detailAddress", "总部").put("uids", new org.json.JSONArray().put(uid)));
		api("/oa/companyintrain/excuteResultPost/client/0", new JSONObject().put("token", organizer).put("intrainid", plan).put("status", 5));
		long own = plan(false, false, student, 3, 2, 1, 1);
		decide(false, owner, own, 2);
		api("/oa/userouttrain/excuteouttrainpost/client/0", new JSONObject().put("token", student).put("outtrainid", own)
				.put("detailTime", 1).put("detailAddress", "线上"));
		api("/oa/companyouttrain/excuteResultPost/client/0", new JSONObject().put("token", student).put("outtrainid", own).put("status", 5));
		// A third plan is created but never decided or run, so the credit list must show only the
		// two completed plans.
		plan(false, false, student, 1, 1, 1, 1);

		login(true, c.organizer);
		CreaditActivity credits = start(CreaditActivity.class);
		ListView list = list(credits, R.id.creadit_list, 2);
		assertEquals("职业素养类", text(row(list, 0), R.id.creadit_type));
		assertEquals("数据分析", text(row(list, 1), R.id.creadit_content));
		assertEquals("1", text(row(list, 0), R.id.creadit_number));
		assertEquals("2", text(row(list, 1), R.id.creadit_number));
		// Ends by checking the credit list against refreshAfterLogout from the base class.
		refreshAfterLogout(list);
	}
}
