/*
 * Checks the mobile salary calendar of user 1001 on the sample data: its year and month panel
 * keys, which months get slip cards and which get blank cards, the card texts, the statistic line
 * and clicks that open details. Tests change sample rows (recycling slips, moving release times,
 * copying slips or details) to reach each case. Expected panel keys are computed by expectedPanels
 * from the current month, walking back to the oldest slip's month.
 */
package kd.swc.hspp.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.swc.hspp.formplugin.web.PageTestSupport;

/**
 * The salary calendar, its slip cards and its blank month cards.
 */
class SalaryCalendarTest extends PageTestSupport {

    /**
     * Every year, month and card key is this key followed by "/".
     */
    private static final String LIST = "flexpanelap_salarylist";
    private static final String SLIPS = "hspp_salaryslipstatus";

    @Test
    void calendarShowsValidSlipsNewestFirstWithBlankMonthsDownToTheOldest() {
        FormView cal = open("hspp_mobilesalarycal");
        // The oldest valid slip in the sample data is from October 2025.
        List<String> panels = expectedPanels(YearMonth.of(2025, 10));
        assertEquals(panels, panelKeys(cal));
        List<String> slips = new ArrayList<>();
        List<String> blanks = new ArrayList<>();
        cal.getContainerPages().forEach((key, pages) -> {
            FormView page = pages.get(0);
            if ("hspp_mobilesalarycaldet".equals(page.getFormId())) {
                slips.add(key + " " + text(page.getMetadata().get("flexpanelap_salary"), "labelap_caption"));
            } else {
                assertEquals("hspp_mobileblankslip", page.getFormId());
                blanks.add(key);
            }
        });
        assertEquals(List.of("2026/11/1 2026年11月工资条", "2026/11/2 2026年第三季度奖金", "2026/9/1 2026年8月工资条",
                "2026/5/1 2026年4月工资条", "2025/12/1 2025年11月工资条", "2025/10/1 2025年9月工资条"),
                slips.stream().map(s -> s.substring(LIST.length() + 1)).toList());
        // Only month keys are kept: a year key such as LIST/2026 has no slash after the prefix, so
        // indexOf returns -1 and the key is dropped.
        List<String> emptyMonths = new ArrayList<>(panels.stream().filter(k -> k.indexOf('/', LIST.length() + 1) > 0).toList());
        // Months with slips are removed, so the remaining month keys must match the blank cards
        // exactly and in order.
        emptyMonths.removeAll(List.of(LIST + "/2026/11", LIST + "/2026/9", LIST + "/2026/5", LIST + "/2025/12", LIST + "/2025/10"));
        assertEquals(emptyMonths, blanks);
        assertEquals(List.of("您至今总共收到了", "6", "份工资条"), description(cal).subList(0, 3));

        signIn("1002");
        cal = open("hspp_mobilesalarycal");
        // 1002 has no valid slips, so the page shows only the empty message and has no container
        // pages.
        assertEquals(List.of("暂无可查询工资条~"), texts(cal));
        assertTrue(cal.getContainerPages().isEmpty());
    }

    @Test
    void slipCardShowsMonthTimeAxisCaptionPeriodSubjectAndMarks() {
        FormView cal = open("hspp_mobilesalarycal");
        FormView card = card(cal, "2026/11/1");
        assertEquals(List.of("11月", "11", "2026年11月工资条", "2026年11月工资条", "2026-11-01~2026-11-30", "待确认",
                "示例科技有限公司"), cardTexts(card));
        // The oldest month's cards end the time axis.
        assertEquals(List.of("10月"), texts(card(cal, "2025/10/1").getMetadata().get("flexpanelap_time")));
    }

    @Test
    void blankCardShowsItsMonth() {
        FormView cal = open("hspp_mobilesalarycal");
        assertEquals("10月", cal.getContainerPages().get(LIST + "/2026/10").get(0).getLabels().get("labelap_month"));
        cal.getContainerPages().forEach((key, pages) -> {
            if ("hspp_mobileblankslip".equals(pages.get(0).getFormId())) {
                // The month comes from the last key segment: LIST/2026/10 gives "10月".
                assertEquals(key.substring(key.lastIndexOf('/') + 1) + "月", pages.get(0).getLabels().get("labelap_month"));
            }
        });
    }

    @Test
    void monthRangeRunsDownToTheOldestSlipAcrossYears() {
        // Four slips are marked recycled so they drop out of the calendar.
        for (long id : new long[]{6002, 6005, 6006, 6007}) {
            row(SLIPS, id).set("isrecycle", "1");
        }
        YearMonth now = YearMonth.now();
        // Both remaining slips fall in the current year, so panels start from the current month.
        release(6008, now);
        release(6001, YearMonth.of(now.getYear(), 1));
        FormView cal = open("hspp_mobilesalarycal");
        assertEquals(expectedPanels(YearMonth.of(now.getYear(), 1)), panelKeys(cal));
        assertTrue(cal.getContainerPages().containsKey(LIST + "/" + now.getYear() + "/1/1"));

        // A slip in March two years back makes the panels start at December of this year and cross
        // two year keys.
        YearMonth oldest = YearMonth.of(now.getYear() - 2, 3);
        release(6001, oldest);
        cal = open("hspp_mobilesalarycal");
        assertEquals(expectedPanels(oldest), panelKeys(cal));
        assertEquals("3月", cardTexts(card(cal, oldest.getYear() + "/3/1")).get(0));
    }

    @Test
    void slipsOfAMonthAreNumberedAndTheBusiestMonthsNamed() {
        row(SLIPS, 6007).set("isrecycle", "1");
        // With 5 slips and no month holding more than one, no busiest-month clause is shown, only
        // a trailing empty label.
        assertEquals(List.of("您至今总共收到了", "5", "份工资条", ""), description(open("hspp_mobilesalarycal")));

        row(SLIPS, 6007).set("isrecycle", "0");
        FormView cal = open("hspp_mobilesalarycal");
        assertEquals(List.of("您至今总共收到了", "6", "份工资条", "，且在", "2026/11", "收到了", "2", "份工资条哦", ""), description(cal));
        // Only the newest slip of a month shows the month.
        assertEquals("11月", cardTexts(card(cal, "2026/11/1")).get(0));
        // The second card of a month has no month label, so its first text is its caption.
        assertEquals("2026年第三季度奖金", cardTexts(card(cal, "2026/11/2")).get(0));

        // The copy of 6002 gets an earlier release time, so it is indexed 2 in December 2025; both
        // busy months are then named, joined by "、".
        copySlip(6002);
        cal = open("hspp_mobilesalarycal");
        assertEquals(List.of("您至今总共收到了", "7", "份工资条", "，且在", "2025/12", "、", "2026/11", "收到了", "2", "份工资条哦", ""),
                description(cal));
        assertEquals("2025年11月工资条", cardTexts(card(cal, "2025/12/2")).get(0));

        copySlip(6008);
        // A second copy of 6008 gives November three slips, so only November is named.
        assertEquals(List.of("您至今总共收到了", "8", "份工资条", "，且在", "2026/11", "收到了", "3", "份工资条哦", ""),
                description(open("hspp_mobilesalarycal")));
    }

    @Test
    void statisticLineFollowsTheNewestSlipsQueryScope() {
        // The array index is the queryscope value; null means no statistic panel, which is the
        // case for scopes 1 to 3.
        String[] phrases = {"至今", null, null, null, "半年内", "今年"};
        for (int scope = 0; scope < phrases.length; scope++) {
            row("hsbs_salaryslipviewhis", 7001).set("queryscope", String.valueOf(scope));
            FormView cal = open("hspp_mobilesalarycal");
            if (phrases[scope] == null) {
                assertNull(cal.getMetadata().get("flexpanelap_description"), "scope " + scope);
            } else {
                assertEquals("您" + phrases[scope] + "总共收到了", description(cal).get(0));
            }
        }
        // The newest slip's view counts, not the view of older slips (7002, scope 4).
        row("hsbs_salaryslipviewhis", 7001).set("queryscope", "0");
        // With 7001 back at scope 0, pointing the newest slip at view 7003 removes the line, so
        // the newest slip's view decides it.
        row(SLIPS, 6008).getDynamicObject("salarycalendar").getDynamicObject("salaryviewv").set("id", 7003L);
        assertNull(open("hspp_mobilesalarycal").getMetadata().get("flexpanelap_description"));
    }

    @Test
    void cardMarksConfirmStateOnlyWhenNeededAndShowsADotWhileUnread() {
        // Only the first November card shows the to-confirm mark and the caption label; the
        // September card shows confirmed; the bonus card shows neither.
        row(SLIPS, 6007).set("isconfirm", "1");
        FormView cal = open("hspp_mobilesalarycal");
        Map<String, Object> unread = card(cal, "2026/11/1").getMetadata().get("flexpanelap_salary");
        assertEquals("待确认", text(unread, "labelap_unconfirm"));
        assertNull(text(unread, "labelap_confirm"));
        assertEquals("2026年11月工资条", text(unread, "_labelap_check_"));
        Map<String, Object> confirmed = card(cal, "2026/9/1").getMetadata().get("flexpanelap_salary");
        assertEquals("已确认", text(confirmed, "labelap_confirm"));
        assertNull(text(confirmed, "labelap_unconfirm"));
        assertNull(text(confirmed, "_labelap_check_"));
        Map<String, Object> noConfirm = card(cal, "2026/11/2").getMetadata().get("flexpanelap_salary");
        assertNull(text(noConfirm, "labelap_confirm"));
        assertNull(text(noConfirm, "labelap_unconfirm"));
        assertNull(text(noConfirm, "_labelap_check_"));
    }

    @Test
    void cardClickOpensTheDetailOnlyForExactlyOneMatchingRecord() {
        FormView cal = open("hspp_mobilesalarycal");
        int pages = session.getPages().size();
        // The 2025/12 card has no single matching detail, so the click opens nothing and the page
        // count stays the same.
        assertTrue(card(cal, "2025/12/1").click("flexpanelap_salary"));
        assertSame(cal, current());
        assertEquals(pages, session.getPages().size());

        FormView card = card(cal, "2026/11/1");
        card.click("flexpanelap_salary");
        assertEquals("hspp_mobilesaldetail", current().getFormId());
        assertSame(card, current().getParent());
        current().close();

        // A duplicate of detail 6508 gives two matching records, so the click opens no detail
        // page.
        DynamicObject copy = row("hspp_salaryslipdetail", 6508).copy();
        copy.set("id", DataStore.newId());
        rows("hspp_salaryslipdetail").add(copy);
        card.click("flexpanelap_salary");
        assertFalse(session.getPages().stream().anyMatch(p -> "hspp_mobilesaldetail".equals(p.getFormId())));
    }

    /**
     * Year and month panel keys down to the oldest slip's month: from this month when all slips are
     * of this year, else from December of this year.
     */
    private static List<String> expectedPanels(YearMonth oldest) {
        List<String> keys = new ArrayList<>();
        YearMonth now = YearMonth.now();
        // With oldest 2025/10 and now 2026/7, the start is 2026/12, giving LIST/2026, LIST/2026/12
        // … LIST/2026/1, LIST/2025, LIST/2025/12 … LIST/2025/10.
        YearMonth start = oldest.getYear() < now.getYear() ? YearMonth.of(now.getYear(), 12) : now;
        for (YearMonth ym = start; !ym.isBefore(oldest); ym = ym.minusMonths(1)) {
            // A year key comes before its first month: at the first entry and before every
            // December.
            if (keys.isEmpty() || ym.getMonthValue() == 12) {
                keys.add(LIST + "/" + ym.getYear());
            }
            keys.add(LIST + "/" + ym.getYear() + "/" + ym.getMonthValue());
        }
        return keys;
    }

    @SuppressWarnings("unchecked")
    private static List<String> panelKeys(FormView cal) {
        List<String> keys = new ArrayList<>();
        for (Object item : (List<Object>) cal.getMetadata().get(LIST).get("items")) {
            keys.add(String.valueOf(((Map<String, Object>) item).get("key")));
        }
        return keys;
    }

    private static FormView card(FormView cal, String yearMonthIndex) {
        return cal.getContainerPages().get(LIST + "/" + yearMonthIndex).get(0);
    }

    private static List<String> description(FormView cal) {
        return texts(cal.getMetadata().get("flexpanelap_description"));
    }

    /** The shown texts of a slip card: time axis, then the card. */
    private static List<String> cardTexts(FormView card) {
        List<String> texts = texts(card.getMetadata().get("flexpanelap_time"));
        texts.addAll(texts(card.getMetadata().get("flexpanelap_salary")));
        return texts;
    }

    /** The texts of the labels within the metadata; labels without text are decoration. */
    @SuppressWarnings("unchecked")
    private static List<String> texts(Map<String, Object> meta) {
        List<String> texts = new ArrayList<>();
        // Labels with null text are skipped, unlike PageTestSupport.texts, which would add the
        // string "null".
        if ("label".equals(meta.get("type")) && meta.get("text") != null) {
            texts.add(meta.get("text").toString());
        }
        for (Object item : (List<Object>) meta.getOrDefault("items", List.of())) {
            texts.addAll(texts((Map<String, Object>) item));
        }
        return texts;
    }

    /** The text of the control with the key within the metadata, null when there is none. */
    @SuppressWarnings("unchecked")
    private static String text(Map<String, Object> meta, String key) {
        // A found control with no text gives the string "null"; a null result means no control has
        // the key.
        if (key.equals(meta.get("key"))) {
            return String.valueOf(meta.get("text"));
        }
        for (Object item : (List<Object>) meta.getOrDefault("items", List.of())) {
            String text = text((Map<String, Object>) item, key);
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static void release(long id, YearMonth month) {
        // The release time is set to the first day of the month at local midnight.
        Date time = Date.from(month.atDay(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        row(SLIPS, id).getDynamicObject("salarycalendar").set("releasetime", time);
    }

    /** Adds a copy of the slip released a day earlier, so it sorts after the original. */
    private static void copySlip(long id) {
        DynamicObject copy = row(SLIPS, id).copy();
        copy.set("id", DataStore.newId());
        DynamicObject calendar = copy.getDynamicObject("salarycalendar");
        // 86400000 ms is one day, so the copy is released a day before the original.
        calendar.set("releasetime", new Date(calendar.getDate("releasetime").getTime() - 86400000L));
        rows(SLIPS).add(copy);
    }
}
