/*
 * Opens pages for hyperlink clicks in the requirement-pool list "billlistap". It uses the pool row
 * returned by PsscCommonUtils.getReqPoolObj and opens either that pool bill or its source bill, in
 * view mode in a new main tab.
 */
package kd.scm.pssc.common.reqpool;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.pssc.common.utils.OpenFormUtils;
import kd.scm.pssc.common.utils.PsscCommonUtils;

import org.apache.commons.lang3.StringUtils;

public class PsscReqPoolHyperLinkHandler extends AbstractListPlugin {

	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		
		// The default link action is cancelled before the row lookup, so a click with no row opens
		// nothing.
		args.setCancel(true);
		DynamicObject obj = PsscCommonUtils.getReqPoolObj(this.getView());
		
		if (null == obj) {
			return;
		}
		
		BillList billlist = this.getControl("billlistap");
		
		String entityId = billlist.getEntityId();
		
		// The number link opens the pool bill by its id and passes the source bill id, entry id
		// and bill type as page parameters.
		if (StringUtils.equals("number", args.getHyperLinkClickEvent().getFieldName())) {
			
			Map<String, Object> paramMap = new HashMap<String, Object>(2);
			
			paramMap.put("billID", obj.getString("srcbillid"));
			paramMap.put("billEntryID", obj.getString("srcentryid"));
			paramMap.put("billtype", obj.getString("srcbilltype"));
			
			OpenFormUtils.openBillPage(this.getView(), entityId, obj.getLong("id"), BillOperationStatus.VIEW, ShowType.MainNewTabPage, paramMap, null);
		
		} else if (StringUtils.equals("srcbillno", args.getHyperLinkClickEvent().getFieldName())) {
			// The srcbillno link opens the source bill itself, using its bill type as the form.
			OpenFormUtils.openBillPage(this.getView(), obj.getString("srcbilltype"), obj.getLong("srcbillid"), BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);
			
		}
	}
}
