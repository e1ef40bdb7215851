/*
 * Task handling statuses, each backed by a one-letter code from A to F in declaration order, read
 * through getValue.
 */
package kd.scm.pssc.common.enums;

/**
 * 任务处理状态，与我的任务页签一一对应
 *
 */
public enum HandleStatusEnums {

	/** 待分配 */
	TOALLOCATE("A"),
	/** 处理中 */
	PROCESSING("B"),
	/** 已寻源 */
	SOURCED("C"),
	/** 部分下单 */
	PARTORDER("D"),
	/** 已下单 */
	TOORDER("E"),
	/** 已终止 */
	TERMINATED("F");

	private final String value;

	HandleStatusEnums(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
