/*
 * Holds one salary slip entry as a plain mutable bean, with one private field and a getter and
 * setter for each property. It has no logic, validation or copying, and no constructor with
 * arguments, so callers fill it only through its setters.
 */
package kd.swc.hspp.common.model;

/**
 * One salary slip on the mobile salary calendar. The calendar page fills it, and it is passed as JSON
 * to the slip card and detail pages, so its JSON names are its bean names.
 */
public class SalaryCalendarModel {

    /**
     * A boxed Long, so it stays null until set; the int field starts at 0 and the boolean fields
     * start false.
     */
    private Long id;
    /**
     * Free text; nothing here checks its format.
     */
    private String month;
    private int calCount;
    private String caption;
    /**
     * Free text as well; nothing here parses or checks the range.
     */
    private String daterange;
    private String paymentSubject;
    private boolean showMonth;
    private boolean view;
    private boolean needConfirm;
    private boolean confirm;
    private boolean last;
    /**
     * The only field with a starting value other than the type default: a model that never calls
     * setTimerShaft(false) reports true.
     */
    private boolean timerShaft = true;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public int getCalCount() {
        return calCount;
    }

    public void setCalCount(int calCount) {
        this.calCount = calCount;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDaterange() {
        return daterange;
    }

    public void setDaterange(String daterange) {
        this.daterange = daterange;
    }

    public String getPaymentSubject() {
        return paymentSubject;
    }

    public void setPaymentSubject(String paymentSubject) {
        this.paymentSubject = paymentSubject;
    }

    /**
     * Boolean getters use the is prefix, so their bean property names drop it (showMonth, view,
     * needConfirm, confirm, last, timerShaft).
     */
    public boolean isShowMonth() {
        return showMonth;
    }

    public void setShowMonth(boolean showMonth) {
        this.showMonth = showMonth;
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isTimerShaft() {
        return timerShaft;
    }

    public void setTimerShaft(boolean timerShaft) {
        this.timerShaft = timerShaft;
    }
}
