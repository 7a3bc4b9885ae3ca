/*
 * Stand-in of the payroll base library's salary item value: its show type picks which value is read.
 */
package kd.swc.hsbp.common.dto.salary;

import com.alibaba.fastjson.annotation.JSONField;

public class SalaryItemInfoDTO {

    private long salaryItemId;
    private long oriCurrencyId;
    private long calCurrencyId;
    private String showType;
    private boolean isNull;
    private String oriAmount;
    private String calAmount;
    private String numValue;
    private String boolValue;
    private String textValue;
    private String dateValue;

    public long getSalaryItemId() {
        return salaryItemId;
    }

    public void setSalaryItemId(long salaryItemId) {
        this.salaryItemId = salaryItemId;
    }

    public long getOriCurrencyId() {
        return oriCurrencyId;
    }

    public void setOriCurrencyId(long oriCurrencyId) {
        this.oriCurrencyId = oriCurrencyId;
    }

    public long getCalCurrencyId() {
        return calCurrencyId;
    }

    public void setCalCurrencyId(long calCurrencyId) {
        this.calCurrencyId = calCurrencyId;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    @JSONField(name = "isNull")
    public boolean isNull() {
        return isNull;
    }

    @JSONField(name = "isNull")
    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }

    public String getOriAmount() {
        return oriAmount;
    }

    public void setOriAmount(String oriAmount) {
        this.oriAmount = oriAmount;
    }

    public String getCalAmount() {
        return calAmount;
    }

    public void setCalAmount(String calAmount) {
        this.calAmount = calAmount;
    }

    public String getNumValue() {
        return numValue;
    }

    public void setNumValue(String numValue) {
        this.numValue = numValue;
    }

    public String getBoolValue() {
        return boolValue;
    }

    public void setBoolValue(String boolValue) {
        this.boolValue = boolValue;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public String getDateValue() {
        return dateValue;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }
}
