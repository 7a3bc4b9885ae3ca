/*
 * Stand-in of the payroll base library's salary slip structure: summary, salary items and pay flows.
 */
package kd.swc.hsbp.common.dto.salary;

import java.util.List;

public class StructureSalaryDTO {

    private SummaryInfoDTO summaryInfoDTO;
    private List<SalaryItemInfoDTO> salaryItemInfoDTOList;
    private List<IssueFlowInfoDTO> issueFlowInfoDTOList;

    public SummaryInfoDTO getSummaryInfoDTO() {
        return summaryInfoDTO;
    }

    public void setSummaryInfoDTO(SummaryInfoDTO summaryInfoDTO) {
        this.summaryInfoDTO = summaryInfoDTO;
    }

    public List<SalaryItemInfoDTO> getSalaryItemInfoDTOList() {
        return salaryItemInfoDTOList;
    }

    public void setSalaryItemInfoDTOList(List<SalaryItemInfoDTO> salaryItemInfoDTOList) {
        this.salaryItemInfoDTOList = salaryItemInfoDTOList;
    }

    public List<IssueFlowInfoDTO> getIssueFlowInfoDTOList() {
        return issueFlowInfoDTOList;
    }

    public void setIssueFlowInfoDTOList(List<IssueFlowInfoDTO> issueFlowInfoDTOList) {
        this.issueFlowInfoDTOList = issueFlowInfoDTOList;
    }
}
