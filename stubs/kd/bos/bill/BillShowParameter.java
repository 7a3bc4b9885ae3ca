/*
 * Stand-in of the form platform's show parameter of a bill.
 */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
}
