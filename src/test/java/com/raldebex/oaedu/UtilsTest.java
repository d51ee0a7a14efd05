package com.raldebex.oaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldebex.oaedu.model.DataListControl;
import com.raldebex.oaedu.model.Item;
import com.raldebex.oaedu.utils.DateUtils;
import com.raldebex.oaedu.utils.StringUtils;

import org.junit.Test;

import java.util.List;

/** The rules under the screens: dates in seconds, text checks and the id order of the lists. */
public class UtilsTest {

	@Test
	public void datesRoundTripInSeconds() {
		long march = DateUtils.convert2longYMSubmit("2026-03-01");
		assertEquals(march, DateUtils.convert2longYM("2026-3"));
		assertEquals(march, DateUtils.convert2longYM("2026-03"));
		assertEquals("2026-03", DateUtils.convert2StringYM(march + ""));
		assertEquals("2026-03-01", DateUtils.convert(march + ""));
		assertEquals("1990-05-12", DateUtils.convert(DateUtils.convert2longString("1990-05-12")));
		assertEquals("2027-01-01", DateUtils.getStringDateFromSomeday("2026-12-31", 1));
		assertEquals("", DateUtils.convert(""));
		assertNull(DateUtils.convert2longString(""));
	}

	@Test
	public void wholeDaysCountFromTheEndToNow() {
		long end = DateUtils.convert2longYMSubmit("2026-03-01");
		assertEquals(0, DateUtils.castDateLong(end + "", end + 24 * 3600 - 1 + ""));
		assertEquals(1, DateUtils.castDateLong(end + "", end + 24 * 3600 + ""));
		assertEquals(0, DateUtils.castDateLong(end + "", null));
	}

	@Test
	public void textChecks() {
		assertTrue(StringUtils.isEmpty2(null));
		assertTrue(StringUtils.isEmpty2("  "));
		assertTrue(StringUtils.isEmpty2("null"));
		assertFalse(StringUtils.isEmpty2("0"));
		assertTrue(StringUtils.isEmail("li.si+oa@corp.com.cn"));
		assertFalse(StringUtils.isEmail("li.si@corp"));
		assertEquals(".jpg", StringUtils.getImageSuffix("/sdcard/DCIM/a.b/photo.jpg"));
		assertEquals("", StringUtils.getImageSuffix("/sdcard/a.b/photo"));
		assertEquals("", StringUtils.getImageSuffix(""));
	}

	@Test
	public void listIdsRunFromOneInOrderAndNameTheirItems() {
		List<Item> types = DataListControl.getStudyType();
		for (int t = 0; t < types.size(); t++) {
			assertEquals(t + 1, types.get(t).getId());
			List<Item> courses = DataListControl.getStudyCourse(t + 1);
			assertEquals(courses.get(1).toString(), DataListControl.getStudyType(t + 1, 2).get("course"));
			assertEquals(types.get(t).toString(), DataListControl.getStudyType(t + 1, 2).get("type"));
		}
		List<Item> provinces = DataListControl.getProvince();
		for (int p = 0; p < provinces.size(); p++) {
			List<Item> citys = DataListControl.getCitys(p + 1);
			assertEquals(citys.size(), citys.get(citys.size() - 1).getId());
			assertEquals(citys.get(0).toString(), DataListControl.getCity(p + 1, 1).get("city"));
		}
		assertEquals("", DataListControl.getCity(99, 1).get("province"));
	}
}
