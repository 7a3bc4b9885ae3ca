/*
 * Stand-in of the form platform's label control.
 */
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

public class Label extends Control {

    public void setText(String text) {
        ((FormView) getView()).setLabelText(getKey(), text);
    }
}
