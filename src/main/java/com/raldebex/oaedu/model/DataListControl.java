package com.raldebex.oaedu.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Study types with their courses, and provinces with their cities. Ids run 1..n in list order,
 * because the screens select position id-1.
 */
public class DataListControl {
	private static final String[] TYPES = { "管理类", "专业技术类", "职业素养类" };
	private static final String[][] COURSES = { { "领导力", "项目管理", "团队建设" },
			{ "软件开发", "数据分析", "质量管理" }, { "沟通技巧", "时间管理", "商务礼仪" } };
	private static final String[] PROVINCES = { "北京", "上海", "广东", "浙江" };
	private static final String[][] CITYS = { { "东城区", "朝阳区", "海淀区" },
			{ "黄浦区", "浦东新区" }, { "广州", "深圳", "珠海" }, { "杭州", "宁波" } };

	private static List<Item> items(String[] names) {
		List<Item> list = new ArrayList<Item>();
		for (int i = 0; i < names.length; i++) {
			list.add(new Item(i + 1, names[i]));
		}
		return list;
	}

	private static String name(String[] names, int id) {
		return id >= 1 && id <= names.length ? names[id - 1] : "";
	}

	private static String[] children(String[][] names, int parentId) {
		return parentId >= 1 && parentId <= names.length ? names[parentId - 1] : new String[0];
	}

	public static List<Item> getStudyType() {
		return items(TYPES);
	}

	public static List<Item> getStudyCourse(int typeId) {
		return items(children(COURSES, typeId));
	}

	public static List<Item> getProvince() {
		return items(PROVINCES);
	}

	public static List<Item> getCitys(int provinceId) {
		return items(children(CITYS, provinceId));
	}

	/** The names of a study type and its course, under "type" and "course". */
	public static Map<String, String> getStudyType(int contentid, int subid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", name(TYPES, contentid));
		map.put("course", name(children(COURSES, contentid), subid));
		return map;
	}

	/** The names of a province and its city, under "province" and "city". */
	public static Map<String, String> getCity(int province, int city) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("province", name(PROVINCES, province));
		map.put("city", name(children(CITYS, province), city));
		return map;
	}
}
