/*
 * Stand-in of the form platform's control outer spacing metadata.
 */
package kd.bos.metadata.form;

public class Margin extends Sides {
}
