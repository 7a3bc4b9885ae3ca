/*
 * Turns clicks on three controls of a payslip selection form into bill pages. registerListener
 * subscribes the controls, click maps the clicked control's key to a form id and a localized
 * caption, and openBill shows that form in a new main tab. No state is kept between clicks.
 */
package kd.swc.hspp.formplugin.web.view;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PayslipSelectPlugin extends AbstractFormPlugin {

    private static final String RECOVERY = "recovery";
    private static final String EMAIL_RECORD = "emailrecord";
    private static final String HIS_DATA_CLEAN = "hisdataclean";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Clicks on these three control keys are routed to click, which opens each one's page.
        addClickListeners(RECOVERY, EMAIL_RECORD, HIS_DATA_CLEAN);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event source is cast to Control to read its key; a key other than the three
        // constants reaches the empty default and opens nothing.
        switch (((Control) evt.getSource()).getKey()) {
            case RECOVERY:
                openBill("hspp_sliprecovery", ResManager.loadKDString("工资条回收", "PayslipSelectPlugin_0", "swc-hspp-formplugin"));
                break;
            case EMAIL_RECORD:
                openBill("hspp_emailrecord", ResManager.loadKDString("邮件发送记录", "PayslipSelectPlugin_1", "swc-hspp-formplugin"));
                break;
            case HIS_DATA_CLEAN:
                openBill("hspp_hisdataclean", ResManager.loadKDString("历史数据清理", "PayslipSelectPlugin_2", "swc-hspp-formplugin"));
                break;
            default:
        }
    }

    /**
     * 打开页面
     */
    private void openBill(String openPage, String caption) {

        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(openPage);
        // Each call builds a new parameter object from the given form id and caption, shown as a
        // new tab of the main page.
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setCaption(caption);
        this.getView().showForm(billShowParameter);
    }

}
