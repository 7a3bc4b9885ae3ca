/*
 * Checks two PC pages: the payslip select page, whose entries each open their own form in a new
 * main tab under it, and the work table's org picker, whose list depends on the signed-in user.
 * pickedOrgs signs a user in, opens a fresh work table and returns the ids that the org picker
 * lists.
 */
package kd.swc.hspp.formplugin.web.worktable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.swc.hspp.formplugin.web.PageTestSupport;

/**
 * The PC payslip select page and the payslip management work table.
 */
class PayslipManagePagesTest extends PageTestSupport {

    @Test
    void selectPageOpensEachEntryInANewMainTabWithItsCaption() {
        FormView select = open("hspp_payslipselect");
        String[][] entries = {{"recovery", "hspp_sliprecovery", "工资条回收"},
                {"emailrecord", "hspp_emailrecord", "邮件发送记录"}, {"hisdataclean", "hspp_hisdataclean", "历史数据清理"}};
        for (String[] entry : entries) {
            assertTrue(select.click(entry[0]));
            FormView page = current();
            assertEquals(entry[1], page.getFormId());
            assertEquals(entry[2], page.getCaption());
            assertEquals(ShowType.MainNewTabPage, page.getFormShowParameter().getOpenStyle().getShowType());
            assertSame(select, page.getParent());
            // Each page is closed before the next click, so at the end only the select page is
            // open.
            page.close();
        }
        assertEquals(List.of(select), session.getPages());
    }

    @Test
    void orgPickerListsOnlyThePermittedOrgsUnlessAllOrgsArePermitted() {
        // User 1003 gets all three orgs, user 1001 two of them and user 1002 none.
        assertEquals(List.of(101L, 102L), pickedOrgs("1001"));
        assertEquals(List.of(101L, 102L, 103L), pickedOrgs("1003"));
        assertEquals(List.of(), pickedOrgs("1002"));
    }

    private List<Long> pickedOrgs(String userId) {
        signIn(userId);
        FormView workTable = open("hspp_payslipworktable");
        return session.f7(workTable, "org").stream().map(org -> org.getLong("id")).collect(Collectors.toList());
    }
}
