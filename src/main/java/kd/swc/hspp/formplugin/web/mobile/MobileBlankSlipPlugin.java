/*
 * Shows a month heading on a mobile page: before data binding it reads the month from the
 * salarycalendarparam custom parameter and writes it into the labelap_month label through the
 * localized "%s月" format.
 */
package kd.swc.hspp.formplugin.web.mobile;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.swc.hspp.common.utils.ShowPageUtils;

public class MobileBlankSlipPlugin extends AbstractMobFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        MobileFormShowParameter formShowParameter = (MobileFormShowParameter) this.getView().getFormShowParameter();
        String month = (String) formShowParameter.getCustomParam("salarycalendarparam");
        // A missing parameter is formatted by String.format as the text null, not left blank.
        ShowPageUtils.setLabelValue(this.getView(),"labelap_month", String.format(ResManager.loadKDString("%s月","MobileBlankSlipPlugin_0","swc-hspp-formplugin"),month));
    }
}
