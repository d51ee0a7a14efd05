/*
 * Drives the company and personal training-plan screens through the whole life of a plan: listing,
 * creating, editing after rejection, viewing details by status, recording execution and
 * completing. Plans are seeded with the plan helper, whose last four numbers become the saved
 * course and sub-course ids and the province and city ids (see saved). decide approves a plan with
 * 2 and rejects it with 1. In the checks, status 0 is pending, 3 is executing and 5 is complete.
 * Helpers here open the plan tab, a details screen or a date picker's wheels, and drag a wheel the
 * way a finger does. Times sent to the server are in seconds, hence DAY.
 */
package com.raldebex.oaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.raldebex.oaedu.model.Item;
import com.raldebex.oaedu.ui.MainActivity;
import com.raldebex.oaedu.ui.plan.CompanyPlanActivity;
import com.raldebex.oaedu.ui.plan.CompanyPlanDetailsActivity;
import com.raldebex.oaedu.ui.plan.ExecutableCompanyPlanActivity;
import com.raldebex.oaedu.ui.plan.PersonalPlanActivity;
import com.raldebex.oaedu.ui.plan.PersonalPlanDetailsActivity;
import com.raldebex.oaedu.ui.plan.ViewExecutableStudentsActivity;
import com.raldebex.oaedu.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PlanTest extends StandInTest {

	/**
	 * One day in seconds, to offset System.currentTimeMillis() / 1000.
	 */
	private static final long DAY = 24 * 3600;

	/** The main screen of that user, once the company list holds that many rows. */
	private static MainActivity planTab(boolean manager, String name, int companyRows) throws Exception {
		// companyRows must match exactly, so callers pass the number of company plans they seeded,
		// capped at the page size of ten.
		login(manager, name);
		MainActivity main = start(MainActivity.class);
		waitFor(() -> rows(list(main, R.id.plan_page_listview)) == companyRows);
		return main;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/**
	 * The spinner items are Item objects whose id is what the server stores. The edit tests use
	 * this to see the city spinner reset to id 1 after the province changes.
	 */
	private static int selectedId(Activity a, int spinner) {
		return ((Item) ((Spinner) a.findViewById(spinner)).getSelectedItem()).getId();
	}

	/** A plan's course and place as the server keeps them: "contentid/subid province/city". */
	private static String saved(JSONObject plan) throws Exception {
		// For example, plan(true, true, token, 1, 2, 1, 3) is saved as "1/2 1/3".
		JSONObject content = plan.getJSONObject("content"), address = plan.getJSONObject("address");
		return content.getInt("contentid") + "/" + content.getInt("subid") + " " + address.getInt("province") + "/"
				+ address.getInt("city");
	}

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// idle lets the selection's listener run, so a dependent spinner (sub-course, city) is
		// refilled before the next select.
		idle();
	}

	private static long uid(String managerToken) throws Exception {
		// Takes the first student the manager's company lists, which is the single student a fresh
		// Company has in these tests.
		return api("/oa/companystudent/liststudentpost/client/0", new JSONObject().put("token", managerToken))
				.getJSONArray("students").getJSONObject(0).getLong("uid");
	}

	/** An approved company plan put into execution from start to end (seconds), with the student. */
	private static long executing(Company c, long start, long end) throws Exception {
		String organizer = token(true, c.organizer);
		// The booleans pick in-house versus external and company versus personal plans: plans made
		// with true use the intrain endpoints and the intrainid key.
		long id = plan(true, true, organizer, 1, 1, 1, 1);
		decide(true, token(true, c.owner), id, 2);
		// Code 1 is the server's success reply; execution sets the plan's status to 3.
		assertEquals(1, api("/oa/companyintrain/excuteintrainpost/client/0", new JSONObject().put("token", organizer)
				.put("intrainid", id).put("startTime", start).put("endTime", end).put("detailAddress", "三楼会议室")
				.put("uids", new JSONArray().put(uid(organizer)))).getInt("code"));
		return id;
	}

	private static long personalExecuting(Company c, long detailTime) throws Exception {
		String student = token(false, c.student);
		long id = plan(false, false, student, 1, 1, 1, 1);
		decide(false, token(true, c.owner), id, 2);
		// Personal external plans are executed by the student with a single detailTime rather than
		// a start and end.
		assertEquals(1, api("/oa/userouttrain/excuteouttrainpost/client/0", new JSONObject().put("token", student)
				.put("outtrainid", id).put("detailTime", detailTime).put("detailAddress", "培训中心")).getInt("code"));
		return id;
	}

	private static CompanyPlanDetailsActivity companyDetails(MainActivity main, int row) throws Exception {
		clickRow(list(main, R.id.plan_page_listview), row);
		CompanyPlanDetailsActivity details = next(main, CompanyPlanDetailsActivity.class);
		// The details load asynchronously; the status label is empty until they arrive.
		waitFor(() -> !text(details, R.id.company_plan_details_status).isEmpty());
		return details;
	}

	private static PersonalPlanDetailsActivity personalDetails(MainActivity main, int row) throws Exception {
		// The personal list is on the second tab, so the tab is clicked each time before looking
		// up rows.
		click(main, R.id.main_plan_page_personal);
		ListView personal = list(main, R.id.plan_page_listview_2);
		// Waits for more rows than the index, so the clicked row exists.
		waitFor(() -> rows(personal) > row);
		clickRow(personal, row);
		PersonalPlanDetailsActivity details = next(main, PersonalPlanDetailsActivity.class);
		waitFor(() -> !text(details, R.id.company_plan_details_status).isEmpty());
		return details;
	}

	/** The date picker that the screen's recreation brought back, as the system does after a rotation. */
	private static DatePickerDialog restoredPicker(Activity a) {
		// After recreation, the fragment manager has rebuilt the picker's DialogFragment under the
		// empty tag, and getDialog returns the new dialog instead of the one shown before.
		return (DatePickerDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("")).getDialog();
	}

	private static NumberPicker wheel(DatePickerDialog picker, String name) {
		// Looks up the framework's own ids for the picker's year, month and day wheels through the
		// system resources.
		return (NumberPicker) picker.getDatePicker().findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
	}

	/** Drags a wheel by that many rows (of three shown), upwards to later values, as a finger does. */
	private static void spin(NumberPicker wheel, int values) {
		// A third of the height is one row, since three values are shown; the drag starts at the
		// middle. way is +1, -1 or 0, so a negative count drags down to earlier values.
		int row = wheel.getHeight() / 3, y = wheel.getHeight() / 2, way = Integer.signum(values);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		// The first move only passes the touch slop; each further one turns the wheel a row.
		for (int i = 0; i <= Math.abs(values); i++) {
			// For example, with values 2 and a height of 300, y moves up 20, then 100, then 100:
			// the loop runs |values| + 1 times.
			y -= i == 0 ? way * 20 : way * row;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * i + 500, MotionEvent.ACTION_MOVE, 20, y, 0));
		}
		// Lifts the finger at the last position.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * Math.abs(values) + 2000, MotionEvent.ACTION_UP, 20, y, 0));
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void plansAreListedByPageWithTheirStatusBadges() throws Exception {
		Company c = new Company();
		String organizer = token(true, c.organizer), owner = token(true, c.owner);
		// Ten pending in-house plans then one approved one make eleven company rows, with the
		// approved plan newest and so listed first.
		for (int i = 0; i < 10; i++) {
			plan(true, true, organizer, 1, 1, 1, 1);
		}
		decide(true, owner, plan(true, true, organizer, 1, 1, 1, 1), 2);
		// External plans: nine pending, one with course 2/1 and place 2/1 that is approved,
		// executed and given result 5, then one more pending. That is eleven in all, with the
		// completed plan second.
		for (int i = 0; i < 9; i++) {
			plan(false, true, organizer, 1, 1, 1, 1);
		}
		long done = plan(false, true, organizer, 2, 1, 2, 1);
		decide(false, owner, done, 2);
		api("/oa/companyouttrain/excuteouttrainpost/client/0", new JSONObject().put("token", organizer)
				.put("outtrainid", done).put("detailTime", 1).put("detailAddress", "上海"));
		api("/oa/companyouttrain/excuteResultPost/client/0", new JSONObject().put("token", organizer)
				.put("outtrainid", done).put("status", 5));
		plan(false, true, organizer, 1, 1, 1, 1);

		// Ten is the first page of the eleven company plans.
		MainActivity main = planTab(true, c.organizer, 10);
		ListView company = list(main, R.id.plan_page_listview);
		assertEquals(10, rows(company));
		assertEquals("审核通过", text(row(company, 0), R.id.item_list_plan_page_executable));
		// The approved plan's "executable" marker is shown.
		assertEquals(View.VISIBLE, row(company, 0).findViewById(R.id.item_list_plan_page_executabling).getVisibility());
		assertEquals("待审核", text(row(company, 1), R.id.item_list_plan_page_executable));
		// Course ids 1/1 are displayed as "管理类/领导力".
		assertEquals("内聘讲师", text(row(company, 1), R.id.item_list_plan_page_content));
		assertEquals("管理类/领导力", text(row(company, 1), R.id.item_list_plan_page_type));
		loadMoreAfterOutage(company, 11);
		loadMore(company);
		// Once all eleven rows are in, a further load-more finds nothing and shows the "all data
		// shown" toast.
		waitForToast("已显示所有数据");
		pullDown(company);
		// Pulling down reloads from the first page, dropping back to ten rows.
		waitFor(() -> rows(company) == 10);

		// The personal tab swaps which of the two lists is visible.
		click(main, R.id.main_plan_page_personal);
		ListView personal = list(main, R.id.plan_page_listview_2);
		assertEquals(View.VISIBLE, personal.getVisibility());
		assertEquals(View.GONE, company.getVisibility());
		assertEquals(10, rows(personal));
		assertEquals("待审核", text(row(personal, 0), R.id.item_list_plan_page_executable));
		assertEquals("完成", text(row(personal, 1), R.id.item_list_plan_page_executable));
		assertEquals("专业技术类/软件开发", text(row(personal, 1), R.id.item_list_plan_page_type));
		loadMoreAfterOutage(personal, 11);
	}

	@Test
	public void organizerCreatesACompanyPlan() throws Exception {
		Company c = new Company();
		MainActivity main = planTab(true, c.organizer, 0);
		click(main, R.id.plan_page_my_play);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// A manager is offered two kinds of plan to create; a student gets one, as checked in the
		// personal test.
		assertEquals(2, choose.getListView().getCount());
		shadowOf(choose).clickOnItem(0);
		CompanyPlanActivity form = next(main, CompanyPlanActivity.class);
		click(form, R.id.company_plan_study_model_3);
		// Saved ids are spinner positions plus one: positions 1, 2, 2 and 1 become course 2/3 and
		// place 3/2, as checked at the end.
		select(form, R.id.company_plan_first_spin, 1);
		select(form, R.id.company_plan_second_spin, 2);
		select(form, R.id.company_plan_province, 2);
		select(form, R.id.company_plan_city, 1);
		type(form, R.id.company_plan_budget_train, "100");
		type(form, R.id.company_plan_budget_traffic, "20");
		type(form, R.id.company_plan_budget_live, "30");
		click(form, R.id.company_plan_submit);
		// With the meeting fee empty, submitting is refused with the "fill in the fees" toast.
		waitForToast("请填写相应的费用");
		type(form, R.id.company_plan_budget_meeting, "50");
		// The total updates as fees are typed: 100 + 20 + 30 + 50 = 200.
		assertEquals("200", text(form, R.id.company_plan_budget_total));
		click(form, R.id.company_plan_submit);
		// Next the missing participant count is refused.
		waitForToast("请填写参与人数");
		type(form, R.id.company_plan_count, "12");
		click(form, R.id.company_plan_start_date);
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		NumberPicker year = wheel(picker, "year"), month = wheel(picker, "month");
		assertEquals(View.VISIBLE, year.getVisibility());
		assertEquals(View.VISIBLE, month.getVisibility());
		// The start date is chosen by month, so the picker hides its day wheel.
		assertEquals(View.GONE, wheel(picker, "day").getVisibility());
		// Computed before spinning: next year, June.
		String june = (year.getValue() + 1) + "-06";
		spin(year, 1);
		// Month wheel values are zero-based, so 5 is June. The drag is the difference, for example
		// -4 from October.
		spin(month, 5 - month.getValue());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(june, text(form, R.id.company_plan_start_date));
		click(form, R.id.company_plan_submit);
		waitForToast("添加成功");
		assertTrue(form.isFinishing());

		JSONObject plan = newest(true, true, token(true, c.organizer));
		// A new plan starts pending (0); model 3 comes from the third study-model radio button.
		assertEquals(0, plan.getInt("status"));
		assertEquals(3, plan.getInt("model"));
		assertEquals(12, plan.getInt("stuCount"));
		assertEquals(200, plan.getInt("totalFee"));
		assertEquals(2, plan.getJSONObject("content").getInt("contentid"));
		assertEquals(3, plan.getJSONObject("content").getInt("subid"));
		assertEquals(3, plan.getJSONObject("address").getInt("province"));
		assertEquals(2, plan.getJSONObject("address").getInt("city"));
		assertEquals(50, plan.getJSONObject("budget").getInt("meeting"));
		// The server keeps the chosen month as the value convert2longYM gives for the shown text.
		assertEquals(DateUtils.convert2longYM(june), plan.getLong("time"));
	}

	@Test
	public void organizerEditsARejectedCompanyPlanWithItsSavedValues() throws Exception {
		Company c = new Company();
		long id = plan(true, true, token(true, c.organizer), 1, 2, 1, 3);
		// Rejected (1), so clicking its row opens the form for editing rather than the details.
		decide(true, token(true, c.owner), id, 1);
		MainActivity main = planTab(true, c.organizer, 1);
		clickRow(list(main, R.id.plan_page_listview), 0);
		CompanyPlanActivity form = next(main, CompanyPlanActivity.class);
		idle();
		assertEquals("修改企业计划", text(form, R.id.titlebar_title));
		// Edit mode changes the title and turns the submit button into "保存" (save), with the
		// fields filled from the saved plan.
		assertEquals("保存", text(form, R.id.company_plan_submit));
		assertTrue(((RadioButton) form.findViewById(R.id.company_plan_study_model_2)).isChecked());
		assertEquals("2027-03", text(form, R.id.company_plan_start_date));
		assertEquals("600", text(form, R.id.company_plan_budget_total));
		type(form, R.id.company_plan_count, "9");
		click(form, R.id.company_plan_submit);
		waitForToast("保存成功");
		JSONObject plan = newest(true, true, token(true, c.organizer));
		// Saving keeps the same id and puts the plan back to pending (0), with the saved course
		// and place unchanged.
		assertEquals(id, plan.getLong("intrainid"));
		assertEquals(0, plan.getInt("status"));
		assertEquals(9, plan.getInt("stuCount"));
		assertEquals("1/2 1/3", saved(plan));

		// Picking another province resets the city to id 1.
		select(form, R.id.company_plan_province, 1);
		assertEquals(1, selectedId(form, R.id.company_plan_city));
	}

	@Test
	public void personalUserAppliesForTraining() throws Exception {
		Company c = new Company();
		MainActivity main = planTab(false, c.student, 0);
		click(main, R.id.plan_page_my_play);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, choose.getListView().getCount());
		shadowOf(choose).clickOnItem(0);
		PersonalPlanActivity form = next(main, PersonalPlanActivity.class);
		// Positions 2, 1 and 3 become course 3/2 and province 4.
		select(form, R.id.personal_plan_first_spin, 2);
		select(form, R.id.personal_plan_second_spin, 1);
		select(form, R.id.personal_plan_province, 3);
		type(form, R.id.personal_plan_budget_train, "500");
		type(form, R.id.personal_plan_budget_traffic, "60");
		type(form, R.id.personal_plan_budget_live, "40");
		// 500 + 60 + 40 = 600; the personal form submits without a count or date.
		assertEquals("600", text(form, R.id.personal_plan_budget_total));
		click(form, R.id.personal_plan_submit);
		waitForToast("添加成功");
		JSONObject plan = newest(false, false, token(false, c.student));
		assertEquals(0, plan.getInt("status"));
		assertEquals(3, plan.getJSONObject("content").getInt("contentid"));
		assertEquals(2, plan.getJSONObject("content").getInt("subid"));
		assertEquals(4, plan.getJSONObject("address").getInt("province"));
		assertEquals(600, plan.getInt("totalFee"));
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void theMonthPickerKeepsItsYearInAnyDateOrderAndThroughARecreation() throws Exception {
		ActivityController<PersonalPlanActivity> form = Robolectric.buildActivity(PersonalPlanActivity.class).setup();
		click(form.get(), R.id.personal_plan_start_date);
		idle();
		// Recreates the screen while the picker is open, so the picker checked below is the one
		// the fragment manager restored.
		form.recreate();
		idle();
		DatePickerDialog picker = restoredPicker(form.get());
		assertEquals(View.VISIBLE, wheel(picker, "year").getVisibility());
		assertEquals(View.GONE, wheel(picker, "day").getVisibility());
		int year = picker.getDatePicker().getYear() + 1;
		// Month index 5 is June; the day is ignored because only the month is shown.
		picker.updateDate(year, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(year + "-06", text(form.get(), R.id.personal_plan_start_date));
	}

	@Test
	public void personalUserEditsARejectedPlanWithItsSavedValues() throws Exception {
		Company c = new Company();
		long id = plan(false, false, token(false, c.student), 2, 3, 3, 2);
		decide(false, token(true, c.owner), id, 1);
		MainActivity main = planTab(false, c.student, 0);
		click(main, R.id.main_plan_page_personal);
		ListView personal = list(main, R.id.plan_page_listview_2);
		waitFor(() -> rows(personal) == 1);
		// A rejected plan is badged "未通过" in the personal list.
		assertEquals("未通过", text(row(personal, 0), R.id.item_list_plan_page_executable));
		clickRow(personal, 0);
		PersonalPlanActivity form = next(main, PersonalPlanActivity.class);
		idle();
		assertEquals("修改个人计划", text(form, R.id.titlebar_title));
		type(form, R.id.personal_plan_budget_live, "100");
		// The saved fees sum to 300 without the live fee, so setting it to 100 gives 400.
		assertEquals("400", text(form, R.id.personal_plan_budget_total));
		click(form, R.id.personal_plan_submit);
		waitForToast("修改成功");
		JSONObject plan = newest(false, false, token(false, c.student));
		// The same plan is updated and returned to pending.
		assertEquals(id, plan.getLong("outtrainid"));
		assertEquals(0, plan.getInt("status"));
		assertEquals(400, plan.getInt("totalFee"));
		assertEquals("2/3 3/2", saved(plan));

		select(form, R.id.personal_plan_province, 3);
		// Position 3 selects another province, and the city resets to id 1.
		assertEquals(1, selectedId(form, R.id.personal_plan_city));
	}

	@Test
	public void companyPlanDetailsShowWhatEachStatusAllows() throws Exception {
		Company c = new Company();
		long now = System.currentTimeMillis() / 1000;
		// Three plans, oldest to newest: one executing from three to five days ahead, one approved
		// (course 2/1, place 3/1), and one pending. The list shows newest first, so rows 0, 1 and
		// 2 are pending, approved and executing.
		executing(c, now + 3 * DAY, now + 5 * DAY);
		decide(true, token(true, c.owner), plan(true, true, token(true, c.organizer), 2, 1, 3, 1), 2);
		plan(true, true, token(true, c.organizer), 1, 1, 1, 1);
		MainActivity main = planTab(true, c.organizer, 3);

		CompanyPlanDetailsActivity waiting = companyDetails(main, 0);
		assertEquals("待审核", text(waiting, R.id.company_plan_details_status));
		assertEquals("期望时间", text(waiting, R.id.company_plan_details_date_desc));
		assertEquals("2027-03", text(waiting, R.id.company_plan_details_date));
		// Only an approved plan offers the execute button.
		assertEquals(View.GONE, visibility(waiting, R.id.company_plan_details_executable));

		CompanyPlanDetailsActivity approved = companyDetails(main, 1);
		assertEquals("审核通过", text(approved, R.id.company_plan_details_status));
		// Place 3/1 is shown as "广东/广州".
		assertEquals("广东/广州", text(approved, R.id.company_plan_details_address));
		assertEquals(View.VISIBLE, visibility(approved, R.id.company_plan_details_executable));

		CompanyPlanDetailsActivity running = companyDetails(main, 2);
		assertEquals("执行中", text(running, R.id.company_plan_details_status));
		assertEquals("执行时间", text(running, R.id.company_plan_details_date_desc));
		// An executing plan shows its start and end dates joined by " 至 " ("to") in place of the
		// expected month.
		assertEquals(DateUtils.convert(now + 3 * DAY + "") + " 至 " + DateUtils.convert(now + 5 * DAY + ""),
				text(running, R.id.company_plan_details_date));
		assertEquals("三楼会议室", text(running, R.id.company_plan_details_address));
		assertEquals(View.VISIBLE, visibility(running, R.id.company_plan_details_view_students));
		// The end is still ahead, so completion is not offered yet.
		assertEquals(View.GONE, visibility(running, R.id.company_plan_details_complete));

		MainActivity ownerMain = planTab(true, c.owner, 3);
		// The owner sees the same approved plan without the execute button; here only the
		// organizer who made it gets one.
		CompanyPlanDetailsActivity ownerView = companyDetails(ownerMain, 1);
		assertEquals(View.GONE, visibility(ownerView, R.id.company_plan_details_executable));
	}

	@Test
	public void organizerRecordsTheExecutionOfAnApprovedPlan() throws Exception {
		Company c = new Company();
		long id = plan(true, true, token(true, c.organizer), 1, 1, 1, 2);
		decide(true, token(true, c.owner), id, 2);
		MainActivity main = planTab(true, c.organizer, 1);
		CompanyPlanDetailsActivity details = companyDetails(main, 0);
		click(details, R.id.company_plan_details_executable);
		// The execute screen is started for a result, so it is built by hand from the captured
		// intent and its result code is fed back below.
		ShadowActivity.IntentForResult started = startedForResult(details);
		ActivityController<ExecutableCompanyPlanActivity> screen = Robolectric
				.buildActivity(ExecutableCompanyPlanActivity.class, started.intent).setup();
		click(screen.get(), R.id.executable_end_time);
		idle();
		// Recreates while the end-date picker is open, to check the restored picker still writes
		// its date into the field.
		screen.recreate();
		idle();
		DatePickerDialog picker = restoredPicker(screen.get());
		// Month index 2 is March, giving "2027-03-04".
		picker.updateDate(2027, 2, 4);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ExecutableCompanyPlanActivity execute = screen.get();
		assertEquals("2027-03-01", text(execute, R.id.executable_start_time));
		assertEquals("2027-03-04", text(execute, R.id.executable_end_time));
		// The start date and the place 1/2 ("北京/朝阳区") are filled from the plan.
		assertEquals("北京/朝阳区", text(execute, R.id.executable_adds));
		ListView students = list(execute, R.id.students_listview);
		waitFor(() -> rows(students) == 1);
		clickRow(students, 0);
		// A second click on the same row deselects the student, so confirming is refused with the
		// "select students first" toast; the third click selects them again.
		clickRow(students, 0);
		click(execute, R.id.executable_confirm);
		waitForToast("请先选择学员");
		clickRow(students, 0);
		click(execute, R.id.executable_confirm);
		waitForToast("操作成功");
		// Delivering the execute screen's result makes the details screen finish.
		shadowOf(details).receiveResult(started.intent, shadowOf(execute).getResultCode(), null);
		assertTrue(details.isFinishing());

		JSONObject plan = newest(true, true, token(true, c.organizer));
		assertEquals(3, plan.getInt("status"));
		// The start time is stored as convert2longYMSubmit of the shown start date, and the shown
		// place becomes detailAddress.
		assertEquals(DateUtils.convert2longYMSubmit("2027-03-01"), plan.getLong("startTime"));
		assertEquals("北京/朝阳区", plan.getString("detailAddress"));
	}

	@Test
	public void studentsOfAnExecutingPlanAreListed() throws Exception {
		Company c = new Company();
		long now = System.currentTimeMillis() / 1000;
		executing(c, now, now + DAY);
		// Sets the student's real name and department on the server, so the student list can show
		// them.
		api("/oa/user/setuserinfopost/client/0", new JSONObject().put("token", token(false, c.student))
				.put("realName", "李四").put("department", "研发部"));
		MainActivity main = planTab(false, c.student, 1);
		CompanyPlanDetailsActivity details = companyDetails(main, 0);
		click(details, R.id.company_plan_details_view_students);
		ViewExecutableStudentsActivity students = next(details, ViewExecutableStudentsActivity.class);
		ListView list = list(students, R.id.view_executable_students_list);
		waitFor(() -> rows(list) == 1);
		assertEquals("李四", text(row(list, 0), R.id.students_name));
		assertEquals("研发部", text(row(list, 0), R.id.students_department));
		// The email column shows the name the student logs in with.
		assertEquals(c.student, text(row(list, 0), R.id.students_email));
	}

	@Test
	public void organizerCompletesAPlanADayAfterItsEnd() throws Exception {
		Company c = new Company();
		long now = System.currentTimeMillis() / 1000;
		// Two executing plans: the older ended two days ago, the newer 1000 seconds ago. The newer
		// is listed first (row 0), so only row 1 is past the one-day wait and offers completion.
		executing(c, now - 3 * DAY, now - 2 * DAY);
		executing(c, now - 3 * DAY, now - 1000);
		MainActivity main = planTab(true, c.organizer, 2);
		assertEquals(View.GONE, visibility(companyDetails(main, 0), R.id.company_plan_details_complete));
		CompanyPlanDetailsActivity details = companyDetails(main, 1);
		assertEquals(View.VISIBLE, visibility(details, R.id.company_plan_details_complete));
		click(details, R.id.company_plan_details_complete);
		waitForToast("操作成功");
		assertTrue(details.isFinishing());
		JSONArray plans = api("/oa/companyintrain/listallpost/client/0", new JSONObject()
				.put("token", token(true, c.organizer)).put("status", 5)).getJSONArray("inTrains");
		assertEquals(1, plans.length());
	}

	@Test
	public void personalPlanDetailsShowWhatEachStatusAllows() throws Exception {
		Company c = new Company();
		long now = System.currentTimeMillis() / 1000;
		// Three personal plans, oldest to newest: one executing a day ahead, one approved (place
		// 2/2), and one pending, listed in reverse.
		personalExecuting(c, now + DAY);
		decide(false, token(true, c.owner), plan(false, false, token(false, c.student), 1, 1, 2, 2), 2);
		plan(false, false, token(false, c.student), 1, 1, 1, 1);
		MainActivity main = planTab(false, c.student, 0);

		PersonalPlanDetailsActivity waiting = personalDetails(main, 0);
		assertEquals("待审核", text(waiting, R.id.company_plan_details_status));
		assertEquals("期望时间", text(waiting, R.id.company_plan_details_desc));
		assertEquals(View.GONE, visibility(waiting, R.id.company_plan_details_executable));
		PersonalPlanDetailsActivity approved = personalDetails(main, 1);
		// Place 2/2 is shown as "上海/浦东新区".
		assertEquals("上海/浦东新区", text(approved, R.id.company_plan_details_address));
		assertEquals(View.VISIBLE, visibility(approved, R.id.company_plan_details_executable));
		PersonalPlanDetailsActivity running = personalDetails(main, 2);
		assertEquals("执行中", text(running, R.id.company_plan_details_status));
		assertEquals(DateUtils.convert(now + DAY + ""), text(running, R.id.company_plan_details_date));
		assertEquals("培训中心", text(running, R.id.company_plan_details_address));
		// The execution time is a day ahead, so completion is hidden.
		assertEquals(View.GONE, visibility(running, R.id.company_plan_details_complete));
	}

	@Test
	public void personalUserConfirmsTheExecutionOfAnApprovedPlan() throws Exception {
		Company c = new Company();
		decide(false, token(true, c.owner), plan(false, false, token(false, c.student), 1, 1, 1, 1), 2);
		MainActivity main = planTab(false, c.student, 0);
		PersonalPlanDetailsActivity details = personalDetails(main, 0);
		click(details, R.id.company_plan_details_executable);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog is filled from the plan; this test clears the address to check the
		// required fields.
		assertEquals("2027-03-01", ((android.widget.TextView) dialog.findViewById(R.id.dialog_executable_time)).getText().toString());
		((android.widget.TextView) dialog.findViewById(R.id.dialog_executable_adds)).setText("");
		dialog.findViewById(R.id.dialog_confirm).performClick();
		// A blank field is refused with the "information must be complete" toast and the dialog
		// stays usable.
		waitForToast("确定信息必须完整");
		((android.widget.TextView) dialog.findViewById(R.id.dialog_executable_adds)).setText("培训中心");
		dialog.findViewById(R.id.dialog_confirm).performClick();
		waitForToast("操作成功");
		JSONObject plan = newest(false, false, token(false, c.student));
		assertEquals(3, plan.getInt("status"));
		// Confirming sets status 3 and stores the shown date as detailTime.
		assertEquals(DateUtils.convert2longYMSubmit("2027-03-01"), plan.getLong("detailTime"));
		assertEquals("培训中心", plan.getString("detailAddress"));
	}

	@Test
	public void personalUserCompletesAPlanADayAfterIt() throws Exception {
		Company c = new Company();
		// The execution time is two days back, more than the one-day wait, so completion is
		// offered and sets status 5.
		personalExecuting(c, System.currentTimeMillis() / 1000 - 2 * DAY);
		MainActivity main = planTab(false, c.student, 0);
		PersonalPlanDetailsActivity details = personalDetails(main, 0);
		assertEquals(View.VISIBLE, visibility(details, R.id.company_plan_details_complete));
		click(details, R.id.company_plan_details_complete);
		waitForToast("操作成功");
		assertEquals(5, newest(false, false, token(false, c.student)).getInt("status"));
	}
}
