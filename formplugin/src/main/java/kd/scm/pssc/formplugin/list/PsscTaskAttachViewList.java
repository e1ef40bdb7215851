/*
 * After the attach operation, reads srcbillid from the pssc_mytask records of the selected rows
 * and opens pssc_reqpool_attach as a modal form. Those ids are passed in its applyids custom
 * parameter.
 */
package kd.scm.pssc.formplugin.list;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class PsscTaskAttachViewList extends AbstractListPlugin {
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		// The cast assumes that every operation reaching this list has an AbstractOperate as its
		// source.
		String key = ((AbstractOperate) afterDoOperationEventArgs.getSource()).getOperateKey();
		switch (key) {
		case "attach":
			BillList lists = this.getView().getControl("billlistap");
			Object[] ids = lists.getSelectedRows().getPrimaryKeyValues();
			QFilter filter = new QFilter("id", "in", ids);
			DynamicObjectCollection tasks = QueryServiceHelper.query("pssc_mytask",
					"srcbillid", filter.toArray());
			// A set, so tasks that share a source bill pass that bill's id only once.
			HashSet<Long> srcbillidSet = new HashSet<Long>();
			for (DynamicObject task : tasks) {
				// srcbillid is read as a string and parsed. A blank or non-numeric value makes
				// Long.parseLong throw NumberFormatException.
				srcbillidSet.add(Long.parseLong(task.getString("srcbillid")));
			}
			showAttachForm(srcbillidSet);
		}

	}

	private void showAttachForm(Set<Long> set) {
		FormShowParameter formShowParameter = new FormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		// The set object itself goes into the custom parameters, under applyids, which is the key
		// the attach form receives.
		customParams.put("applyids", set);
		formShowParameter.setFormId("pssc_reqpool_attach");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(formShowParameter);
	}
}
