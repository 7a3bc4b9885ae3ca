/*
 * Fills a mobile remark dialog: before data binding it copies the remarkinfo custom parameter
 * straight into the labelap_remark label, with no formatting or default value.
 */
package kd.swc.hspp.formplugin.web.mobile;

import java.util.EventObject;

import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.swc.hspp.common.utils.ShowPageUtils;

public class MobileRemarkDialogPlugin extends AbstractMobFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        MobileFormShowParameter formShowParameter = (MobileFormShowParameter) this.getView().getFormShowParameter();
        String remark = (String) formShowParameter.getCustomParam("remarkinfo");
        ShowPageUtils.setLabelValue(this.getView(), "labelap_remark", remark);
    }
}
