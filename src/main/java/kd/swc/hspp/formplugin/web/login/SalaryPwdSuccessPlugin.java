/*
 * Backs the page shown after a salary password is set. When bound, it re-enables the parent page's
 * button flag. On direct login it cancels unless SalaryPwdHelper.isPersonExist accepts the
 * personid custom parameter, and otherwise replaces itself with the password login page
 * hspp_mobpwdlogin.
 */
package kd.swc.hspp.formplugin.web.login;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.swc.hspp.business.login.SalaryPwdHelper;

public class SalaryPwdSuccessPlugin extends AbstractMobFormPlugin {

    private static final String DONOTHING_LOGIN = "donothing_login";

    @Override
    public void afterBindData(EventObject e) {
        super.beforeBindData(e);
        // Only the parent's flag is set; this page's own login operation is not checked against
        // the flag.
        SalaryPwdHelper.setPageBtnEnableCache(this.getView().getParentView().getPageId(), Boolean.TRUE);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate formOperate = (FormOperate) e.getSource();
        String formOp = formOperate.getOperateKey();
        switch (formOp) {
            //直接登录
            case SalaryPwdSuccessPlugin.DONOTHING_LOGIN:
                this.validPerson(e);
                break;
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
        FormOperate formOperate = (FormOperate) e.getSource();
        String formOp = formOperate.getOperateKey();
        switch (formOp) {
            //直接登录：薪酬密码登录页面
            case SalaryPwdSuccessPlugin.DONOTHING_LOGIN:
                SalaryPwdHelper.redirectPageByFormIdOnReplace(this, "hspp_mobpwdlogin");
                break;
        }
    }

    /**
     * 判断人员是否存在
     */
    private void validPerson(BeforeDoOperationEventArgs e) {
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("personid");
        // Only personid is checked here, with no password, unlike the login page, which also
        // compares the stored password.
        if (!SalaryPwdHelper.isPersonExist(personId)) {
            e.setCancel(true);
        }
    }
}
