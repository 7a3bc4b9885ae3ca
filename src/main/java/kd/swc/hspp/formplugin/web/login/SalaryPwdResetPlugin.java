/*
 * Handles the mobile page where a person types a new salary password twice and confirms it.
 * beforeBindData copies the personid custom parameter into hidden_personid. verifyPassword
 * validates both fields before confirm and cancels the operation on any problem. afterDoOperation
 * then saves the new password for that person and replaces the page with hspp_mobpwdsuccess. The
 * same per-page button-enable flag as on the login page, turned on in afterBindData and off after
 * confirm, stops a second confirm.
 */
package kd.swc.hspp.formplugin.web.login;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.swc.hspp.business.login.SalaryPwdHelper;

/**
 * 薪酬密码修改 动态表单插件
 */
public class SalaryPwdResetPlugin extends AbstractMobFormPlugin {

    /**
     * Resource keys are built from SalaryPwdInitPlugin's simple name, so this page shares that
     * class's localized texts, e.g. key SalaryPwdInitPlugin_0 for the empty-password message.
     */
    private static final String INITPWD_CLASSNAME = SalaryPwdInitPlugin.class.getSimpleName();
    private static final String TEXTFIELD_NEWPWD = "textfield_newpwd";
    private static final String TEXTFIELD_VERIFYPWD = "textfield_verifypwd";
    private static final String LABELAP_ERR = "labelap_err";
    private static final String LABELAP_VERIFY = "labelap_verify";
    /**
     * 确定按钮
     */
    private static final String DONOTHING_CONFIRM = "donothing_confirm";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String personId = (String) formShowParameter.getCustomParam("personid");
        // Keeping personid in a model field makes it available to afterDoOperation, which saves
        // the password under that id.
        this.getModel().setValue("hidden_personid", personId);
    }

    @Override
    public void afterBindData(EventObject e) {
        SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.TRUE);
        // 父页面可能不存在
        if (this.getView().getParentView() != null) {
            SalaryPwdHelper.setPageBtnEnableCache(this.getView().getParentView().getPageId(), Boolean.TRUE);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate formOperate = (FormOperate) e.getSource();
        String formOp = formOperate.getOperateKey();
        switch (formOp) {
            //确定
            case SalaryPwdResetPlugin.DONOTHING_CONFIRM:
                // The flag is false once a confirm has already gone through on this page, so a
                // repeated tap is cancelled before any validation.
                boolean flag = SalaryPwdHelper.isBtnEnable(this.getView().getPageId());
                if (!flag) {
                    e.setCancel(true);
                    return;
                }
                verifyPassword(e);
                break;
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
        // 确定：保存新的工资条密码，替换原密码
        if (DONOTHING_CONFIRM.equals(((FormOperate) e.getSource()).getOperateKey())) {
            // The save has to run before clearInput, which blanks textfield_newpwd; in the other
            // order an empty string would be saved.
            SalaryPwdHelper.saveSalaryPwd(this.getModel().getValue("hidden_personid"), (String) this.getModel().getValue(TEXTFIELD_NEWPWD));
        }
        this.clearInput();
        FormOperate formOperate = (FormOperate) e.getSource();
        String formOp = formOperate.getOperateKey();
        switch (formOp) {
            case DONOTHING_CONFIRM:
                SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.FALSE);
                SalaryPwdHelper.redirectPageByFormIdOnReplace(this, "hspp_mobpwdsuccess");
                break;
        }
    }

    /**
     * 校验修改密码的前端表单
     */
    private void verifyPassword(BeforeDoOperationEventArgs e) {
        String newPassword = (String) this.getModel().getValue(TEXTFIELD_NEWPWD);
        String verifyPassword = (String) this.getModel().getValue(TEXTFIELD_VERIFYPWD);

        // verify gathers the result of every branch so the labels are updated before a single
        // cancel. The equality test below runs only when both fields are non-empty and passed
        // checkPasswordFormat.
        boolean verify = true;
        // 新密码格式验证
        if (StringUtils.isEmpty(newPassword)) {
            verify = false;
            // 清空验证提示
            SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY, "");
            if (StringUtils.isEmpty(verifyPassword)) {
                SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                        ResManager.loadKDString("密码不能为空", INITPWD_CLASSNAME + "_0", "swc-hspp-formplugin"));
            } else {
                SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                        ResManager.loadKDString("请先输入新密码", INITPWD_CLASSNAME + "_3",
                                "swc-hspp-formplugin"));
            }
        } else if (SalaryPwdHelper.checkPasswordFormat(newPassword)) {
            SalaryPwdHelper.setLabelValue(this, LABELAP_ERR, "");
            // With a well-formed new password the confirm field is checked next. A confirm value
            // that fails checkPasswordFormat is reported as not matching, since it cannot equal a
            // value that passed.
            if (StringUtils.isEmpty(verifyPassword)) {
                verify = false;
                SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY,
                        ResManager.loadKDString("密码不能为空", INITPWD_CLASSNAME + "_0",
                                "swc-hspp-formplugin"));
            } else if (SalaryPwdHelper.checkPasswordFormat(verifyPassword)) {
                SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY, "");
            } else {
                verify = false;
                SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY,
                        ResManager.loadKDString("密码不一致", INITPWD_CLASSNAME + "_2",
                                "swc-hspp-formplugin"));
            }
        } else {
            // A badly formed new password shows the 6 to 8 letters-or-digits rule and clears the
            // confirm label, whatever the confirm field holds.
            verify = false;
            SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY, "");
            SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                    ResManager.loadKDString("请输入6~8位数字、字母或数字字母组合", INITPWD_CLASSNAME + "_1",
                            "swc-hspp-formplugin"));
        }

        if (!verify) {
            e.setCancel(true);
            return;
        }

        // Both values can be well formed and still differ. For example, abc123 and abc124 reach
        // this point and are cancelled with the mismatch text.
        if (!newPassword.equals(verifyPassword)) {
            SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY,
                    ResManager.loadKDString("密码不一致", INITPWD_CLASSNAME + "_2",
                            "swc-hspp-formplugin"));
            e.setCancel(true);
        }
    }

    /**
     * 清除文本框输入
     */
    private void clearInput() {
        // Runs after every operation, not only confirm, so both fields and both labels are blanked
        // whichever button was used.
        this.getModel().setValue(TEXTFIELD_NEWPWD, "");
        this.getModel().setValue(TEXTFIELD_VERIFYPWD, "");
        SalaryPwdHelper.setLabelValue(this, LABELAP_ERR, "");
        SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY, "");
    }
}
