/*
 * Stand-in of the payroll base library's history base data helper.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SWCHisBaseDataHelper {

    private SWCHisBaseDataHelper() {
    }

    /** The entity's property names, comma-joined. */
    public static String getSelectProperties(String entityName) {
        Set<String> names = new LinkedHashSet<>();
        for (DynamicObject row : DataStore.rows(entityName)) {
            names.addAll(row.getPropertyNames());
        }
        return String.join(",", names);
    }
}
