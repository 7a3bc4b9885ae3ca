/*
 * Runs the password setup page of a mobile login flow. On bind it takes the current user id from
 * the request context and stores it in the form parameters and a hidden field. When
 * SalaryPwdHelper.isPersonExist reports the user, the home page is replaced by hspp_mobpwdlogin;
 * otherwise the setup panels and the user's name are shown. On confirm, beforeDoOperation checks
 * the button cache and both password fields. afterDoOperation then disables the button, saves the
 * new password for the id in hidden_personid, clears the inputs and replaces the home page with
 * hspp_mobpwdsuccess.
 */
package kd.swc.hspp.formplugin.web.login;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hspp.business.login.SalaryPwdHelper;

/**
 * 工资条密码初始化页面（设置密码）
 *
 */
public class SalaryPwdInitPlugin extends AbstractMobFormPlugin {

    private static final String TEXTFIELD_NEWPWD = "textfield_newpwd";

    private static final String TEXTFIELD_VERIFYPWD = "textfield_verifypwd";

    private static final String LABELAP_NAME = "labelap_name";

    private static final String LABELAP_ERR = "labelap_err";

    /**
     * Second error label, for the confirm-password field; LABELAP_ERR carries the errors of the
     * new-password field.
     */
    private static final String LABELAP_VERIFY = "labelap_verify";

    private static final String DONOTHING_CONFIRM = "donothing_confirm";

    @Override
    public void beforeBindData(EventObject e) {
        // The button cache is opened before any redirect, so a later confirm on this page passes
        // the guard in beforeDoOperation.
        super.beforeBindData(e);

        // 新增时，设置当前页面按钮缓存为可用，用来解决按钮重复提交
        SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.TRUE);

        // 获取当前用户id
        String personId = RequestContext.get().getUserId();
        // 将当前用户id写入页面参数
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The id is stored both as a custom parameter and in hidden_personid; afterDoOperation
        // reads it back from the hidden field.
        formShowParameter.setCustomParam("personid", personId);
        // 将userid写入前端隐藏字段
        this.getModel().setValue("hidden_personid", personId);

        // 如果工资条密码存在，则跳转到输入密码页面
        if (SalaryPwdHelper.isPersonExist(personId)) {
            // Returning here skips showing the panels and the name lookup.
            this.redirectPageOnReplace(personId, "hspp_mobpwdlogin");
            return;
        }

        // 不存在则重新展示按钮、提示信息，当前页面为密码设置页面
        getView().setVisible(Boolean.TRUE, "flexpanelap_init", "flexpanelap_tip", "flexpanelap_inpwd",
            "flexpanelap_newpwd", "flexpanelap_but");

        // 查找当前人员名字
        SWCDataServiceHelper nameHelper = new SWCDataServiceHelper("bos_user");
        DynamicObject nameObject =
            nameHelper.queryOne("name", new QFilter[] {new QFilter("id", "=", personId)});
        // 获取人员名字
        String name = nameObject.getLocaleString("name").getLocaleValue();
        // nameObject is dereferenced directly, so the current user must have a bos_user row.
        SalaryPwdHelper.setLabelValue(this, LABELAP_NAME, name);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        String formOp = ((FormOperate)e.getSource()).getOperateKey();
        switch (formOp) {
            case DONOTHING_CONFIRM:
                // 获验证是否可用，用来解决多次提交问题
                boolean flag = SalaryPwdHelper.isBtnEnable(this.getView().getPageId());
                // A false flag means this page already saved once (afterDoOperation sets it
                // false), so a repeated tap is cancelled without a message.
                if (!flag) {
                    e.setCancel(true);
                    return;
                }
                this.verifyPassword(e);
                break;
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
        String formOp = ((FormOperate)e.getSource()).getOperateKey();
        switch (formOp) {
            case DONOTHING_CONFIRM:
                // 设置当前页面的按钮缓存为不可用，用来解决按钮重复提交
                SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.FALSE);
                // 获取人员id
                long personId = (Long)this.getModel().getValue("hidden_personid");
                // The hidden field is read as a Long and turned back into the string id that
                // saveSalaryPwd and the next page parameter take.
                String personIdString = String.valueOf(personId);
                // 保存工资条密码
                SalaryPwdHelper.saveSalaryPwd(personIdString, (String)this.getModel().getValue(TEXTFIELD_NEWPWD));
                this.clearInput();
                // 重定向至下一页
                this.redirectPageOnReplace(personIdString, "hspp_mobpwdsuccess");
                break;
        }
    }

    /**
     * 重置
     */
    private void clearInput() {
        // 重置
        this.getModel().setValue(TEXTFIELD_NEWPWD, "");
        this.getModel().setValue(TEXTFIELD_VERIFYPWD, "");
        SalaryPwdHelper.setLabelValue(this, LABELAP_ERR, "");
        SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY, "");
    }

    /**
     * 重定向至指定页面.重定向至首页，移动端默认
     */
    private void redirectPageOnReplace(String personId, String formId) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        // ReplaceHomePage swaps the whole page rather than stacking a new one, and the person id
        // is passed on as the "personid" custom parameter.
        parameter.getOpenStyle().setShowType(ShowType.ReplaceHomePage);
        parameter.setCustomParam("personid", personId);
        this.getView().showForm(parameter);
    }

    private void verifyPassword(BeforeDoOperationEventArgs e) {
        String mySimpleClassName = this.getClass().getSimpleName();
        String newPassword = (String)this.getModel().getValue(TEXTFIELD_NEWPWD);
        String verifyPassword = (String)this.getModel().getValue(TEXTFIELD_VERIFYPWD);
        // 前台非空判断
        boolean verify = true;
        // Each branch sets one label and clears the other, so only the field at fault shows a
        // message; with both fields empty the _0 text goes to LABELAP_ERR, with only the new one
        // empty the _3 text does.
        if (StringUtils.isEmpty(newPassword)) {
            verify = false;
            SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY, "");
            if (StringUtils.isEmpty(verifyPassword)) {
                SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                    ResManager.loadKDString("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a",
                        mySimpleClassName + "_0", "swc-hspp-formplugin"));
            } else {
                SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                    ResManager.loadKDString("\u8bf7\u5148\u8f93\u5165\u65b0\u5bc6\u7801",
                        mySimpleClassName + "_3", "swc-hspp-formplugin"));
            }
        } else {
            // 验证密码格式是否合法
            if (SalaryPwdHelper.checkPasswordFormat(newPassword)) {
                SalaryPwdHelper.setLabelValue(this, LABELAP_ERR, "");
                if (StringUtils.isEmpty(verifyPassword)) {
                    verify = false;
                    SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY,
                        ResManager.loadKDString("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a",
                            mySimpleClassName + "_0", "swc-hspp-formplugin"));
                } else {
                    // A confirm value that fails the format check shows the same _2 text used for
                    // a mismatch.
                    if (SalaryPwdHelper.checkPasswordFormat(verifyPassword)) {
                        SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY, "");
                    } else {
                        verify = false;
                        SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY,
                            ResManager.loadKDString("\u5bc6\u7801\u4e0d\u4e00\u81f4",
                                mySimpleClassName + "_2", "swc-hspp-formplugin"));
                    }
                }
            } else {
                verify = false;
                SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY, "");
                SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                    ResManager.loadKDString("\u8bf7\u8f93\u51656~8\u4f4d\u6570\u5b57\u3001\u5b57\u6bcd\u6216\u6570\u5b57\u5b57\u6bcd\u7ec4\u5408",
                        mySimpleClassName + "_1", "swc-hspp-formplugin"));
            }
        }
        // 输入非法不保存
        if (!verify) {
            e.setCancel(true);
            return;
        }
        // Reached only when both values are non-empty and well formed; for example, "abc123" and
        // "abc124" pass every format check but fail here, show _2 and cancel.
        if (!newPassword.equals(verifyPassword)) {
            SalaryPwdHelper.setLabelValue(this, LABELAP_VERIFY,
                ResManager.loadKDString("\u5bc6\u7801\u4e0d\u4e00\u81f4",
                    mySimpleClassName + "_2", "swc-hspp-formplugin"));
            e.setCancel(true);
            return;
        }
    }

}
