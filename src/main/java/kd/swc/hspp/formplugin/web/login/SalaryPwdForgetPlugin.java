/*
 * Runs the phone-verification step of a mobile password reset: it checks that the entered phone
 * matches the user record, sends a six-digit code by SMS with a 60-second window, and checks the
 * entered code before redirecting to the reset form. The latest code and its send time are kept in
 * the page cache under the person id plus "_code". Every send is also saved as an unused
 * hspp_smsmessage record, which is the fallback when that cache entry is gone. beforeDoOperation
 * validates and may cancel; afterDoOperation then sends or consumes the code. A static lock
 * serialises the resend check and the code generation.
 */
package kd.swc.hspp.formplugin.web.login;

import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.ShortMessageInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCFormatUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.login.SalaryPwdHelper;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 工资条密码重置（获取验证码页面） 新增并保存一条数据到短信记录表，内容为验证码
 * 60秒内不重复发送验证码
 * 验证码有效期60s，60s后点击确认返回“验证码已过期，请重新获取”，输入错误返回“验证码错误，请重新输入”
 */
public class SalaryPwdForgetPlugin extends AbstractMobFormPlugin {
    // 日志
    private final static Log logger = LogFactory.getLog(SalaryPwdForgetPlugin.class);

    /**
     * Operation keys of the two buttons; beforeDoOperation and afterDoOperation switch on them,
     * and any other key falls through both switches untouched.
     */
    private final static String DONOTHING_SENDMSG = "donothing_sendmsg";

    private final static String DONOTHING_CONFIRM = "donothing_confirm";

    private final static String TEXTFIELD_PHONE = "textfield_phone";

    private final static String TEXTFIELD_CODE = "textfield_code";

    private final static String LABELAP_ERR = "labelap_err";

    /**
     * Appended to the person id to form the page-cache key whose value is "<code>_<send time in
     * ms>"; parsers split on "_" and take index 0 for the code and index 1 for the time.
     */
    private final static String PHONECODE_SUFFIX = "_code";

    /**
     * Length of the validity and resend window in seconds; getBetweenSecond subtracts elapsed
     * seconds from it.
     */
    private final static int MIN_2_SECOND = 60;

    /**
     * 验证码最多可输错次数，达到后验证码作废，需重新获取
     */
    private final static int MAX_WRONG_TIMES = 5;

    /**
     * Stored in the record's businesstype field so that verification-code rows can be told apart
     * in the shared SMS entity.
     */
    private final static String BUSINESS_VERIFYCODE = "verifycode";

    /**
     * Values written to issend by invokeMsgService: "0" on any exception, "1" once the send call
     * returns.
     */
    private final static String SENDFLAG_FAIL = "0";

    private final static String SENDFLAG_SUCCESS = "1";

    /**
     * 短信状态，0-未使用，1-已使用
     */
    private final static String STATUS_UNUSED = "0";

    private final static String STATUS_USED = "1";

    /**
     * 工资条短信实体
     */
    public static final String ENTITY_HSPP_SMS_MESSAGE = "hspp_smsmessage";

    /**
     * JVM-wide monitor that makes the cooldown check and the cache write in sendMessage atomic
     * across all page instances of this plugin.
     */
    private final static Object MESSAGE_LOCKER = new Object();

    // 验证码生成使用安全随机数
    private final static SecureRandom SECURE_RANDOM = new SecureRandom();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // 获取传入的人员id并写入页面缓存
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The page must be opened with a "personid" custom parameter; a missing one is null and
        // makes intern() throw before the cache is written. Every later lookup reads the id back
        // from the page cache, not from the parameter.
        String personId = (String)formShowParameter.getCustomParam("personid");
        this.getPageCache().put("personid", personId.intern());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 设置当前父页面的按钮缓存为可用，用来解决按钮重复提交
        SalaryPwdHelper.setPageBtnEnableCache(this.getView().getParentView().getPageId(), Boolean.TRUE);
        // Both the parent page and this page are marked enabled, so the confirm guard in
        // beforeDoOperation starts open each time this form is bound.
        SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.TRUE);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        // updateCacheCodeAndTimeByPersonId runs before either operation, so a cached code whose
        // window has run out is dropped first and the checks below fall back to the database
        // record.
        super.beforeDoOperation(e);

        // 更新缓存
        this.updateCacheCodeAndTimeByPersonId();
        String formOp = ((FormOperate)e.getSource()).getOperateKey();
        switch (formOp) {
            case DONOTHING_SENDMSG:
                // 验证手机号码
                this.isValidPersonPhone(e);
                break;
            case DONOTHING_CONFIRM:
                // 获验证是否可用，用来解决多次提交问题
                boolean flag = SalaryPwdHelper.isBtnEnable(this.getView().getPageId());
                // A false flag means this page already finished a confirm (afterDoOperation sets
                // it false), so a repeated tap is cancelled silently with no message.
                if (!flag) {
                    e.setCancel(true);
                    return;
                }
                // 验证手机号码
                boolean isValid = this.isValidPersonPhone(e);
                // The code is checked only after the phone passes; isValidPersonPhone already
                // cancels on failure, so the extra setCancel here only repeats it.
                if (isValid) {
                    this.validPhoneCode(e);
                } else {
                    e.setCancel(true);
                }
                break;
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
        String formOp = ((FormOperate)e.getSource()).getOperateKey();
        switch (formOp) {
            case DONOTHING_SENDMSG:
                // 获取验证码，且发送验证码到手机端
                this.sendMessage();
                break;
            // This runs only if beforeDoOperation did not cancel. The button is disabled first,
            // then the record is marked used and the cached code dropped, so the same code cannot
            // pass again.
            case DONOTHING_CONFIRM:
                // 设置当前页面的按钮缓存为不可用，用来解决按钮重复提交
                SalaryPwdHelper.setPageBtnEnableCache(this.getView().getPageId(), Boolean.FALSE);
                // 更新短信验证码的短信状态
                this.updateMessageStatus();
                // Dropping the cached code after use means a later confirm can match only an
                // unused database record, and updateMessageStatus has just marked the newest one
                // used.
                getPageCache().remove(getPageCache().get("personid") + PHONECODE_SUFFIX);
                this.clearInput();
                // 重定向至下一步
                SalaryPwdHelper.redirectPageByFormId(this, "hspp_mobpwdreset");
                break;
        }
    }

    /**
     * 重置
     */
    private void clearInput() {
        // Clears both inputs and the error label before the redirect so no phone or code stays on
        // this page.
        this.getModel().setValue(TEXTFIELD_PHONE, "");
        this.getModel().setValue(TEXTFIELD_CODE, "");
        SalaryPwdHelper.setLabelValue(this, LABELAP_ERR, "");
    }

    /**
     * 更新短信记录
     */
    private void updateMessageStatus() {
        // Picks the newest unused record for the person, the same record validPhoneCode checked;
        // dynamicObject is dereferenced without a null check, so a record must exist when confirm
        // succeeds.
        String personId = getPageCache().get("personid");
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_HSPP_SMS_MESSAGE);
        // 获取最新当前人员有效的验证码，根据创建时间降序排，取第一条
        DynamicObject dynamicObject = helper.queryOne("person,status",
            new QFilter[] {new QFilter("person", "=", personId), new QFilter("status", "=", STATUS_UNUSED)},
            "createtime desc");
        dynamicObject.set("status", STATUS_USED);
        helper.updateOne(dynamicObject);
    }

    /**
     * 发送短信，保存短信记录
     */
    private void sendMessage() {
        // Empty until a new code is generated; every early return happens before that, so no SMS
        // is sent or saved during the cooldown.
        String code = "";
        // 获取人员id
        String personId = getPageCache().get("personid");
        // The cooldown check and the cache write sit in one synchronized block, so two concurrent
        // sends cannot both see "no recent code"; the SMS call runs outside it to keep the lock
        // short.
        synchronized (MESSAGE_LOCKER) {
            String codeAndTime = this.getCacheCodeAndTimeByPersonId();
            // 获取秒数判断是否小于60s
            if (SWCStringUtils.isNotEmpty(codeAndTime)) {
                // Cache hit: the send time is the part after "_"; for example, a code cached 20 s
                // ago leaves 40 s, so the tip is shown and no new code is made.
                long dateTime = Long.parseLong(codeAndTime.split("_")[1]);
                if (this.isLessThanMin(dateTime)) {
                    lessThanMinTip(dateTime);
                    return;
                }
            } else {
                // 看库里有没有
                DynamicObject dynamicObject = this.getVerifyCodeMessageByPersonId();
                // Cache miss (for example a new page): the newest unused database record supplies
                // the send time instead, so the cooldown still holds across pages for the same
                // person.
                if (dynamicObject != null) {
                    String createtime = dynamicObject.getString("createtime");
                    String format = "yyyy-MM-dd HH:mm:ss";
                    Date createDate = null;
                    try {
                        createDate = SWCDateTimeUtils.parseDate(createtime, format);
                    } catch (ParseException e) {
                        logger.error("datetime convert error");
                    }
                    // If createtime cannot be parsed, the error is only logged and this check is
                    // skipped, so a new code is sent.
                    if (createDate != null) {
                        long dateTime = createDate.getTime();
                        if (this.isLessThanMin(dateTime)) {
                            lessThanMinTip(dateTime);
                            return;
                        }
                    }
                }
            }
            // 生成新的验证码并缓存
            code = this.getCode();
            // The cache entry is written before sending, so the cooldown starts even if the SMS
            // call fails.
            getPageCache().put(personId + PHONECODE_SUFFIX, code + "_" + System.currentTimeMillis());
        }

        // 获取短信验证码
        String message = this.getVerificationCodeMessage(code);
        // The phone is read again from the model; beforeDoOperation checked this value against the
        // user record just before.
        String phone = (String)this.getModel().getValue(TEXTFIELD_PHONE);
        // 发送短信
        String sendFlag = invokeMsgService(message, phone);

        // 新增短信数据
        this.saveMessage(phone, message, sendFlag, STATUS_UNUSED);
        // The status label tells the user a code was sent, whether or not invokeMsgService
        // reported success.
        String msg =
            String.format(ResManager.loadKDString("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001(60\u79d2\u5185\u6709\u6548)",
                this.getClass().getSimpleName() + "_1", "swc-hspp-formplugin"));
        SalaryPwdHelper.setLabelValue(this, LABELAP_ERR, msg);
    }

    private void lessThanMinTip(long dateTime) {
        // Shows the seconds left in the window, the same value isLessThanMin tested; for example,
        // 60 − 25 elapsed = 35.
        int second = getBetweenSecond(dateTime);
        // 返回短信已发送
        String msg =
            String.format(ResManager.loadKDString("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001(\u5269\u4f59%d\u79d2\u5931\u6548)",
                this.getClass().getSimpleName() + "_0", "swc-hspp-formplugin"), second);
        SalaryPwdHelper.setLabelValue(this, LABELAP_ERR, msg);
    }

    /**
     * 获取验证码
     */
    private String getVerifyCode(String codeAndTime, DynamicObject dynamicObject) {
        if (SWCStringUtils.isNotEmpty(codeAndTime)) {
            // With a cache entry the expected code is its part before "_"; otherwise the code is
            // recovered from the stored SMS text, so dynamicObject must be non-null on that
            // branch.
            return codeAndTime.split("_")[0];
        } else {
            String message = dynamicObject.getString("message");
            return this.getVerifyCodeByResolveMessage(message);
        }
    }

    /**
     * 从消息中截取验证码
     */
    private String getVerifyCodeByResolveMessage(String message) {
        String code = message;
        // Removes every literal fragment of the template around "%s" from the message, leaving the
        // inserted code; for a template "A%sB" and message "A123456B", "A" and "B" are removed and
        // "123456" remains.
        String[] array = getVerifyCodeTemplate().split("%s");
        for (String string : array) {
            code = code.replace(string, "");
        }
        return code;
    }

    /**
     * 获取验证码必要特征字符
     */
    private String getVerifyCodeTemplate() {
        return ResManager.loadResFormat("\u9a8c\u8bc1\u7801\uff1a%s(60\u79d2\u5185\u6709\u6548)\uff0c\u4ec5\u7528\u4e8e\u5de5\u8d44\u6761\u5bc6\u7801\u91cd\u7f6e\u3002\u4e3a\u4fdd\u969c\u4fe1\u606f\u5b89\u5168\uff0c\u8bf7\u52ff\u544a\u8bc9\u4ed6\u4eba\u3002",
            "SalaryPwdForgetPlugin_8", "swc-hspp-formplugin");
    }

    /**
     * 根据当前人员id获取当前用户短信记录，有效的验证码
     */
    private DynamicObject getVerifyCodeMessageByPersonId() {
        // Also selects wrongtimes, which countWrongCode increments on this object, and createtime,
        // which the expiry checks parse.
        String personId = getPageCache().get("personid");
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_HSPP_SMS_MESSAGE);
        // 获取最新当前人员有效的验证码，根据创建时间降序排，取第一条
        return helper.queryOne("person,phone,message,createtime,wrongtimes",
            new QFilter[] {new QFilter("person", "=", personId), new QFilter("status", "=", STATUS_UNUSED)},
            "createtime desc");
    }

    /**
     * 新增短信记录
     * 涉及数据库操作，一般建议不要在循环体里面一条一条操作
     */
    private void saveMessage(String phone, String message, String sendFlag, String status) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_HSPP_SMS_MESSAGE);
        DynamicObject dynamicObject = helper.generateEmptyDynamicObject();

        String personId = getPageCache().get("personid");
        // The person id must be numeric; Long.valueOf throws NumberFormatException otherwise.
        dynamicObject.set("person", Long.valueOf(personId));
        dynamicObject.set("phone", phone);
        dynamicObject.set("businesstype", BUSINESS_VERIFYCODE);
        dynamicObject.set("message", message);
        dynamicObject.set("issend", sendFlag);
        dynamicObject.set("status", status);
        // createtime is the moment of saving, a little after the cached time, so the database
        // fallback window ends slightly later than the cache one.
        dynamicObject.set("createtime", new Date());
        helper.saveOne(dynamicObject);
    }

    /**
     * 验证秒数是否小于60s
     * 
     * @param time
     *            毫秒
     */
    private boolean isLessThanMin(long time) {
        // 获取秒数判断是否小于60s
        long betweenSecond = getBetweenSecond(time);
        // The remaining seconds must be between 0 and 60; for example, sent 15 s ago gives 45
        // (true), 75 s ago gives −15 (false), and a send time 10 s in the future gives 70 (false).
        if (betweenSecond >= 0 && betweenSecond <= MIN_2_SECOND) {
            return true;
        }
        return false;
    }

    private int getBetweenSecond(long time) {
        // 当前时间
        long currentTime = System.currentTimeMillis();
        // Integer division truncates, so 59.9 s elapsed counts as 59 s and leaves 1 s, and exactly
        // 60 s leaves 0, which isLessThanMin still accepts.
        int betweenSecond = (int)((currentTime - time) / 1000);
        return MIN_2_SECOND - betweenSecond;
    }

    /**
     * 获得短信验证码
     */
    private String getCacheCodeAndTimeByPersonId() {
        String personId = getPageCache().get("personid");
        // Returns null when no code is cached for the person; callers test it with isNotEmpty
        // before splitting.
        return this.getPageCache().get(personId + PHONECODE_SUFFIX);
    }

    /**
     * 验证前端输入验证码
     */
    private void validPhoneCode(BeforeDoOperationEventArgs e) {
        String mySimpleClassName = this.getClass().getSimpleName();
        String code = (String)this.getModel().getValue(TEXTFIELD_CODE);
        if (SWCStringUtils.isEmpty(code)) {
            SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                ResManager.loadKDString("\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a",
                    mySimpleClassName + "_2", "swc-hspp-formplugin"));
            e.setCancel(true);
            return;
        }

        // Both sources are read: the cache is preferred for the expected code and its time, and
        // the database record is needed for the wrong-attempt count and as the fallback.
        String codeAndTime = getCacheCodeAndTimeByPersonId();
        DynamicObject dynamicObject = getVerifyCodeMessageByPersonId();
        // 验证码为空
        if (SWCStringUtils.isEmpty(codeAndTime) && dynamicObject == null) {
            SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                ResManager.loadKDString("\u8bf7\u5148\u83b7\u53d6\u9a8c\u8bc1\u7801", mySimpleClassName + "_3",
                    "swc-hspp-formplugin"));
            e.setCancel(true);
            return;
        }

        // 验证码过期
        if (SWCStringUtils.isNotEmpty(codeAndTime)) {
            // An expired cache entry cancels with the expired message; the database record is not
            // consulted in that case.
            long time = Long.parseLong(codeAndTime.split("_")[1]);
            if (!this.isLessThanMin(time)) {
                SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                    ResManager.loadKDString("\u9a8c\u8bc1\u7801\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6",
                        mySimpleClassName + "_4", "swc-hspp-formplugin"));
                e.setCancel(true);
                return;
            }
        } else {
            // On a cache miss the expiry is judged from the record's createtime; an unparseable
            // value is logged and the code is then compared without an expiry check.
            String createtime = dynamicObject.getString("createtime");
            String format = "yyyy-MM-dd HH:mm:ss";
            Date createDate = null;
            try {
                createDate = SWCDateTimeUtils.parseDate(createtime, format);
            } catch (ParseException e1) {
                logger.error("datetime convert error");
            }
            if (createDate != null) {
                long dateTime = createDate.getTime();
                if (!isLessThanMin(dateTime)) {
                    SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                        ResManager.loadKDString("\u9a8c\u8bc1\u7801\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6",
                            mySimpleClassName + "_4", "swc-hspp-formplugin"));
                    e.setCancel(true);
                    return;
                }
            }
        }

        // 获取正确的验证码
        String myCode = this.getVerifyCode(codeAndTime, dynamicObject);
        // 验证验证码不相同
        if (!SWCStringUtils.equals(code, myCode)) {
            // The mismatch is counted on the database record before the error is shown;
            // countWrongCode dereferences it, so a record must exist here.
            this.countWrongCode(dynamicObject);
            SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                ResManager.loadKDString("\u9a8c\u8bc1\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
                    mySimpleClassName + "_5", "swc-hspp-formplugin"));
            e.setCancel(true);
            return;
        }
    }

    /**
     * 记录验证码输错次数，达到上限后将验证码标记为已使用并清除缓存
     */
    private void countWrongCode(DynamicObject dynamicObject) {
        // The count is kept on the stored record, not per page, so wrong attempts add up across
        // reopened pages until the code is spent.
        int wrongTimes = dynamicObject.getInt("wrongtimes") + 1;
        dynamicObject.set("wrongtimes", wrongTimes);
        // On the fifth mistake (count goes from 4 to 5) the record is marked used and the cached
        // code is removed, so the next confirm asks for a new code unless another unused record
        // exists.
        if (wrongTimes >= MAX_WRONG_TIMES) {
            dynamicObject.set("status", STATUS_USED);
            getPageCache().remove(getPageCache().get("personid") + PHONECODE_SUFFIX);
        }
        // A separate helper persists the updated count, and status when it was changed, in one
        // update.
        new SWCDataServiceHelper(ENTITY_HSPP_SMS_MESSAGE).updateOne(dynamicObject);
    }

    /**
     * 验证手机号码不能为空，手机号码与云之家预留手机号码保持一致
     * 
     * @return true验证通过
     */
    private boolean isValidPersonPhone(BeforeDoOperationEventArgs e) {
        String phone = (String)this.getModel().getValue(TEXTFIELD_PHONE);
        if (SWCStringUtils.isEmpty(phone)) {
            SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                ResManager.loadKDString("\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a",
                    this.getClass().getSimpleName() + "_6", "swc-hspp-formplugin"));
            e.setCancel(true);
            return false;
        }
        // 手机号码格式验证
        if (!SWCFormatUtils.checkPhone(phone)) {
            // Format is checked by SWCFormatUtils before the database lookup, so a malformed
            // number costs no query.
            SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                ResManager.loadKDString("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef",
                    this.getClass().getSimpleName() + "_9", "swc-hspp-formplugin"));
            e.setCancel(true);
            return false;
        }
        // 云之家预留手机号
        String existPhone = this.getPhoneByPersonId();
        // The input must equal the phone stored on the bos_user row whose id is the person id,
        // character for character.
        if (!SWCStringUtils.equals(phone, existPhone)) {
            SalaryPwdHelper.setLabelValue(this, LABELAP_ERR,
                ResManager.loadKDString("\u624b\u673a\u53f7\u7801\u4e0e\u4e91\u4e4b\u5bb6\u9884\u7559\u624b\u673a\u53f7\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
                    this.getClass().getSimpleName() + "_7", "swc-hspp-formplugin"));
            e.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 随机生成6位数字验证码
     */
    private String getCode() {
        // Draws six characters from the digits 0–9 only, using the shared SecureRandom; leading
        // zeros are possible and kept because the code stays a String.
        return RandomStringUtils.random(6, 0, 0, false, false, "0123456789".toCharArray(), SECURE_RANDOM);
    }

    /**
     * 组装短信内容
     */
    private String getVerificationCodeMessage(String code) {
        // Fills the template's "%s" with the code; this is the text sent and saved, from which
        // getVerifyCodeByResolveMessage later recovers the code.
        return String.format(getVerifyCodeTemplate(), code);
    }

    /**
     * 调用短信服务
     */
    private String invokeMsgService(String message, String phone) {
        String sendFlag = SENDFLAG_FAIL;
        try {
            ShortMessageInfo shortMessageInfo = new ShortMessageInfo();
            shortMessageInfo.setMessage(message);
            List<String> phoneList = new ArrayList<>();
            phoneList.add(phone);
            shortMessageInfo.setPhone(phoneList);
            MessageServiceHelper.sendShortMessage(shortMessageInfo);
            // Success is recorded only after sendShortMessage returns without throwing; any
            // exception leaves "0" and is logged, and the caller still saves the record.
            sendFlag = SENDFLAG_SUCCESS;
        } catch (Exception ex) {
            sendFlag = SENDFLAG_FAIL;
            logger.error("send short message error: " + ex.getMessage());
        }
        return sendFlag;
    }

    /**
     * 根据当前员工id获取验证码缓存信息，若大于60s，则将缓存信息剔除
     */
    private void updateCacheCodeAndTimeByPersonId() {
        String personId = getPageCache().get("personid");
        String codeAndTime = this.getPageCache().get(personId + PHONECODE_SUFFIX);
        if (SWCStringUtils.isNotEmpty(codeAndTime)) {
            long dateTime = Long.parseLong(codeAndTime.split("_")[1]);
            // 获取秒数判断是否小于60s
            int second = getBetweenSecond(dateTime);
            // Remaining seconds at or below 0 evict the entry; at exactly 0 it is evicted here
            // even though isLessThanMin would still accept it.
            if (second <= 0) {
                getPageCache().remove(personId + PHONECODE_SUFFIX);
            }
        }
    }

    /**
     * 获取人员预留手机号码
     */
    private String getPhoneByPersonId() {
        String personId = this.getPageCache().get("personid");
        SWCDataServiceHelper phoneHelp = new SWCDataServiceHelper("bos_user");
        DynamicObject phoneObject =
            phoneHelp.queryOne("phone", new QFilter[] {new QFilter("id", "=", personId)});
        // Looks up bos_user by the cached person id, so that id is expected to be a user id.
        return phoneObject.getString("phone");
    }
}
