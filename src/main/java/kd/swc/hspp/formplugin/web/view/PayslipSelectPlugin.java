package kd.swc.hspp.formplugin.web.view;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PayslipSelectPlugin extends AbstractFormPlugin {

    private static final String RECOVERY = "recovery";
    private static final String EMAIL_RECORD = "emailrecord";
    private static final String HIS_DATA_CLEAN = "hisdataclean";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Clicks on these three control keys are routed to click, which here only passes the event
        // to the base handler.
        addClickListeners(RECOVERY, EMAIL_RECORD, HIS_DATA_CLEAN);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    /**
     * 打开页面
     */
    private void openBill(String openPage, String caption) {

        BillShowParameter quitPersonShowParameter = new BillShowParameter();
        quitPersonShowParameter.setFormId(openPage);
        // Shows the form as a new tab of the main page, titled with the given caption.
        quitPersonShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        quitPersonShowParameter.setCaption(caption);
        this.getView().showForm(quitPersonShowParameter);
    }

}
