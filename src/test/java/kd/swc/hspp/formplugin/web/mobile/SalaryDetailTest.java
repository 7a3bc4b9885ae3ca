/*
 * Opens the mobile payslip detail from a salary calendar card and checks its controls by
 * flattening the metadata tree the page builds into label texts. A test may first change the
 * sample data in place, through entry for a group or item of slip view 7001 or through slip for
 * the encoded data of detail row 6508. Only then does it call detail, which opens the calendar and
 * clicks the card, so the page is built from the changed data. lines uses find to collect every
 * node with a given key under a control, and join renders a node as its non-empty label texts
 * joined by "|".
 */
package kd.swc.hspp.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.swc.hspp.formplugin.web.PageTestSupport;

/** The payslip detail and its remark dialog, reached from the slip card of the salary calendar. */
class SalaryDetailTest extends PageTestSupport {

    /**
     * Control whose subtree holds the item groups; ROW and CAPTION are the keys of an item row and
     * a group caption inside it, and STATUS is the entity passed to row for a slip's status
     * record.
     */
    private static final String ITEMS = "panel_salaryitem";
    private static final String ROW = "salaryItemPanel_1";
    private static final String CAPTION = "salaryItemCaptionPanel_1";
    private static final String STATUS = "hspp_salaryslipstatus";

    /**
     * Covers the default data of calendar 5008: header labels, summary, item rows of mixed show
     * types, the pay flow header and the notice. It also checks what opening does: status row 6008
     * is stored as viewed, and the calendar card, still open beneath, now hides its
     * _labelap_check_ control.
     */
    @Test
    void detailShowsTheSlipOfTheCardAndMarksItViewed() {
        FormView d = detail(5008);
        assertEquals("hspp_mobilesaldetail", d.getFormId());
        assertEquals("2026年11月工资条", label("labelap_caption"));
        assertEquals("薪资期间：2026-11-01~2026-11-30", label("labelap_daterange"));
        assertEquals("示例科技有限公司", label("labelap_company"));
        assertEquals("12,345.68", label("labelap_issuedamount"));
        assertEquals("￥", text(d, "labelap_currency"));
        assertEquals("应发工资|:|￥|12,920.00", text(d, "panel_summary"));
        // containsAll leaves room for further rows; an amount row reads name|currency|amount, and
        // any other row only name|value.
        assertTrue(lines(d, ITEMS, ROW).containsAll(List.of("基本工资|￥|11,000.00", "岗位津贴|$|200.00",
                "出勤天数|21.5", "工龄（年）|6", "是否全勤|否", "薪资说明|11月含2天事假", "调薪生效日期|2026-07-01")));
        // One divider per gap between groups: two here with the three default groups, one in
        // groupSumsAndTopSummary once a group is left out.
        assertEquals(2, lines(d, ITEMS, "dotPanelAp").size());
        assertTrue(text(d, "panel_payflow").startsWith("-支付流向-|"));
        assertTrue(row(STATUS, 6008).getBoolean("isview"));
        assertTrue(card(5008).getHidden().contains("_labelap_check_"));
        assertTrue(text(d, "panel_notice").contains("11月工资含2天事假扣款"));
    }

    @Test
    void remarkBarOpensTheRemarkDialog() {
        FormView d = detail(5008);
        d.click("labelap_description");
        assertEquals("hspp_mobileremarkdialog", current().getFormId());
        assertSame(d, current().getParent());
        assertEquals("11月工资含2天事假扣款，如有疑问请联系人事部。", label("labelap_remark"));
    }

    @Test
    void amountsAreRoundedToThePrecisionAndGrouped() {
        // Net pay 999.995 in currency 1, shown with two decimals, rounds up to 1,000.00.
        slip(1, "999.995", amt(4001, false, "1234567.5"), amt(4002, false, "-0.50"), amt(4003, false, "-1234.50"));
        FormView d = detail(5008);
        assertEquals("1,000.00", label("labelap_issuedamount"));
        // items keep their own scale; a minus, "-0" too, stands once, before the currency
        assertEquals(List.of("基本工资|￥|1,234,567.5", "岗位津贴|-|$|0.50", "餐费补贴|-|￥|1,234.50",
                "加班费"), lines(d, ITEMS, ROW));
        // The group sum adds the calculation amounts: 1234567.5 - 0.50 - 1234.50 = 1233332.50,
        // shown with the currency's two decimals.
        assertEquals(List.of("应发工资|￥|1,233,332.50"), lines(d, ITEMS, CAPTION));

        // a currency of precision 0 with another sign: the net pay rounds to a zero without sign
        slip(3, "-0.4", amt(4001, false, "-0.5"));
        d = detail(5008);
        assertEquals("0", label("labelap_issuedamount"));
        assertEquals("JP¥", label("labelap_currency"));
        // The group sum -0.5 becomes -1, so halves round away from zero; the top summary repeats
        // that sum.
        assertEquals(List.of("应发工资|JP¥|-1"), lines(d, ITEMS, CAPTION));
        assertEquals("应发工资|:|JP¥|-1", text(d, "panel_summary"));
    }

    @Test
    void emptyAndZeroValuesFollowTheViewFlagsPerShowType() {
        entry(7110).set("isemptydisplay", true);
        entry(7117).set("isemptydisplay", true);
        entry(7118).set("iszerodisplay", true);
        entry(7121).set("isemptydisplay", true);
        // copy is deep, so giving the copy's salaryitem the id 4015 leaves entry 7122 unchanged;
        // the copy joins group 7103 as one more item row with the same flags.
        DynamicObject extra = entry(7122).copy();
        extra.getDynamicObject("salaryitem").set("id", 4015L);
        entry(7103).getDynamicObjectCollection("subentryentity").add(extra);
        rows("hsbs_salaryitem").removeIf(item -> item.getLong("id") == 4012);
        // showType 1 is an amount built by amt; for the others the value field passed here matches
        // the type: numValue for 2 and 3, boolValue for 4, textValue for 5 and dateValue for 6.
        slip(1, "0", amt(4001, true, "0"), amt(4004, true, "0"), amt(4005, false, "0"), amt(4006, false, "0.00"),
                amt(4007, true, "-5"), it(4008, "3", true, "'numValue':'7'"), it(4009, "2", true, "'numValue':'0'"),
                it(4010, "3", false, "'numValue':'0'"), it(4011, "4", false, "'boolValue':'1'"),
                it(4012, "5", false, "'textValue':'x'"), it(4013, "6", false, "'dateValue':'2026-01-01'"),
                it(4014, "2", false, "'numValue':'0'"), it(4015, "2", true, "'numValue':'0'"));
        FormView d = detail(5008);
        // hidden: 4001 and 4015 empty, 4006 and 4014 zero, 4003 missing, 4012 not a salary item;
        // 4002 missing but empty shown;
        // flagged empty but not zero (4007, 4008) is a value
        assertEquals(List.of("岗位津贴", "加班费", "绩效奖金|￥|0", "个人所得税|-|￥|5", "考勤扣款|7",
                "出勤天数", "工龄（年）|0", "是否全勤|是", "调薪生效日期|2026-01-01"), lines(d, ITEMS, ROW));
        // a plain number (4008) adds nothing to the group sum
        assertEquals(List.of("应发工资|￥|0.00", "扣款|￥|-5.00", "其他信息"), lines(d, ITEMS, CAPTION));
    }

    /**
     * Groups 7102 and 7103 are flagged isautoendtopshow. The top summary, which by default holds
     * only the one line checked in the first test, then lists one summaryPanelAp_1 row per flagged
     * group with its sum.
     */
    @Test
    void groupSumsAndTopSummary() {
        entry(7102).set("isautoendtopshow", true);
        entry(7103).set("isautoendtopshow", true);
        FormView d = detail(5008);
        // sums in the calculation currency, rounded once; unsummarised groups show no sum
        assertEquals(List.of("应发工资|￥|12,920.00", "扣款|￥|-574.33", "其他信息"), lines(d, ITEMS, CAPTION));
        assertEquals(List.of("应发工资|:|￥|12,920.00", "扣款|:|￥|-574.33"), lines(d, "panel_summary", "summaryPanelAp_1"));

        // a group without rows is left out of the panel, the dividers and the summary
        slip(1, "1", amt(4001, false, "1"), it(4009, "2", false, "'numValue':'2'"));
        d = detail(5008);
        assertEquals(List.of("应发工资|￥|1.00", "其他信息"), lines(d, ITEMS, CAPTION));
        assertEquals(1, lines(d, ITEMS, "dotPanelAp").size());
        assertEquals(List.of("应发工资|:|￥|1.00"), lines(d, "panel_summary", "summaryPanelAp_1"));
    }

    @Test
    void currencyTypeTwoSwitchesOthersShowOne() {
        // By default the rows start in original currency and both switches work: 200.00 in $
        // becomes the stored calculation amount 1,420.00 in ￥, and back.
        FormView d = detail(5008);
        assertTrue(lines(d, ITEMS, ROW).contains("岗位津贴|$|200.00"));
        d.click("labelap_calcurrency");
        assertTrue(lines(d, ITEMS, ROW).contains("岗位津贴|￥|1,420.00"));
        d.click("labelap_oricurrency");
        assertTrue(lines(d, ITEMS, ROW).contains("岗位津贴|$|200.00"));

        // Types 0 and 1 fix the rows to original or calculation currency; the switch to the other
        // currency is hidden, and a click on it leaves the rows unchanged.
        for (String type : List.of("0", "1")) {
            row("hsbs_salaryslipviewhis", 7001).set("currencytype", type);
            d = detail(5008);
            String shown = "0".equals(type) ? "岗位津贴|$|200.00" : "岗位津贴|￥|1,420.00";
            String other = "0".equals(type) ? "labelap_calcurrency" : "labelap_oricurrency";
            assertTrue(lines(d, ITEMS, ROW).contains(shown), type);
            assertTrue(d.getHidden().contains(other), type);
            d.click(other);
            assertTrue(lines(d, ITEMS, ROW).contains(shown), type);
        }
    }

    @Test
    void payFlowCardsByPayType() {
        // bankcard_0 shows bank and account, bankcard_1 a relation but no bank, and the payType 3
        // entry leaves no bankcard_2 and none of its account text anywhere in the panel.
        FormView d = detail(5008);
        assertEquals(1, lines(d, "panel_payflow", "payflowCaptionPanel_1").size());
        assertTrue(lines(d, "panel_payflow", "bankcard_0").get(0).contains("开户银行：示例银行北京分行|银行账号：6217000010012345678"));
        assertTrue(lines(d, "panel_payflow", "bankcard_1").get(0).contains("关系：9102"));
        assertFalse(lines(d, "panel_payflow", "bankcard_1").get(0).contains("开户银行"));
        // payType 3 makes no card
        assertTrue(lines(d, "panel_payflow", "bankcard_2").isEmpty());
        assertFalse(text(d, "panel_payflow").contains("6228480012345678912"));

        // slip view 7002 shows no pay flow
        assertNull(detail(5007).getMetadata().get("panel_payflow"));
    }

    @Test
    void viewAndConfirmStatusUpdates() {
        // Confirming stores isconfirm on status row 6008, changes the status to 已确认 and hides the
        // confirm panel, and the card beneath shows the same state; closing the detail makes that
        // card current again.
        FormView d = detail(5008);
        FormView card = card(5008);
        assertEquals("待确认", text(d, "panelap_confirm"));
        assertEquals("YES,确认无误", text(d, "labelap_confirm"));
        d.click("labelap_confirm");
        assertTrue(row(STATUS, 6008).getBoolean("isconfirm"));
        assertEquals("已确认", text(d, "panelap_confirm"));
        assertTrue(d.getHidden().contains("flexpanelap_confirm"));
        assertEquals("已确认", text(card, "flexpanelap_confirm"));
        d.close();
        assertSame(card, current());

        // second view: no remark bar, confirmed without a button
        card.click("flexpanelap_salary");
        // The card's click opens a new detail page, which is now current.
        d = current();
        assertNull(d.getMetadata().get("panel_notice"));
        assertNull(d.getMetadata().get("labelap_confirm"));
        assertEquals("已确认", text(d, "panelap_confirm"));

        // an unviewed slip without remark is stored as viewed but shows no bar
        d = detail(5005);
        assertTrue(row(STATUS, 6005).getBoolean("isview"));
        assertNull(d.getMetadata().get("panel_notice"));

        // encrypt level 1, viewed and confirmed
        d = detail(5006);
        // Slip 5006 is in JP¥, so the amount shows no decimals.
        assertTrue(lines(d, ITEMS, ROW).contains("岗位津贴|JP¥|30,000"));
        assertNull(d.getMetadata().get("panel_notice"));
        assertNull(d.getMetadata().get("labelap_confirm"));
        assertTrue(d.getHidden().contains("flexpanelap_confirm"));
    }

    /**
     * Opens the calendar afresh on every call and clicks the card of calendarId; the detail page
     * that opens is current when this returns.
     */
    private FormView detail(long calendarId) {
        open("hspp_mobilesalarycal");
        card(calendarId).click("flexpanelap_salary");
        return current();
    }

    /**
     * Compares the salarycalendarid parameter as text, so a number and a string both match; when
     * no such card page is open, orElseThrow throws NoSuchElementException.
     */
    private FormView card(long calendarId) {
        return session.getPages().stream().filter(p -> "hspp_mobilesalarycaldet".equals(p.getFormId())
                && String.valueOf(calendarId).equals(String.valueOf(p.getFormShowParameter().getCustomParam("salarycalendarid"))))
                .findFirst().orElseThrow();
    }

    /** A group or item row of slip view 7001. */
    private static DynamicObject entry(long id) {
        // Searches each group first by its own id and then its item rows, so an id may name
        // either; the tests change the returned row before opening the page.
        for (DynamicObject group : row("hsbs_salaryslipviewhis", 7001).getDynamicObjectCollection("entryentity")) {
            if (group.getLong("id") == id) {
                return group;
            }
            for (DynamicObject item : group.getDynamicObjectCollection("subentryentity")) {
                if (item.getLong("id") == id) {
                    return item;
                }
            }
        }
        throw new IllegalArgumentException("no view entry " + id);
    }

    /** Replaces the data of slip 5008 (encrypt level 0) with the given summary, items and no pay flow. */
    private static void slip(long calCurrencyId, String payAmount, String... items) {
        // All single quotes become double quotes, so no value may contain a quote; slip(1, "1")
        // gives
        // {"summaryInfoDTO":{"calCurrencyId":1,"payAmount":"1"},"salaryItemInfoDTOList":[],"issueFlowInfoDTOList":[]},
        // stored Base64-encoded from its UTF-8 bytes.
        String json = ("{'summaryInfoDTO':{'calCurrencyId':" + calCurrencyId + ",'payAmount':'" + payAmount
                + "'},'salaryItemInfoDTOList':[" + String.join(",", items) + "],'issueFlowInfoDTOList':[]}").replace('\'', '"');
        row("hspp_salaryslipdetail", 6508).set("salaryslipdata",
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static String it(long itemId, String showType, boolean isNull, String values) {
        // Only item 4002 gets original currency 2, shown as $, and every item's calculation
        // currency is 1. values is pasted in unchanged, so it must be JSON members written with
        // single quotes.
        return "{'salaryItemId':" + itemId + ",'oriCurrencyId':" + (itemId == 4002 ? 2 : 1)
                + ",'calCurrencyId':1,'showType':'" + showType + "','isNull':" + isNull + "," + values + "}";
    }

    private static String amt(long itemId, boolean isNull, String amount) {
        // Original and calculation amounts are the same text, so a group sum in the calculation
        // currency equals the sum of the shown amounts.
        return it(itemId, "1", isNull, "'oriAmount':'" + amount + "','calAmount':'" + amount + "'");
    }

    /** Texts of each control with the key inside the page's control, non-empty ones joined by "|". */
    private static List<String> lines(FormView page, String control, String key) {
        // Matches are collected depth-first, and a match nested inside another match is listed on
        // its own as well; a missing control gives an empty list.
        List<String> found = new ArrayList<>();
        find(page.getMetadata().get(control), key, found);
        return found;
    }

    private static String text(FormView page, String control) {
        // Expects the control to exist, since join reads the map without a null check.
        return join(page.getMetadata().get(control));
    }

    @SuppressWarnings("unchecked")
    private static void find(Map<String, Object> meta, String key, List<String> found) {
        // A missing control ends the search without a match, and a node without items has no
        // children to search.
        if (meta == null) {
            return;
        }
        if (key.equals(meta.get("key"))) {
            found.add(join(meta));
        }
        for (Object item : (List<Object>) meta.getOrDefault("items", List.of())) {
            find((Map<String, Object>) item, key, found);
        }
    }

    @SuppressWarnings("unchecked")
    private static String join(Map<String, Object> meta) {
        // Only a label adds its own non-empty text; other nodes add just their children's results,
        // and empty results are skipped so no empty segments appear, as in 应发工资|:|￥|12,920.00.
        StringJoiner texts = new StringJoiner("|");
        Object text = meta.get("text");
        if ("label".equals(meta.get("type")) && text != null && !text.toString().isEmpty()) {
            texts.add(text.toString());
        }
        for (Object item : (List<Object>) meta.getOrDefault("items", List.of())) {
            String inner = join((Map<String, Object>) item);
            if (!inner.isEmpty()) {
                texts.add(inner);
            }
        }
        return texts.toString();
    }
}
