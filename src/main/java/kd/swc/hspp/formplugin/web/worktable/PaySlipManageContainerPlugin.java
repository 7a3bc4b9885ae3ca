/*
 * Restricts the org F7 picker of a payslip management portal container to the orgs the current
 * user has permission for. initialize attaches a listener to the org field only when that control
 * exists. Each time the picker is about to open, the listener fetches the permitted orgs and
 * passes them as a custom parameter.
 */
package kd.swc.hspp.formplugin.web.worktable;

import java.util.List;

import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

public class PaySlipManageContainerPlugin extends GridContainerPlugin {

    @Override
    public void initialize() {
        super.initialize();
        OrgEdit orgEdit = (OrgEdit)this.getControl("org");
        if (orgEdit != null){
            orgEdit.addBeforeF7SelectListener(new BeforeF7SelectListener() {
                @Override public void beforeF7Select(BeforeF7SelectEvent evt) {
                    // limit the org picker to the orgs the user holds permission for
                    HasPermOrgResult hasPermOrgResult =
                            SWCPermissionServiceHelper.getPermOrgs("/US+X3ECAB+C",
                                    "hspp_payslipmanage");
                    // When the user holds permission for all orgs, no range parameter is set and
                    // the picker stays unfiltered.
                    if (!hasPermOrgResult.hasAllOrgPerm()) {
                        List<Long> range = hasPermOrgResult.getHasPermOrgs();
                        evt.getFormShowParameter().setCustomParam("range",range);
                    }
                }
            });

        }
    }
}
