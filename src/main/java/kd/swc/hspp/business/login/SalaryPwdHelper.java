/*
 * Stores each person's salary-slip password in hspp_salarypwd as a salted PBKDF2 hash, and gives
 * the mobile password pages some shared helpers. saveSalaryPwd either reuses the person's existing
 * row or creates one. It then draws a new 16-byte salt and writes Base64(salt) + ":" +
 * Base64(hash). checkSalaryPwd splits that text, rehashes the typed password with the stored salt
 * and compares the two hashes. A page-cache flag lets a page turn its buttons off while a submit
 * is running. The redirect helpers open a mobile page and pass the current page's personid on to
 * it.
 */
package kd.swc.hspp.business.login;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.PageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hspp.common.utils.ShowPageUtils;

/**
 * 工资条密码页面公共方法
 */
public class SalaryPwdHelper {

    /**
     * 工资条密码实体
     */
    private static final String ENTITY_SALARY_PWD = "hspp_salarypwd";

    /**
     * 页面缓存中按钮是否可用的标识
     */
    private static final String BTN_ENABLE = "btnenable";

    /**
     * 工资条密码以加盐的 PBKDF2 摘要保存，格式为 "盐:摘要"（Base64）
     */
    private static final String PWD_HASH_ALGORITHM = "PBKDF2WithHmacSHA256";

    /**
     * The iteration count is not stored with the hash, so checking always uses this value;
     * changing it makes every saved password fail to verify.
     */
    private static final int PWD_HASH_ITERATIONS = 210000;

    /**
     * One generator shared by every save, used to draw each new salt.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private SalaryPwdHelper() {
    }

    /**
     * 设置页面按钮是否可用，用来解决按钮重复提交
     */
    public static void setPageBtnEnableCache(String pageId, Boolean enable) {
        // String.valueOf stores "true" or "false"; a null enable is stored as "null", which
        // isBtnEnable reads as enabled.
        new PageCache(pageId).put(BTN_ENABLE, String.valueOf(enable));
    }

    /**
     * 页面按钮是否可用，未设置为不可用时可用
     */
    public static boolean isBtnEnable(String pageId) {
        // Only the exact text "false" turns the buttons off; a missing entry or any other text
        // counts as enabled, so a page that never set the flag has working buttons.
        return !Boolean.FALSE.toString().equals(new PageCache(pageId).get(BTN_ENABLE));
    }

    /**
     * The key must name a label control on the plug-in's view.
     */
    public static void setLabelValue(AbstractFormPlugin plugin, String key, String text) {
        ShowPageUtils.setLabelValue(plugin.getView(), key, text);
    }

    /**
     * 在当前页面之上打开移动端页面，传递当前页面的 personid
     */
    public static void redirectPageByFormId(AbstractFormPlugin plugin, String formId) {
        redirectPage(plugin, formId, null);
    }

    /**
     * 打开移动端页面并替换首页，传递当前页面的 personid
     */
    public static void redirectPageByFormIdOnReplace(AbstractFormPlugin plugin, String formId) {
        redirectPage(plugin, formId, ShowType.ReplaceHomePage);
    }

    /**
     * Both redirects use this method; they differ only in the show type passed in.
     */
    private static void redirectPage(AbstractFormPlugin plugin, String formId, ShowType showType) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        // The person id is taken from the current page's custom parameters and passed on
        // unchanged, so each page in the chain works on the same person.
        parameter.setCustomParam("personid", plugin.getView().getFormShowParameter().getCustomParam("personid"));
        plugin.getView().showForm(parameter);
    }

    /**
     * 人员的工资条密码，没有时为 null
     */
    public static DynamicObject getPwdObjectByPersonId(String personId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_SALARY_PWD);
        // The query filters on person = personId and selects only the person and password fields.
        return helper.queryOne("person,password", new QFilter[]{new QFilter("person", "=", personId)});
    }

    /**
     * 人员是否已设置工资条密码
     */
    public static boolean isPersonExist(String personId) {
        // Whether a password exists is judged only by the presence of a row; the stored value is
        // not checked.
        return getPwdObjectByPersonId(personId) != null;
    }

    /**
     * 保存人员的工资条密码（加盐摘要），每人一条，已有时替换
     */
    public static void saveSalaryPwd(Object personId, String password) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_SALARY_PWD);
        // The lookup uses the id as text, and a new row stores it as a Long, so personId must
        // print as a whole number: 1001 works, while "abc" fails in Long.valueOf with
        // NumberFormatException.
        DynamicObject pwdObject = getPwdObjectByPersonId(String.valueOf(personId));
        if (pwdObject == null) {
            // A row is created only when the person has none, which keeps one row per person; an
            // existing row keeps its id and only its password is overwritten.
            pwdObject = helper.generateEmptyDynamicObject();
            pwdObject.set("person", Long.valueOf(String.valueOf(personId)));
        }
        // A new salt is drawn on every save, so saving "abc123" twice gives two different stored
        // strings; checking reads the salt back from the stored text.
        byte[] salt = new byte[16];
        SECURE_RANDOM.nextBytes(salt);
        // Base64 never produces ':', so the single colon always separates the salt from the hash.
        pwdObject.set("password", Base64.getEncoder().encodeToString(salt) + ":"
            + Base64.getEncoder().encodeToString(hashPassword(password, salt)));
        helper.saveOne(pwdObject);
    }

    /**
     * 输入的密码与保存的 "盐:摘要" 是否相符
     */
    public static boolean checkSalaryPwd(String password, String savedPwd) {
        // A well-formed value splits into exactly two parts. Text with no colon or with extra
        // colons fails the length test below, and so does "AAA:", because split drops trailing
        // empty parts.
        String[] saltAndHash = savedPwd.split(":");
        // A null or empty typed password is rejected before any hashing, so it never matches.
        if (password == null || password.isEmpty() || saltAndHash.length != 2) {
            return false;
        }
        // Rehashing uses the stored salt with the same iterations and key length as at save time;
        // any difference would make every check fail. Text that is not valid Base64 makes the
        // decoder throw IllegalArgumentException.
        byte[] hash = hashPassword(password, Base64.getDecoder().decode(saltAndHash[0]));
        // MessageDigest.isEqual compares the whole arrays, so hashes of different lengths also
        // give false.
        return MessageDigest.isEqual(hash, Base64.getDecoder().decode(saltAndHash[1]));
    }

    private static byte[] hashPassword(String password, byte[] salt) {
        try {
            // A 256-bit key length gives a 32-byte hash, which Base64 encodes in 44 characters.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, PWD_HASH_ITERATIONS, 256);
            return SecretKeyFactory.getInstance(PWD_HASH_ALGORITHM).generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            // The checked exception is wrapped so that callers need not declare it; it arises only
            // when the algorithm or key spec is rejected.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 删除当前页面人员（personid）的工资条密码
     */
    public static void deleteSalaryPwd(AbstractFormPlugin plugin) {
        // The person comes from the page's personid custom parameter, not from an argument; every
        // row for that person is deleted.
        Object personId = plugin.getView().getFormShowParameter().getCustomParam("personid");
        new SWCDataServiceHelper(ENTITY_SALARY_PWD).deleteByFilter(new QFilter[]{new QFilter("person", "=", personId)});
    }

    /**
     * 密码为6~8位数字、字母或数字字母组合
     */
    public static boolean checkPasswordFormat(String password) {
        // matches must cover the whole string: "abc123" passes, while "abc12" (five characters),
        // "abc123456" (nine) and "abc12!" fail; only ASCII letters and digits are allowed.
        return password != null && password.matches("[A-Za-z0-9]{6,8}");
    }
}
