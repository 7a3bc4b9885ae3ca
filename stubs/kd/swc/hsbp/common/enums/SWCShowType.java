/*
 * Stand-in of the payroll base library's salary item show types: codes "1" to "6".
 */
package kd.swc.hsbp.common.enums;

public enum SWCShowType {
    AMOUNT("1"),
    NUM("2"),
    INT("3"),
    BOOL("4"),
    TEXT("5"),
    DATE("6");

    private final String code;

    SWCShowType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
