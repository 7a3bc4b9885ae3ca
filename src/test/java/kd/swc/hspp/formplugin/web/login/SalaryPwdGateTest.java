/*
 * Drives the mobile salary-password pages end to end through the form session. Each test starts on
 * fresh sample data as user 1001, who has no password; 1002 has password abc123 and the phone
 * number used below. Results are checked on the current page and its labels, and on the
 * hspp_salarypwd and hspp_smsmessage rows read straight from the data store. Helpers reach the SMS
 * and reset pages, read the newest sent code, and age the cached code and records to test the
 * 60-second window.
 */
package kd.swc.hspp.formplugin.web.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.PageCache;
import kd.bos.mvc.form.FormView;
import kd.swc.hspp.business.login.SalaryPwdHelper;
import kd.swc.hspp.formplugin.web.PageTestSupport;

/** The mobile salary-password gate: set, success, sign in, forgot by SMS code, reset. */
class SalaryPwdGateTest extends PageTestSupport {

    private static final String PWD = "hspp_salarypwd";
    private static final String SMS = "hspp_smsmessage";
    private static final String NEW = "textfield_newpwd";
    private static final String VERIFY = "textfield_verifypwd";
    private static final String PHONE = "textfield_phone";
    private static final String CODE = "textfield_code";
    /**
     * The phone on record for person 1002; sending a code as 1002 succeeds only with this number.
     */
    private static final String PHONE_1002 = "15987654321";
    private static final String ERR = "labelap_err";
    private static final String EMPTY = "密码不能为空";
    private static final String MISMATCH = "密码不一致";
    private static final String SHAPE = "请输入6~8位数字、字母或数字字母组合";
    /**
     * The message shown after a code is actually sent; a send held back inside the window shows
     * the seconds left instead.
     */
    private static final String SENT = "验证码已发送(60秒内有效)";
    /**
     * All five of these panels must be visible on the set-password page.
     */
    private static final String[] PANELS =
        {"flexpanelap_init", "flexpanelap_tip", "flexpanelap_inpwd", "flexpanelap_newpwd", "flexpanelap_but"};

    @Test
    void setPasswordStoresItAndShowsSuccess() {
        // 1001 has no stored password, so the init page stays open and shows the set-password
        // form.
        FormView init = open("hspp_mobpwdinit");
        assertEquals("张三", label("labelap_name"));
        for (String panel : PANELS) {
            assertFalse(init.getHidden().contains(panel), panel);
        }
        // A valid, matching pair saves the password and replaces the page, so only one page
        // remains.
        assertTrue(op("donothing_confirm", NEW, "abc123", VERIFY, "abc123"));
        assertEquals("hspp_mobpwdsuccess", current().getFormId());
        assertEquals(1, session.getPages().size());
        // stored as a salted hash, not as typed
        assertNotEquals("abc123", password(1001));
        // Verifying through the helper proves the stored text is in the salt:hash form.
        assertTrue(SalaryPwdHelper.checkSalaryPwd("abc123", password(1001)));

        // a user who has a password goes straight to the sign-in page
        signIn("1002");
        // 1002 already has a row, so opening the init page redirects to sign-in; the page count of
        // one shows the page was replaced, not stacked.
        open("hspp_mobpwdinit");
        assertEquals("hspp_mobpwdlogin", current().getFormId());
        assertEquals("李四", label("labelap_name"));
        assertEquals(1, session.getPages().size());
    }

    @Test
    void successPageSignsInOnlyWhenPasswordStored() {
        open("hspp_mobpwdinit");
        op("donothing_confirm", NEW, "abc123", VERIFY, "abc123");
        // Rows are copied before the table is cleared, so they can be restored below.
        List<DynamicObject> saved = new ArrayList<>(rows(PWD));
        rows(PWD).clear();
        // With no stored row, the sign-in action on the success page fails and the page stays.
        assertFalse(op("donothing_login"));
        assertEquals("hspp_mobpwdsuccess", current().getFormId());

        rows(PWD).addAll(saved);
        assertTrue(op("donothing_login"));
        assertEquals("hspp_mobpwdlogin", current().getFormId());
        assertEquals("张三", label("labelap_name"));
        assertEquals(1, session.getPages().size());
    }

    @Test
    void signInChecksPasswordAndLinksToForgetAndClean() {
        signIn("1002");
        FormView login = open("hspp_mobpwdinit");
        // abc124 differs from 1002's password abc123 in its last character only.
        assertFalse(op("donothing_relogin", "textfield_pwd", "abc124"));
        assertEquals("密码错误，请重新输入", label(ERR));
        assertSame(login, current());

        assertTrue(op("donothing_relogin", "textfield_pwd", "abc123"));
        assertEquals("hspp_mobilesalarycal", current().getFormId());
        // The calendar opens above the sign-in page, which stays as its parent, and the error
        // label is cleared after the success.
        assertSame(login, current().getParent());
        assertEquals("", login.getLabels().get(ERR));

        // Returns to the sign-in page so that the next operation runs there.
        session.setCurrent(login.getNumber());
        assertTrue(op("donothing_forgetpwd"));
        assertEquals("hspp_pwdforget", current().getFormId());
        assertSame(login, current().getParent());

        session.setCurrent(login.getNumber());
        assertTrue(op("donothing_clean"));
        assertEquals("hspp_mobpwdinit", current().getFormId());
        // Clean deletes 1002's row, which is the only one in the table, and goes back to the init
        // page.
        assertTrue(rows(PWD).isEmpty());
        assertFalse(current().getHidden().contains("flexpanelap_init"));
    }

    @Test
    void rightSmsCodeMarksRecordUsedAndOpensReset() {
        FormView forget = forgetPage();
        // One send creates one record with status "0", holding the person and the phone.
        assertTrue(op("donothing_sendmsg", PHONE, PHONE_1002));
        assertEquals(SENT, label(ERR));
        assertEquals(1, rows(SMS).size());
        DynamicObject sms = rows(SMS).get(0);
        assertEquals("0", sms.getString("status"));
        assertEquals(1002L, sms.getLong("person"));
        assertEquals(PHONE_1002, sms.getString("phone"));

        // The right code changes the record's status to "1" and opens the reset page above the SMS
        // page.
        assertTrue(op("donothing_confirm", CODE, sentCode()));
        assertEquals("1", rows(SMS).get(0).getString("status"));
        assertEquals("hspp_mobpwdreset", current().getFormId());
        assertSame(forget, current().getParent());

        // back on the SMS page the used code does not pass again
        String code = sentCode();
        session.setCurrent(forget.getNumber());
        // A used code reports that no code has been fetched, not that the code is wrong.
        assertFalse(op("donothing_confirm", PHONE, PHONE_1002, CODE, code));
        assertEquals("请先获取验证码", label(ERR));
    }

    @Test
    void resetReplacesPasswordAndSignInTakesNewOne() {
        resetPage();
        assertTrue(op("donothing_confirm", NEW, "xyz789", VERIFY, "xyz789"));
        assertEquals("hspp_mobpwdsuccess", current().getFormId());
        // After the reset, one page remains and still one row, so the password was replaced, not
        // added.
        assertEquals(1, session.getPages().size());
        assertEquals(1, rows(PWD).size());
        assertTrue(SalaryPwdHelper.checkSalaryPwd("xyz789", password(1002)));

        assertTrue(op("donothing_login"));
        // The old password no longer signs in; only the new one does.
        assertFalse(op("donothing_relogin", "textfield_pwd", "abc123"));
        assertEquals("密码错误，请重新输入", label(ERR));
        assertTrue(op("donothing_relogin", "textfield_pwd", "xyz789"));
        assertEquals("hspp_mobilesalarycal", current().getFormId());
    }

    @Test
    void setAndResetCheckEmptyThenFormatThenConfirmationThenMatch() {
        open("hspp_mobpwdinit");
        assertChecks();
        // 1001 still has no row after all the failing cases.
        assertTrue(rows(PWD).stream().noneMatch(r -> r.getLong("person") == 1001));

        resetPage();
        assertChecks();
        // 1002's password is unchanged after all the failing cases on the reset page.
        assertTrue(SalaryPwdHelper.checkSalaryPwd("abc123", password(1002)));
    }

    /** Each wrong entry on the set/reset page: its message on labelap_err / labelap_verify, the other cleared. */
    private void assertChecks() {
        String formId = current().getFormId();
        // The order of checks shows in these cases. "abc12" with an empty confirmation gives the
        // format message rather than the empty-confirmation one, because the new password's format
        // is checked first. "ABCDEF" with "ab" gives a mismatch, because the confirmation's own
        // format is never checked. An empty new password with a filled confirmation gets its own
        // message.
        String[][] cases = {
            // new, confirmation, error label, confirmation label
            {"abcdef", "", "", EMPTY},
            {"", "", EMPTY, ""},
            {"ABCDEF", "ab", "", MISMATCH},
            {"", "abc123", "请先输入新密码", ""},
            {"abc12", "", SHAPE, ""},
            {"123456", "123457", "", MISMATCH},
            {"abc123456", "abc123456", SHAPE, ""},
            {"abc12!", "abc12!", SHAPE, ""},
            {"12345678", "ABCDEFGH", "", MISMATCH},
        };
        for (String[] c : cases) {
            String what = formId + " " + c[0] + "/" + c[1];
            assertFalse(op("donothing_confirm", NEW, c[0], VERIFY, c[1]), what);
            assertEquals(c[2], label(ERR), what);
            // Expecting "" on the other label proves the previous case's message was cleared.
            assertEquals(c[3], label("labelap_verify"), what);
            assertEquals(formId, current().getFormId(), what);
        }
    }

    @Test
    void smsPageChecksPhoneThenCode() {
        FormView forget = forgetPage();
        assertFalse(op("donothing_sendmsg", PHONE, ""));
        assertEquals("手机号码不能为空", label(ERR));
        // Ten digits, one short of a mobile number.
        assertFalse(op("donothing_sendmsg", PHONE, "1598765432"));
        String malformed = label(ERR);
        // well formed, but another user's phone
        assertFalse(op("donothing_sendmsg", PHONE, "13812345678"));
        String notHis = label(ERR);
        // The exact texts are not fixed here; the two messages must only be non-empty, distinct
        // from each other and distinct from the empty-phone message.
        assertFalse(malformed.isEmpty() || notHis.isEmpty() || malformed.equals(notHis));
        assertNotEquals("手机号码不能为空", malformed);
        // Confirm also checks the phone first, and no failing step above created a record.
        assertFalse(op("donothing_confirm", PHONE, "", CODE, "123456"));
        assertEquals("手机号码不能为空", label(ERR));
        assertTrue(rows(SMS).isEmpty());

        assertFalse(op("donothing_confirm", PHONE, PHONE_1002, CODE, ""));
        assertEquals("验证码不能为空", label(ERR));
        // The phone entered before is still in the field; with no code sent yet, the page asks for
        // one first.
        assertFalse(op("donothing_confirm", CODE, "123456"));
        assertEquals("请先获取验证码", label(ERR));

        op("donothing_sendmsg");
        String code = sentCode();
        // Only the last digit is changed, by one modulo ten: 123459 becomes 123450, so the result
        // is still six digits but wrong.
        String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
        assertFalse(op("donothing_confirm", CODE, wrong));
        assertEquals("验证码错误，请重新输入", label(ERR));

        // At 61 seconds old, the code is past the 60-second window: it is refused as expired and
        // its record stays unused.
        age(forget, 61);
        assertFalse(op("donothing_confirm", CODE, code));
        assertEquals("验证码已过期，请重新获取", label(ERR));
        assertEquals("0", rows(SMS).get(0).getString("status"));
        assertSame(forget, current());
    }

    @Test
    void smsCodeIsSpentAfterFiveWrongEntries() {
        forgetPage();
        op("donothing_sendmsg", PHONE, PHONE_1002);
        String code = sentCode();
        String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
        // Five wrong entries spend the code: its record becomes "1" and even the right code is
        // refused afterwards.
        for (int i = 0; i < 5; i++) {
            assertFalse(op("donothing_confirm", CODE, wrong));
        }
        assertFalse(op("donothing_confirm", CODE, code));
        assertEquals("请先获取验证码", label(ERR));
        assertEquals("1", rows(SMS).get(0).getString("status"));

        // a new code can be had at once and passes
        assertTrue(op("donothing_sendmsg"));
        assertEquals(SENT, label(ERR));
        assertTrue(op("donothing_confirm", CODE, sentCode()));
        assertEquals("hspp_mobpwdreset", current().getFormId());
    }

    @Test
    void smsCodeIsNotResentWithinSixtySecondsEvenFromAReopenedPage() {
        FormView forget = forgetPage();
        op("donothing_sendmsg", PHONE, PHONE_1002);
        String code = sentCode();
        // A second send right away succeeds as an operation but sends nothing: still one record
        // with the same code, and 60 seconds shown as left.
        assertTrue(op("donothing_sendmsg"));
        assertEquals(60, secondsLeft());
        assertEquals(1, rows(SMS).size());
        assertEquals(code, sentCode());

        // a new SMS page has no cached code: the stored record keeps the window
        session.setCurrent(forget.getParent().getNumber());
        op("donothing_forgetpwd");
        FormView again = current();
        // A record dated 50 seconds ago leaves 10 seconds, or 9 if a second boundary passes during
        // the test.
        rows(SMS).get(0).set("createtime", new Date(System.currentTimeMillis() - 50_000));
        assertTrue(op("donothing_sendmsg", PHONE, PHONE_1002));
        int left = secondsLeft();
        assertTrue(left == 9 || left == 10, "left " + left);
        assertEquals(1, rows(SMS).size());

        // Once past 60 seconds a new send stores a second record, and the newest code passes.
        age(again, 61);
        assertTrue(op("donothing_sendmsg"));
        assertEquals(SENT, label(ERR));
        assertEquals(2, rows(SMS).size());
        assertTrue(op("donothing_confirm", CODE, sentCode()));
        assertEquals("hspp_mobpwdreset", current().getFormId());
    }

    @Test
    void buttonGuardBlocksSecondSubmitUntilReEnabled() {
        open("hspp_mobpwdinit");
        // The button flag is set to off before the submit, which blocks the save.
        SalaryPwdHelper.setPageBtnEnableCache(current().getPageId(), false);
        assertFalse(op("donothing_confirm", NEW, "abc123", VERIFY, "abc123"));
        assertEquals("hspp_mobpwdinit", current().getFormId());
        assertTrue(rows(PWD).stream().noneMatch(r -> r.getLong("person") == 1001));

        signIn("1002");
        FormView login = open("hspp_mobpwdinit");
        SalaryPwdHelper.setPageBtnEnableCache(login.getPageId(), false);
        assertFalse(op("donothing_relogin", "textfield_pwd", "abc123"));
        assertEquals(1, session.getPages().size());
        // the SMS page re-enables the page it was opened from
        op("donothing_forgetpwd");
        FormView forget = current();
        session.setCurrent(login.getNumber());
        assertTrue(op("donothing_relogin", "textfield_pwd", "abc123"));

        session.setCurrent(forget.getNumber());
        op("donothing_sendmsg", PHONE, PHONE_1002);
        // With the SMS page's buttons off, the right code is refused and its record stays unused.
        SalaryPwdHelper.setPageBtnEnableCache(forget.getPageId(), false);
        assertFalse(op("donothing_confirm", CODE, sentCode()));
        assertEquals("0", rows(SMS).get(0).getString("status"));
        assertSame(forget, current());
    }

    /** Signs in as 1002 (password abc123) and opens the SMS page from the sign-in page. */
    private FormView forgetPage() {
        signIn("1002");
        open("hspp_mobpwdinit");
        op("donothing_forgetpwd");
        return current();
    }

    /** The reset page reached with the right SMS code. */
    private void resetPage() {
        forgetPage();
        op("donothing_sendmsg", PHONE, PHONE_1002);
        op("donothing_confirm", CODE, sentCode());
    }

    /** The six-digit code in the newest stored SMS. */
    private static String sentCode() {
        // The newest record is the last row in the list.
        String message = rows(SMS).get(rows(SMS).size() - 1).getString("message");
        // The lookarounds make sure the match is exactly six digits and not part of a longer
        // number.
        Matcher m = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher(message);
        assertTrue(m.find(), message);
        return m.group();
    }

    /** Makes the page's cached code and the stored records as old as given. */
    private static void age(FormView page, int seconds) {
        // The 1000L keeps the product in long arithmetic; 61 seconds gives a time 61000 ms ago.
        long then = System.currentTimeMillis() - seconds * 1000L;
        // The page cache holds the code and its timestamp joined by '_' under a key for person
        // 1002, so this helper works only for that user.
        new PageCache(page.getPageId()).put("1002_code", sentCode() + "_" + then);
        rows(SMS).forEach(r -> r.set("createtime", new Date(then)));
    }

    private int secondsLeft() {
        // Reads the number that follows the seconds-left text in the error label.
        Matcher m = Pattern.compile("剩余(\\d+)").matcher(label(ERR));
        assertTrue(m.find(), label(ERR));
        return Integer.parseInt(m.group(1));
    }

    private static String password(long person) {
        // Returns null when the person has no row.
        return rows(PWD).stream().filter(r -> r.getLong("person") == person)
            .findFirst().map(r -> r.getString("password")).orElse(null);
    }
}
