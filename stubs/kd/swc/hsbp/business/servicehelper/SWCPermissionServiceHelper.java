/*
 * Stand-in of the payroll base library's permission service: a bos_user row holds "permorgs"
 * (org ids) or "allorgperm": true; a user with neither holds no org.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class SWCPermissionServiceHelper {

    private SWCPermissionServiceHelper() {
    }

    /** The signed-in user's permitted orgs. */
    public static HasPermOrgResult getPermOrgs(String appId, String entityName) {
        DynamicObject user = new SWCDataServiceHelper("bos_user").queryOne("permorgs,allorgperm",
                new QFilter[]{new QFilter("id", "=", RequestContext.get().getUserId())});
        List<Long> orgs = new ArrayList<>();
        if (user != null && user.get("permorgs") instanceof List) {
            for (Object org : (List<?>) user.get("permorgs")) {
                orgs.add(Long.valueOf(org.toString()));
            }
        }
        return new HasPermOrgResult(user != null && user.getBoolean("allorgperm"), orgs);
    }
}
