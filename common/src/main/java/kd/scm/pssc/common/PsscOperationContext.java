/*
 * Carries the state of one task-handling run between steps: the view, the task IDs and operation
 * key, the loaded tasks, the handling form's entry rows and a message. Three flags, for loading,
 * verification and handling, all start true, so a run counts as successful until a step sets one
 * false. The context stores references only, and the getters return the same set, array and
 * collection that were passed in.
 */
package kd.scm.pssc.common;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;

/**
 * 任务处理上下文：一次处理所需的界面、任务及处理结果
 *
 */
public class PsscOperationContext {

	/** 当前界面 */
	private IFormView view;

	/** 处理的任务ID集合 */
	private Set<Long> handleIds;

	/** 操作标识 */
	private String operationKey;

	/** 加载的任务 */
	private DynamicObject[] rows;

	/** 处理界面的分录 */
	private DynamicObjectCollection targetObjs;

	/** 处理结果提示，StringBuilder或String */
	private Object message;

	/** 是否加载到任务 */
	private boolean succed = true;

	/** 是否校验通过 */
	private boolean verifyOk = true;

	/** 是否处理成功 */
	private boolean handleOk = true;

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public Set<Long> getHandleIds() {
		return handleIds;
	}

	public void setHandleIds(Set<Long> handleIds) {
		this.handleIds = handleIds;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	public DynamicObject[] getRows() {
		return rows;
	}

	public void setRows(DynamicObject[] rows) {
		this.rows = rows;
	}

	public DynamicObjectCollection getTargetObjs() {
		return targetObjs;
	}

	public void setTargetObjs(DynamicObjectCollection targetObjs) {
		this.targetObjs = targetObjs;
	}

	/**
	 * Callers must check whether the message is a StringBuilder or a String before they append to
	 * it or use it as text.
	 */
	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}

	public boolean isSucced() {
		return succed;
	}

	public void setSucced(boolean succed) {
		this.succed = succed;
	}

	public boolean isVerifyOk() {
		return verifyOk;
	}

	public boolean isHandleOk() {
		return handleOk;
	}

	public void setHandleOk(boolean handleOk) {
		this.handleOk = handleOk;
	}
}
