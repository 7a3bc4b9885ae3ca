/*
 * Stand-in of the form platform's control border metadata.
 */
package kd.bos.metadata.form;

public class Border extends Sides {
}
