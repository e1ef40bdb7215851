/*
 * Purchase methods keyed by a lowercase code, with localized display names from the
 * scm-pssc-common resources and a reverse lookup from code to constant.
 */
package kd.scm.pssc.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 采购方式
 *
 */
public enum PurMethodEnums {

	/** 寻源 */
	SOURC("sourc"),
	/** 商城 */
	MALL("mall"),
	/** 订单 */
	ORDER("order");

	private final String value;

	PurMethodEnums(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 采购方式名称
	 */
	public String getName() {
		switch (this) {
		case MALL:
			return ResManager.loadKDString("商城", "PurMethodEnums_1", "scm-pssc-common", new Object[0]);
		case ORDER:
			return ResManager.loadKDString("订单", "PurMethodEnums_2", "scm-pssc-common", new Object[0]);
		// SOURC falls through to this branch, and so would any constant added without its own
		// case.
		default:
			return ResManager.loadKDString("寻源", "PurMethodEnums_0", "scm-pssc-common", new Object[0]);
		}
	}

	/**
	 * 按值取采购方式，未知的值返回null
	 */
	public static PurMethodEnums fromVal(String value) {
		// A linear scan that compares with equals, so a null or unmatched code such as "Mall"
		// returns null rather than throwing.
		for (PurMethodEnums method : values()) {
			if (method.value.equals(value)) {
				return method;
			}
		}
		return null;
	}
}
