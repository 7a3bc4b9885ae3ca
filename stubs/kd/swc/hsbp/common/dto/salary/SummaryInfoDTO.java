/*
 * Stand-in of the payroll base library's slip summary: calculation currency and amount paid.
 */
package kd.swc.hsbp.common.dto.salary;

public class SummaryInfoDTO {

    private Long calCurrencyId;
    private String payAmount;

    public Long getCalCurrencyId() {
        return calCurrencyId;
    }

    public void setCalCurrencyId(Long calCurrencyId) {
        this.calCurrencyId = calCurrencyId;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }
}
