/*
 * Stand-in of the payroll base library's pay flow: how and where one part of the pay is paid.
 */
package kd.swc.hsbp.common.dto.salary;

public class IssueFlowInfoDTO {

    private String payType;
    private Long beBankId;
    private String bankAccount;
    private String receiverName;
    private Long payCurrencyId;
    private Long payRollacrelId;
    private String payAmount;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public Long getBeBankId() {
        return beBankId;
    }

    public void setBeBankId(Long beBankId) {
        this.beBankId = beBankId;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public Long getPayCurrencyId() {
        return payCurrencyId;
    }

    public void setPayCurrencyId(Long payCurrencyId) {
        this.payCurrencyId = payCurrencyId;
    }

    public Long getPayRollacrelId() {
        return payRollacrelId;
    }

    public void setPayRollacrelId(Long payRollacrelId) {
        this.payRollacrelId = payRollacrelId;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }
}
