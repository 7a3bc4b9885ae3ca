/*
 * Drives the mobile salary-password login page: it shows the name found in bos_user for the
 * personid custom parameter, checks the typed password on re-login, and routes to the salary,
 * forgotten-password or password-init pages. A per-page button-enable flag kept by SalaryPwdHelper
 * guards against repeated taps. afterBindData turns the flag on for this page and its parent.
 * beforeDoOperation cancels re-login while the flag is off. afterDoOperation turns it off for this
 * page after each operation that reaches it.
 */
package kd.swc.hspp.formplugin.web.login;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.login.SalaryPwdHelper;

/**
 * 手机端登录页面
 */
public class SalaryPwdLoginPlugin extends AbstractMobFormPlugin {

    private static final String DONOTHING_RELOGIN = "donothing_relogin";
    private static final String DONOTHING_FORGETPWD = "donothing_forgetpwd";
    private static final String LABELAP_NAME = "labelap_name";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // personid comes from the page that opened this form and is used as the bos_user id, so
        // the label shows that user's name in the current locale.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("personid");
        SWCDataServiceHelper nameHelper = new SWCDataServiceHelper("bos_user");
        DynamicObject nameObject = nameHelper.queryOne("name", new QFilter[]{new QFilter("id", "=", personId)});
        String name = nameObject.getLocaleString("name").getLocaleValue();
        SalaryPwdHelper.setLabelValue(this, LABELAP_NAME, name);
    }

    @Override
    public void afterBindData(EventObject e) {
        SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.TRUE);
        // The parent page's flag is set as well, so both pages accept taps once this page is
        // bound.
        SalaryPwdHelper.setPageBtnEnableCache(this.getView().getParentView().getPageId(), Boolean.TRUE);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate formOperate = (FormOperate) e.getSource();
        String formOp = formOperate.getOperateKey();
        switch (formOp) {
            //重新登录
            case SalaryPwdLoginPlugin.DONOTHING_RELOGIN:
                // A false flag means an operation already went through on this page since it was
                // last bound, so a repeated tap is cancelled before the password is checked again.
                boolean flag = SalaryPwdHelper.isBtnEnable(this.getView().getPageId());
                if (!flag) {
                    e.setCancel(true);
                    return;
                }
                validPerson(e);
                break;
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
        // The password field and the error text are cleared whichever button was used, so nothing
        // typed remains on this page after it routes elsewhere.
        this.clearInput();
        // Turning the flag off blocks further re-login taps on this page until afterBindData turns
        // it on again.
        SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.FALSE);
        FormOperate formOperate = (FormOperate) e.getSource();
        String formOp = formOperate.getOperateKey();
        switch (formOp) {
            //重新登录:获取我的工资页面
            case SalaryPwdLoginPlugin.DONOTHING_RELOGIN:
                SalaryPwdHelper.redirectPageByFormId(this, "hspp_mobilesalarycal");
                break;
            //忘记密码:个人密码重置页面
            case SalaryPwdLoginPlugin.DONOTHING_FORGETPWD:
                SalaryPwdHelper.redirectPageByFormId(this, "hspp_pwdforget");
                break;
            //重新设置密码
            case "donothing_clean":
                // The stored salary password is deleted before the init page opens, so the user
                // has to set a new one there.
                SalaryPwdHelper.deleteSalaryPwd(this);
                SalaryPwdHelper.redirectPageByFormId(this, "hspp_mobpwdinit");
                break;
            default:
        }
    }

    /**
     * 清除文本框输入
     */
    private void clearInput() {
        this.getModel().setValue("textfield_pwd", "");
        SalaryPwdHelper.setLabelValue(this, "labelap_err", "");
    }

    /**
     * 判断人员是否存在
     */
    private void validPerson(BeforeDoOperationEventArgs e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String personId = (String) formShowParameter.getCustomParam("personid");
        String loginPwd = (String) this.getModel().getValue("textfield_pwd");
        // isPersonExist writes the wrong-password message itself, so the cancelled page still
        // shows why the login failed.
        if (!this.isPersonExist(personId, loginPwd)) {
            e.setCancel(true);
        }
    }

    /**
     * 通过人员id和登录密码判断人员是否存在
     */
    private boolean isPersonExist(String personId, String pwd) {
        DynamicObject pwdObject = SalaryPwdHelper.getPwdObjectByPersonId(personId);
        // 没有登录密码
        if (pwdObject == null || SWCStringUtils.isEmpty(pwdObject.getString("password"))) {
            return false;
        }
        // 登录密码错误
        else if (!SalaryPwdHelper.checkSalaryPwd(pwd, pwdObject.getString("password"))) {
            SalaryPwdHelper.setLabelValue(this, "labelap_err",
                    ResManager.loadKDString("密码错误，请重新输入",
                            this.getClass().getSimpleName() + "_", "swc-hspp-formplugin"));
            return false;
        }
        return true;
    }
}
