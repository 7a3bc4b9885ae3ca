/*
 * Stand-in of the form platform's show parameter of a mobile form.
 */
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
