/*
 * Stand-in of the form platform's control inner spacing metadata.
 */
package kd.bos.metadata.form;

public class Padding extends Sides {
}
