/*
 * Stand-in of the form platform's image control.
 */
package kd.bos.form.control;

public class Image extends Control {
}
